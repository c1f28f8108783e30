/*
 * Builds the migrating calendar widget manager for one widget id by pairing an old per-widget
 * manager with a new shared-file manager for that id. AWidgetConfigManager routes reads and saves
 * to the new manager and migrates from the old one.
 */
package hk.com.vallania.fx.clicktrade.config;

public class CalendarWidgetConfigManager extends
		AWidgetConfigManager<CalendarWidgetConfig.CalendarWidgetKey, CalendarWidgetConfig> {

	private CalendarWidgetConfigManagerOld oldManager;
	private CalendarWidgetConfigManagerNew newManager;

	private CalendarWidgetConfigManager(int widgetId) {
		oldManager = CalendarWidgetConfigManagerOld.newInstance(widgetId);
		newManager = CalendarWidgetConfigManagerNew.newInstance(widgetId);
	}

	public static CalendarWidgetConfigManager create(int widgetId) {
		return new CalendarWidgetConfigManager(widgetId);
	}

	@Override
	public AWidgetConfigManagerNew<CalendarWidgetConfig.CalendarWidgetKey, CalendarWidgetConfig> getNewManager() {
		return newManager;
	}

	@Override
	public AWidgetConfigManagerOld<CalendarWidgetConfig.CalendarWidgetKey, CalendarWidgetConfig> getOldManager() {
		return oldManager;
	}

}
