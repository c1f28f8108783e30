/*
 * Detail pager for the messages in InformationActivity's static list, opened with an IDX extra
 * that gives the start position. A ViewFlipper swaps content views. On prev or next, the adjacent
 * child is filled with the new message and slid in, while showItem updates the header, the counter
 * and the button states.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import hk.com.vallania.fx.clicktrade.R;

import app.alert.DebugLog;

public class InformationDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG13 = InformationDetailActivity.class.getName();

	private ViewFlipper flipper;
	/**
	 * Index into the static list of the message shown; changed only through showItem, showNext and
	 * showPrevious.
	 */
	private int position;

	/**
	 * Shared by all instances. A delta of 1 or -1 is one full parent width, so views slide fully
	 * in from or out to a side.
	 */
	private static final Animation slideInFromRight = createSlideAnimation(1, 0, 0, 0);
	private static final Animation slideInFromLeft = createSlideAnimation(-1, 0, 0, 0);
	private static final Animation slideOutToRight = createSlideAnimation(0, 1, 0, 0);
	private static final Animation slideOutToLeft = createSlideAnimation(0, -1, 0, 0);

	private static Animation createSlideAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
		Animation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, fromXDelta,
				TranslateAnimation.RELATIVE_TO_PARENT, toXDelta,
				TranslateAnimation.RELATIVE_TO_PARENT, fromYDelta,
				TranslateAnimation.RELATIVE_TO_PARENT, toYDelta);
		// Each slide lasts 250 ms and speeds up as it goes.
		slide.setDuration(250);
		slide.setInterpolator(new AccelerateInterpolator());
		return slide;
	}

	private void setTextOf(int aId, String aValue) {
		TextView view = (TextView) findViewById(aId);
		view.setText(aValue);
	}

	private void showItem(int aPosition) {
		int count = getItemCount();

		// positionを超える設定を無視する
		if (aPosition < 0)
			return;
		if (aPosition >= count)
			return;

		position = aPosition;

		InformationActivity.InformationItem item = InformationActivity.getAllItems().get(aPosition);

		View ImageImportant = findViewById(R.id.main_049_img_important);
		ImageImportant.setVisibility(item.isImportant() ? View.VISIBLE : View.GONE);

		setTextOf(R.id.text_date, item.getDateText());
		setTextOf(R.id.text_title0, item.getTitleText());
		// The counter is one-based: with 5 messages at position 4 it reads 5 of 5, and next is
		// disabled below.
		setTextOf(R.id.text_numer, Integer.toString(aPosition + 1));
		setTextOf(R.id.text_denom, Integer.toString(count));

		Button prev = (Button) findViewById(R.id.btn_prev);
		Button next = (Button) findViewById(R.id.btn_next);
		prev.setEnabled(aPosition > 0);
		next.setEnabled(aPosition < count - 1);
	}

	@Override
	protected boolean isSubScreen() {
		return true;
	}

	public void bindContent(View aView, int aPostion) {
		InformationActivity.InformationItem item = InformationActivity.getAllItems().get(aPostion);

		ScrollView content = (ScrollView) aView;
		// Flipper children are reused, so scrolling back to the top keeps a new message from
		// opening at the old offset.
		content.scrollTo(0, 0);
		String honbun = "";

		// The body text comes from getDate() and is rendered as HTML; a null value renders as
		// empty text.
		if ((item.info.getDate() != null)) {
			honbun = item.info.getDate();
		}

		@SuppressWarnings("deprecation")
		Spanned html = Html.fromHtml(honbun);
		// LinkMovementMethod makes links in the rendered HTML tappable.
		MovementMethod movementMethod = LinkMovementMethod.getInstance();
		TextView honbunText = (TextView) content.findViewById(R.id.text_honbun);
		honbunText.setMovementMethod(movementMethod);
		honbunText.setText(html);
	}

	/**
	 * Binds the new message into the child about to slide in, so the outgoing child keeps its old
	 * content during the animation.
	 */
	private void showNext() {
		int count = getItemCount();
		if (position >= count - 1)
			return;

		position++;
		showItem(position);
		bindContent(getAdjacentView(+1), position);

		flipper.setInAnimation(slideInFromRight);
		flipper.setOutAnimation(slideOutToLeft);
		flipper.showNext();
	}

	private void showPrevious() {
		if (position <= 0)
			return;

		position--;
		showItem(position);
		bindContent(getAdjacentView(-1), position);

		flipper.setInAnimation(slideInFromLeft);
		flipper.setOutAnimation(slideOutToRight);
		flipper.showPrevious();
	}

	private View getAdjacentView(int aDelta) {
		View view = flipper.getCurrentView();

		// wraps around at both ends
		int index = flipper.indexOfChild(view) + aDelta;
		int count = flipper.getChildCount();
		if (index < 0)
			index = count - 1;
		if (index >= count)
			index = 0;

		return flipper.getChildAt(index);
	}

	private static int getItemCount() {
		return InformationActivity.getAllItems().size();
	}

	/*
	 * (non Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		DebugLog.logVerbose(TAG13, "onClick:" + v.getId());

		switch (v.getId()) {
		case R.id.btn_prev:
			showPrevious();
			break;
		case R.id.btn_next:
			showNext();
			break;
		case R.id.btn_close:
			finish();
			break;
		}
	}

	/*
	 * (non Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.information_detail);

		flipper = (ViewFlipper) findViewById(R.id.flipper);
		Bundle bundle = getIntent().getExtras();
		// getInt gives 0 when the IDX key is absent.
		int idx = bundle.getInt("IDX");

		showItem(idx);
		bindContent(flipper.getCurrentView(), idx);
	}
}
