/*
 * Backs the news list rows and opens the article panel when a row is tapped. A tap without a
 * session asks the user to log in instead. With a session, createArticleView builds a
 * NewsArticleView, wires an ArticleCloseAdapter as its listener, adds it to the activity and
 * starts loading the tapped index; the activity then records that index. The ArticleViewCallback
 * set through setListener learns when a panel is shown and closed; until one is set, a no-op
 * callback is used.
 */
package hk.com.vallania.fx.clicktrade.view.market;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.app.LoginActivity;
import hk.com.vallania.fx.clicktrade.app.MainMarketActivity;
import hk.com.vallania.fx.clicktrade.view.AlertDialogWrapper;
import hk.com.vallania.fx.clicktrade.view.AdapterItem;
import hk.com.vallania.fx.clicktrade.view.ItemViewHolder;
import hk.com.vallania.fx.clicktrade.view.market.ArticleFetcher.ArticleFetcherFactory;

import java.util.ArrayList;

public class NewsListAdapter extends AdapterItem<TextView, TextView, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void> {
	private final String titleText;
	private final String timeText;
	private final ArticleFetcherFactory fetcherFactory;
	private Activity activity;
	private ArticleViewCallback listener = new ArticleViewCallback() {
		@Override
		public void onShown(View view) {
		}

		@Override
		public void onClose(View view) {
		}
	};

	public NewsListAdapter(Activity activity, ArticleFetcherFactory fetcherFactory, String timeText,
			String titleText) {
		this.activity = activity;
		this.fetcherFactory = fetcherFactory;
		this.timeText = timeText;
		this.titleText = titleText;
	}

	/**
	 * Order matters: the close listener is attached before setFetcher, because setFetcher calls
	 * onLoadStart at once to show the loading view. onShown fires only after loading has started.
	 */
	public static NewsArticleView createArticleView(final Activity activity, ArticleViewCallback listener,
			ArticleFetcherFactory factory, int index) {
		NewsArticleView view = new NewsArticleView(activity);
		view.setOnCloseListener(new ArticleCloseAdapter(activity, listener, view));
		MainMarketActivity.addFullView(activity, view);
		view.setFetcher(factory.create(index));
		listener.onShown(view);
		return view;
	}

	@Override
	protected View newRootView(Context context, ViewGroup parent, int position, LayoutInflater inflater) {
		return inflater.inflate(R.layout.news_row, null);
	}

	@Override
	protected void initView(ItemViewHolder<TextView, TextView, Void, Void, Void, Void, Void, Void, Void, Void,
			Void, Void, Void, Void, Void, Void, Void, Void, Void, Void> holder,
							Context context, ViewGroup parent, int position, View rowView, ArrayList<?> categorySortList) {
		// Caches the row's time and title views in the holder; bindView reads them back from the
		// same slots.
		holder.b = (TextView) rowView.findViewById(R.id.time);
		holder.c = (TextView) rowView.findViewById(R.id.title);
	}

	@Override
	protected void bindView(ItemViewHolder<TextView, TextView, Void, Void, Void, Void, Void, Void, Void, Void,
			Void, Void, Void, Void, Void, Void, Void, Void, Void, Void> holder,
							Context context, ViewGroup parent, int position, View rowView, ArrayList<?> categorySortList) {
		// Every row shows the same two strings passed to the constructor, whatever its position.
		holder.b.setText(timeText);
		holder.c.setText(titleText);
	}

	@Override
	protected void onItemClick(AdapterView<?> parent, View view, final int position,
							   long id, ArrayList<?> categorySortList) {
		if(ForexAndroidApplication.getInstance().getSession() == null ){

			// The login choice closes this activity and opens LoginActivity; the other button has
			// no listener.
			android.content.DialogInterface.OnClickListener mContinueAsDemo = new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
					activity.startActivity(new Intent(activity, LoginActivity.class));
				}
			};

			new AlertDialogWrapper.Builder(activity).
					setMessageId(R.string.main_002_text_login_confirm).
					setPositiveButton(R.string.main_002_btn_login_cancel, null).
					setNegativeButton(R.string.main_002_btn_login, mContinueAsDemo).
					createAndShow();
			return;
		}

		// The row position is also the start index into the fetcher's news list.
		createArticleView(activity, listener, fetcherFactory, position);
		((MainMarketActivity)activity).setSelectedIndex(position);
	}

	public void setListener(ArticleViewCallback listener) {
		this.listener = listener;
	}

	public interface ArticleViewCallback {
		void onShown(View view);

		void onClose(View view);
	}

}
