/*
 * Runs the new-order screen for one currency pair, with five tabbed forms (nariyuki, tuujo, ifd,
 * oco, ifd_oco), and turns the visible form into a request object that goes to the inherited
 * submitOrder. onCreate sets things up in a fixed order: loadConfig fixes currencyPair, precision
 * and config; the buy/sell side comes from preferences or the intent; onSideChanged fills live
 * rates; saved conditions or pair defaults are applied next; intent extras fill the nariyuki
 * fields last. State shared across methods includes isBuy, config and limitDate. getLimitText sets
 * limitDate while building the douji confirmation dialog, and placeNariyukiOrder reads it and then
 * clears it.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.BeldanorConfigManager;
import hk.com.vallania.fx.clicktrade.config.BeldanorDetailConfig;
import hk.com.vallania.fx.clicktrade.config.BeldanorPairConfig;
import hk.com.vallania.fx.clicktrade.config.CondIfdConfig;
import hk.com.vallania.fx.clicktrade.config.CondIfdOcoConfig;
import hk.com.vallania.fx.clicktrade.config.CondNariyukiConfig;
import hk.com.vallania.fx.clicktrade.config.CondOcoConfig;
import hk.com.vallania.fx.clicktrade.config.CondTujouConfig;
import hk.com.vallania.fx.clicktrade.config.CurrencyPairCurrentManager;
import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;
import hk.com.vallania.fx.clicktrade.http.SessionRequestTask;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.view.ArrowControllingScrollView;
import hk.com.vallania.fx.clicktrade.view.SlideTabListener;
import hk.com.vallania.fx.clicktrade.view.beldanor.ButtonGroupKikan;
import hk.com.vallania.fx.clicktrade.view.beldanor.ButtonGroupShikkou;
import hk.com.vallania.fx.clicktrade.view.beldanor.UpDownBox;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.quote.AppUtils;
import app.quote.CurrencyPair;

import app.trade.request.IfdBeldanorRequest;
import app.trade.request.IfdOcoOrderRequest;
import app.trade.request.NariyukiAndGyakusashiBeldanor;
import app.trade.request.NariyukiBeldanor;
import app.trade.request.OcoBeldanorRequest;
import app.trade.request.ForexSettings;
import app.trade.request.TsujoBeldanorRequest;

import app.alert.AppUtil;
import app.alert.DebugLog;
import app.alert.ScreenInfo;

public class MainSinkiBeldanorActivity extends MainBaseBeldanorActivity {
    /**
     * Log tag for every DebugLog call in this class.
     */
    private static final String TAG = "MainSinkiBeldanorActivity";
    /**
     * Overlay image views drawn on the buy/sell area while the buttons are disabled. Each is null
     * when not shown. setBuySellButtonState removes any existing overlay before adding a new one,
     * so each side holds at most one.
     */
    private View bidDisabledIcon = null;
    private View askDisabledIcon = null;
    /**
     * Expiry time worked out by getLimitText for limit type 4. placeNariyukiOrder reuses it so the
     * order carries the same time the confirmation dialog showed. It is reset to null after every
     * nariyuki order.
     */
    private Date limitDate = null;

    /**
     * Redraws the scroll arrows of the ArrowControllingScrollView found for this activity, using
     * that view's current scroll offset. Does nothing when no such view is found.
     */
    private void scrollArrowView(int viewId) {
        ArrowControllingScrollView scrollView = ArrowControllingScrollView.find(this);
        if (scrollView == null) {
            return;
        }
        scrollView.updateArrows(scrollView.getScrollY());
    }

    /**
     * 発注確認ダイアログ_期間を表示する。
     */
    private String getLimitText() {
        // Cleared first, so a value left by an earlier dialog is never reused when the current
        // limit type is not 4.
        limitDate = null;
        final BeldanorDetailConfig beldanorDetailController = config.getDetailConfig();
        // Limit types 1 to 3 map to fixed strings and type 4 means a number of hours from now. Any
        // other value falls through to an empty string and leaves limitDate null.
        switch (beldanorDetailController.getLimit()) {
            case 1:
                return getString(R.string.common_text_valid_1);
            case 2:
                return getString(R.string.common_text_valid_2);
            case 3:
                return getString(R.string.common_text_valid_3);
            case 4:
                DebugLog.logVerbose("test", "getLatestServerTime:" + MainActivity.getRateTime().toString());
                DebugLog.logVerbose("test", "getLimitHour:" + Integer.toString(beldanorDetailController.getLimitHourValue()));

                // beldanorDetailController.getLimitHourValue() 時間後.
                limitDate = new Date(MainActivity.getRateTime().getTime() + 60 * 60 * 1000 *
                        ((long) beldanorDetailController.getLimitHourValue()));
                // Adds the hour count to the latest rate time in milliseconds. For example, a rate
                // time of 10:00 with an hour value of 3 gives 10:00 + 3 × 3,600,000 ms = 13:00.
                // The cast makes the product a long, so large hour counts do not overflow int
                // arithmetic.
                return ButtonGroupKikan.displayFormat.format(limitDate);
        }
        return "";
    }

    /**
     * 発注確認ダイアログ_約定値ー害通値を表示する。
     */
    private String getRateText() {
        // Computes the rate of the opposite-side gyakusashine leg for the douji dialog: the
        // nariyuki rate moved by the pips distance, down for a buy and up for a sell.
        final BeldanorDetailConfig beldanorDetailController = config.getDetailConfig();
        final String baseRate = computeRateText(isBuy, R.id.layout_nariyuki);
        // An unparsable rate becomes 0.
        double base = AppUtils.parseDouble(baseRate, 0d);
        double delta = 0d;

        // A pips value of -1 means none is set; delta then stays 0 and the text equals the base
        // rate.
        if (beldanorDetailController.getPips() != -1)
            delta = beldanorDetailController.getPips();

        int precision = super.getPrecision();

        // Turns pips into a price step by dividing by 10 a total of (precision - 1) times. With
        // precision 3 and 20 pips, 20 becomes 0.2. With precision 5 it becomes 0.002. With
        // precision 0 or 1 the loop does not run, so delta equals pips.
        for (int i = 0; i < precision - 1; i++)
            delta = delta / 10d;

        // Builds the display pattern with precision decimal places, for example "0.000" for
        // precision 3, or just "0" when precision is 0.
        StringBuffer formatBuff = new StringBuffer("0");
        if (precision > 0)
            formatBuff.append('.');
        for (int i = 0; i < precision; i++)
            formatBuff.append('0');

        DecimalFormat format = new DecimalFormat(formatBuff.toString());
        // Example with precision 3, 20 pips and base 110.500: a buy yields 110.300 and a sell
        // yields 110.700.
        String text = format.format(base + (isBuy ? -1 : 1) * delta);

        return text;
    }

    /**
     * Must run before any form is filled, because currencyPair, precision and config are all set
     * here. onCreate calls it right after super.onCreate.
     */
    private void loadConfig() {
        CurrencyPairCurrentManager currentManager = CurrencyPairCurrentManager
                .getInstance();
        currentManager.loadFromPreferences(this);
        currencyPair = currentManager.getCurrent().getPair();
        // The intent's EXTRA_PAIR ordinal wins over the stored current pair. The default passed in
        // is the stored pair's own ordinal, so a missing extra keeps it.
        currencyPair = AppUtil.enumFromOrdinal(getIntent().getIntExtra(
                "EXTRA_PAIR", currencyPair.ordinal()), currencyPair);

        ForexAndroidApplication app = ForexAndroidApplication.getInstance();
        ForexSettings list = app.getConfig();

        DebugLog.logInfo(TAG, "loadConfig: " + list);

        if (list != null) {
            // Takes the first settings entry whose pair code equals the current pair's code. If
            // the list is null or nothing matches, precision keeps its earlier value.
            for (ForexSettings.CurrencyConfig item : list.getItems()) {
                DebugLog.logInfo(TAG, "loadConfig: " + item.getPairCode() + "  " + item.getPairName() + "  "
                        + item.getLotSize());

                if (item.getPairCode().equals(currencyPair.getCode())) {
                    DebugLog.logInfo(TAG, "loadConfig: match(" + item.getPairCode() + ")");
                    precision = item;
                    break;
                }
            }
        }

        BeldanorConfigManager configManager = BeldanorConfigManager.getInstance();
        configManager.loadFromPreferences(this);
        // This config object supplies the flags (save condition, no-confirm, douji details) read
        // by the apply*, place* and confirmation methods.
        config = configManager.getConfig();
    }

    /**
     * Puts the pair's default lots (and the market page's slippage) into the order pages when no
     * saved conditions are used; -1 means no default.
     */
    private void applyDefaultValues() {
        // Defaults are per pair. Quantity goes into all seven quantity fields, including both legs
        // of the ifd and ifd_oco forms.
        BeldanorPairConfig pairConfig = config.getPairConfig(currencyPair);
        if (pairConfig.getTorihikiSuuryou() != -1) {
            for (int id : new int[] { R.id.layout_nariyuki, R.id.layout_tuujo, R.id.layout_oco, R.id.layout_ifd_1,
                    R.id.layout_ifd_2, R.id.layout_ifd_oco_1, R.id.layout_ifd_oco_2 }) {
                ((TextView) findViewById(id).findViewById(R.id.edit_suuryou))
                        .setText(Integer.toString(pairConfig.getTorihikiSuuryou()));
            }
        }
        // Slippage exists only on the nariyuki form.
        if (pairConfig.getSlippage() != -1) {
            ((TextView) findViewById(R.id.layout_nariyuki).findViewById(R.id.edit_slippage))
                    .setText(Integer.toString(pairConfig.getSlippage()));
        }
    }

    /** Key of the help text for the pair. */
    private String getHelpKey(CurrencyPair pair) {
        // A pair whose code is X yields the key "beldanor.X".
        return "beldanor." + pair.getCode();
    }

    /** Help for the order screens: no help texts exist in this app. */
    private void beldanorCommonHelp(String key) {
    }

    /**
     * Restores the saved ifd conditions for "sinki" and the current pair from getCondPrefs. Runs
     * only when onCreate sees config.isSaveCondition().
     */
    private void applyIfdConfig() {
        CondIfdConfig condIfdConfig = new CondIfdConfig("sinki", this.currencyPair,
                (getCondPrefs()));
        // enabled is true exactly when isBuy differs from isEnabled(); in every other case the
        // form keeps the values already set by onSideChanged.
        boolean enabled = (isBuy == !condIfdConfig.isEnabled());

        if (!enabled)
            return;

        {
            // First leg (layout_ifd_1): quantity, shikkou, rate and kikan are restored.
            CondTujouConfig condConfig = condIfdConfig.getSinki();
            View mainLayout = findViewById(R.id.layout_ifd_1);

            ((TextView) mainLayout.findViewById(R.id.edit_suuryou)).setText(condConfig
                    .getSuuryou());

            ((ButtonGroupShikkou) mainLayout.findViewById(R.id.tbg_shikkou))
                    .setSelectedCode(condConfig.getShikkou());
            // Only a non-empty saved rate replaces the live rate that onSideChanged put into the
            // box.
            if (condConfig.getRate().length() > 0) {
                ((UpDownBox) mainLayout.findViewById(R.id.udb_rate)).setDisplayValue(condConfig.getRate(),
                        getPrecision());
            }
            ((ButtonGroupKikan) mainLayout.findViewById(R.id.tbg_kikan)).setLimitSelection(
                    condConfig.getKigen(), condConfig.getNichiji());

        }

        {
            // Second leg (layout_ifd_2) takes the same four fields from the kessai part of the
            // saved config.
            CondTujouConfig condConfig = condIfdConfig.getKessai();
            View mainLayout = findViewById(R.id.layout_ifd_2);

            ((TextView) mainLayout.findViewById(R.id.edit_suuryou)).setText(condConfig
                    .getSuuryou());
            ((ButtonGroupShikkou) mainLayout.findViewById(R.id.tbg_shikkou))
                    .setSelectedCode(condConfig.getShikkou());
            if (condConfig.getRate().length() > 0) {
                ((UpDownBox) mainLayout.findViewById(R.id.udb_rate)).setDisplayValue(condConfig.getRate(),
                        getPrecision());
            }
            ((ButtonGroupKikan) mainLayout.findViewById(R.id.tbg_kikan)).setLimitSelection(
                    condConfig.getKigen(), condConfig.getNichiji());
        }
    }

    /**
     * Same restore as applyIfdConfig, but the second leg is an oco pair with separate sashine and
     * gyakusashine rate boxes and no shikkou selector.
     */
    private void applyIfdOcoConfig() {
        CondIfdOcoConfig condIfdOcoConfig = new CondIfdOcoConfig("sinki", this.currencyPair,
                (getCondPrefs()));
        // True exactly when isBuy differs from isEnabled().
        boolean enabled = (isBuy == !condIfdOcoConfig.isEnabled());

        if (!enabled)
            return;

        {
            CondTujouConfig condConfig = condIfdOcoConfig.getSinki();
            View mainLayout = findViewById(R.id.layout_ifd_oco_1);

            ((TextView) mainLayout.findViewById(R.id.edit_suuryou)).setText(condConfig
                    .getSuuryou());

            ((ButtonGroupShikkou) mainLayout.findViewById(R.id.tbg_shikkou))
                    .setSelectedCode(condConfig.getShikkou());
            if (condConfig.getRate().length() > 0) {
                ((UpDownBox) mainLayout.findViewById(R.id.udb_rate)).setDisplayValue(condConfig.getRate(),
                        getPrecision());
            }
            ((ButtonGroupKikan) mainLayout.findViewById(R.id.tbg_kikan)).setLimitSelection(
                    condConfig.getKigen(), condConfig.getNichiji());
        }

        {
            CondOcoConfig condConfig = condIfdOcoConfig.getKessaiOco();
            View mainLayout = findViewById(R.id.layout_ifd_oco_2);

            ((TextView) mainLayout.findViewById(R.id.edit_suuryou)).setText(condConfig
                    .getSuuryou());
            // Empty saved rates leave the live rates from refreshIfdOcoLeg2 in place; the same
            // applies to the gyakusashine box below.
            if (condConfig.getSashine().length() > 0) {
                ((UpDownBox) mainLayout.findViewById(R.id.udb_sashine_rate)).setDisplayValue(
                        condConfig.getSashine(), getPrecision());
            }
            if (condConfig.getGyakusashine().length() > 0) {
                ((UpDownBox) mainLayout.findViewById(R.id.udb_gyakusashine_rate)).setDisplayValue(
                        condConfig.getGyakusashine(), getPrecision());
            }
            ((ButtonGroupKikan) mainLayout.findViewById(R.id.tbg_kikan)).setLimitSelection(
                    condConfig.getKigen(), condConfig.getNichiji());
        }
    }

    /**
     * Restores only slippage and quantity on the nariyuki form. The gate compares isBuy with
     * isUriEnabled() in the same way as the other restores.
     */
    private void applyNariyukiConfig() {
        CondNariyukiConfig condNariyukiConfig = new CondNariyukiConfig("sinki", this.currencyPair,
                (getCondPrefs()));
        boolean enabled = (isBuy == !condNariyukiConfig.isUriEnabled());

        if (!enabled)
            return;

        View mainLayout = findViewById(R.id.layout_nariyuki);

        ((TextView) mainLayout.findViewById(R.id.edit_slippage)).setText(condNariyukiConfig
                .getSlippage());
        ((TextView) mainLayout.findViewById(R.id.edit_suuryou)).setText(condNariyukiConfig
                .getSuuryou());
    }

    /**
     * Restores quantity, the two oco rates (only when non-empty) and kikan on layout_oco.
     */
    private void applyOcoConfig() {
        CondOcoConfig condOcoConfig = new CondOcoConfig("sinki", this.currencyPair,
                (getCondPrefs()));
        boolean enabled = (isBuy == !condOcoConfig.isUriEnabled());

        if (!enabled)
            return;

        View mainLayout = findViewById(R.id.layout_oco);

        ((TextView) mainLayout.findViewById(R.id.edit_suuryou)).setText(condOcoConfig.getSuuryou());

        if (condOcoConfig.getSashine().length() > 0) {
            ((UpDownBox) mainLayout.findViewById(R.id.udb_sashine_rate)).setDisplayValue(
                    condOcoConfig.getSashine(), getPrecision());
        }
        if (condOcoConfig.getGyakusashine().length() > 0) {
            ((UpDownBox) mainLayout.findViewById(R.id.udb_gyakusashine_rate)).setDisplayValue(
                    condOcoConfig.getGyakusashine(), getPrecision());
        }
        ((ButtonGroupKikan) mainLayout.findViewById(R.id.tbg_kikan)).setLimitSelection(
                condOcoConfig.getKigen(), condOcoConfig.getNichiji());
    }

    /**
     * Restores the tuujo form. Here the gate flag comes from isUri() rather than an
     * isEnabled-style getter.
     */
    private void applyTuujoConfig() {
        CondTujouConfig tuujoConfig = new CondTujouConfig("sinki", this.currencyPair,
                (getCondPrefs()));
        boolean enabled = (isBuy == !tuujoConfig.isUri());
        if (!enabled)
            return;

        View mainLayout = findViewById(R.id.layout_tuujo);

        ((TextView) mainLayout.findViewById(R.id.edit_suuryou)).setText(tuujoConfig
                .getSuuryou());
        ((ButtonGroupShikkou) mainLayout.findViewById(R.id.tbg_shikkou))
                .setSelectedCode(tuujoConfig.getShikkou());
        if (tuujoConfig.getRate().length() > 0) {
            ((UpDownBox) mainLayout.findViewById(R.id.udb_rate)).setDisplayValue(tuujoConfig.getRate(),
                    getPrecision());
        }
        ((ButtonGroupKikan) mainLayout.findViewById(R.id.tbg_kikan)).setLimitSelection(
                tuujoConfig.getKigen(), tuujoConfig.getNichiji());
    }

    @Override
    protected boolean isNewOrder() {
        // Tells the base class that this screen places new orders.
        return true;
    }

    @Override
    protected void onOrderError(HttpRequestData result) {
        // After a failed order, requests the pair settings again so the max-lots labels show what
        // the server now reports.
        fetchPairLimits();
    }

    @Override
    protected String getCurrentPairName() {
        // Falls back to the base class when currencyPair is not yet set.
        if (currencyPair != null) {
            return currencyPair.getCode();
        }

        return super.getCurrentPairName();
    }

    /**
     * Called on every tab change and when back returns to the first page of a two-page form. It
     * decides whether buy/sell can be switched and which caption to show.
     */
    @Override
    protected void onIfdLayoutChanged(int layoutId) {
        scrollArrowView(layoutId);
        boolean enabled = true;
        int captionId = R.string.common_text_trade_kind_0;

        // Only ifd and ifd_oco have a sub flipper. Any child other than 0 disables buy/sell and
        // selects caption trade_kind_1. Other tabs, or child 0, keep buy/sell enabled with
        // trade_kind_0.
        switch (layoutId) {
            case R.id.layout_ifd:
            case R.id.layout_ifd_oco:
                ViewFlipper viewFlipper = ((ViewFlipper) findViewById(layoutId).findViewById(
                        R.id.viewFlipper_sub));
                DebugLog.logDebug(TAG, "viewFlipper.getDisplayedChild() -> ["
                        + viewFlipper.getDisplayedChild() + "]");
                if (viewFlipper.getDisplayedChild() != 0) {
                    enabled = false;
                    captionId = R.string.common_text_trade_kind_1;
                }
                break;
        }

        setBuySellButtonState(enabled);
        ((TextView) findViewById(R.id.caption)).setText(captionId);

    }

    /**
     * Enables or disables both side buttons, then rebuilds the overlay icons and selected states.
     */
    private void setBuySellButtonState(boolean enabled) {
        DebugLog.logDebug(TAG, "setBuySellButtonState [" + ((enabled) ? "true" : "false") + "]");
        findViewById(R.id.ButtonBid).setEnabled(enabled);
        findViewById(R.id.ButtonAsk).setEnabled(enabled);

        ViewGroup bidParent = (ViewGroup) findViewById(R.id.layout_bid);
        ViewGroup askParent = (ViewGroup) findViewById(R.id.layout_ask);

        // Old overlays are removed before new ones are added; without this, repeated calls would
        // stack icons in the parent layout.
        if (bidDisabledIcon != null) {
            bidDisabledIcon.setVisibility(View.GONE);
            bidParent.removeView(bidDisabledIcon);
            bidDisabledIcon = null;
        }
        if (askDisabledIcon != null) {
            askDisabledIcon.setVisibility(View.GONE);
            askParent.removeView(askDisabledIcon);
            askDisabledIcon = null;
        }

        // When disabled, the overlay goes on the ask side if isBuy and on the bid side otherwise.
        if (!enabled) {
            if (isBuy) {
                askDisabledIcon = new ImageView(this);
                askDisabledIcon.setBackgroundResource(R.drawable.main_002_btn_ask_disable);
                askParent.addView(askDisabledIcon, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
            } else {
                bidDisabledIcon = new ImageView(this);
                bidDisabledIcon.setBackgroundResource(R.drawable.main_002_btn_bid_disable);
                bidParent.addView(bidDisabledIcon, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
            }

            // While disabled, the selected states are the reverse of the enabled state, which
            // matches onSideChanged.
            findViewById(R.id.ButtonBid).setSelected(isBuy);
            findViewById(R.id.ButtonAsk).setSelected(!isBuy);
        } else {
            findViewById(R.id.ButtonBid).setSelected(!isBuy);
            findViewById(R.id.ButtonAsk).setSelected(isBuy);
        }
    }

    @Override
    protected void onSideChanged(boolean initialSetting) {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // Stores the bid flag as the opposite of isBuy. commit() writes synchronously, so the next
        // onCreate reads the new value.
        preferences.edit().putBoolean("last_is_bid", !isBuy).commit();

        findViewById(R.id.ButtonBid).setSelected(!isBuy);
        findViewById(R.id.ButtonAsk).setSelected(isBuy);

        // Each form's rates are recomputed for the new side. The nariyuki, tuujo and oco refreshes
        // are inherited; the four leg refreshes are below.
        refreshNariyukiSide(initialSetting);

        refreshTujouRate(initialSetting);
        refreshOcoRates(initialSetting);
        refreshIfdLeg1(initialSetting);
        refreshIfdLeg2(initialSetting);
        refreshIfdOcoLeg1(initialSetting);
        refreshIfdOcoLeg2(initialSetting);

        // Both two-page flippers go back to their first page on any side change, so a side switch
        // never leaves a second-leg page showing.
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.layout_ifd).findViewById(
                R.id.viewFlipper_sub);
        viewFlipper.setDisplayedChild(0);
        viewFlipper = (ViewFlipper) findViewById(R.id.layout_ifd_oco).findViewById(R.id.viewFlipper_sub);
        viewFlipper.setDisplayedChild(0);

    }

    /**
     * The first ifd leg trades on isBuy and starts from the rate computeRateText gives for that
     * side.
     */
    private void refreshIfdLeg1(boolean side) {
        View mainLayout = findViewById(R.id.layout_ifd_1);
        setBuySellLabel(mainLayout, isBuy);
        UpDownBox rate_box = (UpDownBox) mainLayout.findViewById(R.id.udb_rate);
        String rate = computeRateText(isBuy, R.id.layout_ifd);
        rate_box.setDisplayValue(rate, getPrecision());
    }

    /**
     * The second ifd leg takes the opposite side, both for its label and for its starting rate.
     */
    private void refreshIfdLeg2(boolean side) {
        View mainLayout = findViewById(R.id.layout_ifd_2);
        setBuySellLabel(mainLayout, !isBuy);
        UpDownBox rate_box = (UpDownBox) mainLayout.findViewById(R.id.udb_rate);
        String rate = computeRateText(!isBuy, R.id.layout_ifd);
        rate_box.setDisplayValue(rate, getPrecision());
    }

    private void refreshIfdOcoLeg1(boolean side) {
        View mainLayout = findViewById(R.id.layout_ifd_oco_1);
        setBuySellLabel(mainLayout, isBuy);
        UpDownBox rate_box = (UpDownBox) mainLayout.findViewById(R.id.udb_rate);
        String rate = computeRateText(isBuy, R.id.layout_ifd_oco);
        rate_box.setDisplayValue(rate, getPrecision());
    }

    /**
     * The ifd_oco second leg is on the opposite side, and its sashine and gyakusashine boxes both
     * start from the same opposite-side rate.
     */
    private void refreshIfdOcoLeg2(boolean side) {
        View mainLayout = findViewById(R.id.layout_ifd_oco_2);
        setBuySellLabel(mainLayout, !isBuy);
        UpDownBox rate_box = (UpDownBox) mainLayout
                .findViewById(R.id.udb_sashine_rate);
        UpDownBox gyakusashine_rate_box = (UpDownBox) mainLayout
                .findViewById(R.id.udb_gyakusashine_rate);

        String rate = computeRateText(!isBuy, R.id.layout_ifd_oco);
        int digits = getPrecision();
        rate_box.setDisplayValue(rate, digits);
        gyakusashine_rate_box.setDisplayValue(rate, digits);
    }

    /**
     * Asks the server for the current pair's settings and fills the max-lots labels with the
     * result. Without a session it returns at once and shows no progress.
     */
    private void fetchPairLimits() {
        ForexAndroidApplication app = ForexAndroidApplication.getInstance();
        Session session = app.getSession();
        if (session == null)
            return;

        // Settings are requested for this one pair only.
        final String pairCodeList[] = {
                currencyPair.getCode()
        };

        showDefaultProgress();

        ForexSettings list = ForexSettings.create(session, pairCodeList);

        new SessionRequestTask<ForexSettings>() {
            @Override
            protected void onPostExecute(ForexSettings result) {
                // Progress is hidden before the items are scanned, and also in onCancelled, so it
                // closes whether the task completes or is cancelled.
                hideProgressAndAlert("");
                for (ForexSettings.CurrencyConfig item : result.getItems()) {
                    if (item.getPairCode().equals(currencyPair.getCode())) {
                        DebugLog.logInfo(TAG, "success TsukaPairList: " + result);
                        long maxLots = 0;
                        // A blank max-lots value clears the session and shows 0; any other value
                        // is parsed as a long.
                        if (item.getMaxLots().trim().equals("")) {
                            ForexAndroidApplication.getInstance().clearSession();
                            maxLots = 0;
                        } else {
                            maxLots = Long.parseLong(item.getMaxLots());
                        }
                        // The same text goes to five labels: txt_max_suuryou1 to 4, and 6.
                        String lots = getString(R.string.main_021_text_lots_max,
                                Long.toString(maxLots));
                        ((TextView) findViewById(R.id.txt_max_suuryou1)).setText(lots);
                        ((TextView) findViewById(R.id.txt_max_suuryou2)).setText(lots);
                        ((TextView) findViewById(R.id.txt_max_suuryou3)).setText(lots);
                        ((TextView) findViewById(R.id.txt_max_suuryou4)).setText(lots);
                        ((TextView) findViewById(R.id.txt_max_suuryou6)).setText(lots);
                        break;
                    }

                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                hideProgressAndAlert("");
            }
        }.execute(list);
    }

    /**
     * Builds the douji confirmation dialog. The top half shows the market order; the bottom half
     * shows the opposite-side gyakusashine order, with its pips distance, rate and period.
     */
    private void showNariyukiConfirmDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View customDialogView = layoutInflater.inflate(R.layout.main_sinki_confirm_dialog_nariyuki_douji, null);

        View mainLayout = findViewById(R.id.layout_nariyuki);

        String suuryou = ((EditText) mainLayout.findViewById(R.id.edit_suuryou)).getText().toString();
        String buysell = ((isBuy) ? getString(R.string.common_text_buysell_2) : getString(R.string.common_text_buysell_1));
        String slippage = ((EditText) mainLayout.findViewById(R.id.edit_slippage)).getText().toString();

        ((TextView) customDialogView.findViewById(R.id.txt_buy_sell)).setText(buysell);
        ((TextView) customDialogView.findViewById(R.id.txt_suuryou)).setText(suuryou);
        ((TextView) customDialogView.findViewById(R.id.txt_slippage)).setText(
                (slippage.length() == 0) ? getString(R.string.main_022_text_slipage_nolimit)
                        : slippage);

        BeldanorDetailConfig beldanorDetailController = config.getDetailConfig();

        // The second order takes the opposite side label to the first.
        String buysell2 = ((!isBuy) ? getString(R.string.common_text_buysell_2)
                : getString(R.string.common_text_buysell_1));
        String shikkou = getString(R.string.main_021_text_gyakusashine);
        // A pips value of -1 shows as an empty field.
        String gyakusashi_haba = (beldanorDetailController.getPips() != -1) ? Integer
                .toString(beldanorDetailController.getPips()) : "";
        String rate = getRateText();
        // getLimitText also sets limitDate, which placeNariyukiOrder reuses once the user
        // confirms.
        String kikan = getLimitText();

        ((TextView) customDialogView.findViewById(R.id.txt_buy_sell_2)).setText(buysell2);
        ((TextView) customDialogView.findViewById(R.id.txt_suuryou_2)).setText(suuryou);
        ((TextView) customDialogView.findViewById(R.id.txt_shikkou_2)).setText(shikkou);
        ((TextView) customDialogView.findViewById(R.id.txt_gyaku_sashine_haba)).setText(gyakusashi_haba);
        ((TextView) customDialogView.findViewById(R.id.txt_rate_2)).setText(rate);
        ((TextView) customDialogView.findViewById(R.id.txt_kikan_2)).setText(kikan);

        String pairName = getShortLotsSuffix();
        ((TextView) customDialogView.findViewById(R.id.txt_suffix_suuryou1)).setText(pairName);
        ((TextView) customDialogView.findViewById(R.id.txt_suffix_suuryou2)).setText(pairName);

        // 発注確認ダイアログを表示する。
        showConfirmDialog(customDialogView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed and its reference cleared before the order is sent.
                dialog2.dismiss();
                dialog2 = null;
                ForexAndroidApplication.getInstance().setLoggedIn(false);
                placeNariyukiOrder();
            }
        });

    }

    @Override
    protected void showNariyukiConfirm() {
        BeldanorDetailConfig tuujou = config.getDetailConfig();
        // The douji flag chooses this screen's two-part dialog; otherwise the base class's
        // confirmation is used.
        if (tuujou.isDouji()) {
            showNariyukiConfirmDialog();
        } else {
            super.showNariyukiConfirm();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled here only when no number input, up/down input or shared date picker is
        // open; those static fields are non-null while such an editor exists.
        if (numberInput == null && UpDownBox.inputView == null && ButtonGroupKikan.sharedDatePicker == null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    View currentView = formView.getCurrentView();

                    // On ifd and ifd_oco, back from the second page goes to the previous page,
                    // updates the buy/sell state and consumes the event. Anywhere else, back goes
                    // to the base class.
                    switch (currentView.getId()) {
                        case R.id.layout_ifd:
                        case R.id.layout_ifd_oco:
                            ViewFlipper viewFlipper = ((ViewFlipper) currentView
                                    .findViewById(R.id.viewFlipper_sub));
                            if (viewFlipper.getDisplayedChild() > 0) {
                                viewFlipper.showPrevious();
                                onIfdLayoutChanged(currentView.getId());
                                return true;
                            }
                            break;
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns the quantity typed on the current tab as a long, for example "15" gives 15. An empty
     * field or an unmatched tab id gives 0.
     */
    @Override
    public long getPositionId() {
        int detailId = 0;
        View currentView = null;

        switch (formView.getCurrentButtonId()) {
            case R.id.btn_nariyuki_id:
                detailId = R.id.layout_nariyuki;
                currentView = findViewById(detailId);
                break;
            case R.id.btn_tuujo_id:
                detailId = R.id.layout_tuujo;
                currentView = findViewById(detailId);
                break;
            case R.id.btn_ifd_id:
                detailId = R.id.layout_ifd;
                currentView = findViewById(detailId);
                break;
            case R.id.btn_oco_id:
                detailId = R.id.layout_oco;
                currentView = findViewById(detailId);
                break;
            case R.id.btn_ifd_oco_id:
                detailId = R.id.layout_ifd_oco;
                currentView = findViewById(detailId);
                break;
        }

        if (currentView != null) {
            String suuryou = ((EditText) currentView.findViewById(R.id.edit_suuryou)).getText().toString();
            if (!suuryou.equals("")) {
                return Long.parseLong(suuryou);
            } else {
                return 0;
            }
        }

        return 0;
    }

    @Override
    protected void placeIfdOcoOrder() {
        // Without a session, the submit lock is released so the user can try again.
        Session session = requireSession();
        if (session == null) {
            resetSubmitLock();
            return;
        }

        View mainLayout = findViewById(R.id.layout_ifd_oco_1);

        String suuryou_first = ((EditText) mainLayout.findViewById(R.id.edit_suuryou)).getText().toString();
        ButtonGroupShikkou tbg_shikkou_first_sinki = (ButtonGroupShikkou) mainLayout.findViewById(R.id.tbg_shikkou);
        UpDownBox udb_rate = (UpDownBox) mainLayout.findViewById(R.id.udb_rate);
        ButtonGroupKikan kikan_first_sinki = (ButtonGroupKikan) mainLayout.findViewById(R.id.tbg_kikan);

        View mainLayout2 = findViewById(R.id.layout_ifd_oco_2);
        String suuryou_second = ((EditText) mainLayout2.findViewById(R.id.edit_suuryou))
                .getText().toString();
        UpDownBox udb_sashine_rate = (UpDownBox) mainLayout2.findViewById(R.id.udb_sashine_rate);
        UpDownBox udb_gyakusashine_rate = (UpDownBox) mainLayout2
                .findViewById(R.id.udb_gyakusashine_rate);
        ButtonGroupKikan kikan_second_sinki = (ButtonGroupKikan) mainLayout2.findViewById(R.id.tbg_kikan);

        // The first leg uses isBuy and the second leg uses !isBuy. findRateForPair supplies the
        // current rate sent with the request.
        IfdOcoOrderRequest newIfdRequest = IfdOcoOrderRequest.create(session, currencyPair.getCode(),
                getSideCode(isBuy), udb_rate.getStrValue(), tbg_shikkou_first_sinki.getSelectedCode(),
                suuryou_first, kikan_first_sinki.getSelectedCode(), kikan_first_sinki.getLimitDate(),
                getSideCode(!isBuy), udb_sashine_rate.getStrValue(),
                udb_gyakusashine_rate.getStrValue(), suuryou_second,
                kikan_second_sinki.getSelectedCode(), kikan_second_sinki.getLimitDate(), findRateForPair());
        // Conditions are saved with the flag !isBuy under "sinki" and the current pair. commit()
        // finishes before submitOrder is called.
        if (config.isSaveCondition()) {
            SharedPreferences.Editor editor = getCondPrefs().edit();
            CondIfdOcoConfig ifdOcoConfig = new CondIfdOcoConfig("sinki", this.currencyPair,
                    (!isBuy), suuryou_first,
                    tbg_shikkou_first_sinki.getSelectedCode(), udb_rate.getStrValue(),
                    kikan_first_sinki.getSelectedCode(), kikan_first_sinki.getLimitDate(),
                    suuryou_second, udb_sashine_rate.getStrValue(),
                    udb_gyakusashine_rate.getStrValue(), kikan_second_sinki.getSelectedCode(),
                    kikan_second_sinki.getLimitDate());
            ifdOcoConfig.save(editor);
            editor.commit();
        }
        submitOrder(newIfdRequest);
    }

    @Override
    protected void placeIfdOrder() {
        // Same session check and lock release as the other place* methods.
        Session session = requireSession();
        if (session == null) {
            resetSubmitLock();
            return;
        }

        View mainLayout = findViewById(R.id.layout_ifd_1);
        String suuryou_first = ((EditText) mainLayout.findViewById(R.id.edit_suuryou)).getText().toString();
        ButtonGroupShikkou tbg_shikkou_first_sinki = (ButtonGroupShikkou) mainLayout.findViewById(R.id.tbg_shikkou);
        UpDownBox udb_rate = (UpDownBox) mainLayout.findViewById(R.id.udb_rate);
        ButtonGroupKikan kikan_first_sinki = (ButtonGroupKikan) mainLayout
                .findViewById(R.id.tbg_kikan);

        View mainLayout2 = findViewById(R.id.layout_ifd_2);
        String suuryou_second = ((EditText) mainLayout2.findViewById(R.id.edit_suuryou))
                .getText().toString();
        ButtonGroupShikkou tbg_shikkou_second_kessai = (ButtonGroupShikkou) mainLayout2
                .findViewById(R.id.tbg_shikkou);
        UpDownBox udb_rate_kessai = (UpDownBox) mainLayout2.findViewById(R.id.udb_rate);
        ButtonGroupKikan kikan_second_kessai = (ButtonGroupKikan) mainLayout2
                .findViewById(R.id.tbg_kikan);

        // Both legs carry their own rate, shikkou, quantity and kikan code with limit date. The
        // second leg is on the opposite side.
        IfdBeldanorRequest newIfdRequest = IfdBeldanorRequest.create(session, currencyPair.getCode(),
                getSideCode(isBuy), udb_rate.getStrValue(),
                tbg_shikkou_first_sinki.getSelectedCode(), suuryou_first,
                kikan_first_sinki.getSelectedCode(), kikan_first_sinki.getLimitDate(),
                getSideCode(!isBuy), udb_rate_kessai.getStrValue(),
                tbg_shikkou_second_kessai.getSelectedCode(), suuryou_second,
                kikan_second_kessai.getSelectedCode(), kikan_second_kessai.getLimitDate(),
                findRateForPair());
        if (config.isSaveCondition()) {
            SharedPreferences.Editor editor = getCondPrefs().edit();
            // Saves both legs so that applyIfdConfig can restore them on the next onCreate.
            CondIfdConfig ifdConfig = new CondIfdConfig("sinki", this.currencyPair,
                    (!isBuy), suuryou_first,
                    tbg_shikkou_first_sinki.getSelectedCode(), udb_rate.getStrValue(),
                    kikan_first_sinki.getSelectedCode(), kikan_first_sinki.getLimitDate(),
                    suuryou_second, tbg_shikkou_second_kessai.getSelectedCode(),
                    udb_rate_kessai.getStrValue(), kikan_second_kessai.getSelectedCode(),
                    kikan_second_kessai.getLimitDate());
            ifdConfig.save(editor);
            editor.commit();
        }
        submitOrder(newIfdRequest);
    }

    @Override
    protected void placeNariyukiOrder() {
        Session session = requireSession();
        if (session == null) {
            resetSubmitLock();
            return;
        }

        View mainLayout = findViewById(R.id.layout_nariyuki);

        String suuryou = ((EditText) mainLayout.findViewById(R.id.edit_suuryou)).getText().toString();
        String slippage = ((EditText) mainLayout.findViewById(R.id.edit_slippage)).getText().toString();
        String pair = currencyPair.getCode();
        String side = getSideCode(isBuy);
        String rate = findRateForPair();

        // Builds either the douji request (market order plus a gyakusashine order) or a plain
        // market request, depending on the detail config.
        AbstractParam newNariyukiRequest = null;
        BeldanorDetailConfig cdc = config.getDetailConfig();
        if (cdc.isDouji()) {
            String gyakusashiPips = "";
            // The pips field is sent as an empty string when no pips value is set (-1).
            if (cdc.getPips() != -1) {
                gyakusashiPips = Integer.toString(cdc.getPips());
            }

            String limitType = Integer.toString(cdc.getLimit());
            String limitDate = "";

            // An expiry time is sent only for limit type 4, as yyyyMMddHHmm. It reuses the time
            // shown in the dialog if there is one. Otherwise, as on the no-confirm path, it is
            // computed from the rate time; for example 09:30 plus 2 hours is formatted ending in
            // 1130.
            if (cdc.getLimit() == 4) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
                // cdc.getLimitHourValue() 時間後
                Date limitDateFormat = (this.limitDate != null) ? this.limitDate :
                        new Date(MainActivity.getRateTime().getTime() + 60 * 60 * 1000 *
                                ((long) cdc.getLimitHourValue()));
                limitDate = sdf.format(limitDateFormat);
            }

            // Reset so the next order never reuses this expiry.
            this.limitDate = null;

            newNariyukiRequest = NariyukiAndGyakusashiBeldanor.create(session, pair, side,
                    suuryou, gyakusashiPips, limitType, limitDate, rate, slippage);
        } else {
            // The plain request takes its arguments in a different order: rate before slippage,
            // quantity last.
            newNariyukiRequest = NariyukiBeldanor.create(session, pair, side, rate, slippage, suuryou);
        }

        // Only quantity and slippage are saved for nariyuki.
        if (config.isSaveCondition()) {
            SharedPreferences.Editor editor = getCondPrefs().edit();
            CondNariyukiConfig nariyukiConfig = new CondNariyukiConfig("sinki", this.currencyPair,
                    (!isBuy), suuryou,
                    slippage);
            nariyukiConfig.save(editor);
            editor.commit();
        }

        submitOrder(newNariyukiRequest);
    }

    @Override
    protected void placeOcoOrder() {
        Session session = requireSession();
        if (session == null) {
            resetSubmitLock();
            return;
        }

        View mainLayout = findViewById(R.id.layout_oco);

        String suuryou = ((EditText) mainLayout.findViewById(R.id.edit_suuryou)).getText().toString();
        UpDownBox udb_sashine_rate = (UpDownBox) mainLayout.findViewById(R.id.udb_sashine_rate);
        UpDownBox udb_gyakusashine_rate = (UpDownBox) mainLayout
                .findViewById(R.id.udb_gyakusashine_rate);
        ButtonGroupKikan kikan_oco_sinki = (ButtonGroupKikan) mainLayout.findViewById(R.id.tbg_kikan);

        // An oco order has a single side (isBuy) with both a sashine and a gyakusashine rate.
        OcoBeldanorRequest newOcoRequest = OcoBeldanorRequest.create(session, currencyPair.getCode(),
                getSideCode(isBuy), udb_sashine_rate.getStrValue(),
                udb_gyakusashine_rate.getStrValue(), suuryou, kikan_oco_sinki.getSelectedCode(),
                kikan_oco_sinki.getLimitDate(), findRateForPair());
        if (config.isSaveCondition()) {
            SharedPreferences.Editor editor = getCondPrefs().edit();
            CondOcoConfig ocoConfig = new CondOcoConfig("sinki", this.currencyPair,
                    (!isBuy), suuryou,
                    udb_sashine_rate.getStrValue(), udb_gyakusashine_rate.getStrValue(),
                    kikan_oco_sinki.getSelectedCode(), kikan_oco_sinki.getLimitDate());
            ocoConfig.save(editor);
            editor.commit();
        }

        submitOrder(newOcoRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout, passed through ScreenInfo.toLargeLayout, is set before super.onCreate runs.
        setContentView(ScreenInfo.getInstance().toLargeLayout(R.layout.main_sinki_beldanor));

        super.onCreate(savedInstanceState);
        this.loadConfig();

        // Maps tab buttons to form layouts in both directions. Because default shares a case with
        // nariyuki, any unknown id maps to the nariyuki form or its button.
        formView = new SlideTabListener(this, R.id.viewFlipper,
                R.id.list_tab_layout_id, R.drawable.main_021_tab_arrow_l,
                R.drawable.main_021_tab_arrow_r) {

            @Override
            public int buttonIdToViewIndex(int buttonId) {
                switch (buttonId) {
                    default:
                    case R.id.btn_nariyuki_id:
                        return R.id.layout_nariyuki;
                    case R.id.btn_tuujo_id:
                        return R.id.layout_tuujo;
                    case R.id.btn_ifd_id:
                        return R.id.layout_ifd;
                    case R.id.btn_oco_id:
                        return R.id.layout_oco;
                    case R.id.btn_ifd_oco_id:
                        return R.id.layout_ifd_oco;
                }
            }

            @Override
            public int viewIdToButtonId(int viewId) {
                switch (viewId) {
                    default:
                    case R.id.layout_nariyuki:
                        return R.id.btn_nariyuki_id;
                    case R.id.layout_tuujo:
                        return R.id.btn_tuujo_id;
                    case R.id.layout_ifd:
                        return R.id.btn_ifd_id;
                    case R.id.layout_oco:
                        return R.id.btn_oco_id;
                    case R.id.layout_ifd_oco:
                        return R.id.btn_ifd_oco_id;
                }
            }

            @Override
            public void onTabChanged(int tabId) {
                // Every tab change re-checks the buy/sell state, since an ifd or ifd_oco tab may
                // be on its second page.
                onIfdLayoutChanged(tabId);
                // ヘルプ内容を検索
                beldanorCommonHelp(getHelpKey(currencyPair));
            }
        };

        View bidButton = findViewById(R.id.ButtonBid);
        View askButton = findViewById(R.id.ButtonAsk);
        bidButton.setOnClickListener(this);
        askButton.setOnClickListener(this);

        // タブの初期表示をセット
        SharedPreferences preference = this.getPreferences(MODE_PRIVATE);
        // Uses the last saved tab, or nariyuki if none; the intent's EXTRA_TAB_ID, converted by
        // toButtonId, overrides it.
        int tab = preference.getInt("SlideTabListener.CurrentTab", R.id.btn_nariyuki_id);
        // 前画面で選択されたタブを上書き
        tab = SlideTabListener.toButtonId(getIntent().getIntExtra(
                "EXTRA_TAB_ID", tab));
        formView.selectTab(tab);
        int viewId = formView.buttonIdToViewIndex(tab);
        formView.showTab(viewId);

        SharedPreferences pref = this.getPreferences(MODE_PRIVATE);
        // The default true means a first launch with no extra starts on the bid side, which gives
        // isBuy = false. The intent's isBid wins and is written back; getPreferences(0) is the
        // same file as MODE_PRIVATE.
        boolean isBid = pref.getBoolean("last_is_bid", true);

        isBid = getIntent().getBooleanExtra("isBid", isBid);
        SharedPreferences preferences = getPreferences(0);
        preferences.edit().putBoolean("last_is_bid", isBid).commit();

        this.isBuy = !isBid;

        // Must follow the isBuy assignment, because it fills every form's rate for that side and
        // resets both sub flippers.
        onSideChanged(true);

        try {

            // Sets the same lots suffix on seven labels. Any exception is logged and onCreate goes
            // on.
            String lots = getLotsSuffix();
            ((TextView) this.findViewById(R.id.txt_suffix_suuryou1)).setText(lots);
            ((TextView) findViewById(R.id.txt_suffix_suuryou2)).setText(lots);
            ((TextView) findViewById(R.id.txt_suffix_suuryou3)).setText(lots);
            ((TextView) findViewById(R.id.txt_suffix_suuryou4)).setText(lots);
            ((TextView) findViewById(R.id.txt_suffix_suuryou5)).setText(lots);
            ((TextView) findViewById(R.id.txt_suffix_suuryou6)).setText(lots);
            ((TextView) findViewById(R.id.txt_suffix_suuryou7)).setText(lots);

        } catch (Exception e) {
            DebugLog.logWarnException(TAG, "", e);
        }

        try {
            // Max lots show 0 until the asynchronous fetchPairLimits result replaces them.
            String lots = getString(R.string.main_021_text_lots_max, 0);
            ((TextView) this.findViewById(R.id.txt_max_suuryou1)).setText(lots);
            ((TextView) findViewById(R.id.txt_max_suuryou2)).setText(lots);
            ((TextView) findViewById(R.id.txt_max_suuryou3)).setText(lots);
            ((TextView) findViewById(R.id.txt_max_suuryou4)).setText(lots);
            ((TextView) findViewById(R.id.txt_max_suuryou6)).setText(lots);

        } catch (Exception e) {
            DebugLog.logWarnException(TAG, "", e);
        }

        this.fetchPairLimits();

        // With no-confirm on, the submit buttons show the order style and text; otherwise they
        // show the confirm style and text.
        int submitButton = (config.isNoConfirm()) ? R.drawable.main_021_btn_submit_selector
                : R.drawable.main_021_btn_confirm_selector;
        int submitText = (config.isNoConfirm()) ? R.string.common_btn_order
                : R.string.common_btn_confirm;

        findViewById(R.id.layout_nariyuki).findViewById(R.id.btn_submit).setBackgroundResource(
                submitButton);
        ((TextView) findViewById(R.id.layout_nariyuki).findViewById(R.id.btn_submit))
                .setText(submitText);

        findViewById(R.id.layout_tuujo).findViewById(R.id.btn_submit).setBackgroundResource(
                submitButton);
        ((TextView) findViewById(R.id.layout_tuujo).findViewById(R.id.btn_submit))
                .setText(submitText);

        findViewById(R.id.layout_oco).findViewById(R.id.btn_submit).setBackgroundResource(
                submitButton);
        ((TextView) findViewById(R.id.layout_oco).findViewById(R.id.btn_submit))
                .setText(submitText);

        findViewById(R.id.layout_ifd).findViewById(R.id.btn_submit).setBackgroundResource(
                submitButton);
        ((TextView) findViewById(R.id.layout_ifd).findViewById(R.id.btn_submit))
                .setText(submitText);

        findViewById(R.id.layout_ifd_oco).findViewById(R.id.btn_submit).setBackgroundResource(
                submitButton);
        ((TextView) findViewById(R.id.layout_ifd_oco).findViewById(R.id.btn_submit))
                .setText(submitText);

        // Runs after onSideChanged, so only non-empty saved rates replace the live rates. Pair
        // defaults are used only when conditions are not saved.
        if (config.isSaveCondition()) {
            applyNariyukiConfig();
            applyTuujoConfig();
            applyOcoConfig();
            applyIfdConfig();
            applyIfdOcoConfig();
        } else {
            applyDefaultValues();
        }

        // 前画面から渡された数量・スリッページをセット
        long tnSuryou = AppUtils.parseLong(
                getIntent().getStringExtra("EXTRA_SUURYOU"), -1);
        // Missing or unparsable values give -1, and only positive quantities are applied.
        if (tnSuryou > 0) {
            ((TextView) findViewById(R.id.layout_nariyuki).findViewById(R.id.edit_suuryou))
                    .setText(Long.toString(tnSuryou));
        }

        String suuryou = getIntent().getStringExtra("EXTRA_SETTING_SUURYOU");
        // Set by onNariyukiClick when coming back from settings. It is applied after
        // EXTRA_SUURYOU, so it wins, and a non-null empty string also clears the field.
        if (suuryou != null) {
            ((TextView) findViewById(R.id.layout_nariyuki).findViewById(R.id.edit_suuryou))
                    .setText(suuryou);
        }

        String slippage = getIntent().getStringExtra("EXTRA_SETTING_SLIPPAGE");
        if (slippage != null) {
            ((TextView) findViewById(R.id.layout_nariyuki).findViewById(R.id.edit_slippage))
                    .setText(slippage);
        }

        BeldanorDetailConfig beldanorDetailController = config.getDetailConfig();

        int color = getResources().getColor(R.color.main_022_border_gray);
        String onoff = getString(R.string.common_sw_off);

        // The douji panel is drawn green with the "on" text when douji is set, and gray with "off"
        // otherwise. The pips and valid-time lines take the same color.
        if (beldanorDetailController.isDouji()) {
            ((LinearLayout) this.findViewById(R.id.douji_linear)).setBackgroundResource(R.drawable.main_022_border_green_selector);
            color = getResources().getColor(R.color.main_022_border_green);
            onoff = getString(R.string.common_sw_on);
        } else {
            ((LinearLayout) this.findViewById(R.id.douji_linear)).setBackgroundResource(R.drawable.main_022_border_gray_selector);
        }

        ((TextView) this.findViewById(R.id.douji_on_off)).setText(getString(R.string.main_022_text_douji, onoff));
        ((TextView) this.findViewById(R.id.douji_on_off)).setTextColor(color);
        ((TextView) this.findViewById(R.id.douji_pips)).setText(getString(R.string.main_022_text_pips, beldanorDetailController.getPipsText()));
        ((TextView) this.findViewById(R.id.douji_pips)).setTextColor(color);
        ((TextView) this.findViewById(R.id.douji_valid)).setText(getString(R.string.main_022_text_valid, beldanorDetailController.getValidTimeText(this)));
        ((TextView) this.findViewById(R.id.douji_valid)).setTextColor(color);
    }

    @Override
    public void onNariyukiClick(View v) {
        // The settings button closes this screen and opens BasicSettingDetailActivity, passing the
        // current quantity and slippage under the extra keys onCreate reads. finish() only
        // schedules the close, so the fields are still readable afterwards.
        if (v.getId() == R.id.btn_setting) {

            finish();
            String suuryou = ((EditText) findViewById(R.id.layout_nariyuki).findViewById(R.id.edit_suuryou))
                    .getText().toString();
            String slippage = ((EditText) findViewById(R.id.layout_nariyuki).findViewById(R.id.edit_slippage))
                    .getText().toString();

            Intent intent = new Intent(this, BasicSettingDetailActivity.class);
            intent.putExtra("RETURN", true);
            intent.putExtra("EXTRA_SETTING_SUURYOU", suuryou);
            intent.putExtra("EXTRA_SETTING_SLIPPAGE", slippage);
            startActivity(intent);
        } else {
            super.onNariyukiClick(v);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Once the window has focus, the arrows are set up and refreshed for the current tab's
        // layout.
        if (hasFocus) {
            ArrowControllingScrollView.initArrows(this);

            int displayedButtonId = formView.getCurrentButtonId();
            int viewId = formView.buttonIdToViewIndex(displayedButtonId);
            scrollArrowView(viewId);
        }
    }

    @Override
    protected void placeTujouOrder() {
        Session session = requireSession();
        if (session == null) {
            resetSubmitLock();
            return;
        }

        View mainLayout = findViewById(R.id.layout_tuujo);

        String suuryou = ((EditText) mainLayout.findViewById(R.id.edit_suuryou)).getText().toString();
        ButtonGroupShikkou shikkou = (ButtonGroupShikkou) mainLayout.findViewById(R.id.tbg_shikkou);
        UpDownBox rate = (UpDownBox) mainLayout.findViewById(R.id.udb_rate);
        ButtonGroupKikan kikan = (ButtonGroupKikan) mainLayout.findViewById(R.id.tbg_kikan);

        // Builds one order on side isBuy with its rate, shikkou, quantity, kikan code, limit date
        // and the current rate. If conditions are saved, they are stored before submitting.
        TsujoBeldanorRequest newTujoRequest = TsujoBeldanorRequest.create(session, currencyPair.getCode(),
                getSideCode(isBuy), rate.getStrValue(), shikkou.getSelectedCode(),
                suuryou, kikan.getSelectedCode(), kikan.getLimitDate(), findRateForPair());
        if (config.isSaveCondition()) {
            SharedPreferences.Editor editor = getCondPrefs().edit();
            CondTujouConfig tuujouConfig = new CondTujouConfig("sinki", this.currencyPair,
                    (!isBuy), suuryou,
                    shikkou.getSelectedCode(), rate.getStrValue(), kikan.getSelectedCode(),
                    kikan.getLimitDate());
            tuujouConfig.save(editor);
            editor.commit();
        }
        submitOrder(newTujoRequest);

    }

}
