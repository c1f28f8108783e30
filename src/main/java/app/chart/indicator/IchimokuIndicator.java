/*
 * Draws the Ichimoku lines from three configured periods. Kijun, tenkan and the doubled-period
 * senkou B are midpoints of the highest and lowest values over their windows. Inner classes then
 * shift series forward or back by senkouPeriod - 1. Those classes read the outer period fields and
 * series lazily, so build() must set all of them before anything is drawn.
 */
package app.chart.indicator;

import chart.ChartDataSource;
import chart.ChartRequest;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.view.ChartView;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigIchimoku;

public class IchimokuIndicator extends ChartIndicator {

	private static final int TKS_COLOR = ForexAndroidApplication.getInstance()
			.getResources().getColor(R.color.chart_data_ichimoku_tks);
	private static final int KJS_COLOR = ForexAndroidApplication.getInstance()
			.getResources().getColor(R.color.chart_data_ichimoku_kjs);
	private static final int SKS1_COLOR = ForexAndroidApplication.getInstance()
			.getResources().getColor(R.color.chart_data_ichimoku_sks1);
	private static final int SKS2_COLOR = ForexAndroidApplication.getInstance()
			.getResources().getColor(R.color.chart_data_ichimoku_sks2);
	private static final int CKS_COLOR = ForexAndroidApplication.getInstance()
			.getResources().getColor(R.color.chart_data_ichimoku_cks);

	private ChartDataSource kijun;
	private ChartDataSource tenkan;
	private ChartDataSource senkouSpanA;
	private ChartDataSource chikouSpan;
	private ChartDataSource senkouSpanB;
	/**
	 * Holds the output of the ChikouSpan class, which is senkouSpanB shifted forward; the field
	 * named chikouSpan holds the Shifted input.
	 */
	private ChartDataSource laggedSenkouB;

	private int kijunPeriod;
	private int tenkanPeriod;
	private int senkouPeriod;

	@Override
	public IndicatorType getType() {
		return IndicatorType.ICHIMOKU;
	}

	// Midpoint of the highest high and lowest low over the period
	private static class Midpoint extends DerivedSeries {
		private int period;

		@Override
		public float valueAt(int idx) {
			// Returns NaN until a full window exists, so with a period of 9 the first value is at
			// index 8.
			if (idx < period - 1)
				return Float.NaN;

			return (IndicatorMath.highest(getInput(), idx, period) + IndicatorMath
					.lowest(getInput(), idx, period)) / 2;
		}

		public Midpoint setPeriod(int period) {
			this.period = period;
			return this;
		}
	}

	private class SenkouSpanA extends DerivedSeries {
		@Override
		public float valueAt(int idx) {
			// With a tenkan period of 9 and a senkou period of 26, this returns NaN for indexes
			// below 32.
			if (idx < tenkanPeriod + senkouPeriod - 1 - 2)
				return Float.NaN;

			// Guards against a negative index after the shift when the first threshold is small.
			if (idx < senkouPeriod - 1)
				return Float.NaN;

			// Plots the average of kijun and tenkan senkouPeriod - 1 points ahead; with 26, the
			// value at index 40 reads index 15.
			idx = idx - (senkouPeriod - 1);
			return (kijun.valueAt(idx) + tenkan.valueAt(idx)) / 2;
		}

		@Override
		public int size() {
			// The series is longer than the input by the forward shift, so it extends past the
			// last bar.
			return getInput().size() + senkouPeriod - 1;
		}
	}

	// Input shifted back by (senkouPeriod - 1) points
	private class Shifted extends DerivedSeries {
		@Override
		public float valueAt(int idx) {
			// With a senkou period of 26, index 0 reads input index 25, and the last 25 indexes
			// return NaN because they run past the input.
			idx = idx + (senkouPeriod - 1);
			if (idx >= getInput().size())
				return Float.NaN;
			return getInput().valueAt(idx);
		}
	}

	private class ChikouSpan extends DerivedSeries {
		@Override
		public float valueAt(int idx) {
			// With a senkou period of 26, this returns NaN below index 73 and otherwise reads
			// senkouSpanB 25 points earlier; senkouSpanB itself is NaN before index 2 *
			// senkouPeriod - 1.
			if (idx < (senkouPeriod - 1) * 3 - 2)
				return Float.NaN;
			return senkouSpanB.valueAt(idx - (senkouPeriod - 1));
		}

		@Override
		public int size() {
			return getInput().size() + senkouPeriod - 1;
		}
	}

	@Override
	public void build() {
		clearLines();
		ChartConfigIchimoku config = (ChartConfigIchimoku) getConfig();
		kijunPeriod = config.getParam0();
		tenkanPeriod = config.getParam1();
		senkouPeriod = config.getParam2();

		// A single Midpoint instance is given a new period before each toSeries call, and the last
		// period set on it is senkouPeriod * 2.
		Midpoint midpoint = new Midpoint();
		midpoint.withSource(getSource());
		kijun = midpoint.setPeriod(kijunPeriod).toSeries();
		tenkan = midpoint.setPeriod(tenkanPeriod).toSeries();
		senkouSpanA = new SenkouSpanA().withSource(getSource()).toSeries();
		chikouSpan = new Shifted().withSource(getSource()).toSeries();
		senkouSpanB = midpoint.setPeriod(senkouPeriod * 2).toSeries();
		laggedSenkouB = new ChikouSpan().withSource(getSource()).toSeries();

		ChartView.ChartStyle type = ChartView.ChartStyle.LINE;

		if (!config.isLineHidden(0)) {
			addLine(new ChartRequest(TKS_COLOR, "TKS:"
					+ tenkanPeriod + "\tichimoku", tenkan, type));
		}
		if (!config.isLineHidden(1)) {
			addLine(new ChartRequest(KJS_COLOR, "KJS:"
					+ kijunPeriod + "\tichimoku", kijun, type));
		}

		// Flag 2 controls both senkou spans and the shifted close line together.
		if (!config.isLineHidden(2)) {
			addLine(new ChartRequest(SKS1_COLOR, "SKS1:"
					+ senkouPeriod + "\tichimoku", senkouSpanA, type));
			addLine(new ChartRequest(SKS2_COLOR, "SKS2:"
					+ (senkouPeriod * 2) + "\tichimoku", laggedSenkouB, type));
			addLine(new ChartRequest(CKS_COLOR, "CKS:"
					+ (senkouPeriod) + "\tichimoku", chikouSpan, type));
		}
		setRange(IndicatorMath.lineRange(getPlots()));
	}
}
