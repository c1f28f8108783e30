/*
 * Shows top and bottom arrows around a list from the pixel positions of its first and last visible
 * child, and shows the scroll bar only during a touch drag. It reads the stored list rather than
 * the view passed to onScroll.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * Decides arrow visibility from the pixel edges of the first and last visible child, together with
 * the index of the first visible item.
 */
public class ScrollEdgeArrowListener implements AbsListView.OnScrollListener {

	private ImageView topArrow;
	private ImageView bottomArrow;
	private ListView listView;

	public ScrollEdgeArrowListener(Activity act, int listViewId,
			int topArrowId, int bottomArrowId) {
		listView = (ListView) act.findViewById(listViewId);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnScrollListener(this);
		topArrow = (ImageView) act.findViewById(topArrowId);
		bottomArrow = (ImageView) act.findViewById(bottomArrowId);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
        // Both arrows start hidden, so any early return, such as for an empty list, leaves them
        // hidden.
        if (topArrow != null) topArrow.setVisibility(View.INVISIBLE);
        if (bottomArrow != null) bottomArrow.setVisibility(View.INVISIBLE);

        if (listView == null) return;

		View firstItem = listView.getChildAt(0);
		View lastItem = listView.getChildAt(listView.getChildCount() - 1);
		if (firstItem == null) return;
		if (lastItem == null) return;

		// When all the content fits, neither arrow appears.
		boolean isWholeView = firstVisibleItem == 0 && firstItem.getTop() == 0
				&& listView.getHeight() >= lastItem.getBottom();
		if (isWholeView) {
			return;
		}

		boolean topReached = firstVisibleItem == 0 && firstItem.getTop() == 0;
		// The bottom counts as reached only on an exact match: with a height of 400, a last bottom
		// of 400 hides the arrow while 420 shows it.
		boolean bottomReached = listView.getHeight() == lastItem.getBottom();
		if (topArrow != null) topArrow.setVisibility(topReached ? View.INVISIBLE : View.VISIBLE);
		if (bottomArrow != null) bottomArrow.setVisibility(bottomReached ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		listView.setVerticalScrollBarEnabled(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

}
