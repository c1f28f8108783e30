/*
 * Handles the new format for one calendar widget: all widgets share the CalendarWidgetConfig file
 * and are told apart by the id in the CalendarWidgetConfigNew key prefix.
 */
package hk.com.vallania.fx.clicktrade.config;

public class CalendarWidgetConfigManagerNew extends
		AWidgetConfigManagerNew<CalendarWidgetConfig.CalendarWidgetKey, CalendarWidgetConfig> {
	private int widgetId;

	private CalendarWidgetConfigManagerNew(int widgetId) {
		this.widgetId = widgetId;
	}

	public static CalendarWidgetConfigManagerNew newInstance(int widgetId) {
		CalendarWidgetConfigManagerNew mgr = new CalendarWidgetConfigManagerNew(widgetId);
		// Populating here fills the map, so getWidgetConfig returns a config instead of the null
		// from createDefault.
		mgr.reset();
		return mgr;
	}

	@Override
	public CalendarWidgetConfig getWidgetConfig() {
		return getConfig(CalendarWidgetConfig.CalendarWidgetKey.CALENDAR_WIDGET);
	}

	@Override
	public CalendarWidgetConfig createConfig(CalendarWidgetConfig.CalendarWidgetKey typeKey) {
		return new CalendarWidgetConfigNew(widgetId);
	}

	@Override
	public CalendarWidgetConfig.CalendarWidgetKey[] getKeys() {
		return CalendarWidgetConfig.CalendarWidgetKey.values();
	}

	@Override
	public String getPreferenceName() {
		return "CalendarWidgetConfig";
	}

}
