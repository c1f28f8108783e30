/*
 * Shows top and bottom scroll arrows around a list based on item indexes, and hides the list's own
 * scroll bar except while the user drags it. Each constructor finds the list and the arrows in an
 * activity or a containing view and registers itself as the list's scroll listener.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

public class ScrollArrowVisibilityListener implements AbsListView.OnScrollListener {

	private ImageView topArrow;
	private ImageView bottomArrow;
	private ListView listView;

    public ScrollArrowVisibilityListener(Activity act, int listViewId, int topArrowId, int bottomArrowId) {
        listView = (ListView) act.findViewById(listViewId);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(this);
        topArrow = (ImageView) act.findViewById(topArrowId);
        bottomArrow = (ImageView) act.findViewById(bottomArrowId);
    }

    public ScrollArrowVisibilityListener(View row, int listViewId, int topArrowId, int bottomArrowId) {
        listView = (ListView) row.findViewById(listViewId);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(this);
        topArrow = (ImageView) row.findViewById(topArrowId);
        bottomArrow = (ImageView) row.findViewById(bottomArrowId);
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The top arrow shows whenever the first visible item is past index 0; the bottom arrow
		// hides once the visible range reaches the end, so first 3 plus 5 visible, which is at
		// least 8 total, hides it.
		if (topArrow != null) 
		    topArrow.setVisibility(firstVisibleItem != 0
		            ? View.VISIBLE : View.INVISIBLE);
		if (bottomArrow != null) 
		    bottomArrow.setVisibility(
		        firstVisibleItem + visibleItemCount >= totalItemCount
		            ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        listView.setVerticalScrollBarEnabled(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

}
