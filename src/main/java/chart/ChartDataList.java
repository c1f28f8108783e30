/*
 * Exposes a list of ChartBar objects as a ChartDataSource, reading each price kind from the
 * matching bar field, with valueAt returning the close. setMinSize can extend the logical size
 * past the list, and those padding slots read from a single empty bar.
 */
package chart;

import java.util.List;

public class ChartDataList implements ChartDataSource {
    /**
     * One instance serves every padding slot in every list.
     */
    private static final EmptyRateData EMPTY_BAR = new EmptyRateData();

    private List<ChartBar> bars;
    private int minSize = 0;

    public ChartDataList(List<ChartBar> bars) {
        this.bars = bars;
    }

    /**
     * Negative shifts, or shifts at or beyond size(), throw. The list is held by reference, so
     * bars added to it later become visible without rebuilding this object.
     */
    public ChartBar barAt(int shift) {
        if (shift < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }

        int size = size();
        if (shift >= size) {
            throw new ArrayIndexOutOfBoundsException();
        }

        // indexes past the loaded bars are padding up to minSize
        if (shift >= bars.size()) {
            return EMPTY_BAR;
        }
        return bars.get(shift);
    }

    @Override
    public float closeAt(int shift) {
        return barAt(shift).getClose();
    }

    @Override
    public int size() {
        return Math.max(minSize, bars.size());
    }

    @Override
    public void setMinSize(int size) {
        minSize = size;
    }

    @Override
    public float valueAt(int shift) {
        return barAt(shift).getClose();
    }

    @Override
    public float lowAt(int shift) {
        return barAt(shift).getLow();
    }

    @Override
    public float openAt(int shift) {
        return barAt(shift).getOpen();
    }

    @Override
    public float highAt(int shift) {
        return barAt(shift).getHigh();
    }
}
