/*
 * Holds shared state and persistence for chart indicator settings: two shown flags, plus a hidden
 * flag and an integer param for each line, up to five lines. Subclasses supply the line count, the
 * label ids and the reset defaults. The base accessors bound every line index by getLineCount,
 * returning false, 1 or 0 outside that range and ignoring writes there. load and save use the same
 * keys, prefixed with the class name, through PreferenceUtils. Limits are fixed at 1 to 150 with
 * precision 3 unless a subclass overrides them.
 */
package hk.com.vallania.fx.clicktrade.view.chart.technical.config;

import android.content.SharedPreferences;

import hk.com.vallania.fx.clicktrade.config.PreferenceUtils;

public abstract class AChartConfig implements IChartConfig {
    /**
     * Only indexes 0 and 1 are valid and there is no bounds check, so any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean[] shown = new boolean[2];
    /**
     * Sized for five lines, so a getLineCount above 5 would make setParam and load throw.
     */
    private boolean[] lineHidden = new boolean[5];
    private int[] params = new int[5];

    @Override
    public boolean isShown(int index) {
        return this.shown[index];
    }

    @Override
    public void setShown(int index, boolean yes) {
        this.shown[index] = yes;
    }

    @Override
    public int getMaxValue(int index) {
        return 150;
    }

    @Override
    public boolean isSeparatePane(int index) {
        return false;
    }

    @Override
    public int getMinValue(int index) {
        return 1;
    }

    @Override
    public boolean isLineHidden(int index) {
        // For example, with three lines, index 3 returns false without reading the array.
        return (index < 0 || index >= getLineCount()) ? false : this.lineHidden[index];
    }

    @Override
    public void setLineHidden(int index, boolean yes) {
        if (index >= 0 && index < getLineCount()) {
            this.lineHidden[index] = yes;
        }
    }

    @Override
    public void setParam(int index, int value) {
        if (index >= 0 && index < getLineCount()) {
            this.params[index] = value;
        }
    }

    @Override
    public int getParam(int index) {
        // An out-of-range index reads as 1.
        return (index < 0 || index >= getLineCount()) ? 1 : this.params[index];
    }

    @Override
    public int getPrecision(int index) {
        return 3;
    }

    @Override
    public int getLabelId(int index) {
        // Relies on getLabelIds returning at least getLineCount entries.
        return (index < 0 || index >= getLineCount()) ? 0 : getLabelIds()[index];
    }

    /**
     * Keys use the runtime class name, e.g.
     * "hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigBB.param2". Current
     * values serve as defaults, so calling reset first gives defaults for missing keys.
     */
    @Override
    public void load(SharedPreferences prefs) {
        String name = getClass().getName();
        // The two shown flags are stored even for configs that have no lines.
        for (int i = 0; i < 2; i++) {
            setShown(i, PreferenceUtils.getBoolean(prefs, name + ".shown" + i, isShown(i)));
        }
        for (int i2 = 0; i2 < getLineCount(); i2++) {
            setLineHidden(i2, PreferenceUtils.getBoolean(prefs, name + ".lineHide" + i2, isLineHidden(i2)));
            setParam(i2, PreferenceUtils.getInt(prefs, name + ".param" + i2, getParam(i2)));
        }
    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        // Writes exactly the keys that load reads, so changing the key format here or there
        // orphans values already stored.
        String name = getClass().getName();
        for (int i = 0; i < 2; i++) {
            PreferenceUtils.putBoolean(editor, name + ".shown" + i, isShown(i));
        }
        for (int i2 = 0; i2 < getLineCount(); i2++) {
            PreferenceUtils.putBoolean(editor, name + ".lineHide" + i2, isLineHidden(i2));
            PreferenceUtils.putInt(editor, name + ".param" + i2, getParam(i2));
        }
    }

    /**
     * Clears all five slots rather than only the first getLineCount.
     */
    public void clearLineHidden() {
        for (int i = 0; i < this.lineHidden.length; i++) {
            this.lineHidden[i] = false;
        }
    }

    public abstract int[] getLabelIds();
}
