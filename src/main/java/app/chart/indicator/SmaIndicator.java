/*
 * Draws up to three simple moving averages of the source, each with its own period, and supplies
 * MovingAverage, which BollingerIndicator also uses. The range comes only from the lines actually
 * added.
 */
package app.chart.indicator;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.view.ChartView;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigSMA;

import chart.ChartDataSource;
import chart.ChartRequest;

/**
 * Simple moving average.
 * 
 */
public class SmaIndicator extends ChartIndicator {
	/**
	 * The colours are resolved once from application resources, when the class is first
	 * initialized.
	 */
	private static final int shortColor = ForexAndroidApplication.getInstance().getResources().getColor(R.color.chart_data_sma_short);
	private static final int middleColor = ForexAndroidApplication.getInstance().getResources().getColor(R.color.chart_data_sma_middle);
	private static final int longColor = ForexAndroidApplication.getInstance().getResources().getColor(R.color.chart_data_sma_long);

	public ChartDataSource shortSma;
	public ChartDataSource middleSma;
	public ChartDataSource longSma;

	public static class MovingAverage extends DerivedSeries {
		private int period;

		@Override
		public float valueAt(final int index) {
			// The first period - 1 indices lack a full window and are NaN. With period 5, the
			// first value is at index 4.
			if (index < period - 1) {
				return Float.NaN;
			}
			return IndicatorMath.average(getInput(), index, period);
		}

		public MovingAverage withPeriod(final int period) {
			this.period = period;
			return this;
		}
	}

	@Override
	public IndicatorType getType() {
		return Indicator.IndicatorType.SMA;
	}

	@Override
	public void build() {
		clearLines();
		final ChartConfigSMA config = (ChartConfigSMA) getConfig();
		// One MovingAverage is reused for all three periods. This works because toSeries fills a
		// new array immediately, so changing the period afterwards leaves the earlier series
		// unchanged.
		final MovingAverage state = new MovingAverage();
		state.setSource(getSource());
		shortSma = state.withPeriod(config.getParam0()).toSeries();
		middleSma = state.withPeriod(config.getParam1()).toSeries();
		longSma = state.withPeriod(config.getParam2()).toSeries();

		final ChartView.ChartStyle lineStyle = ChartView.ChartStyle.LINE;
		if (!config.isLineHidden(0)) {
			addLine(new ChartRequest(shortColor, "SMA:" + config.getParam0() + "\tsma", shortSma, lineStyle));
		}

		if (!config.isLineHidden(1)) {
			addLine(new ChartRequest(middleColor, "SMA:" + config.getParam1() + "\tsma", middleSma, lineStyle));
		}

		if (!config.isLineHidden(2)) {
			addLine(new ChartRequest(longColor, "SMA:" + config.getParam2() + "\tsma", longSma, lineStyle));
		}
		setRange(IndicatorMath.lineRange(getPlots()));
	}
}
