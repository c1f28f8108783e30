/*
 * Holds one pane's layout state. configure must run first: it sets the data, clip rectangle and
 * candle width, clamps the scroll and works out the visible index range. computeMinMax then scans
 * that range for the lowest low and the highest high. yForPrice, priceAtY and gridStep all map
 * through the same padded range built from those two values.
 */
package chart;

import android.graphics.Rect;

/**
 * Maps bar indexes to x and prices to y for one pane. The latest bar sits at the right edge, and a
 * positive scroll offset shows older bars.
 */
public class PlotState {
    public ChartDataSource dataSource;
    public Rect clipRect;
    public float minValue, maxValue;
    public int scrollOffset, startIndex, endIndex;

    private float candleWidth;
    private int count;

    public void configure(ChartDataSource data, Rect mainPane, float candleWidth, int scrollOffset, boolean isTick) {
        this.dataSource = data;
        this.clipRect = mainPane;
        this.candleWidth = candleWidth;
        this.count = data.size();
        // The scroll is clamped between 0 and the width by which all bars overflow the pane. For
        // example, 200 bars of 10 px in a 1500 px pane allow a scroll of up to 500.
        int maxScroll = Math.max(0, (int) (count * candleWidth - mainPane.width()));
        this.scrollOffset = Math.min(Math.max(scrollOffset, 0), maxScroll);
        // indexAtX can return a negative index or one past the end, so clamping keeps the scanned
        // range inside the data.
        startIndex = Math.max(0, indexAtX(mainPane.left));
        endIndex = Math.min(count, indexAtX(mainPane.right) + 1);
    }

    public int xForIndex(int i) {
        // At scroll 0, bar count-1 is centred half a candle left of the right edge. Each earlier
        // index sits one candle width further left, and a positive scroll moves every bar right.
        return (int) (clipRect.right - (count - 1 - i) * candleWidth - candleWidth / 2 + scrollOffset);
    }

    public int indexAtX(int x) {
        // The inverse of xForIndex, rounded to the nearest bar.
        return count - 1 - Math.round((clipRect.right - candleWidth / 2 + scrollOffset - x) / candleWidth);
    }

    public void computeMinMax() {
        minValue = Float.MAX_VALUE;
        maxValue = -Float.MAX_VALUE;
        int end = Math.min(endIndex, dataSource.size());
        for (int i = startIndex; i < end; i++) {
            // NaN lows and highs, such as those of padded slots, are skipped.
            if (!Float.isNaN(dataSource.lowAt(i))) {
                minValue = Math.min(minValue, dataSource.lowAt(i));
            }
            if (!Float.isNaN(dataSource.highAt(i))) {
                maxValue = Math.max(maxValue, dataSource.highAt(i));
            }
        }
    }

    /** The price range drawn, widened when flat or empty, with a 5% margin at both ends. */
    private double[] range() {
        double lo = minValue, hi = maxValue;
        // Handles hi <= lo, a NaN bound and an empty scan, where min stays at Float.MAX_VALUE. An
        // empty scan gives -1..1 and then, after the margin, -1.1..1.1. A flat 1.2 gives 0.2..2.2
        // before the margin.
        if (!(hi > lo) || Double.isInfinite(hi - lo)) {
            double c = (minValue == Float.MAX_VALUE || Float.isNaN(minValue)) ? 0 : minValue;
            lo = c - 1;
            hi = c + 1;
        }
        double margin = (hi - lo) * 0.05;
        return new double[] { lo - margin, hi + margin };
    }

    public int yForPrice(double p) {
        if (Double.isNaN(p)) {
            // A NaN price lands one pixel above the pane, outside the clip rectangle.
            return clipRect.top - 1;
        }
        double[] r = range();
        return (int) (clipRect.bottom - (p - r[0]) / (r[1] - r[0]) * clipRect.height());
    }

    public float priceAtY(int y) {
        double[] r = range();
        return (float) (r[0] + (clipRect.bottom - y) * (r[1] - r[0]) / clipRect.height());
    }

    /** A 1, 2 or 5 times a power of ten that gives about five grid lines. */
    public double gridStep() {
        double[] r = range();
        double raw = (r[1] - r[0]) / 5;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double norm = raw / mag;
        // For a range of 0.0123, raw is 0.00246, mag is 0.001 and norm is 2.46, so the step is
        // 0.002.
        return (norm < 1.5 ? 1 : norm < 3.5 ? 2 : norm < 7.5 ? 5 : 10) * mag;
    }

    public double firstGridPrice(double step) {
        // Rounds minValue down to a multiple of step: 1.2345 with step 0.002 gives 1.234.
        return Math.floor(minValue / step) * step;
    }
}
