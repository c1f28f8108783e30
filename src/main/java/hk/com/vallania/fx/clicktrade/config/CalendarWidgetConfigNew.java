/*
 * Gives a calendar widget config a key prefix ending in the widget id, so widgets sharing one file
 * do not collide.
 */
package hk.com.vallania.fx.clicktrade.config;

public class CalendarWidgetConfigNew extends CalendarWidgetConfig {
	private int widgetId;

	public CalendarWidgetConfigNew(int widgetId) {
		this.widgetId = widgetId;
	}

	@Override
	public String getPrefix() {
		return "hk.com.vallania.fx.clicktrade.config.CalendarWidgetConfig." + widgetId;
	}
}
