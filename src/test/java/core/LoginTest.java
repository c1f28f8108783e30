/*
 * Drives the login screen and the two-factor code screen through their click handlers, then checks
 * the screen each one asks for next, the session id the application holds and the stub's session
 * table. CoreTest's login helpers boot the app first. loginWithCode always uses account 100001 and
 * asserts that the code screen comes first, so tests that need that screen call login with the
 * same account. CoreTest's @After method unlocks 100001 again, so the lock set here does not carry
 * into later tests.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.CapacityConfirmActivity;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.app.GoogleAuthenticatorInputActivity;
import hk.com.vallania.fx.clicktrade.app.LoginActivity;
import hk.com.vallania.fx.clicktrade.app.MainTradeActivity;
import hk.com.vallania.fx.clicktrade.app.ReturnGoogleAuthenticatorInputActivity;
import hk.com.vallania.fx.clicktrade.config.UserConfig;
import hk.com.vallania.fx.clicktrade.config.UserConfigManager;
import stub.Accounts;

/** Login, two-factor authentication and the loss of a session. */
public class LoginTest extends CoreTest {

	@Test
	public void loginWithTheRightCodeOpensTheMainScreen() {
		// A good code leads to the trade screen, the stub knows the session id the app holds, and
		// the account key is the id that was typed in.
		assertScreen(MainTradeActivity.class, loginWithCode("123456"));
		assertNotNull(Accounts.bySession(sessionId()));
		assertEquals("100001", ForexAndroidApplication.getInstance().getAccountKey());
	}

	@Test
	public void anAccountWithout2faGoesStraightToTheMainScreen() {
		// Account 100002 is asked for no code, so the intent login returns is already the main
		// screen, and the stub maps the app's session back to that id.
		assertScreen(MainTradeActivity.class, login("100002", "password02"));
		assertEquals("100002", Accounts.bySession(sessionId()).id);
	}

	@Test
	public void aWrongPasswordShowsTheLoginFailure() {
		// The steps are written out instead of calling login, whose last step reads the next
		// screen; a refused login only shows a dialog.
		boot();
		LoginActivity login = (LoginActivity) open(new Intent(app(), LoginActivity.class));
		type(login, R.id.login_id, "100001");
		type(login, R.id.login_password, "wrongpass");
		login.onClickLogin(null);
		// dialogWith waits for the failure message, which also gives the login request time to
		// end; no session may be left after it.
		dialogWith(app().getString(R.string.main_001_error_failed));
		assertNull(sessionId());
	}

	@Test
	public void anAccountWithoutBankAccountIsSentToRegisterOne() {
		boot();
		LoginActivity login = (LoginActivity) open(new Intent(app(), LoginActivity.class));
		type(login, R.id.login_id, "100003");
		type(login, R.id.login_password, "password03");
		login.onClickLogin(null);
		// Account 100003 passes the password check but has no bank account: the dialog says so and
		// the session is then dropped.
		dialogWith(app().getString(R.string.main_001_error_bank_account));
		// Checked through waitFor, which gives the logout time to finish after the dialog has
		// appeared.
		waitFor("logout", () -> sessionId() == null);
	}

	@Test
	public void savedIdAndAutoLoginAreKeptAfterLogin() {
		boot();
		LoginActivity login = (LoginActivity) open(new Intent(app(), LoginActivity.class));
		type(login, R.id.login_id, "100002");
		type(login, R.id.login_password, "password02");
		((android.view.ViewGroup) login.findViewById(R.id.auto_login)).getChildAt(0).performClick();
		// The first child of the auto_login group was clicked just above to turn auto login on, so
		// this login saves both the id and the password.
		login.onClickLogin(null);
		// Waiting for the next screen makes sure the login has run before the preferences are read
		// back.
		nextIntent(login);
		UserConfigManager config = UserConfigManager.getInstance();
		// Reloaded so the asserts read what was written to the preferences, not only what the
		// manager holds in memory.
		config.loadFromPreferences(app());
		assertEquals("100002", config.getConfig(UserConfig.ConfigKey.SAVE_ID).getValue());
		assertEquals("password02", config.getConfig(UserConfig.ConfigKey.AUTO_LOGIN_PASS).getValue());
	}

	@Test
	public void aWrongCodeShowsTheInvalidCodeDialog() {
		Intent next = login("100001", "password01");
		GoogleAuthenticatorInputActivity tfa = (GoogleAuthenticatorInputActivity) open(next);
		type(tfa, R.id.fa_token, "000000");
		tfa.onClickAuthenticate(null);
		dialogWith(app().getString(R.string.main_060_invalid_error_2fa));
	}

	@Test
	public void backOnTheCodeScreenLogsOut() {
		Intent next = login("100001", "password01");
		// Kept so the stub can be asked afterwards whether this session still exists there.
		String session = sessionId();
		GoogleAuthenticatorInputActivity tfa = (GoogleAuthenticatorInputActivity) open(next);
		tfa.onClickBack(null);
		assertScreen(LoginActivity.class, nextIntent(tfa));
		// Back ends the session in two places: the app holds none, and the stub no longer knows
		// the old id.
		assertNull(sessionId());
		assertNull(Accounts.bySession(session));
	}

	@Test
	public void aLostSessionOffersLogin() {
		Intent next = login("100001", "password01");
		GoogleAuthenticatorInputActivity tfa = (GoogleAuthenticatorInputActivity) open(next);
		// Ends the session on the stub only, so the app still sends a session id that the server
		// no longer knows.
		Accounts.logout(sessionId());
		type(tfa, R.id.fa_token, "123456");
		tfa.onClickAuthenticate(null);
		// The app drops its own session once the server reports it gone; the positive button then
		// leads to the login screen.
		Dialog dialog = dialogWith("Your session has ended.");
		assertNull(sessionId());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertScreen(LoginActivity.class, nextIntent(tfa));
	}

	@Test
	public void aLockedAccountEndsTheSessionAndOffersLogin() {
		GoogleAuthenticatorInputActivity tfa = (GoogleAuthenticatorInputActivity) open(login("100001", "password01"));
		// The lock takes effect on the stub while the code screen is already open.
		Accounts.find("100001").locked = true;
		type(tfa, R.id.fa_token, "123456");
		tfa.onClickAuthenticate(null);
		Dialog dialog = dialogWith(app().getString(R.string.common_dialog_msg_out_of_session));
		assertNull(sessionId());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertScreen(LoginActivity.class, nextIntent(tfa));
	}

	@Test
	public void loginAskedByAScreenReturnsToIt() {
		boot();
		CapacityConfirmActivity capacity = (CapacityConfirmActivity) open(new Intent(app(), CapacityConfirmActivity.class));
		assertEquals(android.view.View.VISIBLE, capacity.findViewById(R.id.layout_login).getVisibility());
		click(capacity, R.id.btn_login);
		LoginActivity login = (LoginActivity) open(nextIntent(capacity));
		type(login, R.id.login_id, "100001");
		type(login, R.id.login_password, "password01");
		login.onClickLogin(null);
		Intent next = nextIntent(login);
		// Login asked for by another screen is followed by the return variant of the code screen;
		// the cast on the next line holds because it is a GoogleAuthenticatorInputActivity.
		assertScreen(ReturnGoogleAuthenticatorInputActivity.class, next);
		GoogleAuthenticatorInputActivity tfa = (GoogleAuthenticatorInputActivity) open(next);
		type(tfa, R.id.fa_token, "123456");
		tfa.onClickAuthenticate(null);
		// After a good code the user is sent back to the screen that asked for login, and the
		// session is kept.
		assertScreen(CapacityConfirmActivity.class, nextIntent(tfa));
		assertTrue(ForexAndroidApplication.getInstance().getSession() != null);
	}
}
