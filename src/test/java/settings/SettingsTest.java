package settings;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;


import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.LoadingActivity;
import hk.com.vallania.fx.clicktrade.app.LoginActivity;
import hk.com.vallania.fx.clicktrade.http.RateList;
import hk.com.vallania.fx.clicktrade.view.CustomSwitch;
import hk.com.vallania.fx.clicktrade.view.NumberInputView;
import schedule.ReloadScheduler;
import stub.StubServer;
import stub.CoreApi;
import testsupport.AppTest;

/** The settings area's test base: boots through LoadingActivity, then opens the screens under test. */
public abstract class SettingsTest extends AppTest {

	/** The user allows notifications, as a device asked once would have it. */
	@Before
	public void allowNotifications() {
		shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
	}

	@After
	public void stopPolling() {
		ReloadScheduler.getInstance().clear();
		CoreApi.setConfig("version", "1.0.0");
		StubServer.setDown("clientConfig", 0);
	}

	static Intent login(String id, String password) {
		boot();
		LoginActivity login = (LoginActivity) open(new Intent(app(), LoginActivity.class));
		type(login, R.id.login_id, id);
		type(login, R.id.login_password, password);
		login.onClickLogin(null);
		return nextIntent(login);
	}

	/** Logs in and leaves the main screen that opens, as the settings menu does; it is the way back. */
	@SuppressWarnings("unchecked")
	static void leaveMainScreen() {
		Intent main = login("100002", "password02");
		try {
			Robolectric.buildActivity((Class<Activity>) Class.forName(main.getComponent().getClassName()), main).setup().pause();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The switch of a settings row (an include of settings_switch_row). */
	static CustomSwitch switchOf(Activity activity, int rowId) {
		return (CustomSwitch) activity.findViewById(rowId).findViewById(R.id.comp);
	}

	/** Types a number on the keypad that the screen shows, then presses enter. */
	static void keypad(Activity activity, String number) {
		NumberInputView keys = shownKeypad(activity.getWindow().getDecorView());
		for (int i = 0; i < 12; i++) {
			keys.findViewById(R.id.btn_num_back).performClick();
		}
		for (char c : number.toCharArray()) {
			int id = c == '.' ? R.id.btn_num_decimal_point
					: new int[] { R.id.btn_num_0, R.id.btn_num_1, R.id.btn_num_2, R.id.btn_num_3, R.id.btn_num_4,
							R.id.btn_num_5, R.id.btn_num_6, R.id.btn_num_7, R.id.btn_num_8, R.id.btn_num_9 }[c - '0'];
			keys.findViewById(id).performClick();
		}
		keys.findViewById(R.id.btn_num_enter).performClick();
		idle(20);
	}

	/** The keypad on show. */
	private static NumberInputView shownKeypad(View view) {
		if (view instanceof NumberInputView) {
			return view.getVisibility() == View.VISIBLE ? (NumberInputView) view : null;
		}
		NumberInputView shown = null;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				NumberInputView keys = shownKeypad(((ViewGroup) view).getChildAt(i));
				shown = keys != null ? keys : shown;
			}
		}
		return shown;
	}

	/** A rate list as the server sends it: status, input time, then pair, name, bid, ask, ... rows. */
	static RateList rates(String inputTime, String... rows) {
		StringBuilder text = new StringBuilder("0\n").append(inputTime);
		for (String row : rows) {
			text.append('\n').append(row);
		}
		RateList list = RateList.create();
		list.setResponse(text.toString());
		return list;
	}

	static boolean visible(View view) {
		return view.getVisibility() == View.VISIBLE;
	}
}
