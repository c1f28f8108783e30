/*
 * Config with no lines and no labels, so only its two shown flags are loaded and saved.
 */
package hk.com.vallania.fx.clicktrade.view.chart.technical.config;

public class ChartConfigNULL extends AChartConfig {
    @Override
    public int getLineCount() {
        return 0;
    }

    @Override
    public void reset() {
    }

    @Override
    public int[] getLabelIds() {
        return new int[0];
    }

}
