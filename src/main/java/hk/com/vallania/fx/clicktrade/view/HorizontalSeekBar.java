/*
 * A SeekBar declared as a SeekBarCallback that adds no members, so SeekBar's own public methods
 * must satisfy that interface.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import chart.SeekBarCallback;

public final class HorizontalSeekBar extends SeekBar implements SeekBarCallback {

    public HorizontalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorizontalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
