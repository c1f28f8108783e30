package chart;

/**
 * Placeholder bar for padded slots and for no selection: no prices and no time.
 */
public class EmptyRateData extends ChartBar {
    @Override
    public float getHigh() {
        return Float.NaN;
    }

    @Override
    public float getLow() {
        return Float.NaN;
    }

    @Override
    public float getOpen() {
        return Float.NaN;
    }

    @Override
    public float getClose() {
        return Float.NaN;
    }

    @Override
    public String formatDate() {
        return "";
    }

    @Override
    public String formatTime(Interval type) {
        return "";
    }

    @Override
    public String formatForPeriod(Interval period) {
        return "";
    }
}
