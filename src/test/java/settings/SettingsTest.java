package settings;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.LoadingActivity;
import hk.com.vallania.fx.clicktrade.app.LoginActivity;
import hk.com.vallania.fx.clicktrade.http.RateList;
import hk.com.vallania.fx.clicktrade.view.CustomSwitch;
import hk.com.vallania.fx.clicktrade.view.NumberInputView;
import schedule.ReloadScheduler;
import testsupport.AppTest;

/** The settings area's test base: boots through LoadingActivity, then opens the screens under test. */
public abstract class SettingsTest extends AppTest {

	@After
	public void stopPolling() {
		ReloadScheduler.getInstance().stop();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the launcher (client config, pairs) until it asks for its next screen; returns that intent. */
	static Intent boot() {
		// as granted before: the launcher goes straight on to the client config and the pairs
		shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		return nextIntent(loading);
	}

	static Intent login(String id, String password) {
		boot();
		LoginActivity login = (LoginActivity) open(new Intent(app(), LoginActivity.class));
		type(login, R.id.login_id, id);
		type(login, R.id.login_password, password);
		login.onClickLogin(null);
		return nextIntent(login);
	}

	/** Waits until a screen asks Android for another one; returns the intent. */
	static Intent nextIntent(Activity from) {
		Intent[] next = new Intent[1];
		waitFor("a screen started from " + from.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null
						|| (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The switch of a settings row (an include of settings_switch_row). */
	static CustomSwitch switchOf(Activity activity, int rowId) {
		return (CustomSwitch) activity.findViewById(rowId).findViewById(R.id.comp);
	}

	/** Types a number on the keypad that the screen shows, then presses enter. */
	static void keypad(Activity activity, String number) {
		NumberInputView keys = NumberInputView.findIn(activity);
		for (char c : number.toCharArray()) {
			int id = c == '.' ? R.id.btn_num_decimal_point
					: new int[] { R.id.btn_num_0, R.id.btn_num_1, R.id.btn_num_2, R.id.btn_num_3, R.id.btn_num_4,
							R.id.btn_num_5, R.id.btn_num_6, R.id.btn_num_7, R.id.btn_num_8, R.id.btn_num_9 }[c - '0'];
			keys.findViewById(id).performClick();
		}
		keys.findViewById(R.id.btn_num_enter).performClick();
		idle(20);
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
