/*
 * Plots the source itself as candles in one fixed colour, and sets the range from the lowest low
 * to the highest high of that line.
 */
package app.chart.indicator;

import hk.com.vallania.fx.clicktrade.view.ChartView;

import chart.ChartRequest;

/**
 * Candle.
 */
public class CandleIndicator extends ChartIndicator {
	@Override
	public IndicatorType getType() {
		return Indicator.IndicatorType.CANDLE;
	}

	@Override
	public void build() {
		clearLines();
		final ChartView.ChartStyle candleStyle = ChartView.ChartStyle.CANDLE;
		addLine(new ChartRequest(0xFFFF00FF, "", getSource(), candleStyle));
		setRange(IndicatorMath.lineRange(getPlots()));
	}
}
