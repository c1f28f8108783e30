/*
 * Calendar widget service whose behaviour comes from BaseWidgetService, with createConfig
 * supplying the shared CalendarWidgetManager instance.
 */
package hk.com.vallania.fx.clicktrade.widget.calendar;

import hk.com.vallania.fx.clicktrade.widget.BaseWidgetService;

import app.calendar.CalendarWidgetManager;

import app.widget.base.AbstractWidgetManager;

public class CalendarWidgetService extends BaseWidgetService {

	@Override
	public AbstractWidgetManager createConfig() {
		return CalendarWidgetManager.getInstance();
	}
}
