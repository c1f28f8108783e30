/*
 * Holds a chart data source together with the series index, label and ChartView style used to draw
 * it. All four values are set in the constructor and only read afterwards.
 */
package chart;

import hk.com.vallania.fx.clicktrade.view.ChartView;

public class ChartRequest {
    private int seriesIndex;
    private String label;
    private ChartDataSource source;
    private ChartView.ChartStyle chartType;

    public ChartRequest(int seriesIndex, String label, ChartDataSource source, ChartView.ChartStyle type) {
        this.seriesIndex = seriesIndex;
        this.label = label;
        this.source = source;
        this.chartType = type;
    }

    public String getLabel() {
        return label;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public ChartDataSource getSource() {
        return source;
    }

    public ChartView.ChartStyle getChartType() {
        return chartType;
    }
}
