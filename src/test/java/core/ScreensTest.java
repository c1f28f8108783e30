/*
 * Checks the screens a session passes through besides login: logout and its settings, the update
 * interval, help, the margin figures, the back key and the screen-off broadcast, together with
 * rate polling and what stops it. Most tests log in as 100002, which needs no code, then open
 * screens by intent, or build a MainTradeActivity with Robolectric when a main screen that has run
 * and paused is needed. Two tests drive request tasks directly, checking that the same task can be
 * fetched or executed more than once.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.request.LoggedInRequestHandler;
import app.request.RequestTask;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.CapacityConfirmActivity;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.app.HelpActivity;
import hk.com.vallania.fx.clicktrade.app.LogoutActivity;
import hk.com.vallania.fx.clicktrade.app.MainTradeActivity;
import hk.com.vallania.fx.clicktrade.app.UpdateSettingActivity;
import hk.com.vallania.fx.clicktrade.config.UpdateConfigManager;
import hk.com.vallania.fx.clicktrade.config.UserConfig;
import hk.com.vallania.fx.clicktrade.config.UserConfigManager;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.http.RateList;
import hk.com.vallania.fx.clicktrade.http.SessionRequestTask;
import stub.Accounts;

/** Logout, the settings and help screens, the margin screen, polling and the shutdown dialog. */
public class ScreensTest extends CoreTest {

	@Test
	public void logoutEndsTheSession() {
		// Logout sends the user to the main trade screen and ends the session in the app and on
		// the stub.
		login("100002", "password02");
		String session = sessionId();
		LogoutActivity logout = (LogoutActivity) open(new Intent(app(), LogoutActivity.class));
		logout.onClickLogout(null);
		assertScreen(MainTradeActivity.class, nextIntent(logout));
		assertNull(sessionId());
		assertNull(Accounts.bySession(session));
	}

	@Test
	public void logoutSettingsClearAnUncheckedSavedId() {
		login("100002", "password02");
		UserConfigManager config = UserConfigManager.getInstance();
		config.loadFromPreferences(app());
		// A saved id is stored first, and a main screen is set up and paused so logout has a main
		// screen to return to.
		config.getConfig(UserConfig.ConfigKey.SAVE_ID).setValue("100002");
		config.saveToPreferences(app());
		Robolectric.buildActivity(MainTradeActivity.class).setup().pause();
		LogoutActivity logout = (LogoutActivity) open(new Intent(app(), LogoutActivity.class));
		// The logout screen fills its id field from the saved id.
		assertEquals("100002", text(logout, R.id.login_id));
		((ViewGroup) logout.findViewById(R.id.save_id)).getChildAt(0).performClick();
		// The first child of the save_id group was clicked just above to untick it, so applying
		// the settings stores an empty saved id.
		logout.onClickSetting(null);
		assertScreen(MainTradeActivity.class, nextIntent(logout));
		config.loadFromPreferences(app());
		assertEquals("", config.getConfig(UserConfig.ConfigKey.SAVE_ID).getValue());
	}

	@Test
	public void theChosenUpdateIntervalIsSaved() {
		boot();
		UpdateSettingActivity settings = (UpdateSettingActivity) open(new Intent(app(), UpdateSettingActivity.class));
		ListView list = settings.findViewById(R.id.list_update);
		// A click on list position 2 stores an interval of 3, as read back below.
		shadowOf(list).performItemClick(2);
		UpdateConfigManager.getInstance().loadFromPreferences(app());
		assertEquals(3, UpdateConfigManager.getInstance().getUpdateConfig().getInterval());
	}

	@Test
	public void helpOpensTheClientConfigUrls() {
		boot();
		HelpActivity help = (HelpActivity) open(new Intent(app(), HelpActivity.class));
		click(help, R.id.btn_kantan);
		Intent view = shadowOf(app()).getNextStartedActivity();
		// The help button starts a view intent whose URL is built from the client config, with an
		// lng parameter of en.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:18931/web/help?lng=en", view.getDataString());
	}

	@Test
	public void theMarginScreenShowsTheAccountsFigures() {
		login("100002", "password02");
		Activity capacity = open(new Intent(app(), CapacityConfirmActivity.class));
		// The figures arrive in the background; text_000 turning non-empty is taken as the sign
		// they are in before text_007 is read.
		waitFor("margin figures", () -> !text(capacity, R.id.text_000).isEmpty());
		// Expected text: the stub balance rounded to a whole number and grouped in US style, then
		// the currency label; a balance of 1234567.6 gives 1,234,568 followed by the label.
		long balance = Math.round(Accounts.find("100002").balance);
		assertEquals(String.format(java.util.Locale.US, "%,d", balance) + app().getString(R.string.common_text_hkd),
				text(capacity, R.id.text_007));
	}

	@Test
	public void ratesPollOnAMainScreenUntilItPauses() {
		login("100002", "password02");
		ActivityController<MainTradeActivity> main = Robolectric.buildActivity(MainTradeActivity.class).setup();
		ForexAndroidApplication application = ForexAndroidApplication.getInstance();
		RateList[] first = new RateList[1];
		// The one-element array lets the lambda keep the first RateList; the next wait needs a
		// different object, which proves a second poll happened.
		waitFor("polled rates", () -> (first[0] = application.getRateList()) != null);
		waitFor("polled again", () -> application.getRateList() != first[0]);
		// After the pause, 2.5 seconds of idling must leave the very same RateList in place, so
		// polling has stopped.
		main.pause();
		RateList last = application.getRateList();
		idle(2500);
		assertSame(last, application.getRateList());
	}

	/** A polled task runs its handlers on every fetch, and each fetch waits for their query. */
	@Test
	public void aTaskFetchedAgainRunsAgain() throws InterruptedException {
		// Counts the queries the handler makes; each one sleeps 300 ms first, so a fetch that did
		// not wait would return before the count rises.
		AtomicInteger queries = new AtomicInteger();
		RequestTask task = new RequestTask(null).addHandler(new LoggedInRequestHandler(null, null) {
			@Override
			public HttpRequestData queryResponse() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					// Restores the interrupt flag, which catching the exception clears, so the
					// interrupt is not lost.
					Thread.currentThread().interrupt();
				}
				queries.incrementAndGet();
				return null;
			}
		});
		// No idling follows these calls: a count of 2 straight after the second fetch shows that
		// each fetch ran the query again and waited for it.
		task.fetch();
		task.fetch();
		assertEquals(2, queries.get());
	}

	/** A request task that was cancelled fetches again when it is executed again. */
	@Test
	public void aCancelledTaskRunAgainFetchesAgain() throws InterruptedException {
		boot();
		SessionRequestTask<RateList> task = new SessionRequestTask<RateList>() {
		};
		// The first run is cancelled at once and get waits for it to end; the same task object is
		// then executed again and must bring back a non-empty rate list.
		task.execute(RateList.create()).cancel(false);
		task.get();
		idle(20);
		assertTrue(task.execute(RateList.create()).get().getRates().size() > 0);
	}

	@Test
	public void backOnAMainScreenAsksToShutDown() {
		login("100002", "password02");
		Activity main = open(new Intent(app(), MainTradeActivity.class));
		// A back key down event on a main screen asks whether to shut down; the positive button
		// finishes the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = dialogWith(app().getString(R.string.common_dialog_msg_shutdown));
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void autoUpdateOffStopsRatePolling() {
		login("100002", "password02");
		UpdateConfigManager.getInstance().loadFromPreferences(app());
		// With the interval saved as 0 before the main screen is built, no rate list appears in
		// 2.5 seconds of idling.
		UpdateConfigManager.getInstance().getUpdateConfig().setInterval(0);
		UpdateConfigManager.getInstance().saveToPreferences(app());
		Robolectric.buildActivity(MainTradeActivity.class).setup();
		idle(2500);
		assertNull(ForexAndroidApplication.getInstance().getRateList());
	}

	@Test
	public void backOnASubScreenReturnsToTheLastMainScreen() {
		login("100002", "password02");
		// A main screen that has been set up and paused is the one that back on a sub screen
		// returns to.
		Robolectric.buildActivity(MainTradeActivity.class).setup().pause();
		Activity help = open(new Intent(app(), HelpActivity.class));
		help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertScreen(MainTradeActivity.class, nextIntent(help));
		assertTrue(help.isFinishing());
	}

	@Test
	public void screenOffReachesTheListeners() {
		boot();
		// One-element array so the lambda can record the state it is given; it stays null if no
		// listener call comes.
		Boolean[] on = new Boolean[1];
		ForexAndroidApplication.getInstance().getScreenChangedReceiver().addListener(state -> on[0] = state);
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// The short idle lets the broadcast reach the receiver before the state is checked.
		idle(20);
		assertEquals(Boolean.FALSE, on[0]);
	}
}
