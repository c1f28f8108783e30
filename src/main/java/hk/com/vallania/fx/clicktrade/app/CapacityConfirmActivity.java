/*
 * Shows account figures from InputInfoRequest, refreshed by a QuotePoller while the screen is in
 * front. onResume starts polling when the application has a session and otherwise shows the login
 * layout; onPause stops polling. Each onData stores the result, and bindCapacity writes its values
 * into numbered text views, coloring negative values red in some fields. onFailure hides the
 * loading view, may stop polling and hands the error to a dialog whose actions return through
 * onAction to log in, close the app or restart polling.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.alert.AppUtil;
import app.alert.DebugLog;
import app.alert.DialogManager;
import app.alert.ErrorInfo;
import app.alert.ErrorType;
import app.alert.LogTag;
import app.beldanor.OrderDisplayHelper;
import app.quote.AppUtils;
import app.quote.QuoteListener;
import app.quote.QuotePoller;
import app.trade.request.InputInfoRequest;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.view.ArrowControllingScrollView;

import java.math.BigDecimal;

/**
 * 可処分差入保証金確認
 *
 */
public class CapacityConfirmActivity extends ReturnToPreviousActivity
	implements View.OnClickListener, QuoteListener<InputInfoRequest>, DialogManager.ActionCallback {

	private static final String TAG6 = CapacityConfirmActivity.class.getName();
	/**
	 * Passed to LoginActivity.setHandlerOrDefault before the login screen is opened.
	 */
	private static final LogTag LOGGER = new LogTag(CapacityConfirmActivity.class);

	/**
	 * Non-null only while polling; stopLoading nulls it, so it can be called any number of times.
	 */
	private QuotePoller<InputInfoRequest> dataLoader;
	private View loadingView;
	/**
	 * Latest data from the poller; bindCapacity reads it.
	 */
	private InputInfoRequest capacity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capacity_confirm);

		Button loginButton = (Button)findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopLoading();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without a session there is nothing to request, so only the login prompt is shown.
		if (ForexAndroidApplication.getInstance().getSession() == null) {
			findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layout_login).setVisibility(View.INVISIBLE);
			startLoading();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
			ArrowControllingScrollView.initArrows(this);
	}

	public void startLoading() {
		// Stops any running poller first, so a restart such as ACTION_RECONNECT never leaves two
		// pollers running.
		stopLoading();
		// Removes a loading view left over from an earlier start before showing a new one.
		loadingView = hideView(loadingView);
		loadingView = showLoading(this);
		dataLoader = new QuotePoller<InputInfoRequest>() {
			@Override
			public InputInfoRequest createSession() {
				// The request is built from the application's current session when the poller asks
				// for it.
				return InputInfoRequest.of(ForexAndroidApplication.getInstance().getSession(), "1");
			}
		};
		dataLoader.start(this, QuotePoller.getReferenceReloadTime());
	}

	public void stopLoading() {
		if (dataLoader == null)
			return;

		dataLoader.stop();
		dataLoader = null;
	}

	// QuotePoller stuff
	@Override
	public void onFailure(ErrorInfo errorInfo) {
		DebugLog.logVerbose(TAG6, "onError:" + errorInfo);
		loadingView = hideView(loadingView);
		// Polling continues only for ErrorType.A; any other type stops it until the reconnect
		// action calls startLoading again.
		if (errorInfo.getType() != ErrorType.A)
			stopLoading();
		AppUtils.showPollResultDialog(this, errorInfo, this);
	}

	@Override
	public void onData(InputInfoRequest capacity) {
		DebugLog.logVerbose(TAG6, "onUpdate:" + capacity.getSession());
		loadingView = hideView(loadingView);
		this.capacity = capacity;
		bindCapacity();
	}

	/** Formats the integer part of the value and appends its decimal part and the
	 * per-unit suffix. Returns "-" for negative or unparsable values. */
	public static String formatYensign(Context context, String forintvalue) {
		// Negative values and unparsable input, which parses to the -1 fallback, both give "-".
		Double intval = Double.valueOf(AppUtils.parseDouble(forintvalue, -1));
		if (intval.doubleValue() < 0) {
			return "-";
		}
		String fordecvalue = "";
		int point = forintvalue.indexOf(".");
		// With point > 0, for example "12345.67" becomes formatLong(12345) followed by ".67" and
		// the per text. A string that starts with "." stays whole, and parseLong then falls back
		// to 0.
		if (point > 0) {
			fordecvalue = forintvalue.substring(point, forintvalue.length());
			forintvalue = forintvalue.substring(0, point);
		}
		return AppUtils.formatLong(AppUtils.parseLong(forintvalue, 0)) + fordecvalue
			+ context.getString(R.string.common_text_per);
	}

	/** @return The value rounded down to two decimal places. */
	private String getAvailable(InputInfoRequest cap) {
		BigDecimal profitAndLoss = AppUtils.parseBigDecimal(cap.getUnrealizedProfitAndLoss(), 0.0);
		// Dividing by one at scale 2 with ROUND_DOWN truncates toward zero. For example, "-12.345"
		// gives "-12.34" and "7.899" gives "7.89".
		return profitAndLoss.divide(new BigDecimal(1), 2, BigDecimal.ROUND_DOWN).toPlainString();
	}

	private void onAgree() {
		finish();
		LoginActivity.setHandlerOrDefault(LOGGER);
		Intent i = new Intent(this, LoginActivity.class);
		startActivity(i);
	}

	@Override
	public void onAction(DialogInterface dialog, DialogManager.DialogAction action) {
		// Actions not listed are ignored.
		switch (action) {
		case ACTION_LOGIN:
			onAgree();
			break;
		case ACTION_FINISH_APP:
			finishAll();
			break;
		case ACTION_RECONNECT:
			startLoading();
			break;
		}
	}

	private void setTextAppend(int id, String text, String suffix) {
		((TextView) findViewById(id)).setText(text + suffix);
	}

	private void setTextYen(int id, String number) {
		((TextView) findViewById(id)).setText(formatYensign(this, number));
	}

	private void setTextBlack(int id, String number) {
		TextView t = (TextView) findViewById(id);
		t.setTextColor(Color.BLACK);
		t.setText(AppUtil.addThousandsSeparators(number) + getString(R.string.common_text_hkd));
	}

	private void setTextColored(int id, String number) {
		TextView t = (TextView) findViewById(id);
		double value = AppUtils.parseDouble(number, 0);
		// Only a value below zero is red; unparsable text counts as 0 and stays black.
		int color = (value < 0) ? Color.RED :  Color.BLACK;
		t.setTextColor(color);
		t.setText(AppUtil.addThousandsSeparators(number) + getString(R.string.common_text_hkd));
	}

	private void bindCapacity() {
		// Nothing is bound before the first onData.
		final InputInfoRequest cp = capacity;

		if (cp == null)
			return;

		setTextColored(R.id.text_000, cp.getYoryoku());
		setTextBlack(R.id.text_001, cp.getSyukkinAble());
		setTextAppend(R.id.text_002, OrderDisplayHelper.getMarginStatus(this, cp.getDepositStatus()), "");
		setTextYen(R.id.text_003, cp.getDepositUpkeep());
		// Leverage is shown as the raw string plus a suffix, with no number formatting.
		setTextAppend(R.id.text_004, cp.getLeverage(), getString(R.string.common_text_double));
		setTextBlack(R.id.text_005, cp.getCurrentEstimateTotal());
		setTextColored(R.id.text_006, cp.getTategyokuEstimateProfitAndLoss());
		setTextBlack(R.id.text_007, cp.getAcountBalance());
		setTextBlack(R.id.text_008, cp.getCashBalance());
		// This value is computed by getAvailable from the unrealized profit and loss rather than
		// read from a single getter.
		setTextColored(R.id.text_009, getAvailable(cp));
		setTextColored(R.id.text_010, cp.getSwapProfitAndLoss());
		setTextBlack(R.id.text_011, cp.getRestrictDeposit());
		setTextBlack(R.id.text_012, cp.getRequireDeposit());
		setTextBlack(R.id.text_013, cp.getBeldanorDeposit());
	}

	@Override
	public void onClick(View view) {
		DebugLog.logVerbose(TAG6, "onClick:" + view.getId());

		switch (view.getId()) {
		case R.id.btn_login:
			onAgree();
			break;
		case R.id.btn_back:
			goBack();
			break;
		default:
			break;
		}
	}
}
