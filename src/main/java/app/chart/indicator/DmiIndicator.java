/*
 * Builds the directional movement (DMI) panel from the source's high, low and close prices: up and
 * down moves feed +DM and -DM, which are divided by a rolling true-range sum to give +DI and -DI,
 * and ADX averages how far apart those two are. Each step is a DerivedSeries inner class that
 * reads the outer fields, so build() must assign diPeriod, adxPeriod and every series before any
 * value is read.
 */
package app.chart.indicator;

import android.graphics.Color;

import chart.ChartDataSource;
import chart.ChartRequest;
import hk.com.vallania.fx.clicktrade.view.ChartView;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigDMI;

public class DmiIndicator extends ChartIndicator {

	private ChartDataSource upMove;
	private ChartDataSource downMove;
	private ChartDataSource plusDm;
	private ChartDataSource minusDm;
	private ChartDataSource trueRange;
	private ChartDataSource plusDi;
	private ChartDataSource minusDi;
	private ChartDataSource adx;

	/**
	 * Window length for the +DI and -DI sums; ADX needs diPeriod + adxPeriod - 1 earlier points
	 * before its first value.
	 */
	private int diPeriod;
	private int adxPeriod;

	@Override
	public IndicatorType getType() {
		return IndicatorType.DMI;
	}

	@Override
	public void build() {
		clearLines();
		ChartConfigDMI config = (ChartConfigDMI) getConfig();
		// The DI period is param 0 and the ADX period is param 1.
		diPeriod = config.getParam0();
		adxPeriod = config.getParam1();
		// The order of these assignments does not change the results, since the inner classes read
		// the fields only when a value is asked for.
		upMove = new UpMove().withSource(getSource()).toSeries();
		downMove = new DownMove().withSource(getSource()).toSeries();
		plusDm = new PlusDm().withSource(getSource()).toSeries();
		minusDm = new MinusDm().withSource(getSource()).toSeries();
		trueRange = new TrueRange().withSource(getSource()).toSeries();
		plusDi = new PlusDi().withSource(getSource()).toSeries();
		minusDi = new MinusDi().withSource(getSource()).toSeries();
		adx = new Adx().withSource(getSource()).toSeries();

		ChartView.ChartStyle type = ChartView.ChartStyle.LINE;
		// The +DI and -DI lines share visibility flag 0 and ADX uses flag 1, so hiding flag 0
		// still keeps the DI series for the ADX calculation.
		if (!config.isLineHidden(0)) {
			addLine(new ChartRequest(Color.RED, "+DI:" + diPeriod, plusDi, type));
			addLine(new ChartRequest(0xFF00FF80, "-DI:" + diPeriod, minusDi,
					type));
		}
		if (!config.isLineHidden(1)) {
			addLine(new ChartRequest(0xFF8000FF, "ADX:" + adxPeriod, adx,
					type));
		}
		// The vertical range is taken only from the lines that were added, so hidden lines do not
		// stretch the scale.
		setRange(IndicatorMath.lineRange(getPlots()));
	}

	private class UpMove extends DerivedSeries {
		@Override
		public float valueAt(int idx) {
			// Index 0 has no previous bar, so both move series start with NaN there.
			if (idx == 0)
				return Float.NaN;
			return getInput().highAt(idx) - getInput().highAt(idx - 1);
		}
	}

	private class DownMove extends DerivedSeries {
		@Override
		public float valueAt(int idx) {
			if (idx == 0)
				return Float.NaN;
			return getInput().lowAt(idx - 1) - getInput().lowAt(idx);
		}
	}

	private class PlusDm extends DerivedSeries {
		@Override
		public float valueAt(int idx) {
			if (idx == 0)
				return 0;
			final float up = upMove.valueAt(idx);
			final float down = downMove.valueAt(idx);
			// A bar counts as +DM only when its up move is positive and larger than the down move;
			// with up 0.5 and down 0.2 this gives 0.5, and with equal moves both +DM and -DM give
			// 0.
			return up > 0 && up > down ? up : 0;
		}
	}

	private class MinusDm extends DerivedSeries {
		@Override
		public float valueAt(int idx) {
			if (idx == 0)
				return 0;
			final float up = upMove.valueAt(idx);
			final float down = downMove.valueAt(idx);
			return down > 0 && up < down ? down : 0;
		}
	}

	private class TrueRange extends DerivedSeries {
		@Override
		public float valueAt(int idx) {
			if (idx == 0)
				return Float.NaN;
			float high = getInput().highAt(idx);
			float low = getInput().lowAt(idx);
			float prevClose = getInput().closeAt(idx - 1);

			// True range is the largest of high - low, high - previous close and previous close -
			// low, with Float.MIN_VALUE keeping it above zero; with high 1.10, low 1.05 and
			// previous close 1.12 it is max(0.05, -0.02, 0.07) = 0.07.
			return Math
					.max(Math.max(
							Math.max(Float.MIN_VALUE, high - low), high
									- prevClose), prevClose
							- low);
		}
	}

	private class PlusDi extends DerivedSeries {
		@Override
		public float valueAt(int idx) {
			if (idx < diPeriod)
				return Float.NaN;
			// +DI is a ratio of the summed +DM to the summed true range over the same window, so
			// it is a fraction rather than a percentage.
			return IndicatorMath.sum(plusDm, idx, diPeriod)
					/ IndicatorMath.sum(trueRange, idx, diPeriod);
		}
	}

	private class MinusDi extends DerivedSeries {
		@Override
		public float valueAt(int idx) {
			if (idx < diPeriod)
				return Float.NaN;
			return IndicatorMath.sum(minusDm, idx, diPeriod) / IndicatorMath.sum(trueRange, idx, diPeriod);
		}
	}

	private class Adx extends DerivedSeries {
		@Override
		public float valueAt(int idx) {
			// The oldest DI read is at idx - adxPeriod + 1, which must be at least diPeriod; e.g.
			// periods 14 and 14 give a first value at 27.
			if (idx < diPeriod + adxPeriod - 1) {
				return Float.NaN;
			}

			float ret = 0;
			for (int i = 0; i < adxPeriod; ++i) {
				float pdi = plusDi.valueAt(idx - i);
				float mdi = minusDi.valueAt(idx - i);
				// Each term is the DX ratio |+DI - -DI| / (+DI + -DI), and the loop averages the
				// adxPeriod most recent terms.
				ret += Math.abs(pdi - mdi) / Math.abs(pdi + mdi);
			}
			return ret / adxPeriod;
		}
	}

}
