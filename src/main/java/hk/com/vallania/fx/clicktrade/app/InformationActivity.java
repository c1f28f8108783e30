/*
 * Message list screen: when a session exists, it starts a QuotePoller that repeatedly issues a
 * MessageListRequest. Each response rebuilds both the adapter's list and a static copy that
 * InformationDetailActivity reads by position. Without a session, the login panel is shown and
 * nothing is loaded. The poller is stopped on pause, on most failures and before every restart, so
 * one instance never runs two at once. Failures go to a dialog whose actions can reopen login,
 * exit the app or reload.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.view.ScrollArrowVisibilityListener;

import app.alert.DialogManager;
import app.alert.ErrorInfo;
import app.alert.ErrorType;
import app.alert.LogTag;

import app.quote.AppUtils;
import app.quote.QuoteListener;
import app.quote.QuotePoller;

import app.trade.request.MessageListRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class InformationActivity extends ReturnToPreviousActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, QuoteListener<MessageListRequest>,
		DialogManager.ActionCallback {

	private Handler handler;
	private View progressView3;

	private QuotePoller<MessageListRequest> loader;

	/**
	 * Rows shown by the adapter; holds a single placeholder with null info when no messages
	 * arrived.
	 */
	private List<InformationItem> items = new ArrayList<InformationItem>();
	/**
	 * Static so the detail screen can read it. It holds only real messages, in the same order as
	 * items, so a list position points to the same message here.
	 */
	private static List<InformationItem> allItems = new ArrayList<InformationItem>();

	private static final LogTag logger = new LogTag(InformationActivity.class);

	static SimpleDateFormat getParseFormat() {
		return parseFormat;
	}

	static SimpleDateFormat getDisplayFormat() {
		return displayFormat;
	}

	private static final SimpleDateFormat parseFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private static final SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy");

	public static class InformationItem {


		public Activity activity;
		public MessageListRequest.Message2 info;

		public InformationItem(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Alternates the background by row parity: even positions get the first color, odd
		 * positions the second.
		 */
		public int getRowColor(int aPos) {
			if (aPos % 2 == 0) {
				return 0xFF626262;
			} else {
				return 0xFF4C4C4C;
			}
		}

		/**
		 * Parses getSender() with the 14-digit parseFormat and reformats it as day/month/year. A
		 * missing message or an unparsable value gives an empty string.
		 */
		public String getDateText() {
			if (info == null)
				return "";
			try {
				return getDisplayFormat().format(getParseFormat().parse(info.getSender()));
			}catch(ParseException e){
				return "";
			}
		}

		/**
		 * A placeholder item without a message shows the "none" string resource as its title.
		 */
		public String getTitleText() {
			if (info != null) {
				return info.getSubject();
			}else {
				return activity.getString(R.string.main_048_text_none);
			}
		}

		/**
		 * Marked important only when the message status is exactly the string "1".
		 */
		public boolean isImportant() {
			return info != null ? "1".equals(info.getStatus()) : false;
		}
	}

	public static class InformationAdapter extends ArrayAdapter<InformationItem> {

		private LayoutInflater inflater;

		public InformationAdapter(Context aContext, int aTextViewResourceId, List<InformationItem> aObjects) {
			super(aContext, aTextViewResourceId, aObjects);

			inflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int aPos, View aView, ViewGroup aParent) {
			// Reuses a recycled row when one is given and inflates only otherwise; every field is
			// rewritten below, so no stale values survive reuse.
			if (aView == null) {
				aView = inflater.inflate(R.layout.information_row, null);
			}

			InformationItem item = getItem(aPos);

			TextView date = (TextView) aView.findViewById(R.id.text_date);
			date.setText(item.getDateText());

			TextView title = (TextView) aView.findViewById(R.id.text_title);
			title.setText(item.getTitleText());

			aView.findViewById(R.id.main_048_img_important).setVisibility(
					item.isImportant() ? View.VISIBLE : View.GONE);

			aView.setBackgroundColor(item.getRowColor(aPos));

			return aView;
		}
	}

	/*
	 * (non Javadoc)
	 * @see
	 * hk.com.vallania.fx.clicktrade.app.ReturnToPreviousActivity
	 * #onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.information);

		new ScrollArrowVisibilityListener(this,
				R.id.listView,
				R.id.scroll_arrow_up,
				R.id.scroll_arrow_down
		);

		InformationAdapter adapter =
			new InformationAdapter(this, 0, items);

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		// The handler is built around this adapter; code that changes items later signals it with
		// an empty message.
		handler = AppUtils.createRefreshHandler(adapter);

		Button btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
	}

	private int getMaxMessages() {
		// Reads the cap from a string resource, with 50 passed to parseInt as the fallback value.
		return AppUtils.parseInt(getResources().getString(R.string.info_max_messages), 50);
	}

	@Override
	public void onData(MessageListRequest aRequest) {
		progressView3 = BaseActivity.hideView(progressView3);

		// Both lists are rebuilt from scratch on each poll response, not merged.
		items.clear();
		allItems.clear();

		int maxItems = getMaxMessages();
		// Caps the count: with a limit of 50 and 120 messages, only the first 50 are kept.
		int n = Math.min(maxItems, aRequest.getMessages().size());
		for (int i = 0; i < n; ++i) {
			MessageListRequest.Message2 message = aRequest.getMessages().get(i);
			InformationItem item = new InformationItem(this);
			item.info = message;
			items.add(item);
			// A separate item object goes into the static list, so the two lists never share
			// instances.
			InformationItem item2 = new InformationItem(this);
			item2.info = message;
			allItems.add(item2);
		}

		// Keeps one placeholder row so the list shows the "none" title rather than nothing.
		if (items.size() == 0) {
			items.add(new InformationItem(this));
		}
		handler.sendEmptyMessage(0);
	}

	public void loadInformation() {
		// Stops any earlier poller first, so two pollers never write into the same lists.
		cancelLoad();

		// Hides any existing progress view before showing a new one, so only one is on screen.
		progressView3 = BaseActivity.hideView(progressView3);
		progressView3 = BaseActivity.showLoading(this);

		loader = new QuotePoller<MessageListRequest>() {
			@Override
			public MessageListRequest createSession() {
				return MessageListRequest.create(
						ForexAndroidApplication.getInstance().getSession(), "all", "100");
			}
		};
		loader.start(this, QuotePoller.getReferenceReloadTime());
	}

	public void cancelLoad() {
		if (loader == null)
			return;

		loader.stop();
		loader = null;
	}

	private void openLogin() {
		finish();
		LoginActivity.setHandlerOrDefault(logger);
		startActivity(new Intent(this, LoginActivity.class));
	}

	/*
	 * (non Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View aView) {
		switch (aView.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		case R.id.btn_login:
			openLogin();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> aParent, View aView, int aPostion, long aId) {
		InformationItem item = items.get(aPostion);
		// Ignores the placeholder row, which has no message. Otherwise the position is passed as
		// IDX and serves as an index into the static list.
		if (item == null || item.info == null) return;

		Intent intent = new Intent(this, InformationDetailActivity.class);
		intent.putExtra("IDX", aPostion);

		startActivity(intent);
	}

	@Override
	public void onFailure(ErrorInfo error) {
		progressView3 = BaseActivity.hideView(progressView3);
		// Errors of type A leave the poller running; any other type stops it before the dialog is
		// shown.
		if (error.getType() != ErrorType.A) {
			cancelLoad();
		}
		AppUtils.showPollResultDialog(this, error, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		cancelLoad();
	}

	/*
	 * (non Javadoc)
	 * @see
	 * android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Empties and redraws the list before reloading, so old messages do not linger while the
		// new request is pending.
		items.clear();
		handler.sendEmptyMessage(0);

		if (ForexAndroidApplication.getInstance().getSession() == null) {
			View layoutLogin = findViewById(R.id.layout_login);
			layoutLogin.setVisibility(View.VISIBLE);
		} else {
			View layoutLogin = findViewById(R.id.layout_login);
			layoutLogin.setVisibility(View.INVISIBLE);

			loadInformation();
		}
	}

	/*
	 * (non Javadoc)
	 * @see
	 * app.alert.DialogManager.
	 * ActionCallback
	 * #onAction(android.content.DialogInterface,
	 * app.alert.DialogManager.DialogAction)
	 */
	@Override
	public void onAction(DialogInterface Dialog, DialogManager.DialogAction aAction) {
		switch (aAction) {
		case ACTION_LOGIN:
			openLogin();
			break;
		case ACTION_FINISH_APP:
			BaseActivity.finishAll();
			break;
		case ACTION_RECONNECT:
			loadInformation();
			break;
		default:
			break;
		}
	}

	/**
	 * @return allItems
	 */
	public static List<InformationItem> getAllItems() {
		return allItems;
	}

}
