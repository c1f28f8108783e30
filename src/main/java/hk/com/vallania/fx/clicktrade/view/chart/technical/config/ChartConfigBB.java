package hk.com.vallania.fx.clicktrade.view.chart.technical.config;

import hk.com.vallania.fx.clicktrade.R;

public class ChartConfigBB extends AChartConfig {
    private static final int[] labelIds = new int[]{R.string.main_018_chart_detail_bb_1, R.string.main_018_chart_detail_bb_2, R.string.main_018_chart_detail_bb_3};

    @Override
    public int getMaxValue(int line) {
        if (line == 1 || line == 2) {
            return 3;
        }
        return 150;
    }

    @Override
    public int getPrecision(int line) {
        if (line == 1 || line == 2) {
            return 1;
        }
        return 3;
    }

    @Override
    public int getMinValue(int lineIndex) {
        return 1;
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

    /**
     * Restores defaults of 20, 1 and 2, with both shown slots off and no lines hidden.
     */
    @Override
    public void reset() {
        for (int i = 0; i < 2; i++) {
            setShown(i, false);
        }
        clearLineHidden();
        setParam0(20);
        setParam1(1);
        setParam2(2);
    }

    @Override
    public int[] getLabelIds() {
        return labelIds;
    }
}
