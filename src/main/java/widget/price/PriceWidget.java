/*
 * Polls a rate list for one configured currency pair and draws it into a home-screen widget's
 * RemoteViews, firing a price alert when AlertHelper reports it triggered. Lifecycle callbacks
 * drive the flow: onStart2 loads the saved config and calls onWakeup2, which starts a
 * MobileQuotePoller with this object as its listener. onData or onFailure then reschedules alarm
 * 0, and when that alarm fires, onAlarm2 polls again. Within onData the alert check and redraw
 * both run before lastRate is replaced, so both compare against the previous quote. onSleep2 and
 * onDelete2 cancel alarm 0 to stop the cycle.
 */
package widget.price;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import app.alert.AlertHelper;
import app.alert.AppUtil;
import app.alert.ErrorInfo;
import app.widget.base.AbstractWidgetManager;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.app.MainActivity;
import hk.com.vallania.fx.clicktrade.config.PriceWidgetConfig;
import hk.com.vallania.fx.clicktrade.config.PriceWidgetConfigManager;
import hk.com.vallania.fx.clicktrade.http.RateList;
import hk.com.vallania.fx.clicktrade.http.RateListText;
import hk.com.vallania.fx.clicktrade.widget.WidgetStateHandler;
import hk.com.vallania.fx.clicktrade.widget.WidgetStateMachine;
import app.quote.MobileQuotePoller;
import app.quote.QuoteListener;
import app.quote.RateRow;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Price Widget
 */
public class PriceWidget extends WidgetStateHandler implements QuoteListener<RateListText> {
	private static final int[] bodyIds = { R.id.layout_body };
	private static final int[] bidIds = { R.id.text_bid_00, R.id.text_bid_01, R.id.text_bid_02 };
	private static final int[] askIds = { R.id.text_ask_00, R.id.text_ask_01, R.id.text_ask_02 };
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Handed to the base class through getErrorIds; the first entry is the empty-text resource,
	 * followed by three error messages.
	 */
	private static final int[] statusTexts = { R.string.common_text_empty, R.string.wdgt_053_text_error_1,
			R.string.wdgt_053_text_error_2, R.string.wdgt_053_text_erorr_3 };
	private Context context2;
	private PriceWidgetConfigManager configManager;
	/**
	 * Quote drawn by the previous successful onData call, null until a pair first matched;
	 * supplies the old bid and ask for the change arrows and the earlier value passed to
	 * AlertHelper.isTriggered.
	 */
	private RateList.Rate lastRate;
	/**
	 * Time parsed from the latest rate list's input time; while null the update label stays
	 * hidden.
	 */
	private Calendar updateTime;

	public PriceWidget(Context context, int widgetId) {
		super(context, widgetId);
		this.context2 = context;
		// Each widget id gets its own config manager, so every instance reads and saves separate
		// settings.
		this.configManager = PriceWidgetConfigManager.create(widgetId);
	}

	private PriceWidgetConfig getConfig() {
		return configManager.getWidgetConfig();
	}

	private long getQuoteReloadTime() {
		// Delay used for every reschedule of alarm 0, derived from the configured interval by the
		// base class helper.
		return getIntervalMillis(getConfig().getInterval(), "KEY_WIDGET_QUOTERELOADTIME");
	}

	/**
	 * The alert fires at most once while the saved alertHappened flag is set; the flag is set and
	 * written to preferences before the alert, vibration and sound run, so later quotes return at
	 * this first check.
	 */
	private void checkAlert(RateList.Rate rate) {
		if (getConfig().isAlertHappened()) {
			return;
		}
		if (!AlertHelper.isTriggered(lastRate, rate, getConfig())) {
			return;
		}

		getConfig().setAlertHappened(true);
		configManager.saveToPreferences(context2);
		showAlert();
		AlertHelper.vibrate(context2, getConfig().isVibrationOn());
		AlertHelper.playSound(context2, getConfig().getSound());
	}

	private void loadRates() {
		// A new poller is built on each load; createSession supplies the session it uses, and
		// results come back through onData or onFailure.
		MobileQuotePoller<RateListText> r = new MobileQuotePoller<RateListText>() {
			@Override
			public RateListText createSession() {
				return RateListText.create2();
			}
		};
		r.start(this);
	}

	private void setBodyVisibility(RemoteViews views, boolean visible) {
		// INVISIBLE rather than GONE keeps the body's space in the layout.
		int v = visible ? View.VISIBLE : View.INVISIBLE;
		for (int id : bodyIds) {
			views.setViewVisibility(id, v);
		}
	}

	private void updateBell(RemoteViews views) {
		String t;
		int color;
		int img;
		// A disabled alert shows the off text in grey; an enabled one shows a buy or sell label,
		// picked by isActive, followed by the target rate, with the bell image and colour showing
		// whether the alert has already fired.
		if (!getConfig().isEnabled()) {
			views.setViewVisibility(R.id.img_bell, View.VISIBLE);
			img = R.drawable.wdgt_053_lb_bell_not_set;
			color = 0xFFD4D4D4;
			t = context2.getString(R.string.common_sw_off);
		} else {
			t = ForexAndroidApplication.getInstance().getApplicationContext().getString(
					getConfig().isActive() ? R.string.common_text_buysell_1 : R.string.common_text_buysell_2)
					+ getConfig().getRate();
			boolean h = getConfig().isAlertHappened();
			views.setViewVisibility(R.id.img_bell, View.VISIBLE);
			if (h) {
				img = R.drawable.wdgt_053_lb_bell_off;
				color = 0xFFD4D4D4;
			} else {
				img = R.drawable.wdgt_053_lb_bell_on;
				color = 0xFFFDB106;
			}
		}
		views.setTextColor(R.id.text_bell, color);
		views.setImageViewResource(R.id.img_bell, img);
		views.setTextViewText(R.id.text_bell, t);
	}

	public static void setChangeArrow(RemoteViews views, int id, String oldRate, String newRate) {
		// NO_CHANGE hides the arrow; any direction not listed here leaves the view as it was.
		switch (RateRow.getChangeDirection(oldRate, newRate)) {
		case UP:
			views.setViewVisibility(id, View.VISIBLE);
			views.setImageViewResource(id, R.drawable.wdgt_000_lb_arrow_up_red);
			break;
		case DOWN:
			views.setViewVisibility(id, View.VISIBLE);
			views.setImageViewResource(id, R.drawable.wdgt_000_lb_arrow_down_blue);
			break;
		case NO_CHANGE:
			views.setViewVisibility(id, View.INVISIBLE);
			break;
		}
	}

	private void updateRate(RateList.Rate rate) {
		// rates are only drawn while the widget is in its normal state
		if (getStateMachine().getState() != 0) {
			return;
		}

		// A fresh RemoteViews is filled on each quote and pushed through updateViews, which also
		// sets the pair icon and name.
		RemoteViews views = new RemoteViews(context2.getPackageName(), getLayoutId());

		setBodyVisibility(views, true);
		views.setTextViewText(R.id.text_diff, AppUtil.subtractDecimal(rate.getBid(), rate.getAsk()));

		setPriceDigits(views, bidIds, rate.getBid());
		setPriceDigits(views, askIds, rate.getAsk());
		views.setTextViewText(R.id.text_yesterday, rate.getFormattedEndRate());
		views.setTextViewText(R.id.text_high, rate.getHigh());
		views.setTextViewText(R.id.text_low, rate.getLow());

		// lastRate still holds the previous quote here because onData replaces it only after this
		// method returns.
		String oldBid = lastRate == null ? null : lastRate.getBid();
		String oldAsk = lastRate == null ? null : lastRate.getAsk();
		setChangeArrow(views, R.id.img_bid_chg, oldBid, rate.getBid());
		setChangeArrow(views, R.id.img_ask_chg, oldAsk, rate.getAsk());

		updateBell(views);

		if (updateTime == null) {
			views.setViewVisibility(R.id.txt_update, View.INVISIBLE);
		} else {
			views.setViewVisibility(R.id.txt_update, View.VISIBLE);
			views.setTextViewText(R.id.txt_update, timeFormat.format(updateTime.getTime()));
		}

		updateViews(views);
	}

	public static void setPriceDigits(final RemoteViews pRemoteViews, final int[] pPriceDigitIdArray, String pPrice) {
		// Relies on splitRate returning at least three parts, one for each of the three ids in
		// bidIds or askIds.
		String[] priceDigitArray = MainActivity.splitRate(pPrice);
		pRemoteViews.setTextViewText(pPriceDigitIdArray[0], priceDigitArray[0]);
		pRemoteViews.setTextViewText(pPriceDigitIdArray[1], priceDigitArray[1]);
		pRemoteViews.setTextViewText(pPriceDigitIdArray[2], priceDigitArray[2]);
	}

	/**
	 * display price alert according to its type
	 */
	public void showAlert() {
		PriceWidgetConfig.NotifyMode type = getConfig().getType();
		String ccyPair = getConfig().getPair().getName(context2);

		Context appContext = ForexAndroidApplication.getInstance().getApplicationContext();
		switch (type) {
		case NOTIFICATION:
			String t = "\u3010" + ccyPair + "\u3011";
			String s = appContext.getString(R.string.wdgt_053_text_alert_2);
			showNotification(s, t, s, System.currentTimeMillis());
			break;
		case POPUP:
			Toast.makeText(appContext,
					appContext.getString(R.string.wdgt_053_text_alert_1, ccyPair), Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	public void onData(RateListText r) {
		// Rescheduled first so polling continues even when the configured pair is missing below.
		setAlarm2(0, getQuoteReloadTime());
		getStateMachine().transition(0, 0);

		RateList.Rate rate = null;
		String pairCode = getConfig().getPair().getCode();
		// There is no break, so if the list holds the pair code more than once the last match
		// wins.
		for (RateList.Rate rate1 : r.getRates()) {
			if (pairCode.equals(rate1.getPairCode())) {
				rate = rate1;
			}
		}
		if (rate == null) {
			// configured pair missing from the rate list
			getStateMachine().transition(1, 3);
			return;
		}
		// The alert check runs before updateRate, and both run before lastRate is replaced, so
		// each sees the previous and the new quote.
		updateTime = AppUtil.parseDefaultDate(r.getInputTime());
		checkAlert(rate);
		updateRate(rate);
		lastRate = rate;
	}

	@Override
	public int[] getErrorIds() {
		return statusTexts;
	}

	@Override
	public void onFailure(ErrorInfo info) {
		// The error type is mapped to a state-machine event, and a reload is still scheduled so a
		// later poll can recover.
		getStateMachine().transition(1, WidgetStateMachine.toEvent(info.getType()));
		setAlarm2(0, getQuoteReloadTime());
	}

	@Override
	public int getLayoutId() {
		return R.layout.price_widget;
	}

	@Override
	public AbstractWidgetManager createConfig() {
		return PriceWidgetSpec.getInstance();
	}

	@Override
	public void onAlarm2(int alarm) {
		super.onAlarm2(alarm);
		// super runs first; when offline no load is started and, since no poll completes, alarm 0
		// is not rescheduled here.
		if (isOffline()) {
			return;
		}

		switch (alarm) {
		case 0:
			loadRates();
			break;
		}
	}

	@Override
	public void onClick2(int id) {
		super.onClick2(id);
		switch (id) {
		case R.id.btn_app:
			Intent intent = createConfig().createLoadingIntent(context2);
			context2.startActivity(intent);
			break;
		case R.id.btn_update:
			// A manual refresh reuses the alarm path, so it also does nothing while offline.
			onAlarm2(0);
			break;
		}
	}

	@Override
	public void onDelete2() {
		super.onDelete2();
		// Cancels alarm 0 before finishing the migration so no further poll runs for a deleted
		// widget.
		onSleep2();
		configManager.finishMigration(context2);
	}

	@Override
	public void onSleep2() {
		super.onSleep2();
		cancelAlarm2(0);
	}

	@Override
	public void onStart2() {
		super.onStart2();
		// Must precede any getConfig read, since updateViews below uses the pair from it.
		configManager.loadFromPreferences(context2);

		int layoutId = getLayoutId();
		// Both buttons are bound before the first draw.
		updateWidget(layoutId, R.id.btn_app);
		updateWidget(layoutId, R.id.btn_update);

		RemoteViews views = new RemoteViews(context2.getPackageName(), getLayoutId());
		updateViews(views);
		onWakeup2();
	}

	@Override
	public void onWakeup2() {
		super.onWakeup2();
		loadRates();
	}

	@Override
	public void updateViews(RemoteViews views) {
		// Every push through this method re-sets the pair icon and name before the base class
		// applies the views.
		views.setViewVisibility(R.id.img_pair, View.VISIBLE);
		views.setViewVisibility(R.id.text_pair, View.VISIBLE);
		PriceWidgetConfig config = getConfig();
		views.setImageViewResource(R.id.img_pair, config.getPair().getIconRes());
		views.setTextViewText(R.id.text_pair, config.getPair().getName(context2));
		super.updateViews(views);
	}

}
