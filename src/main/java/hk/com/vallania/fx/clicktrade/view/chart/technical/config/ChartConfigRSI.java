/*
 * Config for a single line whose one param is reached through the no-index getParam and setParam
 * at index 0. reset clears the hidden flags, turns both shown slots off and sets the param to 14.
 */
package hk.com.vallania.fx.clicktrade.view.chart.technical.config;

import hk.com.vallania.fx.clicktrade.R;

public class ChartConfigRSI extends AChartConfig {
    private static final int[] labelIds = new int[]{R.string.main_018_chart_detail_rsi_1};

    @Override
    public int getLineCount() {
        return 1;
    }

    public int getParam() {
        return getParam(0);
    }

    public void setParam(int param) {
        setParam(0, param);
    }

    @Override
    public void reset() {
        for (int i = 0; i < 2; i++) {
            setShown(i, false);
        }
        clearLineHidden();
        setParam(14);
    }

    @Override
    public int[] getLabelIds() {
        return labelIds;
    }

}
