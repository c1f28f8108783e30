/*
 * Chart widget config whose key prefix ends with the widget id, so many widgets can share one
 * preference name.
 */
package hk.com.vallania.fx.clicktrade.config;

public class ChartWidgetConfigNew extends ChartWidgetConfig {

	public ChartWidgetConfigNew(int appWidgetId) {
		widgetId = appWidgetId;
	}

	@Override
	public String getPrefix() {
		return "hk.com.vallania.fx.clicktrade.config.ChartWidgetConfig." + widgetId;
	}

	private int widgetId;

}
