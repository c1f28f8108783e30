/*
 * Validates and confirms the order forms of a trading screen for one currency pair, then hands
 * each order to an abstract place method that a subclass implements. A submit click first takes
 * the single submitLocked flag and then runs that form's check method. If config.isNoConfirm()
 * holds, the check places the order at once; otherwise it fills a confirm dialog whose OK button
 * places it. The IFD and IFD-OCO forms take two steps: the first check flips a ViewFlipper to the
 * second form, and the second check compares its quantity against the first. Rates come from
 * MainActivity.getRateList(), shifted by a spread from the application's server info, and quantity
 * fields are typed through a NumberInputView overlay that dispatchKeyEvent can close.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.BeldanorConfig;
import hk.com.vallania.fx.clicktrade.http.RateList;
import hk.com.vallania.fx.clicktrade.http.Session;
import hk.com.vallania.fx.clicktrade.http.SessionRequestTask;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.view.AlertDialogWrapper;
import hk.com.vallania.fx.clicktrade.view.DatePicker;
import hk.com.vallania.fx.clicktrade.view.NumberInputController;
import hk.com.vallania.fx.clicktrade.view.NumberInputView;
import hk.com.vallania.fx.clicktrade.view.SlideTabListener;
import hk.com.vallania.fx.clicktrade.view.beldanor.ButtonGroupKikan;
import hk.com.vallania.fx.clicktrade.view.beldanor.ButtonGroupShikkou;
import hk.com.vallania.fx.clicktrade.view.beldanor.UpDownBox;

import app.alert.DebugLog;
import app.alert.ErrorType;
import app.quote.CurrencyPair;
import app.request.StatusTrackingHandler;
import app.trade.request.ForexSettings;
import app.trade.request.MultifeedRangesRequest;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * Subclasses supply the five place methods, onSideChanged and onIfdLayoutChanged, and must set
 * currencyPair and config before any form is used, because the lot suffix, the confirm dialogs and
 * every submit check dereference them.
 */
abstract public class MainBaseBeldanorActivity extends MultiFeedActivity {
    private static final String logTag = "MainBaseBeldanorActivity";

    protected SlideTabListener formView;

    /**
     * Pair the forms trade; getPair(), getLotUnit(), the confirm dialogs and the rate lookups all
     * read it without a null check.
     */
    protected CurrencyPair currencyPair = null;

    /**
     * When this is null, getPrecision() falls back to 2 decimal places.
     */
    protected ForexSettings.CurrencyConfig precision = null;

    /**
     * Only isNoConfirm() is read here; it decides whether a passed check places the order directly
     * or shows a confirm dialog first.
     */
    protected BeldanorConfig config = null; // 注文設定セッティング

    /**
     * True for the buy side; onClick sets it from ButtonAsk or ButtonBid, and every label, rate
     * and side string is chosen from it.
     */
    protected boolean isBuy = true; // 売買区分

    /**
     * Holds the confirm dialog currently shown; each confirm and cancel listener dismisses it and
     * sets it back to null, so it is non-null only while a confirm is open.
     */
    protected AlertDialogWrapper dialog2 = null;

    /**
     * Reads the quantity field inside the layout with the given id; returns 0 when that layout is
     * absent or the field is empty, e.g. "1500" gives 1500 and "" gives 0.
     */
    private long parseAmount(final int viewId) {
        View viewAmount = findViewById(viewId);
        long suryou = 0;
        if (viewAmount != null) {
            EditText vAmount = (EditText) viewAmount.findViewById(R.id.edit_suuryou);
            String strAmount = vAmount.getText().toString();
            // Text that is not a whole number makes Long.parseLong throw NumberFormatException,
            // which is not caught here.
            suryou = strAmount.equals("") ? 0 : Long.parseLong(strAmount);
        }
        return suryou;
    }

    /**
     * Returns the value the server info gives for the current pair at the quantity typed in the
     * given layout, or 0 when the application has no server info yet; computeRateText adds this to
     * or subtracts it from the quoted rate.
     */
    private float getSpreadFor(final int viewId) {
        float spread = 0;
        final ForexAndroidApplication app = ForexAndroidApplication.getInstance();
        final MultifeedRangesRequest serverInfo = app.getServerInfo();
        if (serverInfo != null) {
            spread = serverInfo.getRate(getPair(), parseAmount(viewId));
        }
        return spread;
    }

    /**
     * Trade unit of the pair; the lots suffixes format it into their label strings.
     */
    protected int getLotUnit() {
        return currencyPair.getTradeUnit();
    }

    /**
     * An override returning true switches the confirm titles from main_021_text_kessai_order to
     * main_021_text_sinki_order.
     */
    protected boolean isNewOrder() {
        return false;
    }

    /**
     * Picks the drawable and text together, so both always show the same side: buysell_2 for buy
     * and buysell_1 for sell.
     */
    protected void setBuySellLabel(final View layout, final boolean isBuy) {
        TextView label = (TextView) layout.findViewById(R.id.kubun_buy_sell);
        label.setBackgroundResource(isBuy ? R.drawable.main_021_chr_buy : R.drawable.main_021_chr_sell);
        label.setText(isBuy ? R.string.common_text_buysell_2 : R.string.common_text_buysell_1);
    }

    abstract protected void onSideChanged(final boolean isEdit);

    /**
     * Updates the side label and pre-fills the rate box with the spread-adjusted quote; isEdit is
     * not read here.
     */
    protected void refreshTujouRate(final boolean isEdit) {
        final View layoutTuujo = findViewById(R.id.layout_tuujo);
        setBuySellLabel(layoutTuujo, isBuy);
        UpDownBox udBoxRate = (UpDownBox) layoutTuujo.findViewById(R.id.udb_rate);
        // An empty string comes back when no rate list or no matching pair exists, and that empty
        // value is what the box is given.
        String strRate = computeRateText(isBuy, R.id.layout_tuujo);
        final int scale = getPrecision();
        udBoxRate.setDisplayValue(strRate, scale);
    }

    /**
     * Both rate boxes of the OCO form start from the same spread-adjusted quote; the user then
     * moves each one apart.
     */
    protected void refreshOcoRates(final boolean isEdit) {
        final View layoutSinkiOco = findViewById(R.id.layout_oco);
        setBuySellLabel(layoutSinkiOco, isBuy);
        UpDownBox udBoxRate1 = (UpDownBox) layoutSinkiOco.findViewById(R.id.udb_sashine_rate);
        UpDownBox udBoxRate2 = (UpDownBox) layoutSinkiOco.findViewById(R.id.udb_gyakusashine_rate);
        String strRate = computeRateText(isBuy, R.id.layout_oco);
        final int scale = getPrecision();
        udBoxRate1.setDisplayValue(strRate, scale);
        udBoxRate2.setDisplayValue(strRate, scale);
    }

    /**
     * The nariyuki form shows no rate, so only its side label changes.
     */
    protected void refreshNariyukiSide(final boolean isEdit) {
        setBuySellLabel(findViewById(R.id.layout_nariyuki), isBuy);
    }

    /**
     * Shared wrapper for every confirm dialog: it sets the pair name, wires btn_retype to the
     * cancel path and btn_order to the caller's OK listener, and shows the dialog. Each OK
     * listener must itself dismiss dialog2, null it and call setLoggedIn(false), as the four shown
     * callers do.
     */
    protected void showConfirmDialog(final View confirmDialog, final View.OnClickListener listenerOK) {
        dialog2 =
                new AlertDialogWrapper.Builder(this).setView(confirmDialog)
                        .setTitleId(R.string.main_021_text_confirm).create();
        TextView txtPair = (TextView) confirmDialog.findViewById(R.id.txt_currency_pair);
        txtPair.setText(currencyPair.getName(this));

        // The cancel path dismisses the dialog and releases the submit lock, so the user can edit
        // the form and submit again.
        View.OnClickListener listenerCancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 注文確認画面から戻る
                dialog2.dismiss();
                dialog2 = null;
                resetSubmitLock();
                // Undoes the setLoggedIn(true) made below, so the flag is true only while a
                // confirm dialog is up.
                ForexAndroidApplication.getInstance().setLoggedIn(false);
            }
        };
        confirmDialog.findViewById(R.id.btn_retype).setOnClickListener(listenerCancel);
        confirmDialog.findViewById(R.id.btn_order).setOnClickListener(listenerOK);

        // Set just before showing; every exit (OK, btn_retype or system cancel) sets it back to
        // false.
        ForexAndroidApplication.getInstance().setLoggedIn(true);
        // A back-press or outside-touch cancel goes through the same listener as btn_retype, so
        // the lock is released either way.
        dialog2.setCancelCallback(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listenerCancel.onClick(confirmDialog.findViewById(R.id.btn_retype));
            }
        });
        dialog2.show();
    }

    /**
     * Fills the nariyuki confirm layout from the live form values; the title depends on
     * isNewOrder().
     */
    protected void showNariyukiConfirm() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View confirmDialog = inflater.inflate(R.layout.main_sinki_confirm_dialog_nariyuki, null);

        View layoutNariyuki = findViewById(R.id.layout_nariyuki);
        String side = isBuy ? getString(R.string.common_text_buysell_2)
                : getString(R.string.common_text_buysell_1);
        String quantity = ((EditText) layoutNariyuki.findViewById(R.id.edit_suuryou)).getText().toString();

        String slippage = ((EditText) layoutNariyuki.findViewById(R.id.edit_slippage)).getText().toString();

        String title = isNewOrder() ? getString(R.string.main_021_text_sinki_order) : getString(R.string.main_021_text_kessai_order);
        ((TextView) confirmDialog.findViewById(R.id.txt_beldanor_title)).setText(title);
        String suffix_suryou = getShortLotsSuffix();
        ((TextView) confirmDialog.findViewById(R.id.txt_suffix_suuryou1)).setText(suffix_suryou);
        ((TextView) confirmDialog.findViewById(R.id.txt_buy_sell)).setText(side);
        ((TextView) confirmDialog.findViewById(R.id.txt_suuryou)).setText(quantity);

        // An empty slippage field is shown as the main_022_text_slipage_nolimit string rather than
        // a blank.
        if (slippage.length() == 0) {
            slippage = getString(R.string.main_022_text_slipage_nolimit);
        }
        ((TextView) confirmDialog.findViewById(R.id.txt_slippage)).setText(slippage);

        // The submit lock is not released here; it stays set while placeNariyukiOrder runs.
        View.OnClickListener listenerOK = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 成り行き注文確認画面から注文するかどうか
                dialog2.dismiss();
                dialog2 = null;
                ForexAndroidApplication.getInstance().setLoggedIn(false);
                placeNariyukiOrder();
            }
        };
        showConfirmDialog(confirmDialog, listenerOK);
    }

    /**
     * commit() writes the cleared preferences synchronously before returning.
     */
    protected void clearSavedCondition() {
        getCondPrefs().edit().clear().commit();
    }

    /**
     * Checks the OCO form in a fixed order: quantity, udb_sashine_rate, udb_gyakusashine_rate,
     * whether the limit date is valid, and whether it has expired. Only the first failing check is
     * reported.
     */
    protected void submitOco() {
        final View layout = findViewById(R.id.layout_oco);

        int errorResId;

        String emptyForm;
        ButtonGroupKikan beldanorKikan;

        // A do-while(false) block lets each failed check break with errorResId set, while the
        // success path returns. This is also why the compiler sees errorResId as assigned on every
        // path that reaches the error dialog.
        do {
            String suuryou1 = ((EditText) layout.findViewById(R.id.edit_suuryou)).getText().toString();
            if (suuryou1.length() == 0) {
                errorResId = R.string.main_021_error_suuryou;
                break;
            }

            emptyForm = ((UpDownBox) layout.findViewById(R.id.udb_sashine_rate)).getStrValue();
            if (emptyForm.length() == 0) {
                errorResId = R.string.main_021_error_sashine_rate;
                break;
            }

            emptyForm = ((UpDownBox) layout.findViewById(R.id.udb_gyakusashine_rate)).getStrValue();
            if (emptyForm.length() == 0) {
                errorResId = R.string.main_021_error_gyakusashine_rate;
                break;
            }

            beldanorKikan = (ButtonGroupKikan) layout.findViewById(R.id.tbg_kikan);
            if (!beldanorKikan.isLimitDateValid()) {
                errorResId = R.string.main_021_error_limit_date;
                break;
            }

            if (beldanorKikan.isLimitDateExpired()) {
                errorResId = R.string.main_021_error_limit_old;
                break;
            }

            // With no-confirm set, the order goes straight out; otherwise showOcoConfirm builds
            // the dialog whose OK listener calls placeOcoOrder.
            if (config.isNoConfirm()) {
                placeOcoOrder();
            } else {
                showOcoConfirm();
            }
            return;
        } while (false);

        // The error dialog's errorListener releases the submit lock when the dialog is closed by
        // OK or cancel.
        showErrorRes(errorResId, errorListener);
    }

    /**
     * Second step of IFD-OCO: checks the child form's quantity, then checks that it does not
     * exceed the quantity of the first form, then checks both rate boxes and the limit date before
     * placing the order or confirming it.
     */
    protected void checkIfdOcoSecond() {
        View layout = findViewById(R.id.layout_ifd_oco_2);
        String suuryou = ((EditText) layout.findViewById(R.id.edit_suuryou)).getText().toString();
        if (suuryou.length() == 0) {
            showErrorRes(R.string.main_021_error_suuryou, errorListener);
            return;
        }

        // 親注文の注文数再チェック
        String first_qty = ((EditText) findViewById(R.id.layout_ifd_oco_1).findViewById(R.id.edit_suuryou))
                .getText().toString();
        // Both fields are parsed as int; for example, a first quantity of 10 and a second of 12
        // fails, and the message is filled with "10". Equal quantities pass.
        if (Integer.parseInt(suuryou) > Integer.parseInt(first_qty)) {
            showError(getString(R.string.main_021_error_suuryou_max, first_qty), errorListener);
            return;
        }

        String sashineRate = ((UpDownBox) layout.findViewById(R.id.udb_sashine_rate)).getStrValue();
        if (sashineRate.length() == 0) {
            showErrorRes(R.string.main_021_error_sashine_rate, errorListener);
            return;
        }
        String gyakuSashineRate = ((UpDownBox) layout.findViewById(R.id.udb_gyakusashine_rate)).getStrValue();
        if (gyakuSashineRate.length() == 0) {
            showErrorRes(R.string.main_021_error_gyakusashine_rate, errorListener);
            return;
        }

        ButtonGroupKikan beldanorKikan = (ButtonGroupKikan) layout.findViewById(R.id.tbg_kikan);

        if (!beldanorKikan.isLimitDateValid()) {
            showErrorRes(R.string.main_021_error_limit_date, errorListener);
            return;
        }

        if (beldanorKikan.isLimitDateExpired()) {
            showErrorRes(R.string.main_021_error_limit_old, errorListener); // 注文有効期限が過去の日時です。
            return;
        }

        // Same branch as in the other checks; no-confirm skips showIfdOcoConfirm.
        if (config.isNoConfirm()) {
            placeIfdOcoOrder();
        } else {
            showIfdOcoConfirm();
        }
    }

    /**
     * Resolves the string resource and delegates to showError.
     */
    protected void showErrorRes(final int errorResId, final DialogInterface.OnClickListener listener) {
        showError(getString(errorResId), listener);
    }

    /**
     * Error dialog with a single OK button; a null listener makes both OK and cancel just close
     * it.
     */
    protected void showError(final String msg, final DialogInterface.OnClickListener listener) {
        final AlertDialogWrapper alertError = new AlertDialogWrapper.Builder(this)
                .setTitleId(R.string.main_021_error_title).setMessage(msg)
                .setPositiveButton(R.string.common_btn_ok, listener).create();
        // Cancelling is reported to the listener as BUTTON_POSITIVE, so errorListener releases the
        // lock even if the user backs out of the dialog.
        alertError.setCancelCallback(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        alertError.show();
    }

    /**
     * Releases the lock that acquireSubmitLock takes; it is called from error dialogs, confirm
     * cancels, step-one success, request failure, onResume and key dispatch.
     */
    protected void resetSubmitLock() {
        submitLocked = false;
    }

    /**
     * Checks the tujou form in order: quantity, rate, whether the limit date is valid and whether
     * it has expired. It uses the same do-while(false) pattern as submitOco, with the first
     * failure shown.
     */
    protected void submitTujou() {
        final View layout = findViewById(R.id.layout_tuujo);
        int errorResId;
        String emptyForm;
        ButtonGroupKikan beldanorKikan;

        do {
            String strSuryou = ((EditText) layout.findViewById(R.id.edit_suuryou)).getText().toString();
            if (strSuryou.length() == 0) {
                errorResId = R.string.main_021_error_suuryou;
                break;
            }

            emptyForm = ((UpDownBox) layout.findViewById(R.id.udb_rate)).getStrValue();
            if (emptyForm.length() == 0) {
                errorResId = R.string.main_021_error_rate;
                break;
            }

            beldanorKikan = (ButtonGroupKikan) layout.findViewById(R.id.tbg_kikan);

            if (!beldanorKikan.isLimitDateValid()) {
                errorResId = R.string.main_021_error_limit_date;
                break;
            }

            if (beldanorKikan.isLimitDateExpired()) {
                errorResId = R.string.main_021_error_limit_old;
                break;
            }

            if (config.isNoConfirm()) {
                placeTujouOrder();
            } else {
                showTujouConfirm();
            }
            return;
        } while (false);

        showErrorRes(errorResId, errorListener);
    }

    /**
     * Shared listener for every validation error dialog; it only frees the submit lock so the user
     * can fix the form and submit again.
     */
    protected final DialogInterface.OnClickListener errorListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            resetSubmitLock();
        }
    };

    /**
     * Guards against a second submit while a check, confirm or request is still in progress; it is
     * read and written only on the UI thread by the methods shown.
     */
    private boolean submitLocked = false;

    /**
     * Returns true only when the lock was free and has now been taken; for example, two quick taps
     * give true and then false until resetSubmitLock runs.
     */
    private boolean acquireSubmitLock() {
        if (submitLocked) {
            return false;
        }
        return submitLocked = true;
    }

    protected abstract void placeTujouOrder();

    /**
     * Key events pass through the open overlays in a fixed order: the number pad, then the
     * UpDownBox input view, then the shared date picker. Only after these is the screen's own BACK
     * handling reached.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // While the number pad is up, every ACTION_DOWN is consumed; BACK also hides and detaches
        // it and clears the field, so later events fall through to the next check.
        if (numberInput != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                numberInput.setVisibility(View.GONE);
                NumberInputController.detachInputView(numberInput);
                numberInput = null;
                DebugLog.logVerbose(logTag, "dispatchKeyEvent: KeyEvent.ACTION_DOWN");
            }
            return true;
        }

        // Same handling for the static UpDownBox.inputView: it consumes key-downs and closes on
        // BACK.
        if (UpDownBox.inputView != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                UpDownBox.inputView.setVisibility(View.GONE);
                UpDownBox.inputView = null;
                DebugLog.logVerbose(logTag, "dispatchKeyEvent: KeyEvent.ACTION_DOWN");
            }
            return true;
        }

        // While the shared date picker exists, its handleKeyEvent result is returned as is.
        // Nothing below runs, including BACK navigation and super.
        DatePicker datePicker = ButtonGroupKikan.sharedDatePicker;
        if (datePicker != null) {
            boolean handled = datePicker.handleKeyEvent(event);
            if (handled) {
                DebugLog.logVerbose(logTag, "dispatchKeyEvent: DatePicker consumed");
            }
            return handled;
        }

        // BACK first closes a showing dialog through onBackHandled; otherwise the application
        // navigates away from this screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isDialogShowing()) {
                onBackHandled();
            } else {
                ForexAndroidApplication.getInstance().navigateFromBeldanor(this);
            }
            return true;
        }

        // Any other event clears the submit lock before normal dispatch.
        resetSubmitLock();
        return super.dispatchKeyEvent(event);
    }

    /**
     * ButtonAsk selects buy and ButtonBid selects sell, and then onSideChanged refreshes the
     * forms. isEdit is always false from here, and other ids go to the superclass.
     */
    @Override
    public void onClick(final View view) {
        boolean isEdit = false;
        switch (view.getId()) {
        case R.id.ButtonAsk:
            isBuy = true;
            break;
        case R.id.ButtonBid:
            isBuy = false;
            break;
        default:
            super.onClick(view);
            return;
        }
        onSideChanged(isEdit);
    }

    /**
     * Handles clicks in the nariyuki form. The quantity field opens a 5-digit pad that rejects
     * zero, the slippage field opens a 2-digit pad that accepts zero, and submit runs
     * checkNariyuki only if the lock is free.
     */
    public void onNariyukiClick(final View view) {
        EditText editText = null;
        String msg = null;
        String suffix = null;
        int maxPlace = 5;
        boolean zeroOK = false;
        switch (view.getId()) {
        case R.id.edit_suuryou:
            editText = (EditText) view;
            msg = getString(R.string.main_021_text_trade_amount);
            suffix = getLotsSuffix();
            maxPlace = 5;
            zeroOK = false;
            break;
        case R.id.btn_submit:
            // A second tap while locked is ignored without any message.
            if (acquireSubmitLock()) {
                checkNariyuki();
            }
            return;
        case R.id.edit_slippage:
            editText = (EditText) view;
            msg = getString(R.string.main_021_text_slippage);
            suffix = getString(R.string.main_021_text_suffix_slipage);
            maxPlace = 2;
            zeroOK = true;
            break;
        default:
            return;
        }
        showNumberInput(this, editText, msg, suffix, maxPlace, zeroOK);
    }

    /**
     * OCO form clicks: the quantity field opens the 5-digit pad, and submit runs submitOco under
     * the lock.
     */
    public void onOcoClick(View view) {
        switch (view.getId()) {
        case R.id.edit_suuryou:
            EditText editText = (EditText) view;
            String msg1 = getString(R.string.main_021_text_trade_amount);
            String suffix_suuryou = getLotsSuffix();
            showNumberInput(this, editText, msg1, suffix_suuryou, 5, false);
            break;
        case R.id.btn_submit:
            if (acquireSubmitLock()) {
                submitOco();
            }
            break;
        }
    }

    /**
     * Tujou form clicks work the same way as the OCO ones, with submitTujou as the check.
     */
    public void onTujouClick(View view) {
        switch (view.getId()) {
        case R.id.edit_suuryou:
            EditText editText = (EditText) view;
            String msg1 = getString(R.string.main_021_text_trade_amount);
            String suffix_suuryou = getLotsSuffix();
            showNumberInput(this, editText, msg1, suffix_suuryou, 5, false);
            break;
        case R.id.btn_submit:
            if (acquireSubmitLock()) {
                submitTujou();
            }
            break;
        }
    }

    /**
     * Quantity pad for the first IFD form; the three handlers below do the same for the other step
     * forms.
     */
    public void onIfdClick_1(View view) {
        switch (view.getId()) {
        case R.id.edit_suuryou:
            EditText editText = (EditText) view;
            String msg1 = getString(R.string.main_021_text_trade_amount);
            String suffix_suryou = getLotsSuffix();
            showNumberInput(this, editText, msg1, suffix_suryou, 5, false);
            break;
        }
    }

    public void onIfdClick_2(View view) {
        switch (view.getId()) {
        case R.id.edit_suuryou:
            EditText editText = (EditText) view;
            String msg1 = getString(R.string.main_021_text_trade_amount);
            String suffix_suryou = getLotsSuffix();
            showNumberInput(this, editText, msg1, suffix_suryou, 5, false);
            break;
        }
    }

    public void onIfdOcoClick_1(View view) {
        switch (view.getId()) {
        case R.id.edit_suuryou:
            EditText editText = (EditText) view;
            String msg1 = getString(R.string.main_021_text_trade_amount);
            String suffix_suryou = getLotsSuffix();
            showNumberInput(this, editText, msg1, suffix_suryou, 5, false);
            break;
        }
    }

    public void onIfdOcoClick_2(View view) {
        switch (view.getId()) {
        case R.id.edit_suuryou:
            EditText editText = (EditText) view;
            String msg1 = getString(R.string.main_021_text_trade_amount);
            String suffix_suryou = getLotsSuffix();
            showNumberInput(this, editText, msg1, suffix_suryou, 5, false);
            break;
        }
    }

    /**
     * The btn_input button checks the first IFD step, btn_new_input flips back to the first form,
     * and submit checks the second step. Submit returns before the layout callback.
     */
    public void onIfdClick(View view) {
        View layout = findViewById(R.id.layout_ifd);

        switch (view.getId()) {
        case R.id.btn_input:
            if (!acquireSubmitLock()) {
                return;
            }
            checkIfdFirst();
            break;
        case R.id.btn_new_input:
            // showPrevious returns to the first form without clearing any field values.
            ViewFlipper layout_sub = (ViewFlipper) layout.findViewById(R.id.viewFlipper_sub);
            layout_sub.showPrevious();
            break;
        case R.id.btn_submit:
            if (!acquireSubmitLock()) {
                return;
            }
            checkIfdSecond();
            return;
        default:
            return;
        }
        // Runs after btn_input whether or not the first check passed, and after btn_new_input.
        onIfdLayoutChanged(R.id.layout_ifd);
    }

    protected abstract void onIfdLayoutChanged(int layoutId);

    /**
     * Same flow as onIfdClick, but for the IFD-OCO layout and its two check methods.
     */
    public void onIfdOcoClick(View view) {
        final View layout = findViewById(R.id.layout_ifd_oco);
        switch (view.getId()) {
        case R.id.btn_input:
            if (!acquireSubmitLock()) {
                return;
            }
            checkIfdOcoFirst();
            break;
        case R.id.btn_new_input:
            ViewFlipper layout_sub = (ViewFlipper) layout.findViewById(R.id.viewFlipper_sub);
            layout_sub.showPrevious();
            break;
        case R.id.btn_submit:
            if (acquireSubmitLock()) {
                checkIfdOcoSecond();
            }
            return;
        default:
            return;
        }
        onIfdLayoutChanged(R.id.layout_ifd_oco);
    }

    /**
     * Decimal places come from the precision config as a string; for example, "3" gives 3, and a
     * null config gives 2.
     */
    protected int getPrecision() {
        return (precision != null) ? Integer.parseInt(precision.getDecimalPlaces()) : 2;
    }

    /**
     * Looks up the pair's quote and moves it against the trader by the spread: the spread is added
     * to the ask for buy and subtracted from the bid for sell. For example, an ask of 1.10 and a
     * spread of 0.02 gives about "1.12".
     */
    protected String computeRateText(final boolean isBuy, final int viewId) {
        float spread = getSpreadFor(viewId);
        RateList rateList = MainActivity.getRateList();
        if (rateList != null) {
            // BigDecimal does the add or subtract, but the result goes back through floatValue, so
            // the text carries float rounding, such as trailing digits.
            final BigDecimal bigSpread = new BigDecimal(spread);
            for (RateList.Rate rate : rateList.getRates()) {
                if (rate.getPairCode().equals(currencyPair.getCode())) {
                    BigDecimal bigRate = new BigDecimal(isBuy ? rate.getAsk() : rate.getBid());
                    bigRate = isBuy ? bigRate.add(bigSpread) : bigRate.subtract(bigSpread);
                    return Float.toString(bigRate.floatValue());
                }
            }
        }
        // Returned when no rate list exists or no rate matches the pair code.
        return "";
    }

    /**
     * Returns the matching rate's getChangeRate() text, or "" when the list or the pair is
     * missing.
     */
    protected String findRateForPair() {
        RateList rateList = MainActivity.getRateList();
        if (rateList != null) {
            for (RateList.Rate rate : rateList.getRates()) {
                if (rate.getPairCode().equals(currencyPair.getCode())) {
                    return rate.getChangeRate();
                }
            }
        }
        return "";
    }

    @Override
    public CurrencyPair getPair() {
        return currencyPair;
    }

    /**
     * Returning to the screen always leaves it unlocked, even if a request left the lock held.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resetSubmitLock();
    }

    /**
     * Fills the IFD confirm dialog from both step forms and the lot suffix; its OK listener calls
     * placeIfdOrder.
     */
    private void showIfdConfirm() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.main_sinki_confirm_dialog_ifd, null);

        View layout = findViewById(R.id.layout_ifd_1);
        String side = isBuy ? getString(R.string.common_text_buysell_2)
                : getString(R.string.common_text_buysell_1);
        String quantity = ((EditText) layout.findViewById(R.id.edit_suuryou)).getText().toString();
        String shikkou = ((ButtonGroupShikkou) layout.findViewById(R.id.tbg_shikkou)).getSelectedName();
        String rate = ((UpDownBox) layout.findViewById(R.id.udb_rate)).getStrValue();
        String kikan = ((ButtonGroupKikan) layout.findViewById(R.id.tbg_kikan)).getSelectedName();
        ((TextView) dialogView.findViewById(R.id.txt_buy_sell)).setText(side);
        ((TextView) dialogView.findViewById(R.id.txt_suuryou)).setText(quantity);
        ((TextView) dialogView.findViewById(R.id.txt_shikkou)).setText(shikkou);
        ((TextView) dialogView.findViewById(R.id.txt_rate)).setText(rate);
        ((TextView) dialogView.findViewById(R.id.txt_kikan)).setText(kikan);

        // The second leg's side label is the opposite of isBuy: buysell_1 for a buy first leg.
        View layout2 = findViewById(R.id.layout_ifd_2);
        String side2 = isBuy ? getString(R.string.common_text_buysell_1)
                : getString(R.string.common_text_buysell_2);
        String quantity2 = ((EditText) layout2.findViewById(R.id.edit_suuryou)).getText().toString();
        String shikkou2 = ((ButtonGroupShikkou) layout2.findViewById(R.id.tbg_shikkou)).getSelectedName();
        String rate2 = ((UpDownBox) layout2.findViewById(R.id.udb_rate)).getStrValue();
        String kikan2 = ((ButtonGroupKikan) layout2.findViewById(R.id.tbg_kikan)).getSelectedName();
        ((TextView) dialogView.findViewById(R.id.txt_buy_sell_2)).setText(side2);
        ((TextView) dialogView.findViewById(R.id.txt_suuryou_2)).setText(quantity2);
        ((TextView) dialogView.findViewById(R.id.txt_shikkou_2)).setText(shikkou2);
        ((TextView) dialogView.findViewById(R.id.txt_rate_2)).setText(rate2);
        ((TextView) dialogView.findViewById(R.id.txt_kikan_2)).setText(kikan2);
        String suffix_suryou = getShortLotsSuffix();
        ((TextView) dialogView.findViewById(R.id.txt_suffix_suuryou1)).setText(suffix_suryou);
        ((TextView) dialogView.findViewById(R.id.txt_suffix_suuryou2)).setText(suffix_suryou);

        View.OnClickListener listenerOK = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IFD注文確認画面から注文するかどうか
                dialog2.dismiss();
                dialog2 = null;
                ForexAndroidApplication.getInstance().setLoggedIn(false);
                placeIfdOrder();
            }
        };
        showConfirmDialog(dialogView, listenerOK);
    }

    /**
     * First IFD step: checks quantity, rate and limit date. On success it writes the first
     * quantity into txt_max_suuryou5 as the limit for the second form and flips to that form.
     */
    private void checkIfdFirst() {
        View layout = findViewById(R.id.layout_ifd_1);
        String suuryou = ((EditText) layout.findViewById(R.id.edit_suuryou)).getText().toString();
        if (suuryou.length() == 0) {
            showErrorRes(R.string.main_021_error_suuryou, errorListener);
            return;
        }

        String strRate = ((UpDownBox) layout.findViewById(R.id.udb_rate)).getStrValue();
        if (strRate.length() == 0) {
            showErrorRes(R.string.main_021_error_rate, errorListener);
            return;
        }

        ButtonGroupKikan beldanorKikan = (ButtonGroupKikan) layout.findViewById(R.id.tbg_kikan);

        if (!beldanorKikan.isLimitDateValid()) {
            showErrorRes(R.string.main_021_error_limit_date, errorListener);
            return;
        }

        if (beldanorKikan.isLimitDateExpired()) {
            showErrorRes(R.string.main_021_error_limit_old, errorListener); // 注文有効期限が過去の日時です。
            return;
        }

        // The label text shows the limit that checkIfdSecond later enforces against the second
        // form's quantity.
        String max_qty = getString(R.string.main_021_text_lots_max, suuryou);
        ((TextView) findViewById(R.id.txt_max_suuryou5)).setText(max_qty);

        // 2nd order form
        ViewFlipper layout_sub = (ViewFlipper) findViewById(R.id.layout_ifd).findViewById(R.id.viewFlipper_sub);
        layout_sub.showNext();

        // The lock is released here because no order is placed yet; the second form's submit must
        // be able to take the lock again.
        resetSubmitLock();
    }

    protected abstract void placeIfdOrder();

    /**
     * Second IFD step: checks quantity, checks that it does not exceed the first form's quantity,
     * then checks rate and limit date before placing or confirming.
     */
    protected void checkIfdSecond() {
        View layout = findViewById(R.id.layout_ifd_2);

        String suuryou = ((EditText) layout.findViewById(R.id.edit_suuryou)).getText().toString();
        if (suuryou.length() == 0) {
            showErrorRes(R.string.main_021_error_suuryou, errorListener);
            return;
        }

        // 親注文の注文数再チェック
        String first_qty = ((EditText) findViewById(R.id.layout_ifd_1).findViewById(R.id.edit_suuryou))
                .getText().toString();
        // The same int comparison as in checkIfdOcoSecond; a first quantity of 5 with a second of
        // 5 passes, and a second of 6 fails.
        if (Integer.parseInt(suuryou) > Integer.parseInt(first_qty)) {
            showError(getString(R.string.main_021_error_suuryou_max, first_qty), errorListener);
            return;
        }

        String strRate = ((UpDownBox) layout.findViewById(R.id.udb_rate)).getStrValue();
        if (strRate.length() == 0) {
            showErrorRes(R.string.main_021_error_rate, errorListener);
            return;
        }

        ButtonGroupKikan beldanorKikan2 = (ButtonGroupKikan) layout.findViewById(R.id.tbg_kikan);

        if (!beldanorKikan2.isLimitDateValid()) {
            showErrorRes(R.string.main_021_error_limit_date, errorListener);
            return;
        }

        if (beldanorKikan2.isLimitDateExpired()) {
            showErrorRes(R.string.main_021_error_limit_old, errorListener); // 注文有効期限が過去の日時です。
            return;
        }

        if (config.isNoConfirm()) {
            placeIfdOrder();
        } else {
            showIfdConfirm();
        }
    }

    /**
     * First IFD-OCO step; it mirrors checkIfdFirst but writes the limit into txt_max_suuryou7 and
     * flips the IFD-OCO ViewFlipper.
     */
    private void checkIfdOcoFirst() {
        View layout = findViewById(R.id.layout_ifd_oco_1);

        String suuryou = ((EditText) layout.findViewById(R.id.edit_suuryou)).getText().toString();
        if (suuryou.length() == 0) {
            showErrorRes(R.string.main_021_error_suuryou, errorListener);
            return;
        }

        String strRate = ((UpDownBox) layout.findViewById(R.id.udb_rate)).getStrValue();
        if (strRate.length() == 0) {
            showErrorRes(R.string.main_021_error_rate, errorListener);
            return;
        }

        ButtonGroupKikan beldanorKikan = (ButtonGroupKikan) layout.findViewById(R.id.tbg_kikan);

        if (!beldanorKikan.isLimitDateValid()) {
            showErrorRes(R.string.main_021_error_limit_date, errorListener);
            return;
        }

        if (beldanorKikan.isLimitDateExpired()) {
            showErrorRes(R.string.main_021_error_limit_old, errorListener); // 注文有効期限が過去の日時です。
            return;
        }

        // getString formats the typed quantity into the main_021_text_lots_max template.
        String max_qty = getString(R.string.main_021_text_lots_max, suuryou);
        final TextView txt_max_suuryou7 = (TextView) findViewById(R.id.txt_max_suuryou7);
        txt_max_suuryou7.setText(max_qty);
        ViewFlipper layout_sub = (ViewFlipper) findViewById(R.id.layout_ifd_oco).findViewById(R.id.viewFlipper_sub);
        layout_sub.showNext();

        resetSubmitLock();
    }

    /**
     * Hook run by submitOrder when the server status is C or G; it does nothing here.
     */
    protected void onOrderError(final HttpRequestData result) {
    }

    private void showOcoConfirm() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        // This local view shadows the dialog2 field, so the OK listener has to reach the field
        // through MainBaseBeldanorActivity.this.
        final View dialog2 = inflater.inflate(R.layout.main_sinki_confirm_dialog_oco, null);

        final View layout = findViewById(R.id.layout_oco);
        // The side text uses the same buysell_2 for buy and buysell_1 for sell mapping as
        // setBuySellLabel.
        String side = getString(isBuy ? R.string.common_text_buysell_2 : R.string.common_text_buysell_1);
        String quantity = ((EditText) layout.findViewById(R.id.edit_suuryou)).getText().toString();
        String sashineRate = ((UpDownBox) layout.findViewById(R.id.udb_sashine_rate)).getStrValue();
        String gyakuSashineRate = ((UpDownBox) layout.findViewById(R.id.udb_gyakusashine_rate)).getStrValue();
        String kikan = ((ButtonGroupKikan) layout.findViewById(R.id.tbg_kikan)).getSelectedName();

        String title = getString(isNewOrder() ? R.string.main_021_text_sinki_order : R.string.main_021_text_kessai_order);
        ((TextView) dialog2.findViewById(R.id.txt_beldanor_title)).setText(title);
        final String suffix_suuryou = getShortLotsSuffix();
        ((TextView) dialog2.findViewById(R.id.txt_suffix_suuryou1)).setText(suffix_suuryou);
        ((TextView) dialog2.findViewById(R.id.txt_buy_sell)).setText(side);
        ((TextView) dialog2.findViewById(R.id.txt_suuryou)).setText(quantity);
        ((TextView) dialog2.findViewById(R.id.txt_sashine_rate)).setText(sashineRate);
        ((TextView) dialog2.findViewById(R.id.txt_gyakusashine_rate)).setText(gyakuSashineRate);
        ((TextView) dialog2.findViewById(R.id.txt_kikan)).setText(kikan);

        // The submit lock stays held while placeOcoOrder runs.
        View.OnClickListener listenerOK = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OCO確認画面から注文するかどうか
                MainBaseBeldanorActivity.this.dialog2.dismiss();
                MainBaseBeldanorActivity.this.dialog2 = null;
                ForexAndroidApplication.getInstance().setLoggedIn(false);
                placeOcoOrder();
            }
        };
        showConfirmDialog(dialog2, listenerOK);
    }

    protected abstract void placeOcoOrder();

    /**
     * Fills the tujou confirm dialog, including the ButtonGroupShikkou selection and the rate; its
     * OK listener calls placeTujouOrder.
     */
    private void showTujouConfirm() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        // This local view shadows the dialog2 field; the listener below uses
        // MainBaseBeldanorActivity.this.dialog2 for the dialog itself.
        final View dialog2 = inflater.inflate(R.layout.main_sinki_confirm_dialog_tujou, null);

        final View layout = findViewById(R.id.layout_tuujo);
        String side = getString(isBuy ? R.string.common_text_buysell_2 : R.string.common_text_buysell_1);
        String quantity = ((EditText) layout.findViewById(R.id.edit_suuryou)).getText().toString();
        String shikkou = ((ButtonGroupShikkou) layout.findViewById(R.id.tbg_shikkou)).getSelectedName();
        String rate = ((UpDownBox) layout.findViewById(R.id.udb_rate)).getStrValue();
        String kikan = ((ButtonGroupKikan) layout.findViewById(R.id.tbg_kikan)).getSelectedName();

        String title = getString(isNewOrder() ? R.string.main_021_text_sinki_order : R.string.main_021_text_kessai_order);
        ((TextView) dialog2.findViewById(R.id.txt_beldanor_title)).setText(title);
        final String suffix_suuryou = getShortLotsSuffix();
        ((TextView) dialog2.findViewById(R.id.txt_suffix_suuryou1)).setText(suffix_suuryou);

        ((TextView) dialog2.findViewById(R.id.txt_buy_sell)).setText(side);
        ((TextView) dialog2.findViewById(R.id.txt_suuryou)).setText(quantity);
        ((TextView) dialog2.findViewById(R.id.txt_shikkou)).setText(shikkou);
        ((TextView) dialog2.findViewById(R.id.txt_rate)).setText(rate);
        ((TextView) dialog2.findViewById(R.id.txt_kikan)).setText(kikan);

        View.OnClickListener listenerOK = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 注文確認画面から注文するかどうか
                MainBaseBeldanorActivity.this.dialog2.dismiss();
                MainBaseBeldanorActivity.this.dialog2 = null;
                ForexAndroidApplication.getInstance().setLoggedIn(false);
                placeTujouOrder();
            }
        };
        showConfirmDialog(dialog2, listenerOK);
    }

    /**
     * Fills the IFD-OCO confirm dialog. The first leg comes from layout_ifd_oco_1 with its shikkou
     * and rate; the second comes from layout_ifd_oco_2 with the opposite side, both rate boxes and
     * its own kikan.
     */
    private void showIfdOcoConfirm() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        // As in the two methods above, this local view hides the dialog2 field, which is why the
        // OK listener names the field through MainBaseBeldanorActivity.this.
        final View dialog2 = inflater.inflate(R.layout.main_sinki_confirm_dialog_ifd_oco, null);

        final View layout = findViewById(R.id.layout_ifd_oco_1);
        String side = isBuy ? getString(R.string.common_text_buysell_2)
                : getString(R.string.common_text_buysell_1);
        String quantity = ((EditText) layout.findViewById(R.id.edit_suuryou)).getText().toString();
        String shikkou = ((ButtonGroupShikkou) layout.findViewById(R.id.tbg_shikkou)).getSelectedName();
        String rate = ((UpDownBox) layout.findViewById(R.id.udb_rate)).getStrValue();
        String kikan = ((ButtonGroupKikan) layout.findViewById(R.id.tbg_kikan)).getSelectedName();
        ((TextView) dialog2.findViewById(R.id.txt_buy_sell)).setText(side);
        ((TextView) dialog2.findViewById(R.id.txt_suuryou)).setText(quantity);
        ((TextView) dialog2.findViewById(R.id.txt_shikkou)).setText(shikkou);
        ((TextView) dialog2.findViewById(R.id.txt_rate)).setText(rate);
        ((TextView) dialog2.findViewById(R.id.txt_kikan)).setText(kikan);

        final View layout2 = findViewById(R.id.layout_ifd_oco_2);
        String side2 = isBuy ? getString(R.string.common_text_buysell_1)
                : getString(R.string.common_text_buysell_2);
        String quantity2 = ((EditText) layout2.findViewById(R.id.edit_suuryou)).getText().toString();

        String sashineRate = ((UpDownBox) layout2.findViewById(R.id.udb_sashine_rate)).getStrValue();
        String gyakuSashineRate = ((UpDownBox) layout2.findViewById(R.id.udb_gyakusashine_rate)).getStrValue();
        String kikan2 = ((ButtonGroupKikan) layout2.findViewById(R.id.tbg_kikan)).getSelectedName();
        ((TextView) dialog2.findViewById(R.id.txt_buy_sell_2)).setText(side2);
        ((TextView) dialog2.findViewById(R.id.txt_suuryou_2)).setText(quantity2);
        ((TextView) dialog2.findViewById(R.id.txt_sashine_rate_2)).setText(sashineRate);
        ((TextView) dialog2.findViewById(R.id.txt_gyakusashine_rate_2)).setText(gyakuSashineRate);
        ((TextView) dialog2.findViewById(R.id.txt_kikan_2)).setText(kikan2);
        final String suffix_suuryou = getShortLotsSuffix();
        ((TextView) dialog2.findViewById(R.id.txt_suffix_suuryou1)).setText(suffix_suuryou);
        ((TextView) dialog2.findViewById(R.id.txt_suffix_suuryou2)).setText(suffix_suuryou);

        View.OnClickListener listenerOK = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IFD OCO確認画面から注文するかどうか
                MainBaseBeldanorActivity.this.dialog2.dismiss();
                MainBaseBeldanorActivity.this.dialog2 = null;
                ForexAndroidApplication.getInstance().setLoggedIn(false);
                placeIfdOcoOrder();
            }
        };
        showConfirmDialog(dialog2, listenerOK);
    }

    protected abstract void placeIfdOcoOrder();

    /**
     * Uses the same numbering as the label strings: "2" for buy and "1" for sell.
     */
    protected String getSideCode(final boolean isBuy) {
        return isBuy ? "2" : "1";
    }

    protected abstract void placeNariyukiOrder();

    /**
     * The nariyuki form checks only that a quantity is present; the slippage field may stay empty.
     */
    private void checkNariyuki() {
        final View layout = findViewById(R.id.layout_nariyuki);
        String strSuryou = ((EditText) layout.findViewById(R.id.edit_suuryou)).getText().toString();
        if (strSuryou.length() == 0) {
            showErrorRes(R.string.main_021_error_suuryou, errorListener);
        } else {
            // With no-confirm set, the order goes out directly, and the lock stays held while it
            // does.
            if (config.isNoConfirm()) {
                placeNariyukiOrder();
            } else {
                showNariyukiConfirm();
            }
        }
    }

    /**
     * This screen keeps a fixed orientation.
     */
    @Override
    public boolean isOrientationLocked() {
        return true;
    }

    /**
     * Shows progress, then sends the request on a SessionRequestTask. On OK this screen is
     * finished before the result screen starts, so BACK from the result does not return to the
     * order form. The result is handed over through MainBeldanorFinishActivity.setResult() before
     * startActivity().
     */
    protected void submitOrder(HttpRequestData request) {
        showDefaultProgress();
        new SessionRequestTask<HttpRequestData>() {
            @Override
            protected void onPostExecute(final HttpRequestData result) {
                // Progress is hidden before the response is examined, so any alert from the status
                // handler appears over the form.
                hideProgressAndAlert("");

                // server side error check
                final StatusTrackingHandler handler = new StatusTrackingHandler(MainBaseBeldanorActivity.this);
                handler.handleResponse(result);
                if (handler.getStatus() == ErrorType.OK) {
                    // 注文結果画面に遷移
                    finish();
                    // The result is stored before startActivity so that the finish screen can read
                    // it when it starts.
                    final Intent intent = new Intent(MainBaseBeldanorActivity.this, MainBeldanorFinishActivity.class);
                    MainBeldanorFinishActivity.setResult(result);
                    startActivity(intent);
                } else {
                    // Only C and G statuses reach onOrderError; every non-OK status releases the
                    // lock so the user can retry.
                    if (handler.getStatus() == ErrorType.C || handler.getStatus() == ErrorType.G) {
                        onOrderError(result);
                    }
                    resetSubmitLock();
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                hideProgressAndAlert("");
                resetSubmitLock();
            }
        }.execute(new HttpRequestData[]{request});
    }

    /**
     * Private preferences file (mode 0) holding saved form conditions; clearSavedCondition empties
     * it.
     */
    protected SharedPreferences getCondPrefs() {
        return getSharedPreferences("CondConfig", 0);
    }

    @Override
    public boolean isPortraitChart() {
        return false;
    }

    /**
     * Returns the application's session, or null after showing a login prompt. Callers must stop
     * on null. The positive button only closes the prompt, and the negative button finishes this
     * screen and opens LoginActivity.
     */
    protected Session requireSession() {
        final Session session = ForexAndroidApplication.getInstance().getSession();
        if (session == null) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    Intent intent = new Intent(MainBaseBeldanorActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            };
            AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);
            builder.setMessageId(R.string.main_002_text_login_confirm);
            builder.setPositiveButton(R.string.main_002_btn_login_cancel, null);
            builder.setNegativeButton(R.string.main_002_btn_login, listener);
            builder.createAndShow();
            return null;
        }
        return session;
    }

    /**
     * Formats the pair's trade unit into the lots label shown beside the number pad, e.g. a unit
     * of 1000 goes into the main_021_text_suffix_lots template.
     */
    protected String getLotsSuffix() {
        return getString(R.string.main_021_text_suffix_lots, getLotUnit());
    }

    /**
     * Shorter variant of the lots label, used in the confirm dialogs.
     */
    protected String getShortLotsSuffix() {
        return getString(R.string.main_021_text_suffix_lots_short, getLotUnit());
    }

    /**
     * Set while a number pad overlay is shown and cleared when it closes; dispatchKeyEvent checks
     * it to decide whether keys belong to the pad.
     */
    protected NumberInputView numberInput = null;

    /**
     * Opens a number pad overlay bound to one EditText. The pad's label, suffix, digit limit and
     * zero key come from the caller, and it writes the entered whole number back on enter.
     */
    private void showNumberInput(Activity activity, EditText editText, final String msg1,
            final String suffix_suuryou, int max_place, boolean zero_key) {
        final EditText input = editText;
        numberInput = new NumberInputView(activity);
        numberInput.setTextForInputPreLabel(msg1);
        numberInput.setTextForInputSufLabel(suffix_suuryou);
        numberInput.setMaxLength(max_place);
        numberInput.setInputableZero(zero_key);
        // The decimal point key is disabled, so only whole numbers can be entered.
        numberInput.setButtonEnabled(R.id.btn_num_decimal_point, false);
        // numbericInputViewのデフォルト表示をしています
        if (input.getText().toString().length() > 0) {
            // Pre-fills the pad with the field's current value; the field holds only digits
            // written by this pad, so parseInt sees a whole number.
            numberInput.setNumber(Integer.parseInt(input.getText().toString()));
        }

        numberInput.setOnEnterListener(new NumberInputView.OnEnterListener() {
            @Override
            public void onEnter(double value, NumberInputView.InputError[] errors) {
                NumberInputView.InputError okError;
                okError = NumberInputView.InputError.ERROR_NULL;
                // If the binary search does not find ERROR_NULL, the value is truncated to a long
                // and written back, e.g. 12.0 becomes "12"; otherwise the field is cleared.
                if (Arrays.binarySearch(errors, okError) < 0) {
                    input.setText(Long.toString((long) value));
                } else {
                    input.setText("");
                }
                // Refreshes the shown bid and ask after the change, then detaches the pad and
                // clears the field so key dispatch returns to normal.
                updateBidAsk(findRate(currencyPair));
                NumberInputController.detachInputView(numberInput);
                numberInput = null;
            }
        });
        // The pad is added on top of the activity's content at full size rather than shown as a
        // dialog.
        activity.addContentView(numberInput, new FrameLayout.LayoutParams(BaseActivity.fullLayoutParams));
    }

}
