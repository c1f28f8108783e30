/*
 * Shows a settlement order form for one open position that a caller hands over through the static
 * pendingItem before the activity starts. onCreate installs the layout, runs the base setup and
 * loadConfig, then builds a tab listener that maps only the nariyuki, tuujo and OCO tabs. It then
 * restores the chosen tab, sets isBuy to the side opposite the position, and pre-fills rate and
 * quantity in all three forms. Each place method branches on the type of pendingItem: an
 * aggregated Tategyoku sends a pair-and-side "All" request, while a TategyokuDetail sends a
 * request keyed by its single position id.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.BeldanorConfigManager;
import hk.com.vallania.fx.clicktrade.http.Session;
import hk.com.vallania.fx.clicktrade.http.TategyokuDetailList;
import hk.com.vallania.fx.clicktrade.http.TategyokuList;
import hk.com.vallania.fx.clicktrade.view.ArrowControllingScrollView;
import hk.com.vallania.fx.clicktrade.view.SlideTabListener;
import hk.com.vallania.fx.clicktrade.view.beldanor.ButtonGroupKikan;
import hk.com.vallania.fx.clicktrade.view.beldanor.ButtonGroupShikkou;
import hk.com.vallania.fx.clicktrade.view.beldanor.UpDownBox;

import app.beldanor.OrderDisplayHelper;
import app.quote.AppUtils;
import app.quote.CurrencyPair;
import app.trade.request.ForexSettings;
import app.trade.request.NariyukiAllKessaiBeldanor;
import app.trade.request.NariyukiKessaiBeldanor;
import app.trade.request.OcoAllKessaiBeldanorRequest;
import app.trade.request.OcoOrderRequest;
import app.trade.request.TsujoAllKessaiBeldanor;
import app.trade.request.TsujoKessaiBeldanorRequest;
import app.alert.DebugLog;
import app.alert.ScreenInfo;

/**
 * 決済注文 (Settlement Order) screen for ClickTrade FX.
 * <p>
 * Initialised from position data (TategyokuList.Tategyoku or TategyokuDetail).
 * The "Tuka" button is disabled for settlement.
 * <p>
 * <ul>
 *   <li>Order side (buy/sell) is pre-set and the BID/ASK buttons are disabled.</li>
 *   <li>Pre-filled amount = total position − already-outstanding orders.</li>
 * </ul>
 */
public class MainKessaiBeldanorActivity extends MainBaseBeldanorActivity {

    /**
     * Tag passed to every DebugLog call in this class.
     */
    private static final String LOG_TAG = "MainKessaiBeldanorActivity";

    /**
     * pendingItem is either a {@link TategyokuList.Tategyoku} or a
     * {@link TategyokuDetailList.TategyokuDetail}.
     */
    private static Parcelable pendingItem;

    /**
     * Store context data for the next activity transition.
     * @param item TategyokuList.Tategyoku or TategyokuDetailList.TategyokuDetail
     */
    public static void setPendingItem(Parcelable item) {
        // The field is static, so the value is shared by every instance and stays until the next
        // call replaces it; onCreate and the place methods all read it, so it must be set before
        // the activity is launched.
        pendingItem = item;
    }

    @Override
    protected String getCurrentPairName() {
        // currencyPair is only assigned in loadConfig, so before that runs the base class's pair
        // name is returned.
        return currencyPair != null ? currencyPair.getCode() : super.getCurrentPairName();
    }

    // -------------------------------------------------------------------------
    // Tab scroll helpers
    // -------------------------------------------------------------------------

    static void scrollToTab(MainKessaiBeldanorActivity thiz, int currentTab) {
        // Static entry point used by the anonymous SlideTabListener in onCreate; it only forwards
        // to the instance method.
        thiz.updateArrowsForTab(currentTab);
    }

    /**
     * The id is compared with a layout id, so callers pass the result of buttonIdToViewIndex;
     * nothing happens when the screen has no ArrowControllingScrollView.
     */
    private void updateArrowsForTab(int currentTab) {
        ArrowControllingScrollView scrollView = ArrowControllingScrollView.find(this);
        if (scrollView == null) {
            return;
        }

        // Arrow scrolling stays on only while the nariyuki form is shown; any other id, including
        // the tuujo and OCO layouts, turns it off.
        if (currentTab == R.id.layout_nariyuki) {
            scrollView.enableArrowScroll();
        } else {
            scrollView.disableArrowScroll();
        }
    }

    /** Compute the default quantity (position lots − outstanding orders). */
    private String computeQuantity(String posLots, String beldanorLots) {
        // Text that does not parse as a long counts as 0, for both the position lots and the
        // already-ordered lots.
        long total = 0;
        try { total = Long.parseLong(posLots); } catch (NumberFormatException e) { }
        long ordered = 0;
        try { ordered = Long.parseLong(beldanorLots); } catch (NumberFormatException e) { }
        // For example, 10000 position lots with 3000 already ordered leaves 7000.
        long remaining = total - ordered;

        // A positive EXTRA_SUURYOU from the intent overrides the computed remainder, with -1 as
        // the fallback when it is absent. So "5000" pre-fills 5000, while a missing or
        // non-positive value keeps 7000.
        long requested = AppUtils.parseLong(
                getIntent().getStringExtra("EXTRA_SUURYOU"), -1);
        long quantity = requested > 0 ? requested : remaining;
        // A negative remainder is clamped. For example, 1000 lots with 3000 ordered gives -2000
        // and the field shows "0".
        return Long.toString(quantity < 0 ? 0 : quantity);
    }

    /**
     * No IFD layout is reachable here, because the tab mapping never yields one.
     */
    @Override
    protected void onIfdLayoutChanged(int side) {
        // Not used on this screen.
    }

    /**
     * The pair comes from the position rather than from any screen selection; the ternary assumes
     * that anything that is not a Tategyoku is a TategyokuDetail.
     */
    private void loadConfig() {
        // use the CurrencyPair matching the pairCode of the position
        String targetPairCode = (pendingItem instanceof TategyokuList.Tategyoku)
                ? ((TategyokuList.Tategyoku) pendingItem).getTsukaPairCode()
                : ((TategyokuDetailList.TategyokuDetail) pendingItem).getTsukaPairCode();
        currencyPair = CurrencyPair.fromCode(targetPairCode);

        ForexSettings forexSettings = ForexAndroidApplication.getInstance().getConfig();
        DebugLog.logInfo(LOG_TAG, "loadConfig: " + forexSettings);
        if (forexSettings != null) {
            // The loop does a linear search for the first currency config whose pair code matches.
            // If the settings are null or no code matches, precision is left as it was.
            for (ForexSettings.CurrencyConfig cc : forexSettings.getCurrencyConfigs()) {
                DebugLog.logInfo(LOG_TAG, "loadConfig: " + cc.getPairCode() + "  " + cc.getDigits() + "  " + cc.getPipSize());
                if (cc.getPairCode().equals(currencyPair.getCode())) {
                    DebugLog.logInfo(LOG_TAG, "loadConfig: match(" + cc.getPairCode() + ")");
                    precision = cc;
                    break;
                }
            }
        }
        // The beldanor config is reloaded from preferences on every call; onCreate reads
        // config.isNoConfirm() right after this returns.
        BeldanorConfigManager mgr = BeldanorConfigManager.getInstance();
        mgr.loadFromPreferences(this);
        config = mgr.getConfig();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is installed before the base onCreate runs. loadConfig follows it, so
        // currencyPair, precision and config are set before the tab listener and submit buttons
        // below use them.
        setContentView(ScreenInfo.getInstance().toLargeLayout(R.layout.main_kessai_beldanor));
        super.onCreate(savedInstanceState);
        loadConfig();

        // The two mappings below are inverses for the three supported tabs. Any other id, such as
        // the IFD buttons or layouts, falls through to the nariyuki pair.
        formView = new SlideTabListener(this,
                R.id.viewFlipper, R.id.list_tab_layout_id,
                R.drawable.main_029_tab_arrow_l, R.drawable.main_029_tab_arrow_r) {
            // The settlement order screen uses only the nariyuki, tuujo and OCO tabs.

            @Override
            public int buttonIdToViewIndex(int tabId) {
                switch (tabId) {
                case R.id.btn_oco_id:
                    return R.id.layout_oco;
                case R.id.btn_tuujo_id:
                    return R.id.layout_tuujo;

                case R.id.btn_nariyuki_id:
                default:
                    return R.id.layout_nariyuki;
                }
            }

            @Override
            public int viewIdToButtonId(int viewId) {
                switch (viewId) {
                case R.id.layout_oco:
                    return R.id.btn_oco_id;
                case R.id.layout_tuujo:
                    return R.id.btn_tuujo_id;

                case R.id.layout_nariyuki:
                default:
                    return R.id.btn_nariyuki_id;
                }
            }

            // A tab change updates the arrow state and then redraws the bid/ask rates for the
            // position's pair.
            @Override
            public void onTabChanged(int tabId) {
                MainKessaiBeldanorActivity.scrollToTab(MainKessaiBeldanorActivity.this, tabId);
                updateBidAsk(findRate(currencyPair));
            }
        };

        final View btnBid = findViewById(R.id.ButtonBid);
        final View btnAsk = findViewById(R.id.ButtonAsk);
        // The listeners are registered, but onSideChanged disables both buttons, so the side
        // cannot be switched by tapping them.
        btnBid.setOnClickListener(this);
        btnAsk.setOnClickListener(this);

        // Read previously saved state.
        final SharedPreferences pref = getPreferences(MODE_PRIVATE);
        // Tab precedence is the intent's EXTRA_TAB_ID first, then the tab saved in this activity's
        // preferences, then the nariyuki button.
        final int savedTabId = pref.getInt("SlideTabListener.CurrentTab",
                R.id.btn_nariyuki_id);
        final int tabId = SlideTabListener.toButtonId(getIntent().getIntExtra("EXTRA_TAB_ID",
                savedTabId));
        // selectTab takes the button id, while showTab needs the layout id, hence the conversion.
        formView.selectTab(tabId);
        formView.showTab(formView.buttonIdToViewIndex(tabId));

        // Settling a position means trading its opposite side: a position that OrderDisplayHelper
        // reports as a buy yields isBuy false, i.e. a sell order.
        isBuy = !OrderDisplayHelper.isBuy((pendingItem instanceof TategyokuList.Tategyoku)
                ? ((TategyokuList.Tategyoku) pendingItem).getSaleDiv()
                : ((TategyokuDetailList.TategyokuDetail) pendingItem).getSaleDiv());

        // A failure while setting the lot suffixes is only logged, and onCreate carries on with
        // the rest of the setup.
        try {
            String lotsSuffix = getLotsSuffix();
            ((TextView) findViewById(R.id.txt_suffix_suuryou1)).setText(lotsSuffix);
            ((TextView) findViewById(R.id.txt_suffix_suuryou2)).setText(lotsSuffix);
            ((TextView) findViewById(R.id.txt_suffix_suuryou3)).setText(lotsSuffix);
        } catch (Exception e) {
            DebugLog.logWarnException(LOG_TAG, "", e);
        }

        // When confirmation is switched off, all three forms get the direct "order" button look
        // and label; otherwise they get the "confirm" ones.
        int submitBg    = config.isNoConfirm() ? R.drawable.main_021_btn_submit_selector  : R.drawable.main_021_btn_confirm_selector;
        int submitLabel = config.isNoConfirm() ? R.string.common_btn_order : R.string.common_btn_confirm;

        findViewById(R.id.layout_nariyuki).findViewById(R.id.btn_submit).setBackgroundResource(submitBg);
        ((Button) findViewById(R.id.layout_nariyuki).findViewById(R.id.btn_submit)).setText(submitLabel);

        findViewById(R.id.layout_tuujo).findViewById(R.id.btn_submit).setBackgroundResource(submitBg);
        ((Button) findViewById(R.id.layout_tuujo).findViewById(R.id.btn_submit)).setText(submitLabel);

        findViewById(R.id.layout_oco).findViewById(R.id.btn_submit).setBackgroundResource(submitBg);
        ((Button) findViewById(R.id.layout_oco).findViewById(R.id.btn_submit)).setText(submitLabel);

		// Set the position information.
        String rate;
        String suuryou;
        String tategyokuSuuryou1;
        String hacchuSuuryou1;
        final int textCaptionId;
        // The aggregated position (Tategyoku) uses caption 2, and a single position detail uses
        // caption 1. Both read the same values through identically named getters.
        if (pendingItem instanceof TategyokuList.Tategyoku) {
            TategyokuList.Tategyoku data = (TategyokuList.Tategyoku) pendingItem;
            rate = data.getRate();
            suuryou = computeQuantity(data.getPositionLots(), data.getOrderedLots());
            tategyokuSuuryou1 = Long.toString(data.getTategyokuSuuryou());
            hacchuSuuryou1 = Long.toString(data.getHacchuSuuryou());
            textCaptionId = R.string.main_029_text_caption_2;
        }
        else {
            TategyokuDetailList.TategyokuDetail data = (TategyokuDetailList.TategyokuDetail) pendingItem;
            rate = data.getRate();
            suuryou = computeQuantity(data.getPositionLots(), data.getOrderedLots());
            tategyokuSuuryou1 = Long.toString(data.getTategyokuSuuryou());
            hacchuSuuryou1 = Long.toString(data.getHacchuSuuryou());
            textCaptionId = R.string.main_029_text_caption_1;
        }

        ((TextView)       findViewById(R.id.layout_nariyuki).findViewById(R.id.txt_rate)).setText(rate);
        ((TextView)       findViewById(R.id.layout_tuujo).findViewById(R.id.txt_rate)).setText(rate);
        ((TextView)       findViewById(R.id.layout_oco).findViewById(R.id.txt_rate)).setText(rate);
        ((EditText)       findViewById(R.id.layout_nariyuki).findViewById(R.id.edit_suuryou)).setText(suuryou);
        ((EditText)       findViewById(R.id.layout_tuujo).findViewById(R.id.edit_suuryou)).setText(suuryou);
        ((EditText)       findViewById(R.id.layout_oco).findViewById(R.id.edit_suuryou)).setText(suuryou);
        // Runs after the forms are filled so the side lock and rate refreshes act on the
        // pre-filled screen; true is passed through to each refresh method.
        onSideChanged(true);

        ((TextView) findViewById(R.id.txt_tategyoku_suuryou1)).setText(tategyokuSuuryou1);
        ((TextView) findViewById(R.id.txt_tategyoku_suuryou2)).setText(tategyokuSuuryou1);
        ((TextView) findViewById(R.id.txt_tategyoku_suuryou3)).setText(tategyokuSuuryou1);
        ((TextView) findViewById(R.id.txt_hacchu_suuryou1)).setText(hacchuSuuryou1);
        ((TextView) findViewById(R.id.txt_hacchu_suuryou2)).setText(hacchuSuuryou1);
        ((TextView) findViewById(R.id.txt_hacchu_suuryou3)).setText(hacchuSuuryou1);

        ((TextView) findViewById(R.id.main_029_text_caption)).setText(textCaptionId);

        // The currency pair is fixed by the position, so the pair selector is disabled.
        findViewById(R.id.Button_tuuka).setEnabled(false);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Arrows are initialised only once the window has focus; the current button id is then
        // converted to its layout id before updateArrowsForTab compares it.
        if (hasFocus) {
            ArrowControllingScrollView.initArrows(this);
            int currentTabId = formView.getCurrentButtonId();
            updateArrowsForTab(formView.buttonIdToViewIndex(currentTabId));
        }
    }

    @Override
    protected void onSideChanged(boolean updateOnly) {
        // Settlement order does not allow the bid/ask side to be changed.
        findViewById(R.id.ButtonBid).setEnabled(false);
        findViewById(R.id.ButtonAsk).setEnabled(false);

        // Each call disables both side buttons, marks the settlement side as selected and adds a
        // new ImageView over the opposite side's layout using its disabled drawable. For a sell
        // (isBuy false), Bid is selected and the ask layout gets the cover; a buy does the
        // reverse.
        ViewGroup bidLayout = (ViewGroup) findViewById(R.id.layout_bid);
        ViewGroup askLayout = (ViewGroup) findViewById(R.id.layout_ask);
        if (isBuy == false) {
            findViewById(R.id.ButtonBid).setSelected(true);
            ImageView cover = new ImageView(this);
            cover.setBackgroundResource(R.drawable.main_002_btn_ask_disable);
            askLayout.addView(cover, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        else {
            findViewById(R.id.ButtonAsk).setSelected(true);
            ImageView cover = new ImageView(this);
            cover.setBackgroundResource(R.drawable.main_002_btn_bid_disable);
            bidLayout.addView(cover, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));

        }

        // After the side is fixed, the nariyuki, tuujo and OCO rate displays are refreshed in that
        // order.
        refreshNariyukiSide(updateOnly);
        refreshTujouRate(updateOnly);
        refreshOcoRates(updateOnly);
    }

    /**
     * Despite the name, this returns the quantity typed in the current tab's edit_suuryou field.
     * It returns 0 when the field is empty or the tab id is unknown, and text that is not a whole
     * number makes Long.parseLong throw NumberFormatException.
     */
    @Override
    public long getPositionId() {
        View view;
        switch (formView.getCurrentButtonId()) {
        case R.id.btn_ifd_id:
            view = findViewById(R.id.layout_ifd);
            break;

        case R.id.btn_ifd_oco_id:
            view = findViewById(R.id.layout_ifd_oco);
            break;

        case R.id.btn_nariyuki_id:
            view = findViewById(R.id.layout_nariyuki);
            break;

        case R.id.btn_oco_id:
            view = findViewById(R.id.layout_oco);
            break;

        case R.id.btn_tuujo_id:
            view = findViewById(R.id.layout_tuujo);
            break;

        default:
            view = null;
        }

        long quantity = 0;
        if (view != null) {
            String quantityText = ((EditText) view.findViewById(R.id.edit_suuryou)).getText().toString();
            if (quantityText.equals("") == false) {
                quantity = Long.parseLong(quantityText);
            }
        }
        return quantity;
    }


    @Override
    protected void placeNariyukiOrder() {
        // Without a session, resetSubmitLock is called and nothing is sent; the tuujo and OCO
        // methods follow the same rule.
        Session session = requireSession();
        if (session == null) {
            resetSubmitLock();
            return;
        }

        // Get the input data.
        final View cv = findViewById(R.id.layout_nariyuki);
        final String inputSuuryou
                = ((EditText) cv.findViewById(R.id.edit_suuryou)).getText().toString();
        final String inputSlippage
                = ((EditText) cv.findViewById(R.id.edit_slippage)).getText().toString();
        // The current market rate is sent with the slippage so the request carries the rate the
        // user saw.
        final String rateText = findRateForPair();
        final Parcelable orderItem = pendingItem;

        // An aggregated position is settled by pair code and side code. A single detail is settled
        // by its position id, with the id and quantity wrapped as one-element arrays.
        submitOrder((orderItem instanceof TategyokuList.Tategyoku)
                ? NariyukiAllKessaiBeldanor.create(session,
                        currencyPair.getCode(),
                        getSideCode(isBuy),
                        rateText, inputSlippage,
                        inputSuuryou)

                : NariyukiKessaiBeldanor.create(session,
                        new String[] { ((TategyokuDetailList.TategyokuDetail) orderItem).getTategyokuId() },
                        rateText, inputSlippage, new String[] { inputSuuryou }));
    }

    /**
     * Sends a tuujo settlement. It takes the rate from udb_rate, the execution code from
     * tbg_shikkou, and the period code and limit date from tbg_kikan, and appends the current
     * market rate.
     */
    @Override
    protected void placeTujouOrder() {
        Session session = requireSession();
        if (session == null) {
            resetSubmitLock();
            return;
        }

        // Get the input data.
        final View cv = findViewById(R.id.layout_tuujo);
        final String quantityText =
                ((EditText) cv.findViewById(R.id.edit_suuryou)).getText().toString();
        ButtonGroupShikkou shikkou = (ButtonGroupShikkou)
                cv.findViewById(R.id.tbg_shikkou);
        UpDownBox rateBox = (UpDownBox)
                cv.findViewById(R.id.udb_rate);
        ButtonGroupKikan kikan = (ButtonGroupKikan)
                cv.findViewById(R.id.tbg_kikan);
        Parcelable orderItem = pendingItem;

        // The same type split as nariyuki: pair and side for a Tategyoku, a one-element id array
        // for a TategyokuDetail.
        submitOrder((orderItem instanceof TategyokuList.Tategyoku)
                ? TsujoAllKessaiBeldanor.create(session,
                        currencyPair.getCode(),
                        getSideCode(isBuy),
                        quantityText,
                        rateBox.getStrValue(),
                        shikkou.getSelectedCode(),
                        kikan.getSelectedCode(),
                        kikan.getLimitDate(),
                        findRateForPair())

                : TsujoKessaiBeldanorRequest.create(session,
                        new String[] { ((TategyokuDetailList.TategyokuDetail) orderItem).getTategyokuId() },
                        new String[] { quantityText },
                        rateBox.getStrValue(),
                        shikkou.getSelectedCode(),
                        kikan.getSelectedCode(),
                        kikan.getLimitDate(),
                        findRateForPair()
                ));
    }

    /**
     * Sends an OCO settlement that carries two rates, from udb_sashine_rate and
     * udb_gyakusashine_rate, plus the period code, the limit date and the current market rate.
     */
    @Override
    protected void placeOcoOrder() {
        Session session = requireSession();
        if (session == null) {
            resetSubmitLock();
            return;
        }

        // Get the input data.
        final View cv = findViewById(R.id.layout_oco);
        final String quantityText =
                ((EditText) cv.findViewById(R.id.edit_suuryou)).getText().toString();
        UpDownBox sashineBox = (UpDownBox)
                cv.findViewById(R.id.udb_sashine_rate);
        UpDownBox gyakusashineBox = (UpDownBox)
                cv.findViewById(R.id.udb_gyakusashine_rate);
        ButtonGroupKikan tbgKikan = (ButtonGroupKikan)
                cv.findViewById(R.id.tbg_kikan);
        final Parcelable orderItem = pendingItem;

        // A Tategyoku goes through OcoAllKessaiBeldanorRequest by pair and side; a TategyokuDetail
        // goes through OcoOrderRequest with one-element id and quantity arrays.
        submitOrder((orderItem instanceof TategyokuList.Tategyoku)
                ? OcoAllKessaiBeldanorRequest.create(session,
                        currencyPair.getCode(),
                        getSideCode(isBuy),
                        quantityText,
                        sashineBox.getStrValue(),
                        gyakusashineBox.getStrValue(),
                        tbgKikan.getSelectedCode(), tbgKikan.getLimitDate(),
                        findRateForPair())

                : OcoOrderRequest.create(session,
                        new String[] { ((TategyokuDetailList.TategyokuDetail) orderItem).getTategyokuId() },
                        new String[] { quantityText },
                        sashineBox.getStrValue(),
                        gyakusashineBox.getStrValue(),
                        tbgKikan.getSelectedCode(), tbgKikan.getLimitDate(),
                        findRateForPair()));
    }

	/**
	 * The tab mapping never yields an IFD layout, so these overrides send nothing and leave the
	 * submit lock untouched.
	 */
	@Override
    protected void placeIfdOrder() {
	    // no IFD functions for settlement
    }

    @Override
    protected void placeIfdOcoOrder() {
	    // no IFD functions for settlement
    }

}
