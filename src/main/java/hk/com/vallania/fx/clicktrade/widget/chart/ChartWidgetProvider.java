/*
 * Chart widget provider whose behaviour comes from BaseWidgetProvider, with getConfig supplying
 * the shared ChartWidgetInfo instance.
 */
package hk.com.vallania.fx.clicktrade.widget.chart;

import hk.com.vallania.fx.clicktrade.widget.BaseWidgetProvider;

import app.widget.base.AbstractWidgetManager;

import app.widget.chart.ChartWidgetInfo;

public class ChartWidgetProvider extends BaseWidgetProvider {

	@Override
	public AbstractWidgetManager getConfig() {
		return ChartWidgetInfo.getInstance();
	}
}
