/*
 * Defines per-indicator chart settings addressed by line index: editing bounds and precision for
 * each param, shown and hidden flags, label ids and the line count. Persistence comes from
 * Persistable.
 */
package hk.com.vallania.fx.clicktrade.view.chart.technical.config;

import hk.com.vallania.fx.clicktrade.config.Persistable;

public interface IChartConfig extends Persistable {
    boolean isSeparatePane(int i);

    boolean isLineHidden(int i);

    int getMaxValue(int i);

    int getMinValue(int i);

    int getPrecision(int i);

    boolean isShown(int i);

    void setShown(int i, boolean shown);

    int getParam(int i);

    void setParam(int i, int value);

    void setLineHidden(int i, boolean hidden);

    int getLabelId(int i);

    int getLineCount();
}
