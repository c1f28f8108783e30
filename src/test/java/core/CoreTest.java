package core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.app.GoogleAuthenticatorInputActivity;
import hk.com.vallania.fx.clicktrade.app.LoadingActivity;
import hk.com.vallania.fx.clicktrade.app.LoginActivity;
import schedule.ReloadScheduler;
import stub.StubServer;
import stub.CoreApi;
import testsupport.AppTest;

/** The core area's test base: boots through LoadingActivity and follows screens by their intents. */
public abstract class CoreTest extends AppTest {

	/** The user allows notifications, as a device asked once would have it. */
	@Before
	public void allowNotifications() {
		shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
	}

	@After
	public void stopPolling() {
		ReloadScheduler.getInstance().clear();
		CoreApi.setConfig("version", "1.0.0");
		CoreApi.setConfig("availableTo", "2099-12-31 23:59:59 +0800");
		StubServer.setDown("clientConfig", 0);
		StubServer.setDown("tsukaPairList", 0);
		stub.Accounts.find("100001").locked = false;
	}

	/** Waits for a showing dialog with this message (background work of earlier tests may show others). */
	static Dialog dialogWith(String text) {
		Dialog[] dialog = new Dialog[1];
		waitFor("a dialog saying " + text, () -> {
			for (Dialog shown : ShadowDialog.getShownDialogs()) {
				if (shown.isShowing() && text.equals(message(shown))) {
					dialog[0] = shown;
					return true;
				}
			}
			return false;
		});
		return dialog[0];
	}

	/** Boots the app, opens the login screen and logs in; returns the screen asked for next. */
	static Intent login(String id, String password) {
		boot();
		LoginActivity login = (LoginActivity) open(new Intent(app(), LoginActivity.class));
		type(login, R.id.login_id, id);
		type(login, R.id.login_password, password);
		login.onClickLogin(null);
		return nextIntent(login);
	}

	/** Logs in as the 2FA user and enters the code; returns the screen asked for next. */
	static Intent loginWithCode(String code) {
		Intent next = login("100001", "password01");
		assertScreen(GoogleAuthenticatorInputActivity.class, next);
		GoogleAuthenticatorInputActivity tfa = (GoogleAuthenticatorInputActivity) open(next);
		type(tfa, R.id.fa_token, code);
		tfa.onClickAuthenticate(null);
		return nextIntent(tfa);
	}

	static String sessionId() {
		return ForexAndroidApplication.getInstance().getSession() == null ? null
				: ForexAndroidApplication.getInstance().getSession().getId();
	}
}
