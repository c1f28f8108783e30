package trade;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.BaseActivity;
import hk.com.vallania.fx.clicktrade.app.LoginActivity;
import hk.com.vallania.fx.clicktrade.app.MainTradeActivity;
import hk.com.vallania.fx.clicktrade.view.AdapterItem;
import hk.com.vallania.fx.clicktrade.view.CustomListView;
import schedule.ReloadScheduler;
import stub.Accounts;
import stub.TradeApi;
import testsupport.AppTest;

/** The trade area's test base: account 100005 with its seeded positions, orders and executions. */
public abstract class TradeTest extends AppTest {

	static final String ACCOUNT = "100005";

	@Before
	public void seed() {
		TradeApi.reset(ACCOUNT);
	}

	/**
	 * Stops the polls and closes this test's screens (and their dialogs) while their window is still there. The
	 * screens still shown are paused first, as Android would, so that their own pollers (the swap list's) stop.
	 */
	@After
	public void stopPolling() {
		ReloadScheduler.getInstance().clear();
		for (ActivityController<? extends Activity> controller : shown.values()) {
			controller.pause();
		}
		shown.clear();
		BaseActivity.finishAll();
		BaseActivity.getActivities().clear();
		idle(20);
	}

	static Accounts.Account account() {
		return Accounts.find(ACCOUNT);
	}

	/** Boots the app, logs in and opens the trade screen it asks for. */
	static MainTradeActivity login() {
		boot();
		LoginActivity login = (LoginActivity) open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(login, R.id.login_id, ACCOUNT);
		type(login, R.id.login_password, "password05");
		login.onClickLogin(null);
		return (MainTradeActivity) go(login);
	}

	private static final java.util.Map<Activity, ActivityController<? extends Activity>> shown = new java.util.WeakHashMap<>();

	/** Creates and shows the screen an intent names, as Android would. */
	@SuppressWarnings("unchecked")
	static Activity show(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			shown.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Follows a screen to the next one it asks for: the first is paused and stopped (destroyed when finished), the next shown. */
	static Activity go(Activity from) {
		Intent intent = nextScreen(from);
		ActivityController<? extends Activity> controller = shown.remove(from);
		if (controller != null) {
			controller.pause().stop();
			if (from.isFinishing()) {
				controller.destroy();
			}
		}
		return show(intent);
	}

	/** Waits until a list shows rows of the given kind; returns the list. */
	static CustomListView rows(Activity activity, int listId, Class<?> rowType) {
		CustomListView list = (CustomListView) activity.findViewById(listId);
		waitFor("rows in " + activity.getResources().getResourceEntryName(listId),
				() -> list.getCount() > 0 && rowType.isInstance(list.getAdapter().getItem(0)));
		return list;
	}

	static AdapterItem<?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?> item(CustomListView list, int position) {
		return (AdapterItem<?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?>) list.getAdapter().getItem(position);
	}

	/** The row as drawn. */
	static View row(CustomListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(position, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps a row as the list would. */
	static void tap(CustomListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		idle(20);
	}

	static Dialog waitForDialogWith(int messageId) {
		return waitForDialogSaying(RuntimeEnvironment.getApplication().getString(messageId));
	}

	/** Waits for a dialog showing that message. */
	static Dialog waitForDialogSaying(String expected) {
		Dialog[] dialog = new Dialog[1];
		waitFor("a dialog saying " + expected, () -> {
			dialog[0] = ShadowDialog.getLatestDialog();
			return dialog[0] != null && dialog[0].isShowing() && dialog[0].findViewById(android.R.id.message) != null
					&& expected.equals(message(dialog[0]));
		});
		return dialog[0];
	}

	static void assertMessage(int expected, Dialog dialog) {
		assertEquals(RuntimeEnvironment.getApplication().getString(expected), message(dialog));
	}
}
