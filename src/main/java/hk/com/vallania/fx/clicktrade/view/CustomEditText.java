/*
 * EditText that replaces the background set by XML or a style with one fixed selector drawable
 * resource, in both constructors.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import hk.com.vallania.fx.clicktrade.R;

public class CustomEditText extends EditText {

    public CustomEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyBackground();
    }
    
    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBackground();
    }

    /**
     * Runs after the superclass constructor has applied attributes, so it overrides any background
     * they set.
     */
    private void applyBackground() {
        setBackgroundResource(R.drawable.main_000_bg_txtfield_selector);
    }
    
    
}
