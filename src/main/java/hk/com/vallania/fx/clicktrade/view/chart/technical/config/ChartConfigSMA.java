/*
 * Config for three lines whose numbered getters and setters map to indexes 0 to 2. reset turns
 * both shown slots on, clears the hidden flags and restores 5, 13 and 25. These are the same
 * defaults as ChartConfigEMA, which turns those slots off instead.
 */
package hk.com.vallania.fx.clicktrade.view.chart.technical.config;

import hk.com.vallania.fx.clicktrade.R;

public class ChartConfigSMA extends AChartConfig {
    private static final int[] labelIds = new int[]{R.string.main_018_chart_detail_sma_1, R.string.main_018_chart_detail_sma_2, R.string.main_018_chart_detail_sma_3};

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
    public int getLineCount() {
        return 3;
    }

    @Override
    public void reset() {
        for (int i = 0; i < 2; i++) {
            setShown(i, true);
        }
        clearLineHidden();
        setParam0(5);
        setParam1(13);
        setParam2(25);
    }

    @Override
    public int[] getLabelIds() {
        return labelIds;
    }

}
