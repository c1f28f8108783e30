/*
 * Chart widget service whose behaviour comes from BaseWidgetService, with createConfig supplying
 * the shared ChartWidgetInfo instance.
 */
package hk.com.vallania.fx.clicktrade.widget.chart;

import hk.com.vallania.fx.clicktrade.widget.BaseWidgetService;

import app.widget.base.AbstractWidgetManager;

import app.widget.chart.ChartWidgetInfo;

public class ChartWidgetService extends BaseWidgetService {

	@Override
	public AbstractWidgetManager createConfig() {
		return ChartWidgetInfo.getInstance();
	}
}
