/*
 * Drives a one-click FX order screen for a host activity: it loads per-pair order settings, wires
 * the order buttons, the quantity field and the close-all switch, and sends order and position
 * requests over HTTP on a small thread pool. Worker tasks post a form request and pass the
 * response through parseHttpResponse, which turns it into a result code and queues an error dialog
 * on the UI thread. On success they post follow-up runnables to the main handler. Position totals,
 * average rates and detail rows are filled by the worker and read by the UI while synchronized on
 * the controller. loadConfig must run before any order or refresh, and startPool before any
 * request is queued, or runInExecutor drops the task.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import app.alert.DebugLog;
import app.alert.DialogManager;
import app.alert.ErrorType;
import app.beldanor.DateUtils;
import app.quote.AppUtils;
import app.quote.CurrencyPair;
import app.request.DelegatingHandler;
import app.trade.request.Clock;
import app.trade.request.AppState;
import app.trade.request.ForexSettings;
import app.trade.request.HttpClientFactory;
import app.trade.request.NetworkState;
import app.trade.request.ServerHosts;
import hk.com.vallania.fx.clicktrade.config.BeldanorConfig;
import hk.com.vallania.fx.clicktrade.config.BeldanorConfigManager;
import hk.com.vallania.fx.clicktrade.config.BeldanorDetailConfig;
import hk.com.vallania.fx.clicktrade.config.BeldanorPairConfig;
import hk.com.vallania.fx.clicktrade.config.CurrencyPairCurrentManager;
import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.AsyncTask;
import hk.com.vallania.fx.clicktrade.http.ClientConfigLoader;
import hk.com.vallania.fx.clicktrade.http.HttpStatus;
import hk.com.vallania.fx.clicktrade.http.RateList;
import hk.com.vallania.fx.clicktrade.http.Session;
import hk.com.vallania.fx.clicktrade.http.TategyokuDetailList.TategyokuDetail;
import hk.com.vallania.fx.clicktrade.http.TategyokuList.Tategyoku;
import hk.com.vallania.fx.clicktrade.view.AlertDialogWrapper;
import hk.com.vallania.fx.clicktrade.view.CustomSwitch;
import hk.com.vallania.fx.clicktrade.view.NumberInputController;
import hk.com.vallania.fx.clicktrade.view.NumberInputView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;

/**
 * Every view lookup, progress display, dialog and screen change goes through the activity passed
 * to the constructor.
 */
public class OrderController {
	private static final String logTag = "a";

	// 通貨ペアに関する情報
	private CurrencyPair currencyPair = null;
	/**
	 * Set by loadConfig to the first currency config whose pair code matches the current pair; if
	 * none matches it stays null, and scaleByDecimals and buildDecimalPattern then assume 3
	 * decimals.
	 */
	protected ForexSettings.CurrencyConfig pairDecimals = null;

	// 注文に関する設定
	private BeldanorConfig beldanorConfig = null;
	/**
	 * Also serves as the loaded marker: loadConfig returns at once when this is non-null, so a
	 * second call never reloads settings.
	 */
	private BeldanorPairConfig pairConfig = null;

	// 数値入力ビュー(取引数量入力)
	private NumberInputView numberInput = null;
	// 保有ポジション計算結果
	private long askTotal = 0L;
	/**
	 * Written by TategyokuRefreshTask on a worker thread and read on the UI thread by
	 * updateDisplay and refreshSwitch; the sum of both totals decides whether the close-all switch
	 * is usable.
	 */
	private long bidTotal = 0L;
	private double askRate = 0.0;
	private double bidRate = 0.0;
	/**
	 * Rows whose buy/sell type is "1" go to askDetails and every other row goes to bidDetails;
	 * both lists are cleared and refilled on each parsed refresh while the controller's lock is
	 * held.
	 */
	private ArrayList<TategyokuDetail> askDetails = new ArrayList<TategyokuDetail>();
	private ArrayList<TategyokuDetail> bidDetails = new ArrayList<TategyokuDetail>();

	// リロード処理
	private int retryCount = 0;
	/**
	 * Posted with a delay after a successful scheduled refresh. Each run raises retryCount, which
	 * getRetryLeft subtracts from the configured limit. With the default limit of 3, the chain
	 * started by resetRetryAndReload gives left values 3, 2, 1 and then 0, so three automatic
	 * reloads follow the first fetch.
	 */
	private final Runnable reloadRunnable = new Runnable() {
		@Override
		public void run() {
			retryCount++;
			requestTategyokuList(false, false, true);
		}
	};

	/**
	 * integerFormat renders lot totals, e.g. 12345 as "12,345"; priceFormat renders pips with one
	 * decimal, e.g. 5.0 as "5.0".
	 */
	private final static DecimalFormat integerFormat = new DecimalFormat("#,##0");
	private final static DecimalFormat priceFormat = new DecimalFormat("#,##0.0");
	// 状態保持変数: 注文処理中か flash を表示中
	private volatile boolean orderInProgress = false;
	// 注文後に表示する flash
	private ImageView flashImage = null;
	/**
	 * One Timer serves every flash. After cancelTimers cancels it, it cannot schedule again, and
	 * showFlash catches the IllegalStateException that schedule then throws.
	 */
	private final Timer flashTimer = new Timer();
	private TimerTask flashTask = null;
	/**
	 * Flash display time in milliseconds, read from a resource with 100 passed as the fallback.
	 */
	private int flashDuration = ForexAndroidApplication.getInstance().getIntResource(R.string.speed_flash_duration, 100);

	/**
	 * One client is shared by every worker task; its user agent is set again before each execute,
	 * inside the Clock lock.
	 */
	private HttpClient _httpCli = HttpClientFactory.newDefaultClient();

	// 再開時に建玉を再取得するか
	protected boolean reconnectPending = false;

	// 並行ジョブを管理するための ExecutorService
	// 初期化状態はnull．初期化は startPool で行う
	private ExecutorService executor = null;

	/**
	 * Static handler used by worker threads to post results to the UI thread and to delay
	 * automatic reloads.
	 */
	private final static Handler mainHandler = AsyncTask.getMainHandler();

	// ダイアログ
	private final DialogManager messageHelper = DialogManager.getInstance();

	// 親アクティビティ
	private MultiFeedActivity activity;

	public OrderController(MultiFeedActivity parent) {
		activity = parent;
	}

	/**
	 * Called by updateDisplay on every render with the current average bid rate; empty here so
	 * subclasses can override it.
	 */
	protected void onBidRateChanged(double rate) {

	}

	/**
	 * Counterpart of onBidRateChanged for the ask side, called from the same render.
	 */
	protected void onAskRateChanged(double rate) {

	}

	/**
	 * The class argument is ignored. Rendering with triggerOrder true leaves the profit and pips
	 * cells untouched while an order is in progress.
	 */
	public void applyRateListOnUi(Class<?> cls, RateList rateList) {
		updateDisplay(true, rateList);
	}

	/**
	 * Shows the progress display first, then requests a refresh that takes the progress down when
	 * it finishes.
	 */
	protected void reloadTategyoku() {
		getRootView();
		requestTategyokuList(true, false, false);
	}

	public final void runOnUi(Runnable runnable) {
        activity.runOnUiThread(runnable);
	}

	public void addViewToActivity(View view, ViewGroup.LayoutParams layoutParams) {
		activity.addContentView(view, layoutParams);
	}

	/**
	 * Without a session, only the order lock is checked. With a session, the agreement flag is
	 * looked up for the current account. If it is missing, a non-cancelable dialog is shown and
	 * false is returned: "yes" stores the flag and repeats the lock check, while "no" navigates
	 * away.
	 */
	public boolean checkAgreement() {
		if (ForexAndroidApplication.getInstance().getSession() == null) {
			return checkConfigOrLaunch();
		}

		boolean isAgreed = isAgreed(activity);
		if (isAgreed) {
			return checkConfigOrLaunch();
		}
		AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(activity);
		builder.setMessageId(R.string.main_035_text_agree_message);
		builder.setPositiveButton(R.string.main_035_btn_agree_yes, createAgreeYesListener());
		builder.setNegativeButton(R.string.main_035_btn_agree_no, createAgreeNoListener());
		builder.setCancelable(false);
		builder.createAndShow();
		return false;
	}

	/**
	 * Requires loadConfig to have run, since beldanorConfig is read. If speed orders are disabled,
	 * this screen closes and the lock screen opens instead.
	 */
	protected boolean checkConfigOrLaunch() {
		// 注文ロックチェック
		if (!beldanorConfig.isEnableSpeed()) {
			finishActivity();
			startScreen(new Intent(activity, getLockActivityClass()));
			return false;
		}
		// Reached only when speed orders are enabled in the loaded configuration.
		return true;
	}

	protected DialogInterface.OnClickListener createAgreeYesListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveAgreeFlag(activity, true);
				checkConfigOrLaunch();
			}
		};
	}

	/**
	 * dialogMessage makes the finishing task take down the progress display. isClicktrade becomes
	 * resetOnEnd and marks the close-all flow. isReload becomes scheduleReload and lets a success
	 * chain the next automatic reload. pairConfig must already be loaded, and the task is silently
	 * dropped when no pool is running.
	 */
	protected void requestTategyokuList(boolean dialogMessage, boolean isClicktrade, boolean isReload) {
		Session session = ForexAndroidApplication.getInstance().getSession();
		if (session == null) {
			if (dialogMessage)
				showMessage("");
			return;
		}

		// The pair code comes from the loaded pair config, not from currencyPair.
		String tkt = pairConfig.getPair().getCode();

		runInExecutor(new TategyokuRefreshTask(this, session, tkt, dialogMessage, isClicktrade, isReload));
	}

	/**
	 * In this class only ENABLED turns the close-all button on; DISABLED and HIDDEN both switch it
	 * off, and subclasses may treat them differently.
	 */
	protected enum ButtonState {
		ENABLED,
		DISABLED,
		HIDDEN,
	}

	protected DialogInterface.OnClickListener createAgreeNoListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ForexAndroidApplication.getInstance().navigateSpeed(activity);
			}
		};
	}

	/**
	 * Delegates to the activity's hideProgressAndAlert; the request paths call it once they
	 * finish.
	 */
	public View showMessage(String message) {
		return activity.hideProgressAndAlert(message);
	}

	/**
	 * While the number pad is visible, every ACTION_DOWN key event is consumed. Only Back hides
	 * and detaches the pad, and it also nulls the field so the next showSuuryouInput builds a
	 * fresh pad. Key-up events, and any event while no pad is shown, return false.
	 */
	public boolean handleKeyEvent(KeyEvent event) {
		boolean dispatched = false;
		// 戻るボタン
		if (numberInput != null && numberInput.getVisibility() == View.VISIBLE) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					numberInput.setVisibility(View.GONE);
					NumberInputController.detachInputView(numberInput);
					numberInput = null;
					DebugLog.logVerbose(logTag, "dispatchKeyEvent: KeyEvent.ACTION_DOWN");
				}
				dispatched = true;
			}
		}

		return dispatched;
	}

	/**
	 * fromSwitch is not used here; the button's enabled flag follows only the state.
	 */
	protected void updateOrderButtonEnabled(ButtonState state, boolean fromSwitch) {
		findView(R.id.btn_zenkessai).setEnabled((state == ButtonState.ENABLED));
	}

	/**
	 * Shows the activity's default progress indicator and returns the view it gives back; callers
	 * here use only the side effect.
	 */
	public View getRootView() {
		return activity.showDefaultProgress();
	}

	public View findView(int id) {
		return activity.findViewById(id);
	}

	public void finishActivity() {
		activity.finish();
	}

	public void startScreen(Intent intent) {
		activity.startActivity(intent);
	}

	/**
	 * Paired with refreshOrderPanel: sendOrder stops the activity's refresh before a request, and
	 * each completion path restarts it through this method.
	 */
	public void refreshPanel() {
		activity.resetRefresh();
	}

	public void refreshOrderPanel() {
        activity.stopRefresh();
	}

	protected int getDefaultTextColor() {
		return Color.BLACK;
	}

	public Intent getLaunchIntent() {
		return activity.getIntent();
	}

	protected Class<?> getLockActivityClass() {
		return MainSpeedLockMessageActivity.class;
	}

	public DelegatingHandler getLoadingHelper() {
		return activity.getLoadingHandler();
	}

	public android.content.res.Resources getResources() {
		return activity.getResources();
	}

	/**
	 * Both background helpers return the same on and off drawables here; subclasses may override
	 * them separately.
	 */
	protected int getButtonBackground(boolean isOn) {
		return isOn ? R.drawable.main_035_frm_on : R.drawable.main_035_frm_off;
	}

	protected int getRyoudateBackground(boolean isOn) {
		return isOn ? R.drawable.main_035_frm_on : R.drawable.main_035_frm_off;
	}

	protected int getSuffixResId() {
		return R.string.main_021_text_suffix_lots;
	}

	public CurrencyPair getPairSettings() {
		return currencyPair;
	}

	public final String getText2(int id, Object... objects) {
		return activity.getString(id, objects);
	}

	/**
	 * An empty field yields 0.
	 */
	public long getSuuryouValue() {
		String suuryou = ((EditText) findView(R.id.edit_suuryou)).getText().toString();
		return !suuryou.equals("") ? Long.parseLong(suuryou) : 0L;
	}

	/**
	 * The pair's trade unit is passed as the format argument of the lot suffix label.
	 */
	protected int getDecimalCount() {
		return currencyPair.getTradeUnit();
	}

	protected String getFlavorSuffix() {
		return "-SP";
	}

	/**
	 * The current screen is finished before the login screen starts.
	 */
	public void openLogin() {
		finishActivity();
		Intent nextIntent = new Intent(activity, LoginActivity.class);
		nextIntent = new Intent(nextIntent);
		startScreen(nextIntent);
	}

	/**
	 * Returns true when the view was handled. The switch case maps on to ENABLED and off to
	 * HIDDEN, the same mapping as the listener set in initViews.
	 */
	public boolean onClick(View v) {
		// 選択
		switch (v.getId()) {
		case R.id.ButtonBid:
		case R.id.ButtonAsk:
		case R.id.btn_zenkessai:
			handleOrderButton(v.getId());
			break;
		case R.id.edit_suuryou:
			showSuuryouInput();
			break;
		case R.id.sw_on_off:
			CustomSwitch swButton = (CustomSwitch) v;
			updateOrderButtonEnabled((swButton.isOn() == true ? ButtonState.ENABLED : ButtonState.HIDDEN), true);
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Any tap is ignored while the progress display is showing. sendOrder shows it first, so a
	 * second tap during a running order does nothing.
	 */
	private void handleOrderButton(int buttonId) {
		if (isActivityBusy()) {
			return;
		}

		switch (buttonId) {
		case R.id.ButtonBid:
		case R.id.ButtonAsk:
			Session session = getSession();
			if (session == null) {
				return;
			}

			EditText suuryouEdit = (EditText) findView(R.id.edit_suuryou);
			String suuryou = suuryouEdit.getText().toString();
			// An empty quantity shows an error dialog and sends nothing.
			if (suuryou.length() == 0) {
				new AlertDialogWrapper.Builder(activity).setTitleId(R.string.main_021_error_title).setMessageId(R.string.main_021_error_suuryou).setPositiveButton(R.string.common_btn_ok, null).createAndShow();
				return;
			}

			// isAsk true later becomes side "2", false becomes side "1".
			boolean isAsk = buttonId == R.id.ButtonAsk;
			sendOrder(isAsk, false, suuryou, false);
			break;
		// Close-all disables its button first and goes through sendOrder with fromSwitch true, so
		// positions are fetched again before the close-all request is posted.
		case R.id.btn_zenkessai:
			setButtonState(ButtonState.DISABLED);
			sendOrder(true, true, "", true);
			break;
		default:
			break;
		}
	}

	public boolean isActivityBusy() {
		return activity.isProgressShowing();
	}

	/**
	 * Reads the current pair and the order settings from preferences. Settings are loaded only
	 * once per controller because of the pairConfig guard.
	 */
	public void loadConfig() {
		if (pairConfig != null)
			return;
		
		CurrencyPairCurrentManager currentManager = CurrencyPairCurrentManager.getInstance();
		currentManager.loadFromPreferences(activity);
		currencyPair = currentManager.getCurrent().getPair();

		ForexSettings config = ForexAndroidApplication.getInstance().getConfig();
		DebugLog.logInfo(logTag, "loadConfig: " + config);
		if (config != null) {
			// The first config whose pair code equals the current pair wins; the rest are skipped.
			for (ForexSettings.CurrencyConfig c : config.getCurrencyConfigs()) {
				DebugLog.logInfo(logTag, "loadConfig: " + c.getPairCode() + "  " + c.getDisplayName() + "  " + c.getDecimals());
				if (c.getPairCode().equals(currencyPair.getCode())) {
					DebugLog.logInfo(logTag, "loadConfig: match(" + c.getPairCode() + ")");
					pairDecimals = c;
					break;
				}
			}
		}
		
		BeldanorConfigManager manager = BeldanorConfigManager.getInstance();
		manager.loadFromPreferences(activity);
		this.beldanorConfig = manager.getConfig();
		this.pairConfig = beldanorConfig.getPairConfig(currencyPair);
	}

	/**
	 * Must run before any order or refresh, since it triggers loadConfig that sets pairConfig.
	 */
	public void initViews(Bundle savedInstanceState) {
		// 初期化
		loadConfig();

		// 選択
		View buttonBid = findView(R.id.ButtonBid);
		View buttonAsk = findView(R.id.ButtonAsk);
		EditText suuryouEdit = (EditText) findView(R.id.edit_suuryou);

		buttonBid.setOnClickListener(activity);
		buttonAsk.setOnClickListener(activity);

		updateRyoudateView(pairConfig.isRyoudate());
		updateGyakusashiView(pairConfig.getDetailConfig().isDouji(), pairConfig.getDetailConfig().getLimit());

		// 注文数量
		if (pairConfig.getTorihikiSuuryou() != -1) {
			suuryouEdit.setText(Integer.toString(pairConfig.getTorihikiSuuryou()));
		}

		// A launch-intent quantity, written under the same key by putSuuryouExtra, overrides the
		// saved one; -1 again means absent.
		int torihikiSuuryou = getLaunchIntent().getIntExtra("TORIHIKI_SUURYOU", -1);
		if (torihikiSuuryou != -1) {
			suuryouEdit.setText(Integer.toString(torihikiSuuryou));
		}

		// 末尾部分設定
		((TextView) findView(R.id.txt_suffix_suuryou)).setText(getText2(getSuffixResId(), getDecimalCount()));

		ViewGroup rootGroup = (ViewGroup) findView(R.id.layout_main);

		// The flash view is appended last to the root layout, so it draws above the other children
		// while visible.
		flashImage = new ImageView(activity);
		flashImage.setBackgroundResource(R.drawable.main_035_fg_flash_ask);
		flashImage.setVisibility(View.GONE);
		rootGroup.addView(flashImage, BaseActivity.fullLayoutParams);
		// 全建スイッチの状態を反映する
		((CustomSwitch) findView(R.id.sw_on_off)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ButtonState state = isChecked ? ButtonState.ENABLED : ButtonState.HIDDEN;
				updateOrderButtonEnabled(state, true);
			}
		});
	}

	/**
	 * Background, colour and text all follow the same on/off flag; the localized on/off word is
	 * formatted into the cross-order label.
	 */
	private void updateRyoudateView(boolean isOnRyoudate) {
		
		findView(R.id.txt_ryoudate).setBackgroundResource(getRyoudateBackground(isOnRyoudate));

		android.content.res.Resources resources = getResources();
		TextView view = (TextView) findView(R.id.txt_ryoudate);
		int color = isOnRyoudate ? R.color.ryoudate_on : R.color.ryoudate_off;
		String leg = isOnRyoudate ? getText2(R.string.common_sw_on) : getText2(R.string.common_sw_off);
		view.setTextColor(resources.getColor(color));
		view.setText(getText2(R.string.main_035_text_cross_order, leg));
	}

	/**
	 * When the setting is on, the pips value is formatted into the label; the off label takes no
	 * argument.
	 */
	private void updateGyakusashiView(boolean isOnDouji, int pipsInteger) {
		
		findView(R.id.txt_gyakusashi).setBackgroundResource(getButtonBackground(isOnDouji));

		android.content.res.Resources resources = getResources();
		int color;
		if (isOnDouji) {
			color = R.color.ryoudate_on;
			TextView view = (TextView) findView(R.id.txt_gyakusashi);
			view.setText(getText2(R.string.main_035_text_gyakusashi_on, pipsInteger));
		} else {
			color = R.color.ryoudate_off;
			TextView view = (TextView) findView(R.id.txt_gyakusashi);
			view.setText(getText2(R.string.main_035_text_gyakusashi_off));
		}

		TextView view = (TextView) findView(R.id.txt_gyakusashi);
		view.setTextColor(resources.getColor(color));
	}

	/**
	 * The close-all image takes precedence over the side images. orderInProgress is cleared only
	 * when the timer hides the flash on the UI thread, so profit cells stay frozen for
	 * flashDuration after a successful order.
	 */
	private void showFlash(final boolean zenkessai, final boolean isAsk) {
		flashImage.setBackgroundResource(zenkessai ? R.drawable.main_035_fg_flash_zenkessai : (isAsk ? R.drawable.main_035_fg_flash_ask : R.drawable.main_035_fg_flash_bid));
		flashImage.setVisibility(View.VISIBLE);
		flashTask = new TimerTask() {
			@Override
			public void run() {
				runOnUi(new Runnable() {
					@Override
					public void run() {
						flashImage.setVisibility(View.GONE);
						orderInProgress = false;
					}
				});
			}
		};
		try {
			flashTimer.schedule(flashTask, flashDuration);
		} catch (IllegalStateException e) {
			// すでにタイマーが終了している
		}
	}

	/**
	 * Returns with no change when there is no session, since getSession has already asked the user
	 * to log in.
	 */
	private void sendOrder(boolean isAsk, boolean zenkessai, String suryou, boolean fromSwitch) {
		Session session = getSession();
		if (session == null) {
			return;
		}

		// 注文処理中にする
		orderInProgress = true;
		getRootView();
		refreshOrderPanel();

		// Close-all first re-fetches positions with resetOnEnd true. TategyokuSuccessTask then
		// either ends the flow when nothing is held, or calls sendOrder again with fromSwitch
		// false to post the close-all request.
		if (fromSwitch) {
			requestTategyokuList(false, true, false);
			return;
		}

		String tkt = pairConfig.getPair().getCode();
		String side = isAsk ? "2" : "1";
		// kessaiType is "1" when FIFO is set and "2" otherwise; settleType is "1" when ryoudate is
		// on and "0" otherwise.
		String kessaiType = pairConfig.isJunjoFifo() ? "1" : "2";
		String settleType = pairConfig.isRyoudate() ? "1" : "0";
		// The pair's change-rate from the current rate list, sent as prid; it is empty when the
		// pair is not in the list.
		String productId = getPairRateCode();
		// A slippage of 3 is sent as "3"; the unset value -1 is sent as an empty string.
		String slippage = pairConfig.getSlippage() != -1 ? Integer.toString(pairConfig.getSlippage()) : "";

		runInExecutor(new SpeedOrderTask(this, zenkessai, session, tkt, settleType, side, suryou, productId, slippage, kessaiType, isAsk));
	}

	/**
	 * The pad is built once and reused. It allows at most 5 characters and has the decimal key
	 * disabled, so only whole lot counts can be entered.
	 */
	private void showSuuryouInput() {
		final EditText suuryouEdit = (EditText) findView(R.id.edit_suuryou);
		if (numberInput == null) {
			numberInput = new NumberInputView(activity);
			numberInput.setTextForInputPreLabel(getText2(R.string.main_035_text_trade_amount));
			numberInput.setTextForInputSufLabel(getText2(R.string.main_021_text_suffix_lots, getDecimalCount()));
			numberInput.setMaxLength(5);
			numberInput.setButtonEnabled(R.id.btn_num_decimal_point, false);
			if (suuryouEdit.getText().toString().length() > 0) {
				numberInput.setNumber(Integer.parseInt(suuryouEdit.getText().toString()));
			}
			numberInput.setOnEnterListener(new NumberInputView.OnEnterListener() {
				@Override
				public void onEnter(double number, NumberInputView.InputError[] errors) {
					// When Arrays.binarySearch does not find ERROR_NULL in errors, the entered
					// number is cut to a long and written to the field; otherwise the field is
					// cleared.
					if (Arrays.binarySearch(errors, NumberInputView.InputError.ERROR_NULL) < 0) {
						suuryouEdit.setText(Long.toString((long) number));
					} else {
						suuryouEdit.setText("");
					}
					activity.applyPairEntry(activity.resolvePairEntry(currencyPair));
				}
			});
			addViewToActivity(numberInput, BaseActivity.fullLayoutParams);
		}

		// Label and value are set again on every show, so a reused pad reflects the field's
		// current text.
		numberInput.setTextForInputSufLabel(getText2(R.string.main_021_text_suffix_lots, getDecimalCount()));
		if (suuryouEdit.getText().toString().length() > 0) {
			numberInput.setNumber(Integer.parseInt(suuryouEdit.getText().toString()));
		}
		numberInput.setVisibility(View.VISIBLE);
	}

	private void setButtonState(ButtonState state) {
		updateOrderButtonEnabled(state, false);
	}

	/**
	 * Any parse failure, including null input, gives 0.
	 */
	private long parseLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return 0L;
		}
	}

	/**
	 * Any parse failure, including the empty string from getPairRateValue, gives 0.0.
	 */
	private double parseDouble(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0.0;
		}
	}

	/**
	 * The flag is stored per account under "agree_flag." plus the account key; commit writes
	 * synchronously.
	 */
	public static void saveAgreeFlag(Activity activity, boolean value) {
		SharedPreferences preferences = activity.getSharedPreferences("app.MainSpeedActivity", Context.MODE_PRIVATE);
		String key = "agree_flag" + "." + ForexAndroidApplication.getInstance().getAccountKey();
		preferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * Reads the same per-account key that saveAgreeFlag writes; false when it has never been
	 * saved.
	 */
	public static boolean isAgreed(Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences("app.MainSpeedActivity", Context.MODE_PRIVATE);
		String key = "agree_flag" + "." + ForexAndroidApplication.getInstance().getAccountKey();
		return preferences.getBoolean(key, false);
	}

	/**
	 * When there is no session, a dialog is shown before returning null. Its positive button
	 * closes it and its negative button opens the login screen. Callers treat null as a reason to
	 * stop.
	 */
	private Session getSession() {
		Session session = ForexAndroidApplication.getInstance().getSession();
		if (session == null) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openLogin();
				}
			};
			AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(activity);
			builder.setMessageId(R.string.main_002_text_login_confirm);
			builder.setPositiveButton(R.string.main_002_btn_login_cancel, null);
			builder.setNegativeButton(R.string.main_002_btn_login, listener);
			builder.createAndShow();
			return null;
		}
		return session;
	}

	/**
	 * Returns -1 when the field does not hold an integer, the fallback passed to
	 * AppUtils.parseInt.
	 */
	private int parseSuuryou() {
		String s = ((EditText) findView(R.id.edit_suuryou)).getText().toString();
		return AppUtils.parseInt(s, -1);
	}

	/**
	 * Maps the code from parseHttpResponse to a dialog. The codes are 0 (passed for no network or
	 * a failed send), 1 (other HTTP status), 2 (unavailable status), 3 (read or parse failure) and
	 * 4 to 7 (from the body's first line). TATEGYOKU differs from SPEED in two ways: it takes down
	 * the progress display after codes 4 and 5, and it offers a reconnect that repeats the
	 * position request after codes 0, 1 and 3.
	 */
	private enum ResponseHandlerKind implements ResponseCallback {
		SPEED {
			@Override
			public void handle(final OrderController mainActivity, final DialogManager messageHelper, int bodyResultCode, int statusCode, String messageText) {
				switch (bodyResultCode) {
				case 2: {
					messageHelper.showDialogWithCode(getActivity(mainActivity), ErrorType.E, messageText, DialogManager.DialogMode.USER_ACTION, statusCode, getDefaultHandler());
					break;
				}
				// Codes 4 and 5 come from body status lines "1" and "2".
				case 4:
				case 5:
					messageHelper.showDialog(getActivity(mainActivity), ErrorType.C, messageText, DialogManager.DialogMode.USER_ACTION);
					break;
				// Codes 6 and 7 follow body status lines that clear the session; a login action
				// opens the login screen.
				case 6:
				case 7: {
					messageHelper.showDialogWithCode(getActivity(mainActivity), ErrorType.D, messageText, DialogManager.DialogMode.USER_ACTION, statusCode, new DialogManager.ActionCallback() {
						@Override
						public void onAction(DialogInterface dialog, DialogManager.DialogAction reason) {
							switch (reason) {
							case ACTION_LOGIN:
								mainActivity.openLogin();
								break;
							default:
								break;
							}
						}
					});
					break;
				}
				case 0:
				case 1:
				case 3: {
					messageHelper.showDialog(getActivity(mainActivity), ErrorType.G, messageText, DialogManager.DialogMode.USER_ACTION);
					break;
				}
				default:
					break;
				}
			}
		},
		TATEGYOKU {
			@Override
			public void handle(final OrderController mainActivity, final DialogManager messageHelper, int bodyResultCode, int statusCode, String messageText) {
				switch (bodyResultCode) {
				case 2: {
					messageHelper.showDialogWithCode(getActivity(mainActivity), ErrorType.E, messageText, DialogManager.DialogMode.USER_ACTION, statusCode, getDefaultHandler());
					break;
				}
				case 4:
				case 5: {
					messageHelper.showDialogWithCode(getActivity(mainActivity), ErrorType.C, messageText, DialogManager.DialogMode.USER_ACTION, statusCode, new DialogManager.ActionCallback() {
						@Override
						public void onAction(DialogInterface dialog, DialogManager.DialogAction reason) {
							mainActivity.showMessage("");
						}
					});
					break;
				}
				case 6:
				case 7: {
					messageHelper.showDialogWithCode(getActivity(mainActivity), ErrorType.D, messageText, DialogManager.DialogMode.USER_ACTION, statusCode, new DialogManager.ActionCallback() {
						@Override
						public void onAction(DialogInterface dialog, DialogManager.DialogAction reason) {
							switch (reason) {
							case ACTION_LOGIN:
								mainActivity.openLogin();
								break;
							default:
								break;
							}
						}
					});
					break;
				}
				case 0:
				case 1:
				case 3: {
					messageHelper.showDialogWithCode(getActivity(mainActivity), ErrorType.B, messageText, DialogManager.DialogMode.USER_ACTION, statusCode, new DialogManager.ActionCallback() {
						@Override
						public void onAction(DialogInterface dialog, DialogManager.DialogAction reason) {
							switch (reason) {
							case ACTION_RECONNECT:
								mainActivity.requestTategyokuList(true, false, false);
								break;
							case ACTION_DISMISS: {
								mainActivity.showMessage("");
								break;
							}
							default:
								break;
							}
						}
					});
					break;
				}
				default:
					break;
				}
			}
		};

		/**
		 * Shared by the code 2 dialogs of both kinds; only the finish-app action acts, and it
		 * closes every activity through BaseActivity.
		 */
		private static final DialogManager.ActionCallback defaultHandler = new DialogManager.ActionCallback() {
			@Override
			public void onAction(DialogInterface dialog, DialogManager.DialogAction reason) {
				switch (reason) {
				case ACTION_FINISH_APP:
					BaseActivity.finishAll();
					break;
				default:
					break;
				}
			}
		};

		static DialogManager.ActionCallback getDefaultHandler() {
			return defaultHandler;
		}
	}

	/**
	 * Invoked on the UI thread by parseHttpResponse whenever the code is not -1.
	 */
	private interface ResponseCallback {
		public void handle(OrderController mainActivity, DialogManager messageHelper, int bodyResultCode, int statusCode, String messageText);
	}

    /**
     * Delay in milliseconds between automatic reloads, taken from client preferences; the worker
     * passes 1000 as the default.
     */
    private int getReloadTime(int extra) {
		// オプションから取得する
		SharedPreferences preferences = ClientConfigLoader.getPreferences();
		return preferences.getInt("KEY_ONECLICK_RELOADTIME", extra);
	}

    /**
     * Configured retry limit minus reloads already run; e.g. a limit of 3 with retryCount 2 leaves
     * 1.
     */
    private int getRetryLeft(int extra) {
		SharedPreferences preferences = ClientConfigLoader.getPreferences();
		return preferences.getInt("KEY_ONECLICK_RETRY", extra) - retryCount;
	}

    // resultCode が -1 の場合はレスポンスを解析する. 正常かつ closeReader が false の場合は読み途中の reader を返す
    private Object[] parseHttpResponse(int resultCode, HttpResponse jsonObj, final ResponseCallback callback, boolean closeReader) {

		// Result [0] is the Integer code, where -1 means success. Result [1] is a reader
		// positioned after the first two body lines, or null. A resultCode other than -1 skips the
		// parsing and is passed straight to the callback as the code.
		int statusCode = 0;
		String messageText = "";
		int bodyResultCode = resultCode;

		BufferedReader reader = null;
		if (resultCode == -1) {
			statusCode = jsonObj.getStatusLine().getStatusCode();

			// An unavailable status becomes code 2, an accepted status has its body read, and any
			// other status becomes code 1.
			if (HttpStatus.isUnavailableCode(statusCode)) {
				bodyResultCode = 2;
			} else if (HttpStatus.isAcceptedCode(statusCode)) {
				HttpEntity entity = jsonObj.getEntity();
				if (entity != null) {
					BufferedReader lineReader = null;
					boolean failed = false;
					try {
						lineReader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 16 * 1024);
						int line_idx = 0;

						String line = null;
						// Only the first two lines are read here. Line one maps "0" to -1, "1" to
						// 4, "2" to 5, "3" to 6 and "4" to 7; "3" and "4" also clear the session.
						// Any other value leaves -1. Line two becomes the dialog message unless
						// the result is -1 or 7.
						while ((line_idx < 2) && ((line = lineReader.readLine()) != null)) {
							if (line_idx == 0) {
								if ("0".equals(line)) {
									resultCode = -1;
								} else if ("1".equals(line)) {
									resultCode = 4;
								} else if ("2".equals(line)) {
									resultCode = 5;
								} else if ("3".equals(line)) {
									resultCode = 6;
									ForexAndroidApplication.getInstance().clearSession();
								} else if ("4".equals(line)) {
									ForexAndroidApplication.getInstance().clearSession();
									resultCode = 7;
								}
							} else if (line_idx == 1) {
								if (resultCode != -1 && resultCode != 7) {
									messageText = line;
								}
							}
							line_idx++;
						}
					} catch (UnsupportedEncodingException e) {
						failed = true;
					} catch (IllegalStateException e) {
						failed = true;
					} catch (IOException e) {
						failed = true;
					} finally {
						// The reader is handed back only when reading worked, the result is -1 and
						// the caller wants to read further. In every other case it is closed here.
						// SpeedOrderTask passes closeReader true; TategyokuRefreshTask passes
						// false and reads the position rows.
						boolean keepOpen = !failed && resultCode == -1 && !closeReader;
						if (keepOpen) {
							reader = lineReader;
						} else if (lineReader != null) {
							try {
								lineReader.close();
							} catch (IOException ignore) {
							}
						}
					}
					// Any exception while reading turns the result into 3.
					bodyResultCode = failed ? 3 : resultCode;
				}
			} else {
				bodyResultCode = 1;
			}
		}

		// Dialogs touch views, so the callback is run on the UI thread; the caller's worker thread
		// continues right away.
		if (bodyResultCode != -1) {
			final int finalResultCode = bodyResultCode;
			final int finalStatusCode = statusCode;
			final String finalMessageText = messageText;

			runOnUi(new Runnable() {
				@Override
				public void run() {
					DialogManager messageHelper = getMessageHelper();
					callback.handle(OrderController.this, messageHelper, finalResultCode, finalStatusCode, finalMessageText);
				}
			});
		}

		return new Object[] { bodyResultCode, reader };
	}

	/**
	 * Zeroing retryCount restores the full retry limit before a new scheduled refresh.
	 */
	private void resetRetryAndReload() {
		// リトライ回数をリセットして再取得する
		retryCount = 0;
		requestTategyokuList(false, false, true);
	}

	/**
	 * Called by SpeedOrderTask after a successful order. Removing the pending reload before
	 * starting a fresh chain keeps two reload chains from running side by side.
	 */
	private void cancelReloadAndReset() {
		// 実行中の自動リロードを中止する
		mainHandler.removeCallbacks(reloadRunnable);
		// 即時に全建玉情報を取得する
		resetRetryAndReload();
	}

	// UI スレッドで全建スイッチを更新する
	private void refreshSwitchOnUi() {
		// Callers run on worker threads, while refreshSwitch touches views, so it is posted to the
		// main handler.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// 全建スイッチを更新する
				updateSwitchState(OrderController.this);
			}
		});
	}

	/**
	 * Must run on the UI thread. With both totals 0, the switch is unchecked and disabled, and the
	 * button goes to HIDDEN. With any held position, the switch is enabled and the button follows
	 * its on state.
	 */
	private void refreshSwitch() {
		CustomSwitch sw_on_off = ((CustomSwitch) findView(R.id.sw_on_off));
		long total = askTotal + bidTotal;
		boolean hasTategyoku = total > 0L;
		// 建玉がなければ表示をON から OFF に戻す
		if (total == 0L) {
			sw_on_off.setChecked(false);
		}
		sw_on_off.setEnabled(hasTategyoku);
		setButtonState((sw_on_off.isOn() ? ButtonState.ENABLED : ButtonState.HIDDEN));
	}

	private void clearMessage() {
		// Lets worker threads take down the progress display on the UI thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				showMessage("");
			}
		});
	}

	/**
	 * 建玉表示を更新する。
	 */
	private void updateDisplay(boolean triggerOrder, RateList rateList) {
		// The flag is read once so the ask and bid halves decide on the same value even if a
		// worker clears it during the render.
		boolean finalOrderInProgress = orderInProgress; // 注文処理中か

		// 3 decimals give the pattern "#,##0.000", so 150.25 renders as "150.250".
		NumberFormat format = new DecimalFormat(buildDecimalPattern());
		String askTotalText = "0";
		String askRateText = "0";
		String askRevenueText = "0";
		String askPipsText = "0";
		// A side shows values only when positions are held and the current rate parses to a
		// positive number; otherwise its cells show "0".
		if (askTotal > 0L) {
			double askTotalRate = parseDouble(getPairRateValue(true));
			if (askTotalRate > 0.0) {
				askTotalText = integerFormat.format(askTotal);
				askRateText = format.format(askRate);
				// Profit and pips are skipped only when called with triggerOrder true during an
				// order; the refresh success task passes false, so it always computes them.
				if (!triggerOrder || !finalOrderInProgress) {
					List<RateList.Rate> rates = rateList.getRates();
					String bigDecimal = null;
					// Locks the same monitor the refresh worker holds while refilling the detail
					// lists.
					synchronized (OrderController.this) {
						bigDecimal = TategyokuDetail.calcTotalProfit(askDetails, rates).toPlainString();
					}
					askRevenueText = DateUtils.formatThousands(bigDecimal);
					// Ask pips are average minus current ask. With 3 decimals, an average of
					// 150.250 and a current rate of 150.200 give 0.050 × 100 = 5.0.
					askPipsText = priceFormat.format(scaleByDecimals(askRate - askTotalRate));
				}
			}
		}
		setTextWithColor(R.id.text_uri_tategyoku, askTotalText);
		setTextWithColor(R.id.text_uri_rate, askRateText);
		onAskRateChanged(askRate);
		if (!triggerOrder || !finalOrderInProgress) {
			setTextWithColor(R.id.text_uri_soneki, askRevenueText);
			setTextWithColor(R.id.text_uri_pips, askPipsText);
		}

		String bidTotalText = "0";
		String bidRateText = "0";
		String bidRevenueText = "0";
		String bidPipsText = "0";
		if (bidTotal > 0L) {
			double nowRate = parseDouble(getPairRateValue(false));
			if (nowRate > 0.0) {
				bidTotalText = integerFormat.format(bidTotal);
				bidRateText = format.format(bidRate);
				if (!triggerOrder || !finalOrderInProgress) {
					List<RateList.Rate> rates = rateList.getRates();
					String bigDecimal = null;
					synchronized (OrderController.this) {
						bigDecimal = TategyokuDetail.calcTotalProfit(bidDetails, rates).toPlainString();
					}
					bidRevenueText = DateUtils.formatThousands(bigDecimal);
					// Bid pips are current bid minus average, the reverse order of the ask side.
					bidPipsText = priceFormat.format(scaleByDecimals(nowRate - bidRate));
				}
			}
		}
		setTextWithColor(R.id.text_kai_tategyoku, bidTotalText);
		setTextWithColor(R.id.text_kai_rate, bidRateText);
		onBidRateChanged(bidRate);
		if (!triggerOrder || !finalOrderInProgress) {
			setTextWithColor(R.id.text_kai_soneki, bidRevenueText);
			setTextWithColor(R.id.text_kai_pips, bidPipsText);
		}
	}

	/**
	 * A missing view is skipped; text starting with "-" is shown in red, and anything else in the
	 * default colour.
	 */
	private void setTextWithColor(int id, String text) {
		TextView view = (TextView) findView(id);
		if (view == null)
			return;
		view.setText(text);
		view.setTextColor(text.startsWith("-") ? Color.RED : getDefaultTextColor());
	}

	/**
	 * Multiplies by 10 once per decimal beyond the first. 5 decimals scale 0.00012 by 10^4 to 1.2;
	 * 0 or 1 decimal leaves the value unchanged.
	 */
	private double scaleByDecimals(double value) {
		int decimals = (pairDecimals != null) ? Integer.parseInt(pairDecimals.getDecimals()) : 3;
		for (int i = 0; i < decimals - 1; i++) {
			value = value * 10;
		}
		return value;
	}

	/**
	 * 0 decimals yields "#,##0" with no decimal point.
	 */
	private String buildDecimalPattern() {
		int decimals = (pairDecimals != null) ? Integer.parseInt(pairDecimals.getDecimals()) : 3;
		StringBuffer sb = new StringBuffer("#,##0");
		if (decimals > 0)
			sb.append('.');
		for (int i = 0; i < decimals; i++)
			sb.append('0');
		return sb.toString();
	}

	/**
	 * Returns the first matching pair's ask or bid text, or "" when there is no rate list or no
	 * match, which makes that side render zeros.
	 */
	private String getPairRateValue(boolean isAsk) {
		RateList rateList = getRateList();
		if (rateList != null) {
			for (RateList.Rate rate : rateList.getRates()) {
				if ((rate.getPairCode()).equals(currencyPair.getCode())) {
					return isAsk ? rate.getAsk() : rate.getBid();
				}
			}
		}
		return "";
	}

	/**
	 * Same lookup as getPairRateValue, but returns the change-rate sent with orders as prid.
	 */
	private String getPairRateCode() {
		RateList rateList = getRateList();
		if (rateList != null) {
			for (RateList.Rate rate : rateList.getRates()) {
				if ((rate.getPairCode()).equals(currencyPair.getCode())) {
					return rate.getChangeRate();
				}
			}
		}
		return "";
	}

	/**
	 * The rate list is held statically by MainActivity and shared with this controller.
	 */
	public static RateList getRateList() {
        return MainActivity.getRateList();
	}

	/**
	 * A cancelled Timer cannot be reused, so showFlash scheduling after this call hits the
	 * IllegalStateException it catches.
	 */
	protected void cancelTimers() {
		if (flashTask != null)
			flashTask.cancel();
		flashTimer.cancel();
	}

	/**
	 * Any old pool is shut down before a fresh pool of 3 threads is created. A refresh deferred
	 * through reconnectPending runs here, once a pool exists to take it.
	 */
	protected void startPool() {
		shutdownPool();
		executor = Executors.newFixedThreadPool(3);
		if (reconnectPending) {
			reconnectPending = false;
			reloadTategyoku();
		}
	}

	/**
	 * Locking on the pool instance keeps shutdownExecutor from shutting it down between the
	 * isShutdown check and execute. Tasks submitted with no pool, or after shutdown, are dropped
	 * silently.
	 */
	private void runInExecutor(Runnable task) {
		ExecutorService current = executor;
		if (current != null) {
			synchronized (current) {
				if (!current.isShutdown()) {
					current.execute(task);
				}
			}
		}
	}

	/**
	 * Tasks already queued still run after shutdown; nulling the field makes later submissions
	 * drop.
	 */
	private void shutdownExecutor() {
		ExecutorService current = executor;
		if (current != null) {
			synchronized (current) {
				current.shutdown();
				executor = null;
			}
		}
	}

	protected void shutdownPool() {
		shutdownExecutor();
	}

	private DialogManager getMessageHelper() {
		return messageHelper;
	}

	/**
	 * Nothing is added when the field is not an integer.
	 */
	protected void putSuuryouExtra(Intent intent) {
		int suuryou = parseSuuryou();
		if (suuryou == -1) {
			return;
		}
		intent.putExtra("TORIHIKI_SUURYOU", suuryou);
	}

	/**
	 * Posted to the front of the main queue after positions were parsed. It renders with
	 * triggerOrder false so profit cells update even during an order.
	 */
	private static class TategyokuSuccessTask implements Runnable {
		final TategyokuRefreshTask refreshTask;

		TategyokuSuccessTask(TategyokuRefreshTask task) {
			this.refreshTask = task;
		}

		@Override
		public void run() {
			OrderController activity = refreshTask.orderController;

			if (refreshTask.showMessage) {
				activity.showMessage("");
			}
			// 一覧に反映
			applyRateList(activity, false, getRateList());
			// 注文ボタン有効化
			if (!refreshTask.resetOnEnd)
				refreshSwitch(activity);
			// 全決済時は建玉があれば注文を続行する
			if (refreshTask.resetOnEnd) {
				// Nothing is held on either side, so there is nothing to close: the close-all flow
				// unwinds instead of sending the close-all request.
				if (getAskTotal(activity) <= 0L && getBidTotal(activity) <= 0L) {
					refreshSwitch(activity);
					activity.getLoadingHelper().reset();
					activity.refreshPanel();
					callClearMessage(activity);
					setOrderInProgress(activity, false);
				} else {
					// fromSwitch is false here, so sendOrder skips the re-fetch and posts
					// allKessaiBeldanor. isAsk does not matter for close-all, because the flash uses
					// the close-all image.
					callSendOrder(activity, false, true, null, false);
				}
			}
		}
	}

	/**
	 * Unwinds the close-all flow after a failed position refresh; it is posted only when
	 * resetOnEnd is set.
	 */
	private static class TategyokuFinishTask implements Runnable {
		final TategyokuRefreshTask refreshTask;

		TategyokuFinishTask(TategyokuRefreshTask task) {
			this.refreshTask = task;
		}

		@Override
		public void run() {
			OrderController activity = refreshTask.orderController;
			refreshSwitch(activity);
			activity.getLoadingHelper().reset();
			activity.refreshPanel();
			callClearMessage(activity);
			setOrderInProgress(activity, false);
		}
	}

	/**
	 * Fields copy the requestTategyokuList flags: showMessage from dialogMessage, resetOnEnd from
	 * isClicktrade, scheduleReload from isReload.
	 */
	private static class TategyokuRefreshTask implements Runnable {
		final OrderController orderController;
		final Session session;
		final String tkt;
		final boolean showMessage;
		final boolean resetOnEnd;
		final boolean scheduleReload;

		TategyokuRefreshTask(OrderController controller, Session session, String tkt, boolean showMessage, boolean resetOnEnd, boolean scheduleReload) {
			this.orderController = controller;
			this.session = session;
			this.tkt = tkt;
			this.showMessage = showMessage;
			this.resetOnEnd = resetOnEnd;
			this.scheduleReload = scheduleReload;
		}

		@Override
		public void run() {
			// With no network, the TATEGYOKU dialog for code 0 is shown and no request is sent.
			if (!NetworkState.isConnected()) {
				handleResponse(orderController, 0, null, ResponseHandlerKind.TATEGYOKU, true);
				if (resetOnEnd) {
					getMainHandler().postAtFrontOfQueue(new TategyokuFinishTask(this));
				}
				return;
			}

			String apiPath = orderController.getText2(R.string.stub_context_path);
			String jsessionId = session.getSessionId();
			// The session id travels in the path; pgn "all" asks for every page, and bbt is sent
			// empty.
			HttpPost httpPost = new HttpPost(apiPath + "/hkweb/smp/tategyokuDetailList;jsessionid=" + jsessionId);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tkt", tkt));// 通貨ペア
			params.add(new BasicNameValuePair("bbt", ""));// 買売区分
			params.add(new BasicNameValuePair("pgn", "all"));// ページ番号
			Clock clockHolder = Clock.INSTANCE;
			HttpResponse response;
			// The request number and the send happen under the same Clock lock that SpeedOrderTask
			// uses, so requests from these tasks go out one at a time with rqn in send order.
			synchronized (clockHolder) {
				params.add(new BasicNameValuePair("rqn", String.valueOf(clockHolder.currentTimeMillis())));// リクエスト番号
				try {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
					httpPost.setEntity(entity);
				} catch (UnsupportedEncodingException e) {
					// 重度なエラー
				}
				try {
					HttpParams httpParams = getHttpClient(orderController).getParams();
					HttpClientFactory.setUserAgent(httpParams, "");
					response = getHttpClient(orderController).execute(ServerHosts.dataHost(), httpPost);
				} catch (Throwable t) {
					// 通信失敗として処理する
					handleResponse(orderController, 0, null, ResponseHandlerKind.TATEGYOKU, true);
					if (resetOnEnd) {
						getMainHandler().postAtFrontOfQueue(new TategyokuFinishTask(this));
					}
					return;
				}
			}
			// closeReader false keeps the reader open so the rows below the two status lines can
			// be read here.
			Object[] rawResponse = handleResponse(orderController, -1, response, ResponseHandlerKind.TATEGYOKU, false);
			int bodyResultCode = (Integer) rawResponse[0];
			if (bodyResultCode != -1) {
				if (resetOnEnd) {
					getMainHandler().postAtFrontOfQueue(new TategyokuFinishTask(this));
				}
				return;
			}
			BufferedReader answerTyped = (BufferedReader) rawResponse[1];
			boolean failed = false;
			try {
				// The lists are cleared and refilled under the controller lock so updateDisplay
				// never sums a half-filled list.
				synchronized (orderController) {
					setBidTotal(orderController, 0L);
					setBidRate(orderController, 0.0);
					getBidDetails(orderController).clear();
					setAskTotal(orderController, 0L);
					setAskRate(orderController, 0.0);
					getAskDetails(orderController).clear();

					String line;
					int line_no = 0;
					while ((line = answerTyped.readLine()) != null) {
						// The first line after the two status lines is skipped.
						if (line_no == 0) {
							line_no = 1;
							continue;
						}
						// The split limit equals the tab count plus one, so trailing empty fields
						// survive: "a\tb\t" gives three fields, the last empty.
						int count = AbstractParam.countOccurrences(line, "\t") + 1;
						TategyokuDetail position = TategyokuDetail.fromFields(line.split("\t", count));
						ArrayList<TategyokuDetail> details = ("1".equals(position.getBuySellType())) ? getAskDetails(orderController) : getBidDetails(orderController);
						details.add(position);
					}
					// When fromDetails returns null for a side, that side keeps the zeros set
					// above.
					Tategyoku bidOrder = Tategyoku.fromDetails(getBidDetails(orderController));
					if (bidOrder != null) {
						setBidTotal(orderController, parseLongOf(orderController, bidOrder.getTradeNum()));
						setBidRate(orderController, parseDoubleOf(orderController, bidOrder.getTateRate()));
					}
					Tategyoku askOrder = Tategyoku.fromDetails(getAskDetails(orderController));
					if (askOrder != null) {
						setAskTotal(orderController, parseLongOf(orderController, askOrder.getTradeNum()));
						setAskRate(orderController, parseDoubleOf(orderController, askOrder.getTateRate()));
					}
				}
				Handler handler = getMainHandler();
				handler.postAtFrontOfQueue(new TategyokuSuccessTask(this));
				// 自動リロード処理(成功時)
				if (scheduleReload && !resetOnEnd) {
					int retryCount = getRetryLeft(orderController, 3);
					if (retryCount > 0) {
						int delay = getReloadTime(orderController, 1000);
						handler.postDelayed(getReloadRunnable(orderController), delay);
					}
				}
			} catch (Exception e) {
				// 重度なエラー
				handleResponse(orderController, 3, null, ResponseHandlerKind.TATEGYOKU, true);
				failed = true;
			} finally {
				try {
					if (answerTyped != null) {
						answerTyped.close();
						answerTyped = null;
					}
				} catch (IOException e) {
					// 無視
				}
			}
			AppState.errorDialogShown = false;
			// Only the failing close-all case needs the unwind here; the success path leaves it to
			// TategyokuSuccessTask.
			if (failed && resetOnEnd) {
				getMainHandler().postAtFrontOfQueue(new TategyokuFinishTask(this));
			}
		}

	}

	/**
	 * Captures the order parameters on the UI thread so the worker does not read views.
	 */
	private static class SpeedOrderTask implements Runnable {
		final OrderController orderController;
		final boolean zenkessai;
		final Session session;
		final String tkt;
		final String settleType;
		final String side;
		final String quantity;
		final String productId;
		final String slippage;
		final String kessaiType;
		final boolean isAsk;

		SpeedOrderTask(OrderController controller, boolean zenkessai, Session session, String tkt, String settleType, String side, String quantity, String productId, String slippage, String kessaiType, boolean isAsk) {
			this.orderController = controller;
			this.zenkessai = zenkessai;
			this.session = session;
			this.tkt = tkt;
			this.settleType = settleType;
			this.side = side;
			this.quantity = quantity;
			this.productId = productId;
			this.slippage = slippage;
			this.kessaiType = kessaiType;
			this.isAsk = isAsk;
		}

		@Override
		public void run() {
			if (!NetworkState.isConnected()) {
				if (zenkessai) {
					callRefreshSwitch(orderController);
				}
				handleResponse(orderController, 0, null, ResponseHandlerKind.SPEED, true);
			} else {
				BeldanorDetailConfig pairDetailConfig = getPairConfig(orderController).getDetailConfig();

				StringBuilder path = new StringBuilder();
				path.append(orderController.getText2(R.string.stub_context_path));
				path.append("/hkweb/smp/");
				// Close-all posts only tkt and rqn. A normal order picks the trigger endpoint when
				// douji is on, and the plain endpoint otherwise.
				if (zenkessai) {
					path.append("allKessaiBeldanor");
				}
				else {
					path.append(pairDetailConfig.isDouji() ? "speedTriggerBeldanor" : "speedBeldanor");
				}
				path.append(";jsessionid=");
				path.append(session.getSessionId());

				HttpPost httpPost = new HttpPost(path.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("tkt", tkt));// 通貨ペア
				if (!zenkessai) {
					params.add(new BasicNameValuePair("st", settleType));// 建玉決済プルダウン
					params.add(new BasicNameValuePair("bbt", side));// 買売区分
					params.add(new BasicNameValuePair("thn", quantity));// 取引数量
					params.add(new BasicNameValuePair("prid", productId));
					params.add(new BasicNameValuePair("slp", slippage));// 許容スリッページ
					params.add(new BasicNameValuePair("kh", kessaiType));
					// With douji on, the pips and limit are added, plus ykd when a limit period is
					// set.
					if (pairDetailConfig.isDouji()) {
						params.add(new BasicNameValuePair("tw", pairDetailConfig.getPipsString()));
						params.add(new BasicNameValuePair("dat", pairDetailConfig.getLimitText()));
						if (pairDetailConfig.isLimitPeriod()) {
							params.add(new BasicNameValuePair("ykd", pairDetailConfig.getExpiryTime()));
						}
					}
				}
				Clock clockHolder = Clock.INSTANCE;
				HttpResponse response;
				synchronized (clockHolder) {
					// リクエスト番号
					params.add(new BasicNameValuePair("rqn", String.valueOf(clockHolder.currentTimeMillis())));
					try {
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
						httpPost.setEntity(entity);
					} catch (UnsupportedEncodingException e) {
						// 重度なエラー
					}
					try {
						HttpParams httpParams = getHttpClient(orderController).getParams();
						// Orders carry the flavor suffix in the user agent, while position
						// refreshes pass an empty one.
						HttpClientFactory.setUserAgent(httpParams, orderController.getFlavorSuffix());
						response = getHttpClient(orderController).execute(ServerHosts.dataHost(), httpPost);
					} catch (Throwable t) {
						if (zenkessai)
							callRefreshSwitch(orderController);
						orderController.getLoadingHelper().reset();
						orderController.refreshPanel();

						handleResponse(orderController, 0, null, ResponseHandlerKind.SPEED, true);
						callClearMessage(orderController);
						setOrderInProgress(orderController, false);

						// 通信失敗のため以降処理は必要ない
						return;
					}
				}
				Object[] rawResponse = handleResponse(orderController, -1, response, ResponseHandlerKind.SPEED, true);
				int bodyResultCode = (Integer) rawResponse[0];
				// Success cancels any pending reload and starts a fresh refresh chain, then posts
				// the flash. The close-all variant also resets the switch. orderInProgress stays
				// true until the flash hides.
				if (bodyResultCode == -1) {
					if (!zenkessai) {
						// 通常注文
						callCancelReload(orderController);
						orderController.getLoadingHelper().reset();
						orderController.refreshPanel();
						getMainHandler().postAtFrontOfQueue(new SpeedOrderSuccessTask(this));
					} else {
						// 全決済
						callCancelReload(orderController);
						orderController.getLoadingHelper().reset();
						orderController.refreshPanel();
						getMainHandler().postAtFrontOfQueue(new SpeedOrderRetryTask(this));
					}
					AppState.errorDialogShown = false;
					return;
				} else {
					if (zenkessai) {
						callRefreshSwitch(orderController);
					}
				}
			}

			// Common unwind for the no-network case and for error responses.
			orderController.getLoadingHelper().reset();
			orderController.refreshPanel();
			callClearMessage(orderController);
			setOrderInProgress(orderController, false);
		}
	}

	private static class SpeedOrderRetryTask implements Runnable {
		final SpeedOrderTask speedOrderTask;

		SpeedOrderRetryTask(SpeedOrderTask speedOrderTask) {
			this.speedOrderTask = speedOrderTask;
		}

		@Override
		public void run() {
			// Close-all success: the progress display is taken down, the switch is reset from the
			// refreshed totals, and the close-all flash is shown.
			OrderController activity = speedOrderTask.orderController;
			activity.showMessage("");
			refreshSwitch(activity);
			callShowFlash(activity, speedOrderTask.zenkessai, speedOrderTask.isAsk);
		}
	}

	private static class SpeedOrderSuccessTask implements Runnable {
		final SpeedOrderTask speedOrderTask;

		SpeedOrderSuccessTask(SpeedOrderTask speedOrderTask) {
			this.speedOrderTask = speedOrderTask;
		}

		@Override
		public void run() {
			// Normal order success: the progress display is taken down and the side's flash is
			// shown.
			OrderController activity = speedOrderTask.orderController;
			activity.showMessage("");
			callShowFlash(activity, speedOrderTask.zenkessai, speedOrderTask.isAsk);
		}
	}

	// 内部クラス用アクセサ

	private static void applyRateList(OrderController me, boolean triggerOrder, RateList rateList) {
		// The static nested tasks reach controller state only through these static helpers.
		me.updateDisplay(triggerOrder, rateList);
	}

	private static double parseDoubleOf(OrderController me, String s) {
		return me.parseDouble(s);
	}

	private static long parseLongOf(OrderController me, String s) {
		return me.parseLong(s);
	}

	private static void setBidTotal(OrderController me, long value) {
		me.bidTotal = value;
	}

	private static void setBidRate(OrderController me, double value) {
		me.bidRate = value;
	}

	private static ArrayList<TategyokuDetail> getBidDetails(OrderController me) {
		return me.bidDetails;
	}

	private static void setAskTotal(OrderController me, long value) {
		me.askTotal = value;
	}

	private static void setAskRate(OrderController me, double value) {
		me.askRate = value;
	}

	private static ArrayList<TategyokuDetail> getAskDetails(OrderController me) {
		return me.askDetails;
	}

	private static void refreshSwitch(OrderController me) {
		me.refreshSwitch();
	}

	private static HttpClient getHttpClient(OrderController me) {
		return me._httpCli;
	}

	private static Handler getMainHandler() {
		return mainHandler;
	}

	private static BeldanorPairConfig getPairConfig(OrderController me) {
		return me.pairConfig;
	}

	private static MultiFeedActivity getActivity(OrderController me) {
		return me.activity;
    }

	private static void updateSwitchState(OrderController me) {
		me.refreshSwitch();
	}

	private static Runnable getReloadRunnable(OrderController me) {
		return me.reloadRunnable;
	}

	private static Object[] handleResponse(OrderController me, int resultCode, HttpResponse jsonObj, ResponseCallback callback, boolean closeReader) {
		return me.parseHttpResponse(resultCode, jsonObj, callback, closeReader);
	}

	private static int getReloadTime(OrderController me, int extra) {
		return me.getReloadTime(extra);
	}

	private static int getRetryLeft(OrderController me, int extra)	{
		return me.getRetryLeft(extra);
	}

	private static void callCancelReload(OrderController me) {
		me.cancelReloadAndReset();
	}

	private static void callRefreshSwitch(OrderController me) {
		me.refreshSwitchOnUi();
	}

	private static void setOrderInProgress(OrderController me, boolean newState) {
		// Called from worker threads; the field is volatile, so the UI thread sees the new value.
		me.orderInProgress = newState;
	}

	private static void callSendOrder(OrderController me, boolean isAsk, boolean zenkessai, String suryou, boolean fromSwitch) {
		// The close-all path passes null for the quantity, which is fine because only normal
		// orders send thn.
		me.sendOrder(isAsk, zenkessai, suryou, fromSwitch);
	}

	private static void callClearMessage(OrderController me) {
		me.clearMessage();
	}

	private static long getAskTotal(OrderController me) {
		return me.askTotal;
	}

	private static long getBidTotal(OrderController me) {
		return me.bidTotal;
	}

	private static void callShowFlash(OrderController me, boolean zenkessai, boolean isAsk) {
		me.showFlash(zenkessai, isAsk);
	}

}
