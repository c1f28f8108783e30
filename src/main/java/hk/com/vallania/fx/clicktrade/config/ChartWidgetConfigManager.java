/*
 * Groups an old-layout manager and a new-layout manager for one widget id and exposes them to
 * AWidgetConfigManager through getOldManager and getNewManager. Both inner managers are created
 * and reset in the constructor.
 */
package hk.com.vallania.fx.clicktrade.config;

import hk.com.vallania.fx.clicktrade.config.ChartWidgetConfig.ChartWidgetKey;

public class ChartWidgetConfigManager
		extends AWidgetConfigManager<ChartWidgetKey, ChartWidgetConfig> {
	
	private ChartWidgetConfigManager(final int appWidgetId) {
		oldManager = ChartWidgetConfigManagerOld.createWithReset(appWidgetId);
		newManager = ChartWidgetConfigManagerNew.createWithReset(appWidgetId);
	}
	public static ChartWidgetConfigManager getInstance(final int appWidgetId) {
		// No caching: each call builds a new instance, which creates and resets two new inner
		// managers.
		return new ChartWidgetConfigManager(appWidgetId);
	}

	@Override
	public AWidgetConfigManagerNew<ChartWidgetKey, ChartWidgetConfig>
			getNewManager() {
		return newManager;
	}

	@Override
	public AWidgetConfigManagerOld<ChartWidgetKey, ChartWidgetConfig>
			getOldManager() {
		return oldManager;
	}
	
	// ---------- メンバー
	private ChartWidgetConfigManagerOld oldManager;
	private ChartWidgetConfigManagerNew newManager;
}
