/*
 * Covers the price widget from adding it to its alert. A widget added through the configuration
 * screen shows USD/JPY rates and reloads by alarm and by its refresh button, and its app button
 * opens LoadingActivity. Cancel, the interval picker and the alert rate check are driven on the
 * configuration screen itself. The alert tests edit the saved config, restart the widget and feed
 * it hand-built rate files, expecting one toast or one status-bar notification and nothing on a
 * repeat crossing.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.quote.CurrencyPair;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.LoadingActivity;
import hk.com.vallania.fx.clicktrade.config.PriceWidgetConfig;
import hk.com.vallania.fx.clicktrade.config.PriceWidgetConfigManager;
import hk.com.vallania.fx.clicktrade.http.RateListText;
import hk.com.vallania.fx.clicktrade.widget.WidgetConfigUpdateIntvlActivity;
import hk.com.vallania.fx.clicktrade.widget.price.PriceWidgetConfigActivity;
import hk.com.vallania.fx.clicktrade.widget.price.PriceWidgetProvider;
import hk.com.vallania.fx.clicktrade.widget.price.PriceWidgetService;
import stub.Rates;
import widget.price.PriceWidget;
import widget.price.PriceWidgetSpec;

/** The price widget, its configuration screen, reloads and its alert. */
public class PriceWidgetTest extends WidgetTest {

	/** Adds a price widget through its configuration screen (OK pressed) and starts its service. */
	static int addPriceWidget(PriceWidgetService[] service) {
		// Same setup as the calendar widget; the service comes back through the array because the
		// id is the return value.
		boot();
		int id = newWidget(PriceWidgetProvider.class, R.layout.price_widget);
		Activity config = configure(PriceWidgetConfigActivity.class, id);
		click(config, R.id.btn_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		// The result intent carries the widget id under appWidgetId; -1 is only the fallback when
		// the extra is missing.
		assertEquals(id, shadowOf(config).getResultIntent().getIntExtra("appWidgetId", -1));
		service[0] = deliver(PriceWidgetService.class, null);
		return id;
	}

	@Test
	public void theWidgetShowsThePairsRatesAndReloadsByAlarmAndButton() {
		PriceWidgetService[] service = new PriceWidgetService[1];
		int id = addPriceWidget(service);
		// Rates arrive asynchronously; the middle bid part stays empty until they do.
		waitFor("the rates", () -> !shownText(id, R.id.text_bid_01).isEmpty());
		assertEquals(CurrencyPair.USD_JPY.getName(app()), shownText(id, R.id.text_pair));
		// The bid is shown in three parts, joined before parsing; it only has to be within 1.0 of
		// the quote.
		double bid = Double.parseDouble(shownText(id, R.id.text_bid_00) + shownText(id, R.id.text_bid_01)
				+ shownText(id, R.id.text_bid_02));
		assertEquals(Rates.quote("USDJPY").bid, bid, 1.0);
		String time = shownText(id, R.id.txt_update);

		// More than a second passes before each reload, so the update time text can differ from
		// the one recorded.
		idle(1100);
		// The next scheduled alarm goes to the same service instance and must bring a new update
		// time.
		deliver(PriceWidgetService.class, service[0], fireNextAlarm());
		waitFor("a reload", () -> !shownText(id, R.id.txt_update).equals(time));

		String time2 = shownText(id, R.id.txt_update);
		idle(1100);
		// Pressing the refresh button on the widget must reload as well, again seen as a changed
		// update time.
		deliver(PriceWidgetService.class, service[0], clickWidget(id, R.id.btn_update));
		waitFor("a reload", () -> !shownText(id, R.id.txt_update).equals(time2));

		deliver(PriceWidgetService.class, service[0], clickWidget(id, R.id.btn_app));
		// The app button opens LoadingActivity.
		assertEquals(LoadingActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancellingTheConfigurationLeavesNoWidget() {
		boot();
		int id = newWidget(PriceWidgetProvider.class, R.layout.price_widget);
		Activity config = configure(PriceWidgetConfigActivity.class, id);
		click(config, R.id.btn_cancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
		assertTrue(config.isFinishing());
		// Cancelling saves no config for the id and starts no service.
		assertFalse(PriceWidgetConfigManager.create(id).hasSavedConfig(app()));
		assertEquals(null, shadowOf(app()).getNextStartedService());
	}

	@Test
	public void anIntervalPickedFromTheConfigurationIsSavedByOk() {
		boot();
		int id = newWidget(PriceWidgetProvider.class, R.layout.price_widget);
		Activity config = configure(PriceWidgetConfigActivity.class, id);
		click(config, R.id.layout_intvl_click);
		Intent pick = nextIntent(config);
		assertEquals(WidgetConfigUpdateIntvlActivity.class.getName(), pick.getComponent().getClassName());
		Activity picker = open(pick);
		// Position 4 is expected to be the 60-second interval, both in the label and in the saved
		// config.
		shadowOf((ListView) picker.findViewById(R.id.listView)).performItemClick(4);
		assertTrue(picker.isFinishing());
		shadowOf(config).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(WidgetConfigUpdateIntvlActivity.formatInterval(app(), 60), text(config, R.id.text_intvl));
		click(config, R.id.btn_ok);
		PriceWidgetConfigManager saved = PriceWidgetConfigManager.create(id);
		saved.loadFromPreferences(app());
		assertEquals(60, saved.getWidgetConfig().getInterval());
	}

	@Test
	public void anEnabledAlertNeedsARate() {
		boot();
		int id = newWidget(PriceWidgetProvider.class, R.layout.price_widget);
		Activity config = configure(PriceWidgetConfigActivity.class, id);
		// With the alert switched on and no rate typed, OK shows a dialog and the screen stays
		// open.
		switchOf(config, R.id.row_alert).setChecked(true);
		click(config, R.id.btn_ok);
		waitForDialog();
		assertFalse(config.isFinishing());
		click(config, R.id.editText);
		keypad(config, "150.12345");
		// The field keeps three decimals, so 150.12345 becomes 150.123, and that is the rate
		// saved.
		assertEquals("150.123", text(config, R.id.editText));
		click(config, R.id.btn_ok);
		assertTrue(config.isFinishing());
		PriceWidgetConfigManager saved = PriceWidgetConfigManager.create(id);
		saved.loadFromPreferences(app());
		assertTrue(saved.getWidgetConfig().isEnabled());
		assertEquals("150.123", saved.getWidgetConfig().getRate());
	}

	private static RateListText rateFile(String bid, String ask) {
		// Builds a one-row USD/JPY file with the given bid and ask, for feeding straight to
		// onData.
		RateListText file = RateListText.create2();
		file.setResponse("0\n20261216100000\nUSDJPY\tUSD/JPY\t" + bid + "\t" + ask + "\t148200\t149.000\t148.000\t1\t2\t1");
		return file;
	}

	@Test
	public void theAlertFiresOnceAsTheConfiguredKindOfMessage() {
		PriceWidgetService[] service = new PriceWidgetService[1];
		int id = addPriceWidget(service);
		PriceWidgetConfigManager manager = PriceWidgetConfigManager.create(id);
		manager.loadFromPreferences(app());
		PriceWidgetConfig config = manager.getWidgetConfig();
		// Alert at 150.000 shown as a popup; it is saved before onStart2 so the restarted widget
		// sees it.
		config.setEnabled(true);
		config.setRate("150.000");
		config.setType(PriceWidgetConfig.NotifyMode.POPUP.ordinal());
		manager.saveToPreferences(app());
		PriceWidget widget = (PriceWidget) PriceWidgetSpec.getInstance().findWidget(id);
		widget.onStart2();

		// Bid goes 149.980 to 150.000 and ask 149.990 to 150.010, so the target is reached on
		// either side.
		widget.onData(rateFile("149.980", "149.990"));
		widget.onData(rateFile("150.000", "150.010"));
		assertEquals(app().getString(R.string.wdgt_053_text_alert_1, CurrencyPair.USD_JPY.getName(app())),
				ShadowToast.getTextOfLatestToast());
		manager.loadFromPreferences(app());
		// The fired alert is recorded in the saved config as alertHappened.
		assertTrue(manager.getWidgetConfig().isAlertHappened());

		// Resetting the toast record makes the count below reflect only the repeated crossing.
		ShadowToast.reset();
		widget.onData(rateFile("149.980", "149.990"));
		widget.onData(rateFile("150.000", "150.010"));
		// The repeat crossing gives neither a toast nor a notification: the alert fires once.
		assertEquals(0, ShadowToast.shownToastCount());
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void theNotificationKindGoesToTheStatusBar() {
		PriceWidgetService[] service = new PriceWidgetService[1];
		int id = addPriceWidget(service);
		PriceWidgetConfigManager manager = PriceWidgetConfigManager.create(id);
		manager.loadFromPreferences(app());
		manager.getWidgetConfig().setEnabled(true);
		// A sell alert watching the bid, which falls from 150.020 to 149.990 through 150.000; the
		// notify type stays as loaded.
		manager.getWidgetConfig().setRateSell(true);
		manager.getWidgetConfig().setRate("150.000");
		manager.saveToPreferences(app());
		PriceWidget widget = (PriceWidget) PriceWidgetSpec.getInstance().findWidget(id);
		widget.onStart2();
		widget.onData(rateFile("150.020", "150.030"));
		widget.onData(rateFile("149.990", "150.000"));
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The default type posts one status-bar notification with the second alert text.
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(app().getString(R.string.wdgt_053_text_alert_2),
				shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText().toString());
	}
}
