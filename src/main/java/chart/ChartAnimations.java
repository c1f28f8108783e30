/*
 * Builds the chart's view animations and a two-frame button drawable, taking durations, starting
 * alpha and scale, and the interpolator name from app resources with fallback defaults. The slide
 * animation is a horizontal translate, while the zenkessai animation combines a fade and a centred
 * scale through createFadeScale. Every helper reads its resources through the application
 * singleton at call time, so that instance must exist before any animation is built, and each call
 * returns new animation objects.
 */
package chart;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import app.alert.DebugLog;
import hk.com.vallania.fx.clicktrade.view.CallbackAnimationDrawable;

public class ChartAnimations {
    private static final String TAG = "q0.a";

    /**
     * Milliseconds for the slide animation, read from the chart_anim_duration resource with 500
     * passed as the fallback.
     */
    private static int animDuration() {
        return ForexAndroidApplication.getInstance().getIntResource(R.string.chart_anim_duration,
                                                                    500);
    }
    private static Drawable loadDrawable(int resource) {
        return ForexAndroidApplication.getInstance().getResources().getDrawable(resource);
    }

    /**
     * Turns the configured resource name into a new interpolator instance, so no two animations
     * share one. A name that matches none of the eight known values logs a warning and falls back
     * to linear, so a bad setting still yields a working animation.
     */
    private static Interpolator createInterpolator() {
        Resources res = ForexAndroidApplication.getInstance().getResources();
        String name = res.getString(R.string.chart_anim_interpolator);
        if ("accelerate_decelerate_interpolator".equals(name)) {
            return new AccelerateDecelerateInterpolator();
        } else if ("accelerate_interpolator".equals(name)) {
            return new AccelerateInterpolator();
        } else if ("anticipate_interpolator".equals(name)) {
            return new AnticipateInterpolator();
        } else if ("anticipate_overshoot_interpolator".equals(name)) {
            return new AnticipateOvershootInterpolator();
        } else if ("bounce_interpolator".equals(name)) {
            return new BounceInterpolator();
        } else if ("decelerate_interpolator".equals(name)) {
            return new DecelerateInterpolator();
        } else if ("linear_interpolator".equals(name)) {
            return new LinearInterpolator();
        } else if ("overshoot_interpolator".equals(name)) {
            return new OvershootInterpolator();
        } else {
            DebugLog.logWarn(TAG, "invalid interpolator: " + name);
            return new LinearInterpolator();
        }
    }

    /**
     * Both X values are absolute pixel offsets. The Y arguments use type 0, which is
     * Animation.ABSOLUTE, with zero deltas, so the view only moves sideways. For example, (0,
     * -100) slides the view 100 px to the left.
     */
    public static Animation createSlideAnimation(int fromX, int toX) {
        Animation anim;
        anim = new TranslateAnimation(Animation.ABSOLUTE, fromX, Animation.ABSOLUTE, toX, 0, 0.0f, 0, 0.0f);
        anim.setDuration(animDuration());
        anim.setInterpolator(createInterpolator());
        return anim;
    }

    // fade + zoom in
    private static int zenkessaiDuration() {
        return ForexAndroidApplication.getInstance().getIntResource(R.string.chart_zenkessai_btn_anim_duration,
                                                                    500);
    }
    private static int zenkessaiElectricDuration() {
        return ForexAndroidApplication.getInstance().getIntResource(R.string.chart_zenkessai_btn_anim_electric_duration,
                                                                    100);
    }
    private static float zenkessaiInitialAlpha() {
        return ForexAndroidApplication.getInstance().getFloatResource(R.string.chart_zenkessai_btn_anim_initial_alpha,
                                                                      0.0f);
    }
    private static float zenkessaiInitialScale() {
        return ForexAndroidApplication.getInstance().getFloatResource(R.string.chart_zenkessai_btn_anim_initial_scale,
                                                                      0.25f);
    }
    /**
     * AnimationSet(true) makes both children use the set's interpolator. The duration is set on
     * the set so the fade and the scale run over the same time. The scale pivots at 0.5 of the
     * view's own size, so the view grows from its centre instead of its top-left corner.
     */
    private static Animation createFadeScale(float fromAlpha, float toAlpha, float fromScale,
            float toScale) {
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation fadeIn = new AlphaAnimation(fromAlpha, toAlpha);
        ScaleAnimation scaleUp = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                                                    Animation.RELATIVE_TO_SELF, 0.5f,
                                                    Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(fadeIn);
        set.addAnimation(scaleUp);
        set.setDuration(zenkessaiDuration());
        set.setInterpolator(createInterpolator());
        return set;
    }

    /**
     * With the default resources, the button fades from fully transparent to opaque while growing
     * from a quarter of its size to full size, over 500 ms.
     */
    public static Animation createZenkessaiAnimation() {
        return createFadeScale(zenkessaiInitialAlpha(), 1f, zenkessaiInitialScale(), 1f);
    }

    /**
     * The first frame shows the normal button for the main duration, then the end image shows for
     * the shorter electric duration (500 ms and 100 ms with the defaults).
     */
    public static CallbackAnimationDrawable createZenkessaiFrames() {
        CallbackAnimationDrawable frames = new CallbackAnimationDrawable();
        int duration = zenkessaiDuration();
        int electricDuration = zenkessaiElectricDuration();
        frames.addFrame(loadDrawable(R.drawable.main_015_btn_zenkessai_norm), duration);
        frames.addFrame(loadDrawable(R.drawable.main_015_btn_zenkessai_norm_anim_end),
                        electricDuration);

        return frames;
    }
}
