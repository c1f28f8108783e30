/*
 * Gives a calendar widget config a fixed key prefix; the per-widget file name keeps widgets apart.
 */
package hk.com.vallania.fx.clicktrade.config;

public class CalendarWidgetConfigOld extends CalendarWidgetConfig {

	@Override
	public String getPrefix() {
		return "hk.com.vallania.fx.clicktrade.config.CalendarWidgetConfig";
	}
}
