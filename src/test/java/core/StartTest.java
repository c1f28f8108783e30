/*
 * Follows the launch through LoadingActivity against the stub server: a good client config stores
 * the reload time and pair settings and opens the currency pair screen, while a changed version,
 * an expired availableTo, a 503 or a failing request each end in a dialog. The stub settings
 * changed here are put back by CoreTest's @After method. Dialog buttons are pressed and the looper
 * idled before checking that the loading screen finishes or hands over to the next screen.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.request.DelegatingHandler;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.CurrencyPairActivity;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.app.HelpActivity;
import hk.com.vallania.fx.clicktrade.app.LoadingActivity;
import hk.com.vallania.fx.clicktrade.http.ClientConfigLoader;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.http.RateList;
import stub.StubServer;
import stub.CoreApi;

/** The start: launcher, client-config version check, pair settings, first screen. */
public class StartTest extends CoreTest {

	@Test
	public void firstRunOpensTheCurrencyPairScreen() {
		// A first run lands on the currency pair list, with the reload time of 1000 stored from
		// the client config and the pair settings loaded.
		Activity first = startApp();
		assertEquals(CurrencyPairActivity.class, first.getClass());
		assertEquals(1000, ClientConfigLoader.getPreferences().getInt("KEY_QUOTERELOADTIME", 0));
		assertTrue(ForexAndroidApplication.getInstance().getConfig().getCurrencyConfigs().size() > 0);
		// Decimals come from the pair settings; USDJPY is set to 3.
		assertEquals("3", ForexAndroidApplication.getInstance().findPairConfig(app.quote.CurrencyPair.fromCode("USDJPY")).getDecimals());
	}

	@Test
	public void anotherVersionIsRefused() {
		// CoreTest restores 1.0.0 after each test; 1.0.1 no longer matches it, so the start is
		// refused.
		CoreApi.setConfig("version", "1.0.1");
		assertRefused();
	}

	@Test
	public void anExpiredVersionIsRefused() {
		// A date in the past is refused even while the version matches.
		CoreApi.setConfig("availableTo", "2020-01-01 00:00:00 +0800");
		assertRefused();
	}

	/** The version-up dialog shows, any button closes the app, and no screen follows. */
	private void assertRefused() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Dialog dialog = dialogWith(app().getString(R.string.common_dialog_msg_version));
		// The negative button is pressed on purpose: not only the positive one closes the app.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		idle(300);
		assertTrue(loading.isFinishing());
		// No activity may have been started, so the loading screen did not hand over before
		// finishing.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void aServerInMaintenanceOffersToFinish() {
		// A 503 from the client config request is shown as maintenance.
		StubServer.setDown("clientConfig", 503);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Dialog dialog = dialogWith(app().getString(R.string.common_dialog_msg_maintenance));
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		idle(300);
		assertTrue(loading.isFinishing());
	}

	@Test
	public void aFailedRequestOffersToReconnect() {
		// A 500 on the pair list request raises the reconnect question.
		StubServer.setDown("tsukaPairList", 500);
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Dialog dialog = dialogWith(app().getString(R.string.common_dialog_msg_retry_connect));
		// The stub is restored before the press, so the retry succeeds and the start goes on to
		// the currency pair screen with the config loaded.
		StubServer.setDown("tsukaPairList", 0);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertScreen(CurrencyPairActivity.class, nextIntent(loading));
		assertNotNull(ForexAndroidApplication.getInstance().getConfig());
	}

	/** A retry that ends in an error instead of an answer still lets the request end. */
	@Test
	public void aReconnectThatFailsReleasesTheRequest() throws InterruptedException {
		boot();
		// The help screen gives the handler an activity to show its dialog on.
		Activity screen = open(new Intent(app(), HelpActivity.class));
		AtomicInteger queries = new AtomicInteger();
		CountDownLatch finished = new CountDownLatch(1);
		new DelegatingHandler(screen) {
			@Override
			public HttpRequestData queryResponse() {
				// The first query answers with a TIMEOUT error, which raises the reconnect dialog;
				// the retry started by that dialog throws instead of answering.
				if (queries.getAndIncrement() == 0) {
					RateList timedOut = RateList.create();
					timedOut.setError(HttpRequestData.ErrorType.TIMEOUT);
					return timedOut;
				}
				throw new IllegalStateException("the retry fails");
			}

			@Override
			protected void onWorkerFinished(HttpRequestData response) {
				finished.countDown();
			}
		}.startWorker();
		press(dialogWith(app().getString(R.string.common_dialog_msg_retry_connect)), DialogInterface.BUTTON_POSITIVE);
		// onWorkerFinished must still run after the throwing retry; otherwise the latch waits its
		// full five seconds and the assert fails.
		assertTrue(finished.await(5, TimeUnit.SECONDS));
	}
}
