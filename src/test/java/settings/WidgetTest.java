package settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.calendar.CalendarWidgetManager;
import app.widget.base.AbstractWidgetManager;
import app.widget.chart.ChartWidgetInfo;
import widget.price.PriceWidgetSpec;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** Drives home-screen widgets the way the launcher does: widget ids, config screens, service intents, alarms. */
public abstract class WidgetTest extends SettingsTest {

	/** Widget handlers live as long as the process; a new test's widget ids start again at 1. */
	/** Lets this test's widget downloads land before the next test reuses the widget ids. */
	@After
	public void letDownloadsLand() {
		idle(500);
	}

	@Before
	public void forgetEarlierWidgets() {
		for (AbstractWidgetManager manager : new AbstractWidgetManager[] { PriceWidgetSpec.getInstance(),
				CalendarWidgetManager.getInstance(), ChartWidgetInfo.getInstance() }) {
			for (Integer id : new ArrayList<Integer>(manager.getCachedWidgetIds())) {
				manager.removeWidget(id);
			}
		}
	}

	static AppWidgetManager widgets() {
		return AppWidgetManager.getInstance(app());
	}

	/** A new widget id of that provider, as the launcher makes when the user drops the widget. */
	static int newWidget(Class<? extends AppWidgetProvider> provider, int layout) {
		int id = shadowOf(widgets()).createWidget(provider, layout);
		// the provider's onUpdate asks for a start before the configuration exists: it is refused
		while (shadowOf(app()).getNextStartedService() != null) {
		}
		return id;
	}

	/** Opens a widget's configuration screen as the launcher does. */
	static Activity configure(Class<? extends Activity> screen, int widgetId) {
		return open(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app(), screen)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
	}

	/** Hands the next intent the app sent to a service over to that service, as Android would. */
	static <S extends Service> S deliver(Class<S> type, S running) {
		Intent intent = shadowOf(app()).getNextStartedService();
		while (intent != null && !intent.getComponent().getClassName().equals(type.getName())) {
			intent = shadowOf(app()).getNextStartedService();
		}
		if (intent == null) {
			throw new AssertionError("no intent for " + type.getSimpleName());
		}
		return deliver(type, running, intent);
	}

	static <S extends Service> S deliver(Class<S> type, S running, Intent intent) {
		S service = running != null ? running : Robolectric.buildService(type, intent).create().get();
		service.onStartCommand(intent, 0, 1);
		return service;
	}

	/** Takes the next alarm that the app set, returning the intent it carries. */
	static Intent fireNextAlarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		if (alarm == null) {
			throw new AssertionError("no alarm set");
		}
		return shadowOf(alarm.operation).getSavedIntent();
	}

	/** Fires the alarm that the app set for one refresher (the "extraId" of its intent). */
	static Intent fireAlarm(int refresher) {
		AlarmManager manager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getIntExtra("extraId", -1) == refresher) {
				manager.cancel(alarm.operation);
				return intent;
			}
		}
		throw new AssertionError("no alarm for " + refresher);
	}

	/** Fires the alarm that the app set for a service, returning the intent it carries. */
	static Intent fireAlarm(Class<?> service) {
		AlarmManager manager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent().getClassName().equals(service.getName())) {
				manager.cancel(alarm.operation);
				return intent;
			}
		}
		throw new AssertionError("no alarm for " + service.getSimpleName());
	}

	/** The widget as the home screen shows it now. */
	static View shown(int widgetId) {
		return shadowOf(widgets()).getViewFor(widgetId);
	}

	/** Clicks a button of the shown widget and returns the intent its PendingIntent carries. */
	static Intent clickWidget(int widgetId, int buttonId) {
		View button = shown(widgetId).findViewById(buttonId);
		while (shadowOf(app()).getNextStartedService() != null) {
		}
		button.performClick();
		Intent intent = shadowOf(app()).getNextStartedService();
		if (intent == null) {
			throw new AssertionError("the button sent nothing");
		}
		return intent;
	}

	static String shownText(int widgetId, int id) {
		return ((android.widget.TextView) shown(widgetId).findViewById(id)).getText().toString();
	}

}
