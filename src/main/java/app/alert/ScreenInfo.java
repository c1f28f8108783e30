/*
 * Reads the default display's density and pixel size once, through the application context, into a
 * lazily created shared instance. It uses them to convert dp to pixels and to pick the _lar
 * variants of four layouts on narrow screens. The values are captured when getInstance or init
 * first runs, so the orientation at that moment fixes which side counts as height.
 */
package app.alert;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;

/**
 * 画面の解像度等情報を保持する。
 */
public class ScreenInfo {

    private final int densityDpi;
    private final int widthPixels;
    private final int heightPixels;

    // 縦横比のしきい値
    private static double aspectRatioThreshold = 1.6666666666666667;
    
    private static ScreenInfo inst = null;
    
    private ScreenInfo() {
        WindowManager wm = (WindowManager) ForexAndroidApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        
        densityDpi = metrics.densityDpi;
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
    }
    
    public static ScreenInfo getInstance() {
        init();

        return inst;
    }

    public static void init() {
        if (inst != null) {
            return;
        }

        inst = new ScreenInfo();
    }

    /**
     * 狭幅画面の場合、専用レイアウト（_lar）があればそのレイアウトを返す。
     * @param layout 画面レイアウト
     * @return 専用レイアウトが存在すればそのレイアウトを、そうでないか、狭幅画面でなければそのまま返す
     */
    public int toLargeLayout(int layout) {
        if (!isNarrowDevice()) {
            return layout;
        }

        switch (layout) {
        case R.layout.chart_landscape:
            return R.layout.chart_landscape_lar;
        case R.layout.chart_portrait:
            return R.layout.chart_portrait_lar;
        case R.layout.date_picker:
            return R.layout.date_picker_lar;
        case R.layout.main_login_arrow:
            return R.layout.main_login_arrow_lar;
        }

        return layout;
    }

    /**
     * 画面解像度をもとに密度非依存ピクセルから物理ピクセルへ変換する。
     * @param dp 密度非依存ピクセル
     * @return 物理ピクセル
     */
    public int dpToPx(double dp) {
        // DENSITY_DEFAULT is 160, so 10 dp at 320 dpi is 20 px, and 1.5 dp at 240 dpi is 2.25,
        // floored to 2.
        return (int)Math.floor(dp * densityDpi / (double) DisplayMetrics.DENSITY_DEFAULT);
    }

    /** 縦横比と画面密度から専用レイアウトを使う端末かを判定する */
    public boolean isNarrowDevice() {
        double aspectRatio = (double) heightPixels / widthPixels;
        
        // The threshold equals 5/3. A screen 1280 high by 800 wide at 320 dpi gives 1.6 and counts
        // as narrow, while 800 by 480 is exactly 5/3 and does not.
        if (aspectRatio >= aspectRatioThreshold) {
            return false;
        }
        
        if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            return true;
        }
        
        // Of the other densities only mdpi qualifies, and only with a height of at most 480, as
        // with 480 by 320.
        if (densityDpi == DisplayMetrics.DENSITY_MEDIUM && heightPixels <= 480) {
            return true;
        }
        
        return false;
    }
}
