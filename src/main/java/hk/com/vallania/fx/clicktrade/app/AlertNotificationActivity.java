/*
 * Shows a price alert that has fired. On creation it reloads the stored notification config from
 * preferences, fills the pair, difference, bid/ask, yesterday/high/low, rate and date views from
 * it, and then vibrates and plays the configured sound. The close button only finishes this
 * screen. The trade, chart and new-order buttons first store the alert's currency pair as the
 * current pair and save it. They then finish every screen tracked by BaseActivity and start the
 * chosen screen. bindViews looks views up by id, so it must run after setContentView.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.alert.AlertHelper;
import app.alert.DebugLog;
import app.quote.CurrencyPair;
import app.quote.RateRow;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.AlertNotificationConfig;
import hk.com.vallania.fx.clicktrade.config.AlertNotificationConfigManager;
import hk.com.vallania.fx.clicktrade.config.CurrencyPairCurrentManager;

/** 価格アラートで価格に達したら表示されるＵＩ。 */
public class AlertNotificationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used when logging button clicks in onClick.
     */
    private static final String TAG3 = AlertNotificationActivity.class.getName();

	@Override
	protected boolean isSubScreen() {
	    return true;
	}

	private static void setPriceRow(TextView price0, TextView price1, TextView price2, String price, RateRow.ChangeDirection change) {
        // Relies on splitRate returning at least three pieces; the three views show them in order.
        String[] strs = MainActivity.splitRate(price);

        price0.setText(strs[0]);
        price1.setText(strs[1]);
        price2.setText(strs[2]);

        // Zero means no arrow. NO_CHANGE keeps it, so the drawable is cleared rather than left
        // over from an earlier binding.
        int resId = 0;
        switch (change) {
        case NO_CHANGE:
            break;
        case UP:
            resId = R.drawable.main_052_lb_arrow_up_red;
            break;
        case DOWN:
            resId = R.drawable.main_052_lb_arrow_down_blue;
            break;
        // Any other direction returns before touching drawables, so price0 keeps whatever drawable
        // it already had while its text is still updated.
        default:
            return;
        }

        if (resId == 0) {
            price0.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            // The arrow is placed in the bottom drawable slot of the first price piece.
            price0.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, resId);
        }
    }

    /** 起動中の全画面を閉じる。 */
    public void finishAllActivities() {
        for (Activity activity : BaseActivity.getActivities()) {
            activity.finish();
        }
    }

    public void bindViews() {
        // Reloads before reading so the screen reflects the alert last stored in preferences, not
        // a stale in-memory copy.
        AlertNotificationConfigManager.getInstance().loadFromPreferences(this);
        final AlertNotificationConfig config = AlertNotificationConfigManager.getInstance().getAlertNotificationConfig();

        final TextView pair = (TextView) this.findViewById(R.id.text_pair);
        final TextView str = (TextView) this.findViewById(R.id.text_str);
        final TextView bid0 = (TextView) this.findViewById(R.id.text_bid00);
        final TextView bid1 = (TextView) this.findViewById(R.id.text_bid01);
        final TextView bid2 = (TextView) this.findViewById(R.id.text_bid02);
        final TextView ask0 = (TextView) this.findViewById(R.id.text_ask00);
        final TextView ask1 = (TextView) this.findViewById(R.id.text_ask01);
        final TextView ask2 = (TextView) this.findViewById(R.id.text_ask02);
        final TextView yesterDay = (TextView) this.findViewById(R.id.text_yesterday);
        final TextView high = (TextView) this.findViewById(R.id.text_high);
        final TextView low = (TextView) this.findViewById(R.id.text_low);
        final TextView rate = (TextView) this.findViewById(R.id.text_rate);
        final TextView date = (TextView) this.findViewById(R.id.text_date);

        // ペア
        pair.setCompoundDrawablesWithIntrinsicBounds(config.getPair().getIconRes(), 0, 0, 0);
        pair.setText(config.getPair().getName(this));

        str.setText(config.getDiff());

        setPriceRow(bid0, bid1, bid2, config.getBid(), config.getChgBid());
        setPriceRow(ask0, ask1, ask2, config.getAsk(), config.getChgAsk());

        yesterDay.setText(config.getYesterday());
        high.setText(config.getHigh());
        low.setText(config.getLow());

        rate.setText(config.getRate());
        date.setText(config.getDate());

        // Vibration and sound are triggered from view binding, so they happen each time onCreate
        // runs.
        AlertHelper.vibrate(this, config.isVibrationOn());
        AlertHelper.playSound(this, config.getSound());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_notification);

        bindViews();
    }

    /** 全画面を閉じてから、指定の画面を開く。 */
    private void navigateTo(Class<?> cls) {
        // The alert's pair is saved to preferences before any screen is closed or the target
        // screen is started.
        registerManagers();
        SettingMenuActivity.setShowPending(false);
        finish();
        // Runs before startActivity, so the newly started screen is not yet among the activities
        // being finished.
        this.finishAllActivities();
        startActivity(new Intent(this, cls));
    }

    /** アラートの通貨ペアを現在の通貨ペアとして登録し、保存する。 */
    private void registerManagers() {
        final CurrencyPair pair = AlertNotificationConfigManager.getInstance().getAlertNotificationConfig().getPair();
        CurrencyPairCurrentManager.getInstance().getCurrent().setPair(pair);
        CurrencyPairCurrentManager.getInstance().saveToPreferences(this);
    }

    @Override
    public void onClick(View view) {
        DebugLog.logVerbose(TAG3, "onClick:" + view.getId());

        Class<?> cls = null;

        switch (view.getId()) {
        case R.id.btn_tategyoku:
            // Records the TATE_SUM tab button as the trade screen's tab index, then navigates
            // directly instead of falling through to the shared call below.
            ForexAndroidApplication.getInstance().setTabIndex(MainTradeActivity.class, MainTradeActivity.Tab.TATE_SUM.getButtonId());
            navigateTo(MainTradeActivity.class);
            return;
        case R.id.btn_chart:
            cls = ChartActivityPortrait.class;
            break;
        case R.id.btn_shinki:
            cls = MainSinkiBeldanorActivity.class;
            break;

        case R.id.btn_close:
            // Closes only this screen, without saving the pair or closing other screens.
            finish();
            return;

        default:
            // Unknown ids return here, so navigateTo is only reached with a non-null class.
            return;
        }

        this.navigateTo(cls);
    }
}
