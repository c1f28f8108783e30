package app.chart.indicator;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.view.ChartView;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigAverageCandle;

import chart.ChartArray;
import chart.ChartDataSource;
import chart.ChartRequest;

public class AverageCandleIndicator extends ChartIndicator implements ChartDataSource {
	private int period;
	private ChartDataSource haOpen;
	private ChartDataSource haClose;
	private ChartDataSource haHigh;
	private ChartDataSource haLow;

	/**
	 * Close of the smoothed candle. For example, open 1, high 4, low 0 and close 3 give 2. Index 0
	 * is NaN, so the first bar has no smoothed candle.
	 */
	private float typicalPrice(final int i) {
		if (i == 0) {
			return Float.NaN;
		}
		return (getSource().openAt(i) + getSource().highAt(i) + getSource().lowAt(i) + getSource().closeAt(i)) / 4.0f;
	}

	private float haOpenAt(final int i) {
		if (i == 0) {
			return Float.NaN;
		} else if (i == 1) {
			return (getSource().openAt(i - 1) + getSource().highAt(i - 1) +
			getSource().lowAt(i - 1) + getSource().closeAt(i - 1)) / 4.0f;
		}
		// Index 1 seeds the open with the mean of bar 0's prices. Later opens read index i - 1 of
		// haOpen and haClose, so they depend on the previous step of updateCandles. With period 3,
		// previous open 10 and previous close 12, the result is 10 + 2 * 2 / 4 = 11.
		return haOpen.valueAt(i - 1) + 2 * (haClose.valueAt(i - 1) - haOpen.valueAt(i - 1)) / (period + 1);
	}

	@Override
	public void build() {
		clearLines();
		final ChartConfigAverageCandle config = (ChartConfigAverageCandle) getConfig();
		period = config.getParam();
		// Must come before HighCandle and LowCandle are built, because both read haOpen.
		updateCandles();

		haHigh = new HighCandle().withSource(getSource()).toSeries();
		haLow = new LowCandle().withSource(getSource()).toSeries();

		final int averageCandleColor = ForexAndroidApplication.getInstance().getResources().getColor(R.color.chart_data_average_candle);
		final ChartView.ChartStyle averageCandleStyle = ChartView.ChartStyle.CANDLE;

		final ChartRequest averageCandleRequest;
		// When hidden, the raw source is drawn unlabelled in place of the smoothed candles.
		if (config.isLineHidden(0)) {
			averageCandleRequest = new ChartRequest(averageCandleColor, "", getSource(), averageCandleStyle);
		} else {
			final String averageCandle = ForexAndroidApplication.getInstance().getApplicationContext()
			    .getString(R.string.main_016_chart_setting_avg);
			averageCandleRequest = new ChartRequest(averageCandleColor, averageCandle
			    + period + "\taverageCandle", this, averageCandleStyle);
		}
		addLine(averageCandleRequest);
	}

	/**
	 * High is the larger of the bar's high and the smoothed open, so the open never sits above the
	 * wick.
	 */
	private class HighCandle extends DerivedSeries {
		@Override
		public float valueAt(final int index) {
			if (index == 0) {
				return Float.NaN;
			}
			return Math.max(getInput().highAt(index), haOpen.valueAt(index));
		}
	}

	/**
	 * Low mirrors HighCandle, using the smaller of the bar's low and the smoothed open.
	 */
	private class LowCandle extends DerivedSeries {
		@Override
		public float valueAt(final int index) {
			if (index == 0) {
				return Float.NaN;
			}
			return Math.min(getInput().lowAt(index), haOpen.valueAt(index));
		}
	}

	@Override
	public int size() {
		return haOpen.size();
	}

	@Override
	public float valueAt(final int index) {
		return haClose.valueAt(index);
	}

	@Override
	public float openAt(final int index) {
		return haOpen.valueAt(index);
	}

	@Override
	public float highAt(final int index) {
		return haHigh.valueAt(index);
	}

	@Override
	public float lowAt(final int index) {
		return haLow.valueAt(index);
	}

	@Override
	public float closeAt(final int index) {
		return haClose.valueAt(index);
	}

	/**
	 * The arrays are sized to the source and filled in index order, as haOpenAt requires.
	 */
	void updateCandles() {
		final float[] paramOpen = new float[getSource().size()];
		final float[] paramClose = new float[getSource().size()];
		haOpen = new ChartArray(paramOpen);
		haClose = new ChartArray(paramClose);
		for (int i = 0; i < getSource().size(); i++) {
			paramOpen[i] = haOpenAt(i);
			paramClose[i] = typicalPrice(i);
		}
	}

	/**
	 * All four series are null until build has run.
	 */
	@Override
	public void setMinSize(final int minSize) {
		haOpen.setMinSize(minSize);
		haClose.setMinSize(minSize);
		haHigh.setMinSize(minSize);
		haLow.setMinSize(minSize);
	}

	@Override
	public IndicatorType getType() {
		return Indicator.IndicatorType.AVERAGE_CANDLE;
	}
}
