/*
 * Calendar widget provider whose behaviour comes from BaseWidgetProvider, with getConfig supplying
 * the shared CalendarWidgetManager instance.
 */
package hk.com.vallania.fx.clicktrade.widget.calendar;

import hk.com.vallania.fx.clicktrade.widget.BaseWidgetProvider;

import app.calendar.CalendarWidgetManager;

import app.widget.base.AbstractWidgetManager;

public class CalendarWidgetProvider extends BaseWidgetProvider {

	@Override
	public AbstractWidgetManager getConfig() {
		return CalendarWidgetManager.getInstance();
	}
}
