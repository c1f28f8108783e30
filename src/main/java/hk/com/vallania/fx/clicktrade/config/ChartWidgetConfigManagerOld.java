/*
 * Manages the old storage layout for one widget: the widget id is part of the preference name,
 * while the ChartWidgetConfigOld keys carry no id. The constructor is private, so instances come
 * from createWithReset.
 */
package hk.com.vallania.fx.clicktrade.config;

import hk.com.vallania.fx.clicktrade.config.ChartWidgetConfig.ChartWidgetKey;

public class ChartWidgetConfigManagerOld
		extends AWidgetConfigManagerOld<ChartWidgetKey, ChartWidgetConfig> {

	public static ChartWidgetConfigManagerOld createWithReset(
			final int app_widget_id) {
		final ChartWidgetConfigManagerOld instance =
				new ChartWidgetConfigManagerOld(app_widget_id);
		instance.reset();
		return instance;
	}
	
	// ---------- メンバー
	private int widget_id;
	
	// ---------- メソッド
	private ChartWidgetConfigManagerOld (
			final int app_widget_id) {
		widget_id = app_widget_id;
	}

	@Override
	public ChartWidgetConfig getWidgetConfig() {
		return getConfig(ChartWidgetKey.CHART_WIDGET);
	}

	// ---------- AConfigManagerの実装
	@Override
	public ChartWidgetConfig createConfig(ChartWidgetKey key) {
		// No id is passed, so widgets are kept apart only by the per-widget preference name.
		return new ChartWidgetConfigOld();
	}

	@Override
	public ChartWidgetKey[] getKeys() {
		return ChartWidgetKey.values();
	}

	@Override
	public String getPreferenceName() {
		// Example: widget 7 uses the preference name ChartWidgetConfig.7.
		return "ChartWidgetConfig." + widget_id;
	}

}
