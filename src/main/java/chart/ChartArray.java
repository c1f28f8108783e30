/*
 * Adapts a plain float array to ChartDataSource by serving the same value as open, high, low and
 * close, so a single-value series can go through the bar-based drawing path. setMinSize can make
 * the logical size larger than the array, and the extra slots read as NaN.
 */
package chart;

public class ChartArray implements ChartDataSource {
    private float[] values;
    private int minSize;

    public ChartArray(float[] values) {
        this.values = values;
    }

    @Override
    public float valueAt(int shift) {
        // Bounds are checked against size(), not the array length. For example, with 3 values and
        // minSize 5, shifts 3 and 4 return NaN, while 5 or a negative shift throws.
        if (shift < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }

        int size = size();
        if (shift >= size) {
            throw new ArrayIndexOutOfBoundsException();
        }

        if (shift >= values.length) {
            return Float.NaN;
        }
        return values[shift];
    }

    @Override
    public float closeAt(int shift) {
        return valueAt(shift);
    }

    @Override
    public float lowAt(int shift) {
        return valueAt(shift);
    }

    @Override
    public float openAt(int shift) {
        return valueAt(shift);
    }

    @Override
    public float highAt(int shift) {
        return valueAt(shift);
    }

    @Override
    public int size() {
        return Math.max(minSize, values.length);

    }

    @Override
    public void setMinSize(int size) {
        minSize = size;
    }

}
