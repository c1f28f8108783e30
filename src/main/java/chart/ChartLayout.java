/*
 * Computes the screen rectangles of a chart: stacked panes (one main price pane and up to three
 * technical panes) beside a 60-pixel axis column, plus a bottom strip. Pane heights come from
 * weight tables chosen by level and by how many tech panes hold a visible indicator, and are taken
 * from the height left after the bottom strip. All rectangles are computed once in the
 * constructor. With a null dataSource nothing is computed and every getter except getPaneRect
 * returns null, while getPaneRect throws because paneRects is never built.
 */
package chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import app.chart.indicator.Indicator;
import app.chart.indicator.IndicatorManager;

public class ChartLayout {
    public enum Category {
        MAIN, TECH
    }

    /**
     * Maps a pane ordinal to a position in the tech category's visible indicator list: TECH1 to 0,
     * TECH2 to 1 and TECH3 to 2. The MAIN entry is not used.
     */
    public static final int[] paneIndexMap = { 0, 0, 1, 2 };

    public static enum Pane {
        MAIN, TECH1, TECH2, TECH3;
        public static final Category[] categories = { Category.MAIN, Category.TECH, Category.TECH, Category.TECH };

        public Category category() {
            return categories[ordinal()];
        }
    }

    // [level][tech pane count][pane]
    private static final float[][][] paneWeights = {
            {
                    // MAIN, TECH +3
                    { 1.0f, 0.0f, 0.0f, 0.0f }, { 365, 157, 0, 0 }, // TECH 1
                    { 290, 117, 117, 0 }, // TECH 2
                    { 290, 78, 78, 78 }, // TECH 3
            },

            {
                    // MAIN, TECH +3
                    { 1.0f, 0.0f, 0.0f, 0.0f }, { 206, 88, 0, 0 }, // TECH 1
                    { 162, 66, 66, 0 }, // TECH 2
                    { 1, 1, 1, 1 }, // TECH 3
            } };

    private static final int[] bottomHeights = { 40, 30 };

    private int width, height, level;

    private List<Rect> paneRects;

    private Rect chartRect, axisRect, bottomRect, techAreaRect, mainPaneRect;

    private Rect screenRect;

    private Activity activity;

    private IndicatorManager dataSource;

    public ChartLayout(Activity activity, int width, int height, int level, IndicatorManager dataSource) {
        this.activity = activity;
        this.width = width;
        this.height = height;
        this.level = level;
        this.dataSource = dataSource;
        computeRects();
    }

    /**
     * Example at level 0 with one tech pane and height 600: (600 - 40) * 365/522 gives about 391.6
     * for MAIN and about 168.4 for TECH1, which become 391 and 168 after the int cast in paneRect.
     */
    private float paneHeight(Pane p, int techPanCount) {
        return (height - bottomHeight()) * paneFraction(p, techPanCount);
    }

    /**
     * Each weight is divided by its row's sum, so only the ratios matter. The row for zero tech
     * panes gives MAIN the whole height. level must be 0 or 1, and the tech pane count must be 0
     * to 3.
     */
    private float paneFraction(Pane p, int techPaneCount) {
        float[] weights = paneWeights[level][techPaneCount];
        float total = 0;
        for (float d : weights) {
            total += d;
        }
        return weights[p.ordinal()] / total;
    }

    private int bottomHeight() {
        return bottomHeights[level];
    }

    /**
     * Because each tech pane takes at most one indicator, this equals the number of visible tech
     * indicators, capped at three.
     */
    private int techPaneCount() {
        int count = 0;
        for (Pane p : Pane.values()) {
            if (p == Pane.MAIN) {
                continue;
            }
            if (seriesForPane(p).size() > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Order matters: axisRect reads the pane list, and techAreaRect reads mainPaneRect, so both
     * must run after the values they depend on.
     */
    private void computeRects() {
        if (dataSource == null) {
            return;
        }
        screenRect = screenRect();
        chartRect = getChartRect2();
        paneRects = buildPaneRects();

        axisRect = axisRect();
        bottomRect = getBottomRect2();
        mainPaneRect = mainPaneRect();
        techAreaRect = techAreaRect();
    }

    private Rect getChartRect2() {
        int left = 0, top = 0;
        return new Rect(left, top, width, height);
    }

    private Rect getBottomRect2() {
        int left = 0, top = height - bottomHeight();
        // The right edge stops 60 px short of the width so the strip leaves the axis column clear.
        return new Rect(left, top, width - 60, height);
    }

    /**
     * The height is truncated to an int, so stacked panes can end up to a few pixels short of the
     * bottom strip.
     */
    private Rect paneRect(Pane p, int top, int techPanCount) {
        int left = 0;
        int maxWidth = width - 60;
        int pHeight = (int) paneHeight(p, techPanCount);
        int bottom = pHeight + top;
        return new Rect(left, top, maxWidth, bottom);
    }

    private Rect mainPaneRect() {
        // Sized for the tech panes actually shown, so it matches getPaneRect(MAIN).
        return paneRect(Pane.MAIN, 0, techPaneCount());
    }

    private Rect screenRect() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return new Rect(0, 0, display.getWidth(), display.getHeight());
    }

    /**
     * The axis column spans only the main pane's height, at the right edge.
     */
    private Rect axisRect() {
        Rect mainRect = getPaneRect(Pane.MAIN);
        return new Rect(width - 60, 0, width, mainRect.bottom);

    }

    // TECH全部割り当てる
    private Rect techAreaRect() {
        // Runs from the main pane's bottom to the full height, so it includes the bottom strip.
        int left = 0;
        int right = width - 60;
        Rect mainRect = getMainPaneRect();
        return new Rect(left, mainRect.bottom, right, height);

    }

    /**
     * Each pane starts where the previous one ends. Panes with zero weight get zero height at the
     * running top, so getPaneRect works for every pane.
     */
    private List<Rect> buildPaneRects() {
        int top = 0;
        int techPaneCount = techPaneCount();
        List<Rect> rects = new ArrayList<Rect>();
        for (Pane pane : Pane.values()) {
            Rect rect = paneRect(pane, top, techPaneCount);
            rects.add(rect);
            top += rect.height();
        }
        return rects;
    }

    /**
     * MAIN gets every visible main indicator, while each tech pane gets at most one, chosen by
     * position through paneIndexMap.
     */
    public List<Indicator> seriesForPane(Pane pane) {
        List<Indicator> series = seriesForCategory(pane.category());

        if (pane == Pane.MAIN) {
            return series;
        }
        if (series.size() == 0) {
            return series;
        }

        List<Indicator> ret = new ArrayList<Indicator>();
        int index = paneIndexMap[pane.ordinal()];
        if (index >= series.size()) {
            return ret;
        }
        ret.add(series.get(index));
        return ret;
    }

    /**
     * Follows IndicatorType declaration order, so that order decides which indicator lands in
     * TECH1, TECH2 and TECH3.
     */
    public List<Indicator> seriesForCategory(Category category) {
        List<Indicator> series = new ArrayList<Indicator>();
        for (Indicator.IndicatorType type : Indicator.IndicatorType.values()) {
            if (category != type.getCategory()) {
                continue;
            }
            Indicator indi = dataSource.get(type);
            if (indi.isVisible(level)) {
                series.add(indi);
            }
        }
        return series;
    }

    public Rect getChartRect() {
        return chartRect;
    }

    public Rect getBottomRect() {
        return bottomRect;
    }

    public Rect getPaneRect(Pane pane) {
        return paneRects.get(pane.ordinal());
    }

    public Rect getMainPaneRect() {
        return mainPaneRect;
    }

    public Rect getScreenRect() {
        return screenRect;
    }

    public Rect getAxisRect() {
        return axisRect;
    }

    public Rect getTechAreaRect() {
        return techAreaRect;
    }

}
