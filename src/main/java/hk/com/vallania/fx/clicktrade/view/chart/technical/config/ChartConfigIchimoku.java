/*
 * Config for three lines whose numbered getters and setters map to indexes 0 to 2 of the base
 * param array. reset clears the hidden flags, turns both shown slots off and restores the defaults
 * 9, 26 and 26.
 */
package hk.com.vallania.fx.clicktrade.view.chart.technical.config;

import hk.com.vallania.fx.clicktrade.R;

public class ChartConfigIchimoku extends AChartConfig {
    private static final int[] labelIds = new int[]{R.string.main_018_chart_detail_ichimoku_1, R.string.main_018_chart_detail_ichimoku_2, R.string.main_018_chart_detail_ichimoku_3};

    @Override
    public int getLineCount() {
        return 3;
    }

    public int getParam0() {
        return getParam(0);
    }

    public int getParam1() {
        return getParam(1);
    }

    public int getParam2() {
        return getParam(2);
    }

    public void setParam0(int param) {
        setParam(0, param);
    }

    public void setParam1(int param) {
        setParam(1, param);
    }

    public void setParam2(int param) {
        setParam(2, param);
    }

    @Override
    public void reset() {
        for (int i = 0; i < 2; i++) {
            setShown(i, false);
        }
        clearLineHidden();
        setParam0(9);
        setParam1(26);
        setParam2(26);
    }

    @Override
    public int[] getLabelIds() {
        return labelIds;
    }

}
