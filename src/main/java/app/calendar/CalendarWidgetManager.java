/*
 * Binds the calendar widget to the generic widget framework: one shared instance supplies the
 * provider and service classes, the update button id, a per-widget config manager and new
 * CalendarWidget handlers for the cached handler map in AbstractWidgetManager.
 */
package app.calendar;

import android.content.Context;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.AWidgetConfigManager;
import hk.com.vallania.fx.clicktrade.config.CalendarWidgetConfigManager;
import hk.com.vallania.fx.clicktrade.widget.WidgetStateHandler;
import hk.com.vallania.fx.clicktrade.widget.calendar.CalendarWidgetProvider;
import hk.com.vallania.fx.clicktrade.widget.calendar.CalendarWidgetService;

import app.widget.base.AbstractWidgetManager;

public class CalendarWidgetManager extends AbstractWidgetManager{
	/**
	 * Single shared instance; CalendarWidget.createConfig returns it too.
	 */
	private static final CalendarWidgetManager INSTANCE = new CalendarWidgetManager();

	public static CalendarWidgetManager getInstance() {
		return INSTANCE;
	}

	@Override
	public Class<?> getProviderClass() {
		return CalendarWidgetProvider.class;
	}

	@Override
	public Class<?> getServiceClass() {
		return CalendarWidgetService.class;
	}

	@Override
	public int getUpdateButtonId() {
		return R.id.btn_update;
	}

	@Override
	public AWidgetConfigManager<?, ?> getConfigManager(int widgetId) {
		// A new config manager is created on each call for the given widget id.
		return CalendarWidgetConfigManager.create(widgetId);
	}

	@Override
	public WidgetStateHandler createWidget(Context context, int widgetId) {
		return new CalendarWidget(context, widgetId);
	}

}
