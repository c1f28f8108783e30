/*
 * Builds an on/off switch from a check box drawn beneath a row of two labels, of which only the
 * label for the current checked state is visible. initView creates the labels before the check box
 * because the SwitchCheckBox overrides of setChecked and setEnabled write to them. Two switches
 * can be linked with setPairSwitch: setChecked(false) is ignored while the partner is unchecked,
 * so setChecked alone never turns off the last checked switch of a pair, and each switch enables
 * or disables its partner to match its own requested state. Checked and enabled state live on the
 * inner check box, and the frame's accessors delegate to it.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import hk.com.vallania.fx.clicktrade.R;

public class CustomSwitch extends FrameLayout {
	protected CustomTextView onLabel = null;
	protected CustomTextView offLabel = null;
	/**
	 * Holds the real checked and enabled state; the labels only display it.
	 */
	private CheckBox checkBox = null;
	/**
	 * Linked in both directions by setPairSwitch; null while unpaired.
	 */
	protected CustomSwitch pairSwitch = null;
	
	protected int onTextRes = R.string.common_sw_on;
	protected int offTextRes = R.string.common_sw_off;
	
	private float density = 1;

	/**
	 * In edit mode initView is skipped, so the labels and check box stay null in a layout preview.
	 */
	public CustomSwitch(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		if (!this.isInEditMode()) {
			initView(context, attrs);
		}
	}

	public CustomSwitch(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		if (!this.isInEditMode()) {
			initView(context, attrs);
		}
	}
	
	/**
	 * Each label gets weight 1, so the two labels split the row in half.
	 */
	private CustomTextView createLabel(final Context context, final int resId, final int color) {
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
		params.weight = 1f;
		
		final CustomTextView label = new CustomTextView(context);
		label.setLayoutParams(params);
		label.setTypeface(null, Typeface.BOLD);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(color);
		label.setText(resId);
		
		return label;
	}
	
	/**
	 * Overridable hook; the default SwitchCheckBox is what applies the pairing rules and label
	 * updates.
	 */
	protected CheckBox createCheckBox(final Context context) {
		final CheckBox check = new SwitchCheckBox(context);
		return check;
	}
	
	protected void initView(final Context context, final AttributeSet attrs) {
		// The context must be an Activity to reach its display metrics; any other Context fails
		// this cast.
		final Activity activity = (Activity)context;
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		DisplayMetrics disp = new DisplayMetrics();
		display.getMetrics(disp);
		density = disp.density;

		final LinearLayout labelLayout = new LinearLayout(context);
		final LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		labelLayout.setLayoutParams(params);
		labelLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		onLabel = createLabel(context, onTextRes, context.getResources().getColor(R.color.switch_text_orange));
		offLabel = createLabel(context, offTextRes, context.getResources().getColor(R.color.switch_text_gray));
		
		checkBox = createCheckBox(context);
		
		labelLayout.addView(onLabel);
		labelLayout.addView(offLabel);
		
		// The check box is added first, so the label row is drawn over it.
		this.addView(checkBox);
		this.addView(labelLayout);
		
		if (attrs != null) {
			// Both attributes are read without a namespace, and the button drawable falls back to
			// the on/off selector when background is absent.
			this.setEnabled(attrs.getAttributeBooleanValue(null, "enabled", true));
			checkBox.setButtonDrawable(attrs.getAttributeResourceValue(null, "background", 
					R.drawable.main_000_sw_on_off_selector));
		}
	}
	
	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public boolean isOn() {
		return isChecked();
	}
	
	@Override
	public boolean isEnabled() {
		return checkBox.isEnabled();
	}
	
	public void setChecked(final boolean checked) {
		checkBox.setChecked(checked);
	}
	
	@Override
	public void setEnabled(final boolean enabled) {
		checkBox.setEnabled(enabled);
	}
	
	public void setOffText(final int offTextRes) {
		this.offTextRes = offTextRes;
		offLabel.setText(offTextRes);
	}
	
	public void setOffTextColor(final int color) {
		offLabel.setTextColor(color);
	}
	
	public void setOnCheckedChangeListener(final CompoundButton.OnCheckedChangeListener listener) {
		checkBox.setOnCheckedChangeListener(listener);
	}
	
	public void setOnText(final int onTextRes) {
		this.onTextRes = onTextRes;
		onLabel.setText(onTextRes);
	}
	
	public void setOnTextColor(final int color) {
		onLabel.setTextColor(color);
	}
	
	public void setPairSwitch(final CustomSwitch pairSwitch) {
		this.pairSwitch = pairSwitch;
		// pairSwitch must be non-null, since its own field is written here.
		pairSwitch.pairSwitch = this;
	}

	protected class SwitchCheckBox extends CheckBox {

		public SwitchCheckBox(final Context context) {
			super(context);
		}

		@Override
		public void setChecked(final boolean checked) {
			// ペアのスイッチもOFFの場合はOFFにしない
			if (checked || pairSwitch == null || pairSwitch.isChecked()) {
				super.setChecked(checked);
				
				if (checked) {
					onLabel.setVisibility(View.VISIBLE);
					offLabel.setVisibility(View.INVISIBLE);
				} else {
					onLabel.setVisibility(View.INVISIBLE);
					offLabel.setVisibility(View.VISIBLE);
				}
			}
			
			// Runs even when an uncheck was refused, so the partner is disabled whenever this
			// switch is asked to turn off.
			if (pairSwitch != null) {
				pairSwitch.setEnabled(checked);
			}
		}
		
		@Override
		public void setEnabled(final boolean enabled) {
			super.setEnabled(enabled);
			// Only the on label is recoloured; the off label keeps its colour.
			if (enabled == true) {
				onLabel.setTextColor(getContext().getResources().getColor(R.color.switch_text_orange));
			} else {
				onLabel.setTextColor(getContext().getResources().getColor(R.color.switch_text_orange_disable));
			}
		}
	}
}
