/*
 * A single-choice row of buttons. The selection is stored in each child Button's selected flag,
 * with no field of its own. getSelectedBtnId scans the direct children in order and returns the
 * first selected Button's id, or -1 when none is selected. setSelectedBtnId marks the matching id
 * selected and all other Buttons unselected, so an unknown id clears them all. Non-Button children
 * are ignored.
 */
package hk.com.vallania.fx.clicktrade.view.beldanor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ToggleButtonGroup extends LinearLayout {
	public ToggleButtonGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getSelectedBtnId() {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (!(v instanceof Button)) {
				continue;
			}
			if (v.isSelected()) {
				return v.getId();
			}
		}
		return -1;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (!(v instanceof Button)) {
				continue;
			}
			v.setEnabled(enabled);
		}
	}

	public void setSelectedBtnId(int id) {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (!(v instanceof Button)) {
				continue;
			}
			if (v.getId() == id) {
				v.setSelected(true);
			} else {
				v.setSelected(false);
			}
		}
	}
}
