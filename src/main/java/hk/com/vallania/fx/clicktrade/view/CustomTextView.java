/*
 * Shrinks the font one pixel at a time until the text plus 10 px fits the view width, never below
 * 8 px. Each pass starts from the size read at construction, so text can grow back after a change;
 * it runs after every layout and every text change once the first layout has happened.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class CustomTextView extends TextView {
	
	private float defaultTextSize = 10f;
	
	private boolean laidOut = false;
	
	public CustomTextView(final Context context) {
		super(context);
		saveDefaultTextSize();
	}

	public CustomTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		saveDefaultTextSize();
	}

	// 幅に収まるまで文字サイズを小さくする（下限8px）
	private void shrinkTextToFit() {
		// Before the first layout the width is not known yet.
		if (!laidOut) {
			return;
		}
		Paint paint = new Paint(getPaint());
		int width = getWidth();
		float textSize = defaultTextSize;

		boolean doesntFit = true;
		// Example: default 12 px, width 80, text 75 px at size 12 and 69 px at size 11: 85 > 80,
		// so try 11; 79 < 80 fits.
		for(; doesntFit; ) {
			paint.setTextSize(textSize);
			if(width < 10 + paint.measureText(getText().toString()) ) {
				if (8f >= textSize) {
					textSize = 8f;
					doesntFit = false;
				} else {
					textSize = Math.max(8f, textSize - 1f);
				}
			}else{
				doesntFit = false;
			}
		}

		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	private void saveDefaultTextSize() {
		defaultTextSize = getTextSize();
	}
	
	@Override
	protected void onLayout(final boolean changed, 
			final int left, final int top, final int right, final int bottom) {
	   super.onLayout(changed, left, top, right, bottom);
	   laidOut = true;
	   
	   shrinkTextToFit();
	}
	

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
	   super.onTextChanged(text, start, lengthBefore, lengthAfter);
	   shrinkTextToFit();
	}
}
