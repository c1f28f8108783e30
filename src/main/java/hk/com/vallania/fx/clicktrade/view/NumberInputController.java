/*
 * Shows a full-screen NumberInputView overlay on an activity and returns the number entered. Each
 * show method builds a fresh view through createInputView, which first discards any overlay still
 * showing; it then sets the decimal-point button and adds the view to the activity through
 * configureInputView. When the overlay is opened for an EditText through showInputForField, the
 * controller itself is the enter listener: onEnter writes the result back into the field and calls
 * hideInput. hideInput and handleBackKey remove the overlay and clear both fields.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import hk.com.vallania.fx.clicktrade.R;
import app.quote.AppUtils;

public class NumberInputController implements NumberInputView.OnEnterListener {

    /**
     * Set only by showInputForField and cleared by hideInput, so onEnter writes back only while a
     * field is bound.
     */
    private EditText                       editText;
    private NumberInputView           inputView;

    /**
     * The entered value is truncated to a whole number before display, because the field shows
     * Long.toString of it.
     */
    @Override
    public void onEnter(double number, NumberInputView.InputError[] errors)
    {
        if (null == editText) {
            return;
        }
        // For example 12.7 becomes "12". A result of exactly 0 that also carries ERROR_NULL clears
        // the field instead of writing "0".
        String text = isNullError(number, errors) ? "" : Long.toString((long)number);
        editText.setText(text);

        hideInput();
    }

    /**
     * Distinguishes "nothing entered" from a real zero. Any non-zero number returns false at once;
     * a zero returns true only if the errors array is non-null and contains ERROR_NULL. For
     * example (0, [ERROR_NULL]) gives true, while (0, null) and (5, [ERROR_NULL]) give false.
     */
    public static boolean isNullError(double number, NumberInputView.InputError[] errors)
    {
        if (number != 0) {
            return false;
        }
        
        if (null == errors) {
            return false;
        }

        for (NumberInputView.InputError error : errors) {
            if (error == NumberInputView.InputError.ERROR_NULL) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * The caller must assign the returned view to inputView; this method only clears the old
     * reference.
     */
    private NumberInputView createInputView(Activity activity)
    {
        // ビューの再生成
        if (null != inputView) {
            // The previous view is set to GONE and removed from the content hierarchy.
            inputView.setVisibility(View.GONE);
            detachInputView(inputView);
            inputView = null;
        }

        return new NumberInputView(activity);
    }

    /**
     * Does nothing when the view's parent is not a ViewGroup, including a view that has no parent
     * yet.
     */
    public static void detachInputView(View view)
    {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
    
    /**
     * The overlay is added with MATCH_PARENT in both directions, so it covers the whole content
     * area above the activity's own views.
     */
    private void configureInputView(Activity activity, int maxLength, String prefix, String suffix, boolean zeroEnabled, NumberInputView.OnEnterListener listener)
    {
        inputView.setMaxLength(maxLength);
        inputView.setTextForInputPreLabel(prefix);
        inputView.setTextForInputSufLabel(suffix);
        inputView.setInputableZero(zeroEnabled);
        inputView.setOnEnterListener(listener);
        activity.addContentView(inputView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Consumes only a BACK key-down while an overlay exists; key-up events and every other key
     * return false, so the activity keeps its normal handling.
     */
    public boolean handleBackKey(KeyEvent event)
    {
        if ((null != inputView) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (event.getKeyCode())
            {
            case KeyEvent.KEYCODE_BACK:
                hideInput();
                return true;
            }
        }
        
        return false;
    }
    
    public void hideInput()
    {
        if (null != inputView) {
            inputView.setVisibility(View.GONE);
            detachInputView(inputView);
        }
        // Also unbinds the EditText, so a later onEnter does nothing until a field is
        // bound again.
        inputView   = null;
        editText    = null;
    }

    public void showInput(Activity activity, int maxLength, String prefix, String suffix, boolean zeroEnabled, NumberInputView.OnEnterListener listener)
    {
    	showInputWithDecimalPoint(activity, maxLength, prefix, suffix, zeroEnabled, false, listener);
    }
    
    /**
     * The decimal-point button is enabled or disabled before the listener and limits are set and
     * the view is added.
     */
    public void showInputWithDecimalPoint(Activity activity, int maxLength, String prefix, String suffix, boolean zeroEnabled, boolean decimalPointEnabled, NumberInputView.OnEnterListener listener)
    {
        inputView = createInputView(activity);
        inputView.setButtonEnabled(R.id.btn_num_decimal_point, decimalPointEnabled);

        configureInputView(activity, maxLength, prefix, suffix, zeroEnabled, listener);
    }

    /**
     * The decimal point is always disabled here. A negative number such as -1 leaves the view
     * empty, so callers can pass a negative value to mean no initial value.
     */
    public void showInputWithNumber(Activity activity, long number, int maxLength, String prefix, String suffix, boolean zeroEnabled, NumberInputView.OnEnterListener listener)
    {
        inputView = createInputView(activity);
        inputView.setButtonEnabled(R.id.btn_num_decimal_point, false);

        // Zero is still preloaded, because the test is 0 <= number.
        if (0 <= number) {
            inputView.setNumber(number);
        }

        configureInputView(activity, maxLength, prefix, suffix, zeroEnabled, listener);
    }

    /**
     * The field is bound before the overlay opens, so onEnter writes back into this field. The
     * controller passes itself as the listener and ignores any other one.
     */
    public void showInputForField(Activity activity, EditText field, int maxLength, String prefix, String suffix, boolean zeroEnabled)
    {
        editText = field;

        if ("".equals(field.getText().toString())) {
            showInput(activity, maxLength, prefix, suffix, zeroEnabled, this);
        }
        else {
            // Text that AppUtils.parseLong cannot read is preloaded as 0, and only non-empty text
            // reaches this branch.
            showInputWithNumber(activity, AppUtils.parseLong(field.getText().toString(), 0), maxLength, prefix, suffix, zeroEnabled, this);
        }
    }

    /**
     * Unlike showInputWithNumber, the decimal point is always enabled and the text is passed
     * unparsed to the view.
     */
    public void showInputWithText(Activity activity, String number, int maxLength, String prefix, String suffix, boolean zeroEnabled, NumberInputView.OnEnterListener listener)
    {
        inputView = createInputView(activity);
        inputView.setButtonEnabled(R.id.btn_num_decimal_point, true);

        inputView.setNumber(number);

        configureInputView(activity, maxLength, prefix, suffix, zeroEnabled, listener);
    }
}
