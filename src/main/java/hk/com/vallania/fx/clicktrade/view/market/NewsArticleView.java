/*
 * A full-screen article panel with previous, next and close buttons, fed by an ArticleFetcher.
 * Each load runs the fetcher on a new thread, then posts back through a Handler to fill the views,
 * update the button states and call onLoaded. onLoadStart is called before every load, and close
 * hides the panel and calls onClose. The CloseListener starts as a no-op, so setOnCloseListener
 * must come before setFetcher for the first onLoadStart to reach the real listener.
 */
package hk.com.vallania.fx.clicktrade.view.market;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.MainMarketActivity;

import app.trade.request.NewsArticle;

import app.alert.DebugLog;

public class NewsArticleView extends FrameLayout implements View.OnClickListener {

	public interface CloseListener {
		void onLoaded();

		void onLoadStart();

		void onClose();
	}

	private ArticleFetcher fetcher = null;
	/**
	 * Created with the constructing thread's looper, so posted updates run on that thread,
	 * normally the UI thread.
	 */
	private final Handler handler = new Handler();

	public NewsArticleView(Context context) {
		super(context);
		init();
	}

	public NewsArticleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NewsArticleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		View.inflate(getContext(), R.layout.news_article, this);
		findViewById(R.id.prev).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
	}

	/**
	 * Fills the header, body and pager label from the fetcher's current item, then scrolls to the
	 * top so each new article starts at its beginning.
	 */
	private void setArticle(NewsArticle newsArticle) {
		DebugLog.logVerbose("aaaa", "inputTime=" + fetcher.getItem().getUrl());
		((TextView) findViewById(R.id.inputTime)).setText(fetcher.getItem().getEncodedUrl());
		((TextView) findViewById(R.id.title)).setText(fetcher.getItem().getDate());
		setBody(newsArticle);
		((TextView) findViewById(R.id.pager)).setText(fetcher.getPositionLabel());
		((ScrollView) findViewById(R.id.scrollView)).scrollTo(0, 0);
	}

	private void setBody(NewsArticle newsArticle) {
		String noData = getContext().getResources().getString(R.string.main_011_text_empty_news_article);
		// Uses the empty-article string when there is no article, when it reports empty, or when
		// its body is blank. The text is parsed as HTML, and LinkMovementMethod makes its links
		// clickable.
		String articleBody = (newsArticle == null || newsArticle.isEmpty() || "".equals(newsArticle.getBody2().trim()))
				? noData : newsArticle.getBody2();
		Spanned spanned = Html.fromHtml(articleBody);
		MovementMethod movementMethod = LinkMovementMethod.getInstance();
		TextView articleTextView = (TextView) findViewById(R.id.article);
		articleTextView.setMovementMethod(movementMethod);
		articleTextView.setText(spanned);
	}

	private class PageLoader implements Runnable {
		// true loads the previous article, false the next one
		private final boolean forward;

		public PageLoader(boolean forward) {
			this.forward = forward;
		}

		@Override
		public void run() {
			// Runs on a background thread; the result is captured here and only applied to views
			// on the handler's thread.
			final NewsArticle article = (forward ? fetcher.previous() : fetcher.next()).getArticle();
			handler.post(new Runnable() {
				@Override
				public void run() {
					setArticle(article);
					findViewById(R.id.prev).setEnabled(fetcher.hasPrevious());
					findViewById(R.id.next).setEnabled(fetcher.hasNext());
					closeListener.onLoaded();
				}
			});
		}
	}

	private Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			final NewsArticle article = fetcher.loadCurrent().getArticle();
			handler.post(new Runnable() {
				@Override
				public void run() {
					setArticle(article);
					findViewById(R.id.prev).setEnabled(fetcher.hasPrevious());
					findViewById(R.id.next).setEnabled(fetcher.hasNext());
					closeListener.onLoaded();
				}
			});
		}
	};

	/**
	 * Rejects null at once, then shows loading and starts the first fetch off the calling thread.
	 */
	public void setFetcher(ArticleFetcher fetcher) {
		if (fetcher == null) {
			throw new NullPointerException("fetcher is null");
		}
		this.fetcher = fetcher;
		closeListener.onLoadStart();

		Thread thread = new Thread(loadTask);
		thread.start();
	}

	@Override
	public void onClick(View v) {
		// The fetcher's activity must be a MainMarketActivity; prev and next also move that
		// activity's list selection by one so it follows the panel.
		MainMarketActivity activity = (MainMarketActivity) fetcher.getActivity();
		switch (v.getId()) {
		case R.id.prev:
			closeListener.onLoadStart();
			Thread pageLoaderThread = new Thread(new PageLoader(true));
			pageLoaderThread.start();
			activity.moveSelection(-1);
			break;

		case R.id.next:
			closeListener.onLoadStart();
			pageLoaderThread = new Thread(new PageLoader(false));
			pageLoaderThread.start();
			activity.moveSelection(1);
			break;

		case R.id.close:
			setVisibility(View.GONE);
			closeListener.onClose();
			break;
		}
	}

	private CloseListener closeListener = new CloseListener() {

		@Override
		public void onLoaded() {
		}

		@Override
		public void onLoadStart() {
		}

		@Override
		public void onClose() {

		}
	};

	public void setOnCloseListener(CloseListener listener) {
		closeListener = listener;
	}
}
