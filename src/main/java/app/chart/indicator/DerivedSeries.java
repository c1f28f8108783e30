package app.chart.indicator;

import chart.ChartArray;
import chart.ChartDataSource;

/**
 * This class is conviniences collection of methods can get other data series.
 * Basically when we implement indicator, this is used very much.
 */
public abstract class DerivedSeries {
	/**
	 * This is input. DO NOT change this.
	 */
	private ChartDataSource source;

	/**
	 * Subclasses compute one point; toArray calls this for every index from 0 to size()-1 in
	 * ascending order.
	 */
	public abstract float valueAt(final int index);

	public ChartDataSource toSeries() {
		return new ChartArray(toArray());
	}

	/**
	 * Evaluates every point at once, so changing fields afterwards does not alter the returned
	 * data.
	 */
	public float[] toArray() {
		final float[] data = new float[size()];
		for (int i = 0; i < data.length; i++) {
			data[i] = valueAt(i);
		}
		return data;
	}

	public int size() {
		// Length follows the input, so a source must be set before toArray or toSeries.
		return getInput().size();
	}

	public ChartDataSource getSource() {
		return source;
	}

	/**
	 * Input of this data series. Do not change this.
	 * 
	 * @param source Actual data series to calculate technical indicator.
	 */
	public void setSource(final ChartDataSource source) {
		this.source = source;
	}

	public DerivedSeries withSource(final ChartDataSource source) {
		setSource(source);
		return this;
	}

	public ChartDataSource getInput() {
		return getSource();
	}
}
