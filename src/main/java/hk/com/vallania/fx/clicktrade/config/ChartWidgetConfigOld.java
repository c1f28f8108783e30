/*
 * Chart widget config with a fixed key prefix that has no widget id.
 */
package hk.com.vallania.fx.clicktrade.config;

public class ChartWidgetConfigOld extends ChartWidgetConfig {
	public ChartWidgetConfigOld() {
	}

	@Override
	public String getPrefix() {
		return "hk.com.vallania.fx.clicktrade.config.ChartWidgetConfig";
	}

}
