/*
 * Exercises price alerts from three sides. An armed slot plus two rate lists fed to the main
 * screen must start AlertNotificationActivity once, disable the slot and leave a repeated crossing
 * silent. AlertHelper.isTriggered is called directly to show which side each slot watches and
 * which cases never fire. The notification screen is opened on a saved notification config to
 * check what it shows and that closing it leaves the current pair alone.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.alert.AlertHelper;
import app.quote.CurrencyPair;
import app.reload.ConfigReloadInterval;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.AlertNotificationActivity;
import hk.com.vallania.fx.clicktrade.app.BaseActivity;
import hk.com.vallania.fx.clicktrade.app.ChartActivityPortrait;
import hk.com.vallania.fx.clicktrade.config.AlertConfigManager;
import hk.com.vallania.fx.clicktrade.config.AlertNotificationConfig;
import hk.com.vallania.fx.clicktrade.config.AlertNotificationConfigManager;
import hk.com.vallania.fx.clicktrade.config.AlertPriceConfig;
import hk.com.vallania.fx.clicktrade.config.AlertPriceConfig.PriceSlot;
import hk.com.vallania.fx.clicktrade.config.CurrencyPairCurrentManager;
import hk.com.vallania.fx.clicktrade.http.RateList;
import stub.Rates;

/** A polled rate crossing an armed slot fires the alert screen once. */
public class PriceAlertTest extends SettingsTest {

	/** A EURUSD row of the rate list with the given ask; the bid is two pips under it. */
	private static String eurUsd(double ask) {
		// Locale.ROOT keeps '.' as the decimal separator in any default locale. Columns are code,
		// name, bid, ask; for example ask 1.10010 gives bid 1.09990 and ask 1.10010.
		return String.format(Locale.ROOT, "EURUSD\tEUR/USD\t%.5f\t%.5f\t108500\t%.5f\t1.08000\t1\t2\t1", ask - 0.0002, ask, ask);
	}

	/**
	 * Loads the saved alert config before editing so every other slot is saved back unchanged. The
	 * sound and vibration set here are what the alert screen test later observes.
	 */
	private static void arm(PriceSlot no, CurrencyPair pair, boolean sell, String rate) {
		AlertConfigManager.getInstance().loadFromPreferences(app());
		AlertPriceConfig slot = AlertConfigManager.getInstance().getAlertConfig().getPriceConfig(no);
		slot.setEnabled(true);
		slot.setPair(pair);
		slot.setRateSell(sell);
		slot.setRate(rate);
		slot.setSound(2);
		slot.setVibrationOn(true);
		AlertConfigManager.getInstance().saveToPreferences(app());
	}

	@Test
	public void aCrossingRateOpensTheAlertScreenOnceAndItsButtonsUseThePair() {
		int[] players = new int[1];
		// Counts MediaPlayer instances created, the only sign the alert sound was started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
		// well above the market, so only the test's own lists reach it
		double target = Rates.quote("EURUSD").ask + 0.0100;
		// Five decimals, the same form the alert screen is expected to show in text_rate.
		String rate = String.format(Locale.ROOT, "%.5f", target);
		arm(PriceSlot.NO_2, CurrencyPair.EUR_USD, false, rate);
		BaseActivity main = (BaseActivity) open(login("100002", "password02"));

		// The first list sets ask 0.0003 under the target and the second 0.0001 over it; firing
		// needs a previous rate, so a single list could not cross.
		main.onRatesLoaded(ConfigReloadInterval.class, rates("20261216100000", eurUsd(target - 0.0003)));
		main.onRatesLoaded(ConfigReloadInterval.class, rates("20261216100001", eurUsd(target + 0.0001)));
		// The crossing starts the alert screen, caught as an intent so it can be opened later.
		Intent alert = nextIntent(main);
		assertEquals(AlertNotificationActivity.class.getName(), alert.getComponent().getClassName());
		AlertConfigManager.getInstance().loadFromPreferences(app());
		// After firing, the saved slot is disabled, which is why the same crossing below starts
		// nothing.
		assertFalse(AlertConfigManager.getInstance().getAlertConfig().getPriceConfig(PriceSlot.NO_2).isEnabled());

		main.onRatesLoaded(ConfigReloadInterval.class, rates("20261216100002", eurUsd(target - 0.0003)));
		main.onRatesLoaded(ConfigReloadInterval.class, rates("20261216100003", eurUsd(target + 0.0001)));
		// Idling first lets anything posted by the crossing run before asserting that no activity
		// started.
		idle(50);
		assertNull(shadowOf(main).getNextStartedActivity());

		AlertNotificationActivity screen = (AlertNotificationActivity) open(alert);
		assertEquals(CurrencyPair.EUR_USD.getName(app()), text(screen, R.id.text_pair));
		assertEquals(rate, text(screen, R.id.text_rate));
		// The date shown is the input time of the list that crossed, the second one, not the
		// first.
		assertEquals("20261216100001", text(screen, R.id.text_date));
		// Vibration and the player count come from the slot settings made in arm.
		assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertTrue(players[0] > 0);

		click(screen, R.id.btn_chart);
		// The chart button opens the portrait chart and saves EUR/USD as the current pair.
		assertEquals(ChartActivityPortrait.class.getName(), nextIntent(screen).getComponent().getClassName());
		CurrencyPairCurrentManager.getInstance().loadFromPreferences(app());
		assertEquals(CurrencyPair.EUR_USD, CurrencyPairCurrentManager.getInstance().getCurrent().getPair());
	}

	@Test
	public void aSellSlotWatchesTheBidAndABuySlotTheAsk() {
		boot();
		AlertPriceConfig sell = new AlertPriceConfig(PriceSlot.NO_1);
		sell.setEnabled(true);
		sell.setRateSell(true);
		sell.setRate("1.10000");
		// rateSell is left unset here, so this slot is the one that watches the ask.
		AlertPriceConfig buy = new AlertPriceConfig(PriceSlot.NO_2);
		buy.setEnabled(true);
		buy.setRate("1.10000");
		// the ask crosses 1.1 upwards while the bid stays under it
		RateList.Rate before = rates("1", eurUsd(1.09990)).getRates().get(0);
		RateList.Rate after = rates("2", eurUsd(1.10010)).getRates().get(0);
		assertTrue(AlertHelper.isTriggered(before, after, buy));
		assertFalse(AlertHelper.isTriggered(before, after, sell));
		// touching the target counts, going either way
		RateList.Rate touch = rates("3", eurUsd(1.10020)).getRates().get(0);
		// Previous bid 1.10080, current bid 1.10000, exactly the target: reaching it from above
		// counts for the sell slot.
		assertTrue(AlertHelper.isTriggered(rates("4", eurUsd(1.10100)).getRates().get(0), touch, sell));
		// no previous rate, no rate set or a disabled slot never fires
		assertFalse(AlertHelper.isTriggered(null, after, buy));
		buy.setRate("");
		assertFalse(AlertHelper.isTriggered(before, after, buy));
		sell.setEnabled(false);
		// The same crossing that fired at 335 no longer fires once the slot is disabled.
		assertFalse(AlertHelper.isTriggered(rates("4", eurUsd(1.10100)).getRates().get(0), touch, sell));
	}

	@Test
	public void theNotificationScreenShowsTheSavedAlert() {
		boot();
		// The notification config is saved directly, so the screen shows these values without any
		// alert having fired.
		AlertNotificationConfig config = AlertNotificationConfigManager.getInstance().getAlertNotificationConfig();
		config.setPair(CurrencyPair.GBP_JPY);
		config.setBid("187.512");
		config.setAsk("187.532");
		config.setRate("187.500");
		AlertNotificationConfigManager.getInstance().saveToPreferences(app());
		AlertNotificationActivity screen = (AlertNotificationActivity) open(new Intent(app(), AlertNotificationActivity.class));
		assertEquals("187.500", text(screen, R.id.text_rate));
		// The bid is split over three text views; joined in order they give back the saved string.
		assertEquals("187.512", text(screen, R.id.text_bid00) + text(screen, R.id.text_bid01) + text(screen, R.id.text_bid02));
		click(screen, R.id.btn_close);
		assertTrue(screen.isFinishing());
		CurrencyPairCurrentManager.getInstance().loadFromPreferences(app());
		// Closing leaves the current pair at USD/JPY and does not switch it to GBP/JPY from the
		// notification config.
		assertEquals(CurrencyPair.USD_JPY, CurrencyPairCurrentManager.getInstance().getCurrent().getPair());
	}
}
