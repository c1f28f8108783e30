/*
 * Indexed bar data a chart pane reads, with shift from 0 below size().
 */
package chart;

public interface ChartDataSource {
    float valueAt(int shift);

    float openAt(int shift);

    float highAt(int shift);

    float lowAt(int shift);

    float closeAt(int shift);

    int size();

    void setMinSize(int size);
}
