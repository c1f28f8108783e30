/*
 * Config for three lines where every line except index 2 is flagged for a separate pane. reset
 * turns both shown slots on, which differs from most configs here, clears the hidden flags and
 * restores 12, 26 and 9.
 */
package hk.com.vallania.fx.clicktrade.view.chart.technical.config;

import hk.com.vallania.fx.clicktrade.R;

public class ChartConfigMACD extends AChartConfig {
    private static final int[] labelIds = new int[]{R.string.main_018_chart_detail_macd_1, R.string.main_018_chart_detail_macd_2, R.string.main_018_chart_detail_macd_3};

    @Override
    public boolean isSeparatePane(int index) {
        return index != 2;
    }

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
            setShown(i, true);
        }
        clearLineHidden();
        setParam0(12);
        setParam1(26);
        setParam2(9);
    }

    @Override
    public int[] getLabelIds() {
        return labelIds;
    }

}
