/*
 * Singleton manager holding one IChartConfig per IndicatorType, each built by ChartConfigFactory
 * and stored under the preference name TechnicalChart. createDefault returns one shared
 * ChartConfigNULL instance rather than a new object.
 */
package hk.com.vallania.fx.clicktrade.config;

import chart.factory.ChartConfigFactory;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigNULL;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.IChartConfig;
import app.chart.indicator.Indicator.IndicatorType;

public class ChartConfigManager
		extends AConfigManager<IndicatorType, IChartConfig> {

	// ---------- メンバーの実装
	private final static ChartConfigNULL nullConfig = new ChartConfigNULL();

	// シングルトンの実装
	private static final ChartConfigManager INSTANCE
			= new ChartConfigManager();
	static {
		// INSTANCE is already assigned here because its initializer comes before this block in the
		// source.
		ChartConfigManager manager = ChartConfigManager.getInstance();
		manager.populate();
	}
	public static ChartConfigManager getInstance() {
		return INSTANCE;
	}
	private ChartConfigManager() {
	}
	
	// ---------- インターフェースの実装
	@Override
	public IChartConfig createConfig(IndicatorType key) {
		return ChartConfigFactory.createConfig(key);
	}
	
	@Override
	public IChartConfig createDefault() {
		return nullConfig;
	}

	@Override
	public IndicatorType[] getKeys() {
		return IndicatorType.values();
	}

	@Override
	public String getPreferenceName() {
		return "TechnicalChart";
	}
}
