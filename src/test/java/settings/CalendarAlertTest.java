/*
 * Tests the calendar alert: after login, the main screen on resume puts the events due in the
 * chosen number of minutes into BaseActivity.calendars and vibrates, and a single entry is due
 * only in its exact minute.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.calendar.CalendarEntry;
import hk.com.vallania.fx.clicktrade.app.BaseActivity;
import hk.com.vallania.fx.clicktrade.config.AlertCalendarConfig;
import hk.com.vallania.fx.clicktrade.config.AlertConfigManager;
import hk.com.vallania.fx.clicktrade.http.CalendarList;

/** The calendar alert of the main screens. */
public class CalendarAlertTest extends SettingsTest {

	/**
	 * Loads before changing, so the other stored alert settings are saved back along with it.
	 */
	private static void setCalendarAlert(int minutes) {
		AlertConfigManager.getInstance().loadFromPreferences(app());
		AlertCalendarConfig config = AlertConfigManager.getInstance().getAlertConfig().getCalendarConfig();
		config.setEnabled(true);
		config.setTime(minutes);
		config.setVibrationOn(true);
		AlertConfigManager.getInstance().saveToPreferences(app());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void anEventDueInTheChosenMinutesShowsInTheHeadlineWithVibration() throws Exception {
		// calendars is static, so it is cleared to start each run from nothing.
		BaseActivity.calendars = null;
		setCalendarAlert(10);
		Intent next = login("100002", "password02");
		ActivityController<Activity> main = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
		waitFor("the calendar", () -> BaseActivity.getCalendarList() != null
				&& !BaseActivity.getCalendarList().getCalendars().isEmpty());

		// the next timed event of the stand-in's calendar, and its minutes from now
		if (Calendar.getInstance().get(Calendar.SECOND) > 50) {
			// Near the end of a minute the test waits into the next one, so the minutes computed
			// here and the app's check fall in the same minute.
			Thread.sleep(11000);
		}
		Calendar now = Calendar.getInstance();
		CalendarList.Calendar due = null;
		long minutes = 0;
		for (CalendarList.Calendar c : BaseActivity.getCalendarList().getCalendars()) {
			CalendarEntry entry = new CalendarEntry(c);
			if (!entry.isTimeUnset() && !entry.hasNoTitle() && entry.getTime().after(now)) {
				// Minutes are rounded up: an event 4 min 10 s away gives (250000 + 59999) / 60000
				// = 5.
				long m = (entry.getTime().getTimeInMillis() - now.getTimeInMillis() + 59999) / 60000;
				if (due == null || m < minutes) {
					due = c;
					minutes = m;
				}
			}
		}
		assertNotNull(due);
		setCalendarAlert((int) minutes);
		// Pausing, clearing calendars and resuming makes the screen check again with the new
		// minutes; a non-null list then shows the check has run.
		main.pause();
		BaseActivity.calendars = null;
		main.resume();
		waitFor("the calendar alert", () -> BaseActivity.calendars != null);
		main.pause();
		assertTrue(BaseActivity.calendars.contains(due));
		assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void anEventIsDueOnlyInItsMinute() {
		Calendar event = Calendar.getInstance();
		event.add(Calendar.MINUTE, 3);
		String date = String.format("%1$tY%1$tm%1$td", event);
		String time = String.format("%1$tH:%1$tM", event);
		CalendarList list = CalendarList.create(date);
		// Two header lines, then one tab-separated row holding a number, the date, the time, the
		// title and two values, with an empty field at the end.
		list.setResponse("0\n20261216000000\n0\t" + date + "\t" + time + "\t（米）Building permits\t1.50M\t1.45M\t");
		CalendarEntry entry = new CalendarEntry(list.getCalendars().get(0));
		// An alert of 3 minutes matches the event three minutes ahead, while one of 5 does not.
		assertTrue(entry.isAlertDue(Calendar.getInstance(), 3));
		assertFalse(entry.isAlertDue(Calendar.getInstance(), 5));
		assertEquals(1, list.getCalendars().size());
	}
}
