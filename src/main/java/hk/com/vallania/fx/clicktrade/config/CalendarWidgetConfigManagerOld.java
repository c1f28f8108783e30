/*
 * Handles the old format for one calendar widget: each widget has its own file,
 * CalendarWidgetConfig.<id>, whose keys carry no id.
 */
package hk.com.vallania.fx.clicktrade.config;

public class CalendarWidgetConfigManagerOld extends
		AWidgetConfigManagerOld<CalendarWidgetConfig.CalendarWidgetKey, CalendarWidgetConfig> {

	private int widgetId;

	private CalendarWidgetConfigManagerOld(int widgetId) {
		this.widgetId = widgetId;
	}

	public static CalendarWidgetConfigManagerOld newInstance(int widgetId) {
		CalendarWidgetConfigManagerOld mgr = new CalendarWidgetConfigManagerOld(widgetId);
		// Populated up front so that getWidgetConfig returns a config rather than null.
		mgr.reset();
		return mgr;
	}

	@Override
	public CalendarWidgetConfig getWidgetConfig() {
		return getConfig(CalendarWidgetConfig.CalendarWidgetKey.CALENDAR_WIDGET);
	}

	@Override
	public CalendarWidgetConfig createConfig(CalendarWidgetConfig.CalendarWidgetKey typeKey) {
		return new CalendarWidgetConfigOld();
	}

	@Override
	public CalendarWidgetConfig.CalendarWidgetKey[] getKeys() {
		return CalendarWidgetConfig.CalendarWidgetKey.values();
	}

	@Override
	public String getPreferenceName() {
		// For example, widget 7 reads CalendarWidgetConfig.7, and AWidgetConfigManagerOld looks
		// for CalendarWidgetConfig.7.xml under shared_prefs.
		return "CalendarWidgetConfig." + widgetId;
	}

}
