/*
 * Keeps a cursor into a news list and fetches the article for the item under it, one request at a
 * time. The factory binds the activity and list so callers only choose a start index. loadCurrent,
 * next and previous move the cursor, run fetchArticle, and keep the last article that came back,
 * which getArticle then returns. NewsArticleView calls them from its own background threads.
 */
package hk.com.vallania.fx.clicktrade.view.market;

import android.app.Activity;

import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.http.NewsListParam;
import hk.com.vallania.fx.clicktrade.http.NewsListParam.NewsItem;
import hk.com.vallania.fx.clicktrade.http.Session;
import hk.com.vallania.fx.clicktrade.http.SessionRequestTask;

import java.util.List;

import app.trade.request.NewsArticle;

import app.alert.DebugLog;

import app.request.DelegatingHandler;

public class ArticleFetcher {
	private static final String TAG = "hk.com.vallania.fx.clicktrade.view.market.b";
	private final Activity activity;
	private final NewsListParam source;
	private final List<NewsListParam.NewsItem> items;
	private int index = 0;
	private NewsArticle article = null;

	private ArticleFetcher(Activity activity, NewsListParam source, int index) {
		this.activity = activity;
		this.source = source;
		this.items = source.getItems();
		this.index = index;
	}

	public static class ArticleFetcherFactory {
		private final Activity activity;
		private final NewsListParam source;

		public ArticleFetcherFactory(Activity activity, NewsListParam source) {
			this.activity = activity;
			this.source = source;
		}

		public ArticleFetcher create(int index) {
			return new ArticleFetcher(activity, source, index);
		}
	}

	/**
	 * Runs the session-bound NewsArticle request inside a DelegatingHandler worker and returns
	 * what awaitFinished yields. queryResponse gives null when there is no session. If the wait is
	 * interrupted, the passed-in model is returned unchanged, so callers keep the article they
	 * already hold.
	 */
	private HttpRequestData fetchArticle(String id, HttpRequestData model) {
		try {
			model = new DelegatingHandler(activity) {
				@Override
				public HttpRequestData queryResponse() throws InterruptedException {
					Session session = ForexAndroidApplication.getInstance().getSession();
					if (session == null) {
						return null;
					}
					SessionRequestTask<NewsArticle> req2
							= new SessionRequestTask<NewsArticle>() {
					};
					NewsArticle param = NewsArticle.create(session, id);
					return (HttpRequestData) req2.execute(new NewsArticle[]{param}).get();
				}
			}.startWorker().awaitFinished();
		} catch (InterruptedException e1) {
			DebugLog.logVerboseThrowable(TAG, "", e1);
		}
		return model;
	}

	/**
	 * Holds the last successful fetch: a failed fetch leaves the earlier article here, and it
	 * stays null until one succeeds.
	 */
	public NewsArticle getArticle() {
		return article;
	}

	public NewsItem getItem() {
		return items.get(index);
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * One-based, e.g. index 1 of 3 items gives "2/3".
	 */
	public String getPositionLabel() {
		return (index + 1) + "/" + items.size();
	}

	public boolean hasNext() {
		return index != items.size() - 1;
	}

	public boolean hasPrevious() {
		return index != 0;
	}

	public ArticleFetcher loadCurrent() {
		if (items.size() == 0) {
			return this;
		}
		NewsItem item = items.get(index);
		HttpRequestData articleModel = fetchArticle(item.getTitle(), article);
		if (articleModel != null) {
			article = (NewsArticle) articleModel;
		}
		return this;
	}

	public ArticleFetcher next() {
		if (items.size() == 0) {
			return this;
		}
		// Wraps past the end: with 3 items, index 2 goes to 0.
		index = (index + 1) % items.size();
		NewsItem item = items.get(index);
		HttpRequestData articleModel = fetchArticle(item.getTitle(), article);
		if (articleModel != null) {
			article = (NewsArticle) articleModel;
		}
		return this;
	}

	public ArticleFetcher previous() {
		if (items.size() == 0) {
			return this;
		}
		// Wraps from the first item to the last: with 3 items, index 0 goes to 2; any other index
		// just steps back by one.
		index = index == 0 ? items.size() - 1 : (index - 1) % items.size();
		NewsItem item = items.get(index);
		HttpRequestData articleModel = fetchArticle(item.getTitle(), article);
		if (articleModel != null) {
			article = (NewsArticle) articleModel;
		}
		return this;
	}
}
