/*
 * Drives the calendar widget end to end under Robolectric: each test adds a widget through its
 * configuration activity, starts its service and then reads what the widget shows. Page turning is
 * checked by firing an alarm on the service that was already started. The pre-event alert is
 * checked by editing the saved config and feeding the widget a hand-built response. The time
 * picker is checked by handing the picker's result back to the configuration screen before OK is
 * pressed.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Test;

import app.calendar.CalendarWidget;
import app.calendar.CalendarWidgetManager;
import app.trade.request.CalendarResponse;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.AlertSettingActivity;
import hk.com.vallania.fx.clicktrade.config.CalendarWidgetConfig;
import hk.com.vallania.fx.clicktrade.config.CalendarWidgetConfigManager;
import hk.com.vallania.fx.clicktrade.widget.WidgetConfigTimeActivity;
import hk.com.vallania.fx.clicktrade.widget.calendar.CalendarWidgetConfigActivity;
import hk.com.vallania.fx.clicktrade.widget.calendar.CalendarWidgetProvider;
import hk.com.vallania.fx.clicktrade.widget.calendar.CalendarWidgetService;

/** The calendar widget, four events a page, and its alert before an event. */
public class CalendarWidgetTest extends WidgetTest {

	/**
	 * Boots the app, creates the widget, confirms its configuration and starts
	 * CalendarWidgetService. The service comes back through the one-element array because the
	 * return value is already the widget id, and callers pass service[0] to later deliveries so
	 * those reach the same instance.
	 */
	static int addCalendarWidget(CalendarWidgetService[] service) {
		boot();
		int id = newWidget(CalendarWidgetProvider.class, R.layout.calendar_widget);
		Activity config = configure(CalendarWidgetConfigActivity.class, id);
		click(config, R.id.btn_ok);
		// OK has to finish with RESULT_OK, or the host would treat the widget as not added.
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		// No service exists yet, so null is passed here; later calls hand service[0] back in.
		service[0] = deliver(CalendarWidgetService.class, null);
		return id;
	}

	@Test
	public void theWidgetShowsTheCalendarFourEventsAPageAndTurnsPages() {
		CalendarWidgetService[] service = new CalendarWidgetService[1];
		int id = addCalendarWidget(service);
		// The events arrive asynchronously, so the first row's title is empty until they do and
		// must be waited for before reading the pager.
		waitFor("the calendar", () -> !shownText(id, R.id.text_00_title).isEmpty());
		assertEquals("1", shownText(id, R.id.text_title_numer));
		// The denominator must be at least 2, or the page turn below would have nothing to turn
		// to.
		int pages = Integer.parseInt(shownText(id, R.id.text_title_denom));
		assertTrue(pages >= 2);
		String first = shownText(id, R.id.text_00_title);

		// The alarm goes to the service started above; after it the numerator reads 2 and the
		// first row shows a different title.
		deliver(CalendarWidgetService.class, service[0], fireAlarm(1));
		assertEquals("2", shownText(id, R.id.text_title_numer));
		assertTrue(!first.equals(shownText(id, R.id.text_00_title)));
	}

	@Test
	public void anEventDueInTheChosenMinutesIsAnnounced() {
		CalendarWidgetService[] service = new CalendarWidgetService[1];
		int id = addCalendarWidget(service);
		// The config is loaded, changed and saved back whole, so the values written by OK stay as
		// they were apart from the alert.
		CalendarWidgetConfigManager manager = CalendarWidgetConfigManager.create(id);
		manager.loadFromPreferences(app());
		CalendarWidgetConfig config = manager.getWidgetConfig();
		config.setEnabled(true);
		// Three minutes, matching the event placed three minutes from now below.
		config.setTime(3);
		manager.saveToPreferences(app());
		CalendarWidget widget = (CalendarWidget) CalendarWidgetManager.getInstance().findWidget(id);
		// Called after the save, so any config the widget reads at start is the one just saved.
		widget.onStart2();

		Calendar event = Calendar.getInstance();
		event.add(Calendar.MINUTE, 3);
		CalendarResponse file = CalendarResponse.create();
		// A status line, a header line and one tab-separated event row; %1$tY%1$tm%1$td and
		// %1$tH:%1$tM turn the event Calendar into its date and its hour:minute.
		file.setResponse(String.format("0\n20261216100000\n0\t%1$tY%1$tm%1$td\t%1$tH:%1$tM\t（米）Building permits\t1.50M\t1.45M\t", event));
		widget.onData(file);
		// With the event inside the chosen minutes, this alarm must post exactly one notification.
		widget.onAlarm2(2);
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void aTimePickedFromTheConfigurationIsSavedByOk() {
		boot();
		int id = newWidget(CalendarWidgetProvider.class, R.layout.calendar_widget);
		Activity config = configure(CalendarWidgetConfigActivity.class, id);
		// Tapping the time row starts WidgetConfigTimeActivity, caught here as the next intent
		// rather than run.
		click(config, R.id.layout_time_click);
		Intent pick = nextIntent(config);
		assertEquals(WidgetConfigTimeActivity.class.getName(), pick.getComponent().getClassName());
		Activity picker = open(pick);
		shadowOf((ListView) picker.findViewById(R.id.listView)).performItemClick(2);
		assertTrue(picker.isFinishing());
		// Robolectric does not pass a result between activities by itself, so receiveResult hands
		// the picker's code and intent to the configuration screen.
		shadowOf(config).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// List position 2 is expected to show the label that getTriggeredLabel gives for index 2.
		assertEquals(AlertSettingActivity.getTriggeredLabel(app(), 2), text(config, R.id.text_time));
		click(config, R.id.btn_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		// Besides RESULT_OK, pressing OK must start the calendar service.
		assertEquals(CalendarWidgetService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		CalendarWidgetConfigManager saved = CalendarWidgetConfigManager.create(id);
		saved.loadFromPreferences(app());
		// The saved time is the option at the same index as the clicked item, TIME_OPTIONS[2].
		assertEquals(AlertSettingActivity.TIME_OPTIONS[2], saved.getWidgetConfig().getTime());
	}
}
