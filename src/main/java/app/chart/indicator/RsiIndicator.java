/*
 * Computes RSI from the per-bar rises and falls of the source value: the gain and loss sums over
 * the last period bars give 100 × gain / (gain + loss). upMove and downMove are built before rsi
 * because RsiSeries reads them. The range is fixed at 0 to 100 rather than measured.
 */
package app.chart.indicator;

import hk.com.vallania.fx.clicktrade.view.ChartView;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigRSI;

import chart.ChartDataSource;
import chart.ChartRequest;

public class RsiIndicator extends ChartIndicator {
	private int period;
	private ChartDataSource upMove;
	private ChartDataSource downMove;
	private ChartDataSource rsi;

	@Override
	public IndicatorType getType() {
		return Indicator.IndicatorType.RSI;
	}

	@Override
	public void build() {
		clearLines();
		final ChartConfigRSI config = (ChartConfigRSI) getConfig();
		period = config.getParam();

		upMove = new UpMove().withSource(getSource()).toSeries();
		downMove = new DownMove().withSource(getSource()).toSeries();
		rsi = new RsiSeries().withSource(getSource()).toSeries();

		final int rsiColor = 0xFF00FFFF;
		final ChartView.ChartStyle lineStyle = ChartView.ChartStyle.LINE;

		if (!config.isLineHidden(0)) {
			addLine(new ChartRequest(rsiColor, "RSI:" + period, rsi, lineStyle));
		}
		setMinValue(0.0f);
		setMaxValue(100.0f);
	}

	private class UpMove extends DerivedSeries {
		@Override
		public float valueAt(final int index) {
			// Index 0 has no previous bar, so both move series start with NaN.
			if (index == 0) {
				return Float.NaN;
			} else {
				return Math.max(0.0f, getInput().valueAt(index) - getInput().valueAt(index - 1));
			}
		}
	}

	private class DownMove extends DerivedSeries {
		@Override
		public float valueAt(final int index) {
			if (index == 0) {
				return Float.NaN;
			} else {
				return Math.max(0.0f, getInput().valueAt(index - 1) - getInput().valueAt(index));
			}
		}
	}

	private class RsiSeries extends DerivedSeries {
		@Override
		public float valueAt(final int index) {
			// The window index - period + 1 through index must skip the NaN at 0, so index must be
			// at least period. With period 2, rises of 1 and 1 and no falls give 100; a flat
			// window gives 0 / 0, which is NaN.
			if (index < period) {
				return Float.NaN;
			}
			final float gain = IndicatorMath.sum(upMove, index, period);
			final float loss = IndicatorMath.sum(downMove, index, period);
			return (gain * 100.0f) / (gain + loss);
		}
	}
}
