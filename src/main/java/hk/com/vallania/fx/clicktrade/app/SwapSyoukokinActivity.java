/*
 * Shows a polled list of swap figures for each currency pair, refreshed while the screen is in the
 * foreground. onResume starts a QuotePoller whose requests are built from the application's
 * current session, and onPause stops it, so polling runs only while the screen is visible. Each
 * onData callback rebuilds the shared rows list from the response and posts to a handler made from
 * the adapter, which redraws the list. Failures hide the loading view, may stop polling and show a
 * dialog, and that dialog's buttons come back through onAction.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.view.ScrollArrowVisibilityListener;

import app.alert.DebugLog;
import app.alert.DialogManager;
import app.alert.ErrorInfo;
import app.alert.ErrorType;

import app.quote.AppUtils;
import app.quote.CurrencyPair;
import app.quote.QuoteListener;
import app.quote.QuotePoller;

import app.trade.request.SwapShokokinRequest;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SwapSyoukokinActivity extends ReturnToPreviousActivity implements View.OnClickListener,
        QuoteListener<SwapShokokinRequest>, DialogManager.ActionCallback {

	private static final String TAG = SwapSyoukokinActivity.class.getName();

	/**
	 * Created by AppUtils.createRefreshHandler for the adapter; onData sends it message 0 after
	 * replacing rows.
	 */
	private Handler handler;
	private RowAdapter adapter;
	/**
	 * Backing list given to the adapter; onData clears and refills it in place, so the adapter
	 * keeps using the same list object.
	 */
	private List<SwapRow> rows;
	/**
	 * Null when not polling; startLoading and stopLoading use this field to keep at most one
	 * poller alive.
	 */
	private QuotePoller<SwapShokokinRequest> dataLoader;

	private View progressView;

	@Override
	public void onClick(View v) {
		DebugLog.verbose(TAG, "onClick:" + v.getId());
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.swap_syoukokin);

		rows = new ArrayList<SwapRow>();
		adapter = new RowAdapter(this, 0, rows);
		handler = AppUtils.createRefreshHandler(adapter);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		new ScrollArrowVisibilityListener(this, R.id.listView, R.id.scroll_arrow_up, R.id.scroll_arrow_down);
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopLoading();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startLoading();
	}

	/**
	 * Both formats are shared by every row: the parse format reads eight-digit year-month-day text
	 * and the display format writes day/month/year.
	 */
	private static final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy");
	private static final SimpleDateFormat parseDateFormat = new SimpleDateFormat("yyyyMMdd");

	private static class SwapRow {
		public CurrencyPair pair = CurrencyPair.EUR_USD;
		public double swapSell;
		public double swapBuy;
		public Calendar date = Calendar.getInstance();
		public int fuyo;
		public double syoukokin;

		public String formatDate() {
			return displayDateFormat.format(date.getTime());
		}

		public String formatSyoukokin() {
			// -1 marks a value that could not be parsed
			if (syoukokin == -1) {
				return "-";
			}
			Context context = ForexAndroidApplication.getInstance().getApplicationContext();
			// The pattern "#,##0.00" turns 1234567.5 into "1,234,567.50", and the HKD label string
			// is then appended.
			DecimalFormat formatter = (DecimalFormat) NumberFormat.getIntegerInstance(Locale.CHINESE);
			formatter.applyPattern("#,##0.00");
			return formatter.format(syoukokin) + context.getString(R.string.common_text_hkd);
		}

		/**
		 * Each numeric field falls back to its current value when parsing fails, which is 0 on a
		 * fresh row; syoukokin instead falls back to -1, so the row shows "-".
		 */
		public void bindFrom(SwapShokokinRequest.Shokokin src) {
			this.pair = CurrencyPair.fromCode(src.getCode());
			this.swapSell = AppUtils.parseDouble(src.getCurrency(), this.swapSell);
			this.swapBuy = AppUtils.parseDouble(src.getAmount(), this.swapBuy);
			setDate(src.getBalance());
			this.fuyo = AppUtils.parseInt(src.getFee(), this.fuyo);
			this.syoukokin = AppUtils.parseDouble(src.getNote(), -1);
		}

		/**
		 * On unparseable text the error is logged and the date keeps its previous value, which on
		 * a new row is the time the row was created.
		 */
		public void setDate(String text) {
			try {
				this.date.setTime(parseDateFormat.parse(text));
			} catch (Exception e) {
				DebugLog.logError(TAG, "", e);
			}
		}
	}

	private class RowAdapter extends ArrayAdapter<SwapRow> {

		private LayoutInflater inflater;

		public RowAdapter(Context context, int id, List<SwapRow> list) {
			super(context, id, list);
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Rows are recycled: a new row layout is inflated only when the list has no view to
			// reuse.
			if (view == null) {
				view = this.inflater.inflate(R.layout.swap_syoukokin_row, null);
			}

			TextView curText = (TextView) view.findViewById(R.id.text_pair);
			TextView sellText = (TextView) view.findViewById(R.id.text_swap_sell);
			TextView buyText = (TextView) view.findViewById(R.id.text_swap_buy);
			TextView dateText = (TextView) view.findViewById(R.id.text_date);
			TextView fuyoText = (TextView) view.findViewById(R.id.text_fuyo);
			TextView syoukokinText = (TextView) view.findViewById(R.id.text_syoukokin);

			SwapRow row = getItem(position);

			curText.setText(row.pair.getName(getContext()));

			sellText.setText(Double.toString(row.swapSell));
			buyText.setText(Double.toString(row.swapBuy));
			dateText.setText(row.formatDate());
			fuyoText.setText(Integer.toString(row.fuyo));
			syoukokinText.setText(row.formatSyoukokin());

			// Alternates row shading: even positions such as 0 and 2 are white, and odd positions
			// such as 1 are light grey.
			int bgColor = (position % 2 == 0) ? 0xFFFFFFFF : 0xFFEDEDED;
			view.setBackgroundColor(bgColor);

			return view;
		}

	}

	@Override
	public void onAction(DialogInterface dialog, DialogManager.DialogAction action) {
		switch (action) {
		case ACTION_FINISH_APP:
			BaseActivity.finishAll();
			break;
		case ACTION_RECONNECT:
			startLoading();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(ErrorInfo error) {
		DebugLog.verbose(TAG, "onError:" + error);
		progressView = BaseActivity.hideView(progressView);
		// Errors of type A leave the poller running behind the dialog; any other type stops it
		// until ACTION_RECONNECT calls startLoading again.
		if (error.getType() != ErrorType.A) {
			stopLoading();
		}
		AppUtils.showPollResultDialog(this, error, this);
	}

	@Override
	public void onData(SwapShokokinRequest source) {
		DebugLog.verbose(TAG, "onData:" + source);
		progressView = BaseActivity.hideView(progressView);
		rows.clear();

		for (SwapShokokinRequest.Shokokin row : source.getShokokins()) {
			// A note that is blank after trimming clears the application's session; the row is
			// still built and kept if its pair is quoted.
			if (row.getNote().trim().equals("")) {
				ForexAndroidApplication.getInstance().clearSession();
			}
			SwapRow data = new SwapRow();
			data.bindFrom(row);
			// Rows whose pair reports isQuoted false are dropped, so the list can be shorter than
			// the response.
			if (data.pair.isQuoted()) {
				rows.add(data);
			}
		}
		handler.sendEmptyMessage(0);
	}

	public void startLoading() {
		// Stopping first means a repeated call, such as a reconnect while already polling,
		// replaces the poller instead of running two.
		stopLoading();
		// Any earlier loading view is hidden before a new one is shown, so only one stays on
		// screen.
		progressView = BaseActivity.hideView(progressView);
		progressView = BaseActivity.showLoading(this);

		dataLoader = new QuotePoller<SwapShokokinRequest>() {
			@Override
			public SwapShokokinRequest createSession() {
				ForexAndroidApplication context = ForexAndroidApplication.getInstance();
				return SwapShokokinRequest.create(context.getSession());
			}
		};
		// This activity is the listener that receives onData and onFailure; the interval comes
		// from QuotePoller.getReferenceReloadTime().
		dataLoader.start(this, QuotePoller.getReferenceReloadTime());
	}

	public void stopLoading() {
		if (dataLoader == null) {
			return;
		}
		dataLoader.stop();
		dataLoader = null;
	}

}
