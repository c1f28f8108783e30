/*
 * Config with no lines and no labels; load and save do nothing, so its shown flags persist only in
 * memory.
 */
package hk.com.vallania.fx.clicktrade.view.chart.technical.config;

import android.content.SharedPreferences;

public class ChartConfigTick extends AChartConfig {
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

    @Override
    public void load(SharedPreferences prefs) {
    }

    @Override
    public void save(SharedPreferences.Editor editor) {
    }

}
