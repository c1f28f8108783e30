/*
 * Watches incoming rate lists for price alerts and, when one fires, fills the shared notification
 * config and opens the notification screen. Static helpers play the chosen sound and vibrate.
 * resume must be called before updateRates does anything, because it stores the activity and loads
 * the alert config; pause clears the activity, so rate lists that arrive afterwards are ignored.
 * updateRates keeps the previous rate per pair code in lastRates and checks each price slot
 * through isTriggered. A slot that fires is disabled and saved before notify runs.
 */
package app.alert;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.util.HashMap;
import java.util.Map;

import app.quote.AppUtils;
import app.quote.CurrencyPair;
import app.quote.RateRow;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.AlertNotificationActivity;
import hk.com.vallania.fx.clicktrade.app.BaseActivity;
import hk.com.vallania.fx.clicktrade.config.AlertConfig;
import hk.com.vallania.fx.clicktrade.config.AlertConfigManager;
import hk.com.vallania.fx.clicktrade.config.AlertNotificationConfig;
import hk.com.vallania.fx.clicktrade.config.AlertNotificationConfigManager;
import hk.com.vallania.fx.clicktrade.config.AlertPriceConfig;
import hk.com.vallania.fx.clicktrade.config.TradeSettings;
import hk.com.vallania.fx.clicktrade.http.RateList;

/**
 * 価格アラートの監視と、アラート時の音・振動。
 */
public class AlertHelper {

	/**
	 * Indexed by the alert's sound setting; playSound rejects slot 0 and any index outside the
	 * array, so those play nothing.
	 */
	private static final int[] SOUNDS = { 0, R.raw.sound1, R.raw.sound2, R.raw.sound3 };

	private BaseActivity activity;

	/** 通貨ペアコードごとの前回のレート */
	private Map<String, RateList.Rate> lastRates = new HashMap<String, RateList.Rate>();

	/** 前回と今回のレートの間で指定価格に達したか（売りは Bid、買いは Ask）。 */
	public static boolean isTriggered(RateList.Rate last, RateList.Rate now, TradeSettings settings) {
		// The first rate seen for a pair has no previous sample, so it can never trigger.
		if (!settings.isEnabled() || last == null || now == null) {
			return false;
		}
		double target = settings.getRatio();
		// A negative target is treated as unset.
		if (target < 0) {
			return false;
		}
		double prev, cur;
		// isActive chooses the side being compared: Bid when true, Ask when false.
		if (settings.isActive()) {
			prev = AppUtils.parseDouble(last.getBid(), -1);
			cur = AppUtils.parseDouble(now.getBid(), -1);
		} else {
			prev = AppUtils.parseDouble(last.getAsk(), -1);
			cur = AppUtils.parseDouble(now.getAsk(), -1);
		}
		// An unparseable price falls back to -1 and ends the check here.
		if (prev < 0 || cur < 0) {
			return false;
		}
		// A crossing in either direction counts, and so does landing exactly on the target. With
		// target 1.5000, prev 1.4990 and cur 1.5000 triggers. prev 1.5000 and cur 1.5010 does not,
		// because prev must lie strictly on one side.
		return (prev < target && cur >= target) || (prev > target && cur <= target);
	}

	public static void vibrate(Context context, boolean on) {
		if (!on) {
			return;
		}
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// Vibrates for one second.
			vibrator.vibrate(1000);
		}
	}

	public static void playSound(Context context, int sound) {
		if (sound <= 0 || sound >= SOUNDS.length) {
			return;
		}
		// Each call creates its own player, and create returns null when the resource can't be
		// prepared. The completion listener releases the player once playback ends.
		MediaPlayer player = MediaPlayer.create(context, SOUNDS[sound]);
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}

	/** 有効な価格アラートがあるか */
	public boolean isActive() {
		// True as soon as any one price slot is enabled.
		AlertConfig config = AlertConfigManager.getInstance().getAlertConfig();
		for (AlertPriceConfig.PriceSlot slot : AlertPriceConfig.PriceSlot.values()) {
			if (config.getPriceConfig(slot).isEnabled()) {
				return true;
			}
		}
		return false;
	}

	public void resume(BaseActivity activity) {
		this.activity = activity;
		// Reloads the alert config from preferences, so changes made on other screens are seen
		// here.
		AlertConfigManager.getInstance().loadFromPreferences(activity);
	}

	public void pause() {
		activity = null;
	}

	public void updateRates(RateList list) {
		if (activity == null || list == null || list.getRates() == null) {
			return;
		}
		AlertConfig config = AlertConfigManager.getInstance().getAlertConfig();
		for (RateList.Rate rate : list.getRates()) {
			// put stores the new rate and returns the previous one for the pair (null the first
			// time), so last and rate are two consecutive samples.
			RateList.Rate last = lastRates.put(rate.getPairCode(), rate);
			CurrencyPair pair = CurrencyPair.fromCode(rate.getPairCode());
			for (AlertPriceConfig.PriceSlot slot : AlertPriceConfig.PriceSlot.values()) {
				AlertPriceConfig price = config.getPriceConfig(slot);
				if (price.getPair() != pair || !isTriggered(last, rate, price)) {
					continue;
				}
				// 一度だけ通知する
				price.setEnabled(false);
				// Persisted at once, so the reload in a later resume doesn't bring the fired slot
				// back as enabled.
				AlertConfigManager.getInstance().saveToPreferences(activity);
				notify(last, rate, list, price);
			}
		}
	}

	/**
	 * Copies the triggering rate and the slot's settings into the shared notification config and
	 * saves it to preferences before starting the notification activity.
	 */
	private void notify(RateList.Rate last, RateList.Rate rate, RateList list, AlertPriceConfig price) {
		AlertNotificationConfig n = AlertNotificationConfigManager.getInstance().getAlertNotificationConfig();
		n.setPair(price.getPair());
		n.setDiff(AppUtil.subtractDecimal(rate.getBid(), rate.getAsk()));
		n.setBid(rate.getBid());
		n.setAsk(rate.getAsk());
		n.setYesterday(rate.getFormattedEndRate());
		n.setHigh(rate.getHigh());
		n.setLow(rate.getLow());
		// Needs the previous sample; isTriggered has already returned true, so last is not null
		// here.
		n.setChgBid(RateRow.getChangeDirection(last.getBid(), rate.getBid()));
		n.setChgAsk(RateRow.getChangeDirection(last.getAsk(), rate.getAsk()));
		n.setRate(price.getRateText());
		n.setDate(list.getInputTime());
		n.setSound(price.getSound());
		n.setVibrationOn(price.isVibrationOn());
		AlertNotificationConfigManager.getInstance().saveToPreferences(activity);

		Intent intent = new Intent(activity, AlertNotificationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
