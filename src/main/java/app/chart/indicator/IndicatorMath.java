/*
 * Static helpers that scan a window of length points, ending at index and going back in time, plus
 * min/max scans that set an indicator's vertical range. The window helpers read indices index -
 * length + 1 through index, so callers must keep index at least length - 1.
 */
package app.chart.indicator;

import chart.ChartDataSource;
import chart.ChartRequest;

import java.util.List;

public final class IndicatorMath {
	private static final String className = IndicatorManager.class.getName();

	/**
	 * A plain mean of valueAt over the window. Any NaN in the window makes the result NaN.
	 */
	public static float average(ChartDataSource source, int index, int length) {
		return sum(source, index, length) / length;
	}

	public static float highest(final ChartDataSource source, final int index, final int length) {
		float highest = Float.MIN_VALUE;
		for (int i = 0; i < length; i++) {
			highest = Math.max(highest, source.highAt(index - i));
		}
		return highest;
	}

	public static float lowest(final ChartDataSource source, final int index, final int length) {
		float lowest = Float.MAX_VALUE;
		for (int i = 0; i < length; i++) {
			lowest = Math.min(lowest, source.lowAt(index - i));
		}
		return lowest;
	}

	public static float sum(final ChartDataSource source, final int index, final int length) {
		float sum = 0.0f;
		for (int i = 0; i < length; i++) {
			sum += source.valueAt(index - i);
		}
		return sum;
	}

	/**
	 * Returns the 1-based rank of from within the window: one plus the number of points that
	 * compareAt puts above it. The highest close gets rank 1, and among equal closes the later
	 * index ranks first. For closes 5, 7 and 6 at indices 0 to 2, the entry at index 2 gets rank
	 * 2.
	 */
	public static int countBelow(final RankEntry from, final ChartDataSource source, final int index, final int length) {
		int count = 0;
		for (int i = 0; i < length; i++) {
			if (from.compareAt(source, index - i) < 0) {
				++count;
			}
		}
		return count + 1;
	}

	public static float[] lineRange(final List<ChartRequest> lines) {
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		// With no lines, the start values {Float.MAX_VALUE, -Float.MAX_VALUE} are returned
		// unchanged.
		for (final ChartRequest line : lines) {
			final float[] range = seriesRange(line.getSource());
			min = Math.min(min, range[0]);
			max = Math.max(max, range[1]);
		}
		return new float[] { min, max };
	}

	/**
	 * Takes the lowest lowAt and the highest highAt, skipping NaN. An empty or all-NaN series
	 * leaves {Float.MAX_VALUE, -Float.MAX_VALUE}.
	 */
	public static float[] seriesRange(final ChartDataSource source) {
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		for (int i = 0; i < source.size(); i++) {
			if (!Float.isNaN(source.lowAt(i))) {
				min = Math.min(source.lowAt(i), min);
			}
			if (!Float.isNaN(source.highAt(i))) {
				max = Math.max(source.highAt(i), max);
			}
		}
		return new float[] { min, max };
	}

	/**
	 * A close value and its index, compared against other points of a series
	 * to determine rank order.
	 */
	public static class RankEntry {
		private float value;
		private int index;

		/**
		 * Positive when the stored close is higher than the close at i, negative when it is lower.
		 * Equal closes fall back to index - i, so the older point sorts below and comparing a
		 * point with itself gives 0.
		 */
		public int compareAt(final ChartDataSource source, final int i) {
			if (value > source.closeAt(i)) {
				return 1;
			}
			if (value < source.closeAt(i)) {
				return -1;
			}
			return index - i;
		}

		public void setAt(final ChartDataSource source, final int index) {
			value = source.closeAt(index);
			this.index = index;
		}
	}
}
