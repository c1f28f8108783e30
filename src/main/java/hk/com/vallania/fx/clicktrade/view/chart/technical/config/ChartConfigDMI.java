/*
 * Config for two lines whose label ids and params sit at indexes 0 and 1 of the base arrays. reset
 * turns both shown slots off, clears the hidden flags and sets the params to 14 and 9.
 */
package hk.com.vallania.fx.clicktrade.view.chart.technical.config;

import hk.com.vallania.fx.clicktrade.R;

public class ChartConfigDMI extends AChartConfig {
    private static final int[] labelIds = new int[]{R.string.main_018_chart_detail_dmi_1, R.string.main_018_chart_detail_dmi_2};

    @Override
    public int getLineCount() {
        return 2;
    }

    public int getParam0() {
        return getParam(0);
    }

    public int getParam1() {
        return getParam(1);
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
        setParam0(14);
        setParam1(9);
        setParam2(14);
    }

    @Override
    public int[] getLabelIds() {
        return labelIds;
    }

}
