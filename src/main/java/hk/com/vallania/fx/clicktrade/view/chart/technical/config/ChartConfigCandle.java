/*
 * Config with no lines and no labels whose shown state is derived from two other configs held by
 * ChartConfigManager.
 */
package hk.com.vallania.fx.clicktrade.view.chart.technical.config;

import hk.com.vallania.fx.clicktrade.config.ChartConfigManager;

import app.chart.indicator.Indicator;

public class ChartConfigCandle extends AChartConfig {
    // Candles are shown only where neither average candles nor ticks are shown
    @Override
    public boolean isShown(int lineIndex) {
        return !ChartConfigManager.getInstance().getConfig(Indicator.IndicatorType.AVERAGE_CANDLE).isShown(lineIndex) && !ChartConfigManager.getInstance().getConfig(Indicator.IndicatorType.TICK).isShown(lineIndex);
    }

    @Override
    public int getLineCount() {
        return 0;
    }

    @Override
    public void reset() {
    }

    @Override
    public int[] getLabelIds() {
        return new int[0];
    }

}
