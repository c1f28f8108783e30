/*
 * Switch whose two labels take their text from custom XML attributes, both defaulting to the same
 * string resource, and whose text colours swap with the checked state. initView reads onBtnText
 * and offBtnText (with no namespace), lets the parent build the view and then sets both labels to
 * text size 10. The parent's checkbox is replaced by SwitchCheckBox, whose setChecked relabels and
 * recolours both labels: orange on-label and white off-label when checked, white on-label and gray
 * off-label when not.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;

/**
 * 全決済ボタン用スイッチ
 * 通常表示テキストと選択時のテキストを設定できます。<br>
 * <br>
 *
 *
 */
public class CloseAllSwitch extends CustomSwitch {

    private int onTextResId = R.string.main_035_btn_all_clearing;
    private int offTextResId = R.string.main_035_btn_all_clearing;

    public CloseAllSwitch(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected CheckBox createCheckBox(Context context) {
        return new SwitchCheckBox(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        // カスタム属性をセット
        if (attrs != null) {
             // With null attrs both resource ids keep the default; they are read before
             // super.initView runs.
             onTextResId = attrs.getAttributeResourceValue(null, "onBtnText", R.string.main_035_btn_all_clearing);
             offTextResId = attrs.getAttributeResourceValue(null, "offBtnText", R.string.main_035_btn_all_clearing);
        }
        
        super.initView(context, attrs);
        
        onLabel.setTextSize(10);
        offLabel.setTextSize(10);
    }
    
    protected class SwitchCheckBox extends CheckBox {

        public SwitchCheckBox(Context context) {
            super(context);
        }

        @Override
        public void setChecked(boolean checked) {
            super.setChecked(checked);
            if (checked) {
                // onTextRes and offTextRes here are fields of CustomSwitch and separate from this
                // class's onTextResId and offTextResId, which supply only the opposite label in
                // each branch.
                onLabel.setText(onTextRes);
                onLabel.setTextColor(getResources()
                        .getColor(R.color.switch_text_orange));
                offLabel.setText(getOffTextRes(CloseAllSwitch.this));
                offLabel.setTextColor(getResources()
                        .getColor(R.color.white));
            } else {
                onLabel.setText(getOnTextRes(CloseAllSwitch.this));
                onLabel.setTextColor(getResources()
                        .getColor(R.color.white));
                offLabel.setText(offTextRes);
                offLabel.setTextColor(getResources()
                        .getColor(R.color.switch_text_gray));
            }
        }
    }

    /**
     * Static accessors let the inner SwitchCheckBox read the outer switch's resource ids.
     */
    private static int getOffTextRes(CloseAllSwitch closeAllSwitch) {
        return closeAllSwitch.offTextResId;
    }

    private static int getOnTextRes(CloseAllSwitch closeAllSwitch) {
        return closeAllSwitch.onTextResId;
    }

}
