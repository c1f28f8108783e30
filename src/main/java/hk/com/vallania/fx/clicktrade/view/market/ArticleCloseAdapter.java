/*
 * Bridges a NewsArticleView's events to the app: onLoadStart shows a loading view and keeps it,
 * onLoaded hides it, and onClose reports the article view given at construction to the
 * ArticleViewCallback.
 */
package hk.com.vallania.fx.clicktrade.view.market;

import android.app.Activity;
import android.view.View;

import hk.com.vallania.fx.clicktrade.app.BaseActivity;
import hk.com.vallania.fx.clicktrade.view.market.NewsArticleView.CloseListener;
import hk.com.vallania.fx.clicktrade.view.market.NewsListAdapter.ArticleViewCallback;

public class ArticleCloseAdapter implements CloseListener {

	private Activity activity;
	private ArticleViewCallback listener;
	private View view;
	private View contentView;

	public ArticleCloseAdapter(Activity activity, ArticleViewCallback listener, View view) {
		this.activity = activity;
		this.listener = listener;
		this.view = view;
	}

	@Override
	public void onLoaded() {
		// Hides the view saved by onLoadStart, so onLoadStart has to run first for there to be
		// one.
		BaseActivity.hideView(contentView);
	}

	@Override
	public void onLoadStart() {
		contentView = BaseActivity.showLoading(activity);
	}

	@Override
	public void onClose() {
		listener.onClose(view);
	}

}
