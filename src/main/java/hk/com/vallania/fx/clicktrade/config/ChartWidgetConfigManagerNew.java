/*
 * Manages the new storage layout for one widget: one ChartWidgetConfigNew whose keys carry the
 * widget id. The constructor is private, so instances come from createWithReset, which resets the
 * manager before returning it.
 */
package hk.com.vallania.fx.clicktrade.config;

import hk.com.vallania.fx.clicktrade.config.ChartWidgetConfig.ChartWidgetKey;

public class ChartWidgetConfigManagerNew
		extends AWidgetConfigManagerNew<ChartWidgetKey, ChartWidgetConfig> {

	public static ChartWidgetConfigManagerNew createWithReset(
			final int app_widget_id) {
		final ChartWidgetConfigManagerNew instance =
				new ChartWidgetConfigManagerNew(app_widget_id);
		// reset runs only after the constructor has set widget_id, which createConfig passes to
		// each config.
		instance.reset();
		return instance;
	}
	
	@Override
	public ChartWidgetConfig getWidgetConfig() {
		return getConfig(ChartWidgetKey.CHART_WIDGET);
	}

	// ---------- AConfigManagerの実装
	@Override
	public ChartWidgetConfig createConfig(ChartWidgetKey key) {
		// The widget id goes into the config so that its getPrefix can put the id into every key.
		return new ChartWidgetConfigNew(widget_id);
	}

	@Override
	public ChartWidgetKey[] getKeys() {
		return ChartWidgetKey.values();
	}

	@Override
	public String getPreferenceName() {
		// One preferences name for all widgets; the id lives in the keys instead. Widget 7 stores
		// keys such as hk.com.vallania.fx.clicktrade.config.ChartWidgetConfig.7.entryExist.
		return "ChartWidgetConfig";
	}

	// ---------- メンバー
	private int widget_id;

	// ---------- メソッド
	private ChartWidgetConfigManagerNew (
			final int app_widget_id) {
		widget_id = app_widget_id;
	}
}
