/*
 * Hosts a list of adapter rows and, over it, drives horizontal paging of a ViewFlipper whose
 * children match tab buttons. setPages builds a doubly linked chain of FlipPage nodes, one per
 * TabItem, and marks the node for the selected tab as currentPage. selectTab and the swipe
 * gestures in onTouchEvent then walk that chain to move tab highlights and switch the flipper's
 * displayed child. Touches that are not horizontal swipes fall through to normal ListView
 * handling. The static animating flag, raised and lowered by the out-animations, makes
 * onTouchEvent consume touches while a page transition runs.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import app.alert.DebugLog;

import hk.com.vallania.fx.clicktrade.R;

import java.util.ArrayList;

/**
 * Registers itself as its own item-selected listener so that selectedPosition follows the
 * highlighted row.
 */
public class CustomListView extends ListView implements AdapterView.OnItemSelectedListener {
	private static final String TAG = "CustomListView";
	/**
	 * Backing list handed to the adapter at construction; rows are added and cleared through the
	 * adapter rather than through this list.
	 */
	private ArrayList<AdapterItem<?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?>> rows;
	private ItemAdapter adapter;
    
	/**
	 * Becomes true once a move passes the 50 px swipe threshold in onTouchEvent, and keeps the
	 * drag following the finger until ACTION_UP or a tab selection clears it.
	 */
	private boolean swiping = false;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN, the origin of every drag offset.
	 */
	private float downX;
	private float downY;
	/**
	 * Horizontal distance between the down point and the up point, used to start the settle
	 * animations from where the finger left the page.
	 */
	private float moveDistance;
	/**
	 * Starts as INVALID_POSITION and is updated only by onItemSelected.
	 */
	private int selectedPosition = AdapterView.INVALID_POSITION;
	// 各ページに共通項目の実行したい操作
	public interface PageOperation<OPTION> {
		/**
		 * start is the page the walk began from and page is the one being visited; options carry
		 * operation-specific arguments.
		 */
		void apply(final FlipPage start, FlipPage page, OPTION... options);
	}
	// 全ページのタブの選択を解除する操作
	private enum DeselectOperation implements PageOperation<Void> {
		SINGLETON;
		public void apply(FlipPage start, FlipPage page, Void... options) {
			page.getItem().deselect();
		}
	}
	// 指定されたタブのページを選択して表示する操作
	private final PageOperation<TabItem> pageOp = new PageOperation<CustomListView.TabItem>() {
		public void apply(FlipPage start, FlipPage page, TabItem... tabs) {
			if (page.getItem() == tabs[0]) {
				page.getItem().select();
				// Zero-distance slides make the switch appear in place, but the out-animation
				// still carries the shared listener, so animating stays true for its 300 ms and
				// touches are blocked.
				page.getFlipper(currentPage).setInAnimation(SlideAnimations.slideIn(0, 0));
				page.getFlipper(currentPage).setOutAnimation(SlideAnimations.slideOut(0, 0));
				// setDisplayedChildにはViewFlipperのchild番号を指定する
				page.getFlipper(currentPage).setDisplayedChild(page.getIndex());
				// Clears the drag state so the next move has to pass the swipe threshold again.
				swiping = false;
			}
		}
	};
	// すべてのページに共通する処理を実行する
	private <OPTION> void runPageOperation(PageOperation<OPTION> op, OPTION... options) {
		if (currentPage == null) {
			return;
		}
		boolean firstPage = true;
		FlipPage start = currentPage;
		FlipPage page = currentPage;
		for (;;) {
			op.apply(start, page, options);
			// 無限ループ回避のためのコード
			if (firstPage == false && start.getItem() == page.getItem()) return;
			if (page.hasNext()) {
				page = page.getNext();
				firstPage = false;
			} else {
				// 次のページがなければ前方向へ巡回する
				break;
			}
		}
		// Restarts from currentPage for the backward walk; currentPage itself was already handled
		// by the forward walk.
		firstPage = true;
		start = currentPage;
		page = currentPage;
		for (;;) {
			// 無限ループ回避のためのコード
			if (firstPage == false && start.getItem() == page.getItem()) return;
			if (page.hasPrev()) {
				page = page.getPrev();
				op.apply(start, page, options);
				firstPage = false;
			} else {
				// 最初のページに到達したので終了
				break;
			}
		}
	}
	/**
	 * Static, so every instance shares it; refreshed from getWidth() on each touch event and used
	 * by resetPages and the drag layouts as the width of one page.
	 */
	private static int pageWidth;
	/**
	 * Node of the displayed tab; it stays null until setPages matches the selected tab, and
	 * selectTab and onTouchEvent do no paging while it is null.
	 */
	private FlipPage currentPage = null;
	/**
	 * Creates the adapter over the empty rows list, installs it on the ListView and also makes it
	 * the item-click listener.
	 */
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemSelectedListener(this);
		rows = new ArrayList<AdapterItem<?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?>>();
		adapter = createAdapter(rows);
		super.setAdapter(adapter);
		setOnItemSelectedListener(this);
		setOnItemClickListener(adapter);
		setVerticalScrollBarEnabled(false);
	}
	
	/**
	 * Adds a single placeholder row built from resId only when the list has no rows, and stops the
	 * list acting as a scroll container; a list that already has rows is left as it is.
	 */
	public void fillIfEmpty(final int resId) {
		if (getCount() > 0) {
			return;
		}
		addRow(new EmptyListRow(resId));
		setScrollContainer(false);
	}
	// rowを追加する
	public void addRow(AdapterItem<?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?> row) {
		adapter.add(row);
	}

	private ItemAdapter createAdapter(ArrayList<AdapterItem<?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?,?>> rows) {
		return new ItemAdapter(this.getContext(), R.layout.list_row_dummy, rows);
	}
	
	/**
	 * Requires a non-null currentPage, which selectTab checks before calling. Puts every flipper
	 * child back at x = 0 with the shared pageWidth, hides it and clears every tab highlight, so
	 * that the following selection starts from a uniform state.
	 */
	private void resetPages() {
		final ViewFlipper flipper = currentPage.getFlipper(currentPage);
		final int childCount = flipper.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = flipper.getChildAt(i);
			child.layout(0, child.getTop(), pageWidth, child.getBottom());
			// すべての子viewを非表示にする
			child.setVisibility(View.INVISIBLE);
		}
		runPageOperation(DeselectOperation.SINGLETON);
	}
	
	// 指定されたタブのページを表示する
	public void selectTab(TabItem tab) {
		// Does nothing before setPages. The order matters: resetPages first hides and deselects
		// everything, the page operation then selects and shows only the matching tab, and
		// notifyShown finally reports the flipper's new current child. A tab that belongs to no
		// page leaves every tab deselected.
		if (currentPage == null) {return;}
		resetPages();
		runPageOperation(pageOp, tab);
		currentPage.notifyShown();
	}
	public void clearRows() {
		adapter.clear();
	}
	/**
	 * Pairs a tab button with optional marker images that are visible only while the tab is
	 * selected.
	 */
	public static class TabItem {
		private Button button;
		private int position;
		private int code;
		private ImageView leftMarker;
		private ImageView rightMarker;
		public TabItem(final Button button, final int position, final int code,final ImageView leftMarker, final ImageView rightMarker) {
			this.button = button;
			this.position = position;
			this.code = code;
			this.leftMarker = leftMarker;
			this.rightMarker = rightMarker;
		}
		/**
		 * Clears the button's selected state and hides whichever markers exist; a null marker is
		 * skipped, and select mirrors this.
		 */
		public void deselect() {
			button.setSelected(false);
			if (leftMarker != null) {
				leftMarker.setVisibility(View.INVISIBLE);
			}
			if (rightMarker != null) {
				rightMarker.setVisibility(View.INVISIBLE);
			}
		}
		public void select() {
			button.setSelected(true);
			if (leftMarker != null) {
				leftMarker.setVisibility(View.VISIBLE);
			}
			if (rightMarker != null) {
				rightMarker.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * ビューフリッパによるページ表示を行うとき、表示されたページのViewを受け取るためのリスナ
	 */
	public interface PageShownListener {
		public void onShown(final View recentView);
	}
	
	/**
	 * ビューフリッパと対応づいた対象項目の組をノード要素にもつ、
	 * スワイプやページ遷移を行うためのリンクリスト
	 */
	private static class FlipPage {
		/**
		 * setPages gives every node the same flipper and listener.
		 */
		private final ViewFlipper flipper;
		private final PageShownListener listener;
		private final TabItem item;
		/**
		 * Child index in the flipper, equal to the tab's position in the setPages argument list.
		 */
		private final int index;
		/**
		 * Set only on the head node, where onTouchEvent blocks a rightward drag.
		 */
		private boolean swipeNextAllowed = false;
		/**
		 * Set only on the tail node, where onTouchEvent blocks a leftward drag.
		 */
		private boolean swipePrevAllowed = false;
		private FlipPage prev = null;
		private FlipPage next = null;
		public FlipPage(final ViewFlipper flipper, final PageShownListener listener, final TabItem item, final int index) {
			this.flipper = flipper;
			this.listener = listener;
			this.item = item;
			this.index = index;
		}
		public boolean hasPrev() {
			return prev != null;
		}
		public boolean hasNext() {
			return next != null;
		}
		public FlipPage getPrev() {
			return prev;
		}
		public FlipPage getNext() {
			return next;
		}
		public TabItem getItem() {
			return item;
		}
		/**
		 * Returns the flipper of the page passed in, not of this node; because setPages shares one
		 * flipper among all nodes, callers get the same instance either way.
		 */
		public ViewFlipper getFlipper(final FlipPage page) {
			return page.flipper;
		}
		public int getIndex() {
			return index;
		}
		public boolean canSwipeNext() { return swipeNextAllowed; }
		public boolean canSwipePrev() { return swipePrevAllowed; }
		/**
		 * Hands the listener the flipper's current child at call time, which is not necessarily
		 * the child at this node's index.
		 */
		public void notifyShown() { this.listener.onShown(flipper.getCurrentView()); }
		public void setSwipeNext(final boolean swipeNext) { this.swipeNextAllowed = swipeNext; }
		public void setSwipePrev(final boolean swipePrev) { this.swipePrevAllowed = swipePrev; }
		public void setPrev(FlipPage prev) { this.prev = prev; }
		public void setNext(FlipPage next) { this.next = next; }
	}
	/**
	 * 渡されたタブごとのページを双方向リストとして構築し、
	 * 選択中のタブに対応するページを現在のページにする
	 * @param flipper ページを表示するビューフリッパ
	 * @param listener ページ表示時に通知を受けるリスナ
	 * @param selectedTab 現在のページとするタブ
	 * @param items 各ページに対応するタブ
	 */
	public void setPages(final ViewFlipper flipper, final PageShownListener listener, final TabItem selectedTab, final TabItem... items) {
		// A tab matches selectedTab by identity; if none matches, currentPage keeps its former
		// value, and an empty items array changes nothing. With one item, head and tail are the
		// same node and get both swipe flags. Example: items A, B, C with selectedTab B give A(0)
		// <-> B(1) <-> C(2) with currentPage B.
		FlipPage head = null;
		FlipPage previous = null;
		FlipPage tail = null;
		for (int i = 0; i < items.length; i++) {
			if (i == 0) {
				head = new FlipPage(flipper, listener, items[i], i);
				tail = head;
			} else {
				tail = new FlipPage(flipper, listener, items[i], i);
			}
			if (items[i] == selectedTab) {
				currentPage = tail;
			}
			if (previous != null) {
				previous.setNext(tail);
				tail.setPrev(previous);
			}
			previous = tail;
		}
		if (head != null) {
			head.setSwipeNext(true);
		}
		if (tail != null) {
			tail.setSwipePrev(true);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adView, View view, int position,
			long id) {
		selectedPosition = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Shared by every instance; true from the start to the end of any out-animation built by
	 * slideOut or slideOutAccelerated, during which onTouchEvent consumes all touches.
	 */
	public static boolean animating;
	/**
	 * Attached only to the out-animations; the in-animations have the same 300 ms duration and do
	 * not touch the flag.
	 */
	private static final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public void onAnimationEnd(final Animation animation) {
			animating = false;
		}
		public void onAnimationRepeat(final Animation animation) {}
		public void onAnimationStart(final Animation animation) {
			animating = true;
		}
	};
	
	/**
	 * Each factory builds a 300 ms horizontal TranslateAnimation between two absolute pixel
	 * offsets with no vertical movement; the plain variants move at constant speed and the
	 * accelerated ones speed up toward the end.
	 */
	public static class SlideAnimations {
		private static final LinearInterpolator linear = new LinearInterpolator();
		// ページ遷移中の手前のページを、後ろまで通過させるため
		public static Animation slideOutAccelerated(final float fromXDelta, final float toXDelta) {
			final Animation animation = new TranslateAnimation(
					Animation.ABSOLUTE, fromXDelta,
					Animation.ABSOLUTE, toXDelta,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			animation.setDuration(300);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setAnimationListener(animationListener);
			return animation;
		}
		// ページ間スワイプアニメーションで使う手前のページ
		public static Animation slideOut(final float fromXDelta, final float toXDelta) {
			final Animation animation = new TranslateAnimation(
					Animation.ABSOLUTE, fromXDelta,
					Animation.ABSOLUTE, toXDelta,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			animation.setDuration(300);
			animation.setInterpolator(linear);
			animation.setAnimationListener(animationListener);
			return animation;
		}
		/**
		 * Has no listener, so it never changes animating.
		 */
		public static Animation slideIn(final float fromXDelta, final float toXDelta) {
			final Animation animation = new TranslateAnimation(
					Animation.ABSOLUTE, fromXDelta,
					Animation.ABSOLUTE, toXDelta,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			animation.setDuration(300);
			animation.setInterpolator(linear);
			return animation;
		}
		// 加速しながら表示位置まで入ってくるページのアニメーション
		static Animation slideInAccelerated(final float fromXDelta, final float toXDelta) {
			final Animation animation = new TranslateAnimation(
					Animation.ABSOLUTE, fromXDelta,
					Animation.ABSOLUTE, toXDelta,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			animation.setDuration(300);
			animation.setInterpolator(new AccelerateInterpolator());
			return animation;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (animating) return true;
		if (currentPage == null) return true;
		ViewFlipper flipper = currentPage.getFlipper(currentPage);
		final int childCount = flipper.getChildCount();
		final View current = flipper.getCurrentView();
		final int currentIndex = flipper.getDisplayedChild();
		// Neighbour indices wrap around the flipper's children: with 3 children and child 0 shown,
		// prev is 2 and next is 1; with one child, both are 0, the current view itself.
		final int prev = currentIndex - 1 < 0 ? childCount - 1 : currentIndex - 1;
		final int next = currentIndex + 1 > childCount - 1 ? 0 : currentIndex + 1;
		final View prevView = flipper.getChildAt(prev);
		final View nextView = flipper.getChildAt(next);
		pageWidth = getWidth();
		flipper.setAnimateFirstView(true);
		final float x = event.getRawX();
		final float y = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			// 前後のページは非表示にしておく
			prevView.setVisibility(View.INVISIBLE);
			nextView.setVisibility(View.INVISIBLE);
			// Returning true claims the gesture so that the following move and up events are
			// delivered here.
			return true;
		case MotionEvent.ACTION_MOVE:
			// 端のタブでそれ以上先へのスクロールは無視
			if (downX < x && currentPage.canSwipeNext() || downX > x && currentPage.canSwipePrev()) {
				// At an end page, a drag toward the missing neighbour puts the current view back
				// in its rest slot, lays the neighbours against it and cancels the swipe; the
				// event then goes on to ListView below.
				current.layout(0, current.getTop(), pageWidth, current.getBottom());
				prevView.layout(current.getLeft() - pageWidth, prevView.getTop(),
						current.getLeft(), prevView.getBottom());
				nextView.layout(current.getRight(), nextView.getTop(),
						current.getRight() + pageWidth, nextView.getBottom());
				swiping = false;
			}
			else if (swiping ||
					(downX + 50 < x && 50 > Math.abs(downY - y)) || 
					(downX - 50 > x && 50 > Math.abs(downY - y))) {
				// Reached once the drag is more than 50 px sideways while staying within 50 px
				// vertically, or while a swipe is already under way. The current view then follows
				// the finger and its neighbours are laid out against it. Example: downX 100, x 160
				// and width 480 put the current view at 60..540 and the previous page at -420..60.
				swiping = true;
				// スワイプ方向のページだけを表示する
				if (downX < x) {
					nextView.setVisibility(View.INVISIBLE);
					prevView.setVisibility(View.VISIBLE);
				} else if (downX > x) {
					prevView.setVisibility(View.INVISIBLE);
					nextView.setVisibility(View.VISIBLE);
				}
				current.layout((int)(x - downX), current.getTop(),
						(int)(x - downX) + getWidth(), current.getBottom());
				prevView.layout(current.getLeft() - pageWidth, prevView.getTop(),
						current.getLeft(), prevView.getBottom());
				nextView.layout(current.getRight(), nextView.getTop(),
						current.getRight() + pageWidth, nextView.getBottom());
				return true;
			}
			// Moves that are not swipes, end-page snap-backs included, fall through to ListView
			// scrolling below.
			break;
		case MotionEvent.ACTION_UP:
			// A swipe commits only when the finger ends more than a third of the page width from
			// the down point, e.g. 160 px on a 480 px page; shorter swipes spring back.
			moveDistance = Math.abs(downX - x);
			// 前のタブのとき
			if (downX + (pageWidth / 3) < event.getRawX() && swiping) {
				// Puts the previous view in the visible slot, moves the tab highlight one node
				// back and animates from the dragged position: width 480 and moveDistance 200 give
				// an in-animation from -280 to 0 and an out-animation from 0 to 280. currentPage
				// itself does not move.
				prevView.layout(0, prevView.getTop(), pageWidth, prevView.getBottom());
				currentPage.getItem().deselect();
				if (currentPage.hasPrev()) {
					currentPage.getPrev().getItem().select();
				}
				flipper.setInAnimation(SlideAnimations.slideIn(moveDistance - pageWidth, 0.0f));
				flipper.setOutAnimation(SlideAnimations.slideOut(0.0f, pageWidth - moveDistance));
				flipper.showPrevious();
				swiping = false;
				currentPage.notifyShown();
				return true;
			}
			// 次のタブのとき
			else if(downX - (pageWidth / 3) > event.getRawX() && swiping) {
				// Mirror of the rightward case with accelerated animations: width 480 and
				// moveDistance 200 give an in-animation from 280 to 0 and an out-animation from 0
				// to -280.
				nextView.layout(0, nextView.getTop(), pageWidth, nextView.getBottom());
				currentPage.getItem().deselect();
				if (currentPage.hasNext()) {
					currentPage.getNext().getItem().select();
				}
				flipper.setInAnimation(SlideAnimations.slideInAccelerated(pageWidth - moveDistance, 0.0f));
				flipper.setOutAnimation(SlideAnimations.slideOutAccelerated(0.0f, -pageWidth + moveDistance));
				flipper.showNext();
				swiping = false;
				currentPage.notifyShown();
				return true;
			}
			// 現在のタブのとき
			else {
				// Below the threshold, the current view returns to its rest slot; if a swipe was
				// under way, the same child is re-selected with animations that start at the
				// dragged offset.
				current.layout(0, current.getTop(), pageWidth, current.getBottom());
				if (downX < event.getRawX() && swiping) {
					flipper.setInAnimation(SlideAnimations.slideInAccelerated(moveDistance, 0.0f));
					flipper.setOutAnimation(SlideAnimations.slideOutAccelerated(0.0f, -moveDistance));
					flipper.setDisplayedChild(flipper.getDisplayedChild());
					swiping = false;
					return true;
				}
				else if (downX > event.getRawX() && swiping) {
					flipper.setInAnimation(SlideAnimations.slideIn(-moveDistance, 0.0f));
					flipper.setOutAnimation(SlideAnimations.slideOut(0.0f, moveDistance));
					flipper.setDisplayedChild(flipper.getDisplayedChild());
					swiping = false;
					return true;
				}
				// ListViewの処理で例外が発生した場合はログに残す
				try {
					return super.onTouchEvent(event); // listviewへ
				} catch(ArrayIndexOutOfBoundsException e) {
					DebugLog.logVerboseThrowable(TAG, "ArrayIndexOutOfBoundsException was occured.", e);
				}catch(IllegalArgumentException e) {
					DebugLog.logVerboseThrowable(TAG, "IllegalArgumentException was occured.", e);
				}
				// After a logged ListView exception, the touch is reported as unhandled.
				return false;
			}
		}
		// Reached by moves that did not swipe and by actions other than down, move and up.
		try {
			return super.onTouchEvent(event);
		} catch(ArrayIndexOutOfBoundsException e) {
			DebugLog.logVerboseThrowable(TAG, "ArrayIndexOutOfBoundsException was occured.", e);
		}catch(IllegalArgumentException e) {
			DebugLog.logVerboseThrowable(TAG, "IllegalArgumentException was occured.", e);
		}
		return false;
	}
	public void setClickEnable(boolean enable) {
		adapter.setEnabledItems(enable);
	}
}
