/*
 * Config for a single line whose one param sits at index 0 and is reached through the no-index
 * getParam and setParam. reset turns off both shown slots and sets the param to 3.
 */
package hk.com.vallania.fx.clicktrade.view.chart.technical.config;

import hk.com.vallania.fx.clicktrade.R;

public class ChartConfigAverageCandle extends AChartConfig {
    private static final int[] labelIds = new int[]{R.string.main_018_chart_detail_avg_1};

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
        setParam(3);
    }

    @Override
    public int[] getLabelIds() {
        return labelIds;
    }

}
