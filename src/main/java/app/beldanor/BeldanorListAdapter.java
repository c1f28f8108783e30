/*
 * Renders one order and drives the change and cancel actions started from its row. A row tap opens
 * an action dialog. Its change button finishes the activity and opens MainHenkoBeldanorActivity,
 * while the two cancel buttons lead through showCancelConfirm to CancelConfirmListener, whose
 * tasks call back into tryAcquireCancelLock, resolveOrderIds, restoreAfterCancel and
 * promptCancelById. dialogShowing allows one action dialog at a time and cancelLocked one running
 * cancel request; restoreAfterCancel and releaseCancelLock reset them. After a successful cancel,
 * the static savedPosition and savedTop hold the confirmed row's list position and top offset.
 */
package app.beldanor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.BaseActivity;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.app.MainHenkoBeldanorActivity;
import hk.com.vallania.fx.clicktrade.app.MainSinkiBeldanorActivity;
import app.quote.CurrencyPair;
import hk.com.vallania.fx.clicktrade.http.BeldanorList.Beldanor;
import hk.com.vallania.fx.clicktrade.view.AlertDialogWrapper;
import hk.com.vallania.fx.clicktrade.view.BaseListAdapter;
import hk.com.vallania.fx.clicktrade.view.DialogWrapper;
import hk.com.vallania.fx.clicktrade.view.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for one Beldanor: bindView draws every row from the fields copied in at construction, and
 * the class also runs that order's action dialog and starts the two-step cancel flow. The generic
 * slots are twelve TextViews, three Views and five unused Void slots, matching the holder fields
 * set in initView.
 */
public class BeldanorListAdapter
        extends
        BaseListAdapter<TextView, //
                TextView,//
                TextView,//
                TextView,//
                TextView,//
                TextView,//
                TextView,//
                TextView,//
                TextView,//
                TextView,//
                TextView,//
                TextView, //
                View,//
                View,//
                View, //
                Void,//
                Void,//
                Void,//
                Void,//
                Void> {
    private final String pairCode;
    private final String orderId;
    private final String saleDiv;
    private final String tradeKind;
    private final String beldanorState;
    private final String beldanorType;
    private final String executeCondition;
    private final String beldanorRate;
    private final String tradeNum;
    private final String beldanorTime;
    private final String validTerm;
    private final String validTermTime;
    private final String validTermFlag;

    /**
     * Package-private because CancelConfirmListener, CancelTask and CancelOrderTask read it to
     * show or hide progress and to navigate.
     */
    BaseActivity baseActivity;
    private final Beldanor beldanor;
    /**
     * Full order list: findBeldanorById searches it, and the change screen receives it together
     * with beldanor.
     */
    private final List<Beldanor> beldanorList;
    /**
     * Set in bindView from beldanorState and read by onItemClick; as a single field it holds the
     * value from the most recent bind.
     */
    private boolean showCancel = false;

    /** A lock to prevent clicking on canceling button more than once. Use with tryAcquireCancelLock and releaseCancelLock. */
    private boolean cancelLocked = false;
    /**
     * Static, so the values CancelOrderTask writes after a successful cancel are shared by every
     * adapter instance and outlive this one.
     */
    public static int savedPosition;
    public static int savedTop;

    public BeldanorListAdapter(BaseActivity baseActivity, Beldanor beldanor, //
            List<Beldanor> beldanorList) {
        // Requires a non-null beldanor. Rows later render these copied values, not values read back
        // from the Beldanor.
        this(baseActivity, beldanor.getPairCode(), //
                beldanor.getOrderId(), beldanor.getSaleDiv(),//
                beldanor.getTradeKind(), beldanor.getBeldanorState(),//
                beldanor.getBeldanorType(), beldanor.getExecuteCondition(),//
                beldanor.getBeldanorRate(), beldanor.getTradeNum(),//
                beldanor.getBeldanorTime(), beldanor.getValidTerm(),//
                beldanor.getValidTermTime(), beldanor.getBeldanorId(), //
                beldanor, beldanorList);
    }

    public BeldanorListAdapter(BaseActivity baseActivity, //
            String pairCode, String orderId, //
            String saleDiv, String tradeKind, //
            String beldanorState, String beldanorType, //
            String executeCondition, String beldanorRate, //
            String tradeNum, String beldanorTime, //
            String validTerm, String validTermTime, //
            String validTermFlag, Beldanor beldanor, //
            List<Beldanor> beldanorList) {

        this.baseActivity = baseActivity;

        this.pairCode = pairCode;
        this.orderId = orderId;
        this.saleDiv = saleDiv;
        this.tradeKind = tradeKind;
        this.beldanorState = beldanorState;
        this.beldanorType = beldanorType;
        this.executeCondition = executeCondition;
        this.beldanorRate = beldanorRate;
        this.tradeNum = tradeNum;
        this.beldanorTime = beldanorTime;
        this.validTerm = validTerm;
        this.validTermTime = validTermTime;
        this.validTermFlag = validTermFlag;

        this.beldanor = beldanor;
        this.beldanorList = beldanorList;
    }

    /** Acquires the cancel lock if it is not held. Release it with releaseCancelLock.
     * 
     * @return is lock acquired */
    boolean tryAcquireCancelLock() {
        if (!cancelLocked) {
            cancelLocked = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Nariyuki follow-up, called by CancelOrderTask with the cancelled order's id. When that id is
     * found in beldanorList and the order is reorderable, the new-order screen opens for it;
     * otherwise nothing happens.
     */
    void promptCancelById(String localId) {
        Beldanor curItem = findBeldanorById(localId);
        if (curItem == null)
            return;

        if (curItem.isReorderable()) {
            openSinkiOrder(curItem);
        }
    }
    /**
     * Touches only rows whose root view is enabled, so disabled rows keep their arrow as bound.
     * Each child view in the list must contain both ids, or findViewById returns null and the call
     * throws.
     */
    private static void setArrowsVisibility(ViewGroup parent, int visibility) {
        int childCount = parent.getChildCount();
        for(int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            if (child.findViewById(R.id.beldanor_list_row_root).isEnabled()) {
                child.findViewById(R.id.arrow_right_orange).setVisibility(visibility);
            }
        }
    }

    /**
     * Runs once per action dialog, from onItemClick. parent must be a ListView, or the cast throws
     * ClassCastException.
     */
    private void refreshAfterDialog(final DialogWrapper dialog, final AdapterView<?> parent) {
        setArrowsVisibility(parent, View.INVISIBLE);
        ((ListView)parent).invalidateViews();
        dialog.show();
    }

    /**
     * Called by CancelTask as soon as the order list answer arrives, whether that answer is null
     * or not.
     */
    void releaseCancelLock() {
        cancelLocked = false;
    }

    /**
     * Set when onItemClick opens the action dialog and cleared only by restoreAfterCancel; while
     * it is true, further item clicks return at once.
     */
    private boolean dialogShowing = false;

    /**
     * Second step of a cancel: the action dialog has already been dismissed. isNariyuki only picks
     * the question text and is passed on to CancelConfirmListener.
     */
    private void showCancelConfirm(final DialogWrapper dialog, final AdapterView<?> parent, final View rowView, final int position,
            final ArrayList<?> originList, final View clickedView, final boolean isNariyuki) {
        final android.content.DialogInterface.OnClickListener cancelButtonListener = new android.content.DialogInterface.OnClickListener() {
            // The tapped cancel button was disabled before this dialog opened. Enabling it and
            // reshowing the same action dialog returns the user to the first step.
            public void onClick(android.content.DialogInterface dialogInterface, int i) {
                clickedView.setEnabled(true);
                dialog.show();
            }
        };
        final android.content.DialogInterface.OnCancelListener cancelListener = new android.content.DialogInterface.OnCancelListener() {
            public void onCancel(android.content.DialogInterface dialogInterface) {
                // Back or an outside touch on the confirmation takes the same path as its cancel
                // button.
                cancelButtonListener.onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
            }
        };
        String content = !isNariyuki
                ?
                ForexAndroidApplication.getInstance().getString(R.string.main_007_text_order_cancel_qs)
                :
                ForexAndroidApplication.getInstance().getString(R.string.main_007_text_order_cancel_to_nariyuki_qs);
        // OK goes to CancelConfirmListener, which holds everything the cancel tasks need later,
        // including this action dialog so CancelTask can close it once the list loads.
        AlertDialogWrapper dialogWrapper = new AlertDialogWrapper.Builder(baseActivity)
                .setMessage(content)
                .setPositiveButton(R.string.common_btn_ok, new CancelConfirmListener(this, dialog, parent, position, rowView, isNariyuki))
                .setNegativeButton(R.string.common_btn_cancel, cancelButtonListener)
                .create();

        dialogWrapper.setCancelCallback(cancelListener);
        dialogWrapper.show();
    }

    /**
     * Ends an action dialog cycle: clearing dialogShowing lets the next item click open a dialog,
     * and enabled rows get their arrows back. It is called from the dialog's close button or back,
     * and by CancelTask on both of its outcomes.
     */
    void restoreAfterCancel(final DialogWrapper dialog, final AdapterView<?> parent) {
        dialogShowing = false;
        dialog.dismiss();
        setArrowsVisibility(parent, View.VISIBLE);
        ((ListView)parent).invalidateViews();
    }

    /**
     * Linear search that returns the first order whose id equals localId, or null when none does.
     * localId must be non-null, because equals is called on it.
     */
    private Beldanor findBeldanorById(String localId) {
        for (Beldanor od : beldanorList) {
            if (localId.equals(od.getBeldanorId())) {
                return od;
            }
        }
        return null;
    }

    /**
     * Returns {parent id, id}; CancelTask cancels the order at index 1. The row's own pair is kept
     * unless the type is "4" or "6" and the copied tradeKind is "1"; in that case the parent is
     * looked up in resultList. Example: type "4", kind "1", parent P found with state "0" and
     * parent Q gives {Q, P}.
     */
    String[] resolveOrderIds(List<Beldanor> resultList) {
        String[] ret = {beldanor.getParentBeldanorId(), beldanor.getBeldanorId()};

        String iftdo = beldanor.getBeldanorType();
        if ("2".equals(iftdo) || "3".equals(iftdo) || "5".equals(iftdo)) {
            return ret;
        }

        if (!"4".equals(iftdo) && !"6".equals(iftdo)) {
            return ret;
        }

        if (!"1".equals(tradeKind)) {
            return ret;
        }

        // Use parent order id.
        String curBeldanorId = beldanor.getParentBeldanorId();
        for (Beldanor od : resultList) {
            if (!curBeldanorId.equals(od.getBeldanorId())) {
                continue;
            }
            // A parent in state "2" keeps the row's own ids, and so does a parent missing from
            // resultList.
            if ("2".equals(od.getBeldanorState())) {
                // IFDのときの親注文がキャンセル済み注はキャンセル不可
                return ret;
            }
            ret[0] = od.getParentBeldanorId();
            ret[1] = od.getBeldanorId();

            return ret;
        }

        return ret;
    }

    /**
     * Finishes the current activity before starting the new one. The pair is sent as its enum
     * ordinal, so the receiver must map it back using the same CurrencyPair order.
     */
    private  void openSinkiOrder(Beldanor beldanor) {
        Intent intent = new Intent(baseActivity, MainSinkiBeldanorActivity.class);
        intent.putExtra("EXTRA_TAB_ID", R.id.btn_nariyuki_id);
        intent.putExtra("EXTRA_PAIR", beldanor.getPair().ordinal());
        intent.putExtra("EXTRA_SUURYOU", beldanor.getTradeNum());
        intent.putExtra("isBid", beldanor.isBid());
        baseActivity.finish();
        baseActivity.startActivity(intent);
    }

    /**
     * Looks up the pair by its copied code and reports whether it currently has a quote.
     */
    public boolean isPairEnabled() {
        return CurrencyPair.fromCode(pairCode).isQuoted();
    }

    @Override
    protected View newRootView(Context context, ViewGroup parent, int position, LayoutInflater inflater) {
        // Inflated without a parent, so layout parameters on the row's root element are not
        // applied.
        return inflater.inflate(R.layout.beldanor_list_row, null);
    }

    @Override
    protected void initView(final //
            ItemViewHolder<TextView,//
                    TextView,//
                    TextView,//
                    TextView, //
                    TextView,//
                    TextView,//
                    TextView,//
                    TextView, //
                    TextView,//
                    TextView,//
                    TextView,//
                    TextView, //
                    View,//
                    View,//
                    View, //
                    Void,//
                    Void,//
                    Void,//
                    Void,//
                    Void> itemHolder, //
            Context context, //
            ViewGroup parent, int position,//
            View rootView, final ArrayList<?> originList) {
        // Every id must exist in beldanor_list_row, or the holder field is null and bindView throws.
        itemHolder.pairCodeView = rootView.findViewById(R.id.tsukaPairCode);
        itemHolder.saleDivView = rootView.findViewById(R.id.saleDiv);
        itemHolder.tradeKindView = rootView.findViewById(R.id.tradeKind);
        itemHolder.beldanorStateView = rootView.findViewById(R.id.beldanorState);
        itemHolder.beldanorTypeView = rootView.findViewById(R.id.beldanorType);
        itemHolder.executeConditionView = rootView.findViewById(R.id.executeCondition);
        itemHolder.beldanorRateView = rootView.findViewById(R.id.beldanorRate);
        itemHolder.tradeNumView = rootView.findViewById(R.id.tradeNum);
        itemHolder.beldanorTimeYmdView = rootView.findViewById(R.id.beldanorTimeYMD);
        itemHolder.beldanorTimeHmView = rootView.findViewById(R.id.beldanorTimeHM);
        itemHolder.validTermYmdView = rootView.findViewById(R.id.validTermYMD);
        itemHolder.validTermHmView = rootView.findViewById(R.id.validTermHM);
        itemHolder.arrowView = rootView.findViewById(R.id.arrow_right_orange);
        itemHolder.grayView = rootView.findViewById(R.id.gray_skin);
        itemHolder.notFlashView = rootView.findViewById(R.id.not_flash);
    }

    @Override
    protected void bindView(//
            ItemViewHolder<TextView,//
                    TextView,//
                    TextView,//
                    TextView, //
                    TextView,//
                    TextView,//
                    TextView,//
                    TextView, //
                    TextView,//
                    TextView,//
                    TextView,//
                    TextView, //
                    View,//
                    View,//
                    View, //
                    Void,//
                    Void,//
                    Void,//
                    Void,//
                    Void> itemHolder, //
            Context context, //
            ViewGroup parent, //
            int position, //
            View rootView, //
            ArrayList<?> originList) {
        itemHolder.pairCodeView.setText(CurrencyPair.getDisplayName(context, pairCode));
        // saleDiv picks both the background drawable and the buy/sell label; tradeKind below works
        // the same way.
        itemHolder.saleDivView.setBackgroundResource(OrderDisplayHelper.getSaleDrawable(saleDiv));
        itemHolder.saleDivView.setText(OrderDisplayHelper.getBuySellType(baseActivity, saleDiv));
        itemHolder.tradeKindView.setBackgroundResource(OrderDisplayHelper.getShinkiKessaiDrawable(tradeKind));
        itemHolder.tradeKindView.setText(OrderDisplayHelper.getTradeKind(baseActivity, tradeKind));
        itemHolder.beldanorStateView.setText(OrderDisplayHelper.getBeldanorState(baseActivity, beldanorState));
        itemHolder.beldanorTypeView.setText(OrderDisplayHelper.getBeldanorType(baseActivity, beldanorType));
        itemHolder.executeConditionView.setText(OrderDisplayHelper.getExecuteType(baseActivity, executeCondition));
        // Rate and amount get comma grouping, so "1234567.89" becomes "1,234,567.89". Non-numeric
        // values are shown as received.
        itemHolder.beldanorRateView.setText(DateUtils.formatThousands(beldanorRate));
        itemHolder.tradeNumView.setText(DateUtils.formatThousands(tradeNum));

        // The order time is split into date and time parts. A value that is not a 12-character
        // "yyyyMMddHHmm" stays whole in the first view, and the second view is blank.
        String[] ymdhms = DateUtils.splitDateTime(beldanorTime);
        itemHolder.beldanorTimeYmdView.setText(ymdhms[0]);
        itemHolder.beldanorTimeHmView.setText(ymdhms[1]);

        // A fixed expiry shows its date and time. Any other term shows the term's label in the
        // first view and clears the second.
        if (OrderDisplayHelper.isFixedType(validTerm)) {
            ymdhms = DateUtils.splitValidTerm(validTermTime);
            itemHolder.validTermYmdView.setText(ymdhms[0]);
            itemHolder.validTermHmView.setText(ymdhms[1]);
        } else {
            itemHolder.validTermYmdView.setText(OrderDisplayHelper.getValidType(baseActivity, validTerm));
            itemHolder.validTermHmView.setText("");
        }

        // Rows whose state allows change or cancel show the arrow and hide both overlays. All
        // other rows show the gray and not_flash overlays and hide the arrow.
        showCancel = OrderDisplayHelper.isShinkiOrKessai(beldanorState);
        itemHolder.arrowView.setVisibility(showCancel ?View.VISIBLE:View.INVISIBLE);
        itemHolder.grayView.setVisibility(showCancel ? View.INVISIBLE : View.VISIBLE);
        itemHolder.notFlashView.setVisibility(showCancel ? View.INVISIBLE : View.VISIBLE);

        // Tapping the arrow opens the change screen directly, without the action dialog.
        itemHolder.arrowView.setOnClickListener(rowClickListener);
    }

    /**
     * The order and full list reach MainHenkoBeldanorActivity through a static setter, not through
     * Intent extras. The current activity finishes before the new one starts.
     */
    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainHenkoBeldanorActivity.setBeldanorData(beldanor, beldanorList);
            //弹出修改定单的页面
            Intent intent = new Intent(baseActivity, MainHenkoBeldanorActivity.class);
            baseActivity.finish();
            baseActivity.startActivity(intent);
        }
    };

    @Override
    protected void onItemClick( final AdapterView<?> parent,  final View rowView,  final int position,  final long id,
            final ArrayList<?> originList) {
        // Rows that cannot be changed or cancelled open no dialog.
        if(!showCancel) {
            return;
        }
        if (dialogShowing) {
            return;
        }
        // Set before the dialog is built, so a second tap during setup is also ignored.
        dialogShowing = true;

        // The dialog layout is inflated fresh for each click, so its listeners and button
        // visibility are set up each time.
        final View dialogView = getInflater().inflate(R.layout.beldanor_dialog, null);

        final AlertDialogWrapper dialog = new AlertDialogWrapper.Builder(this.baseActivity).setView(dialogView).create();

        final View.OnClickListener dialogClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.main_007_btn_order_change:
                        rowClickListener.onClick(v);
                        break;
                    case R.id.main_007_btn_order_cancel:
                        // Disabling the tapped button blocks repeated taps until the
                        // confirmation's cancel path enables it again.
                        v.setEnabled(false);
                        // The same dialog object is kept and shown again if the confirmation is
                        // declined.
                        dialog.dismiss();
                        showCancelConfirm(dialog, parent, rowView, position, originList, v, false);
                        break;
                    case R.id.main_007_btn_cancel_nariyuki:
                        v.setEnabled(false);
                        dialog.dismiss();
                        showCancelConfirm(dialog, parent, rowView, position, originList, v, true);
                        break;
                    // Close button: ends the cycle through restoreAfterCancel.
                    case R.id.main_007_btn_cancel:
                        restoreAfterCancel(dialog, parent);
                        break;
                }
            }
        };

        // The nariyuki button gets its listener further down, and only when it is shown.
        dialogView.findViewById(R.id.main_007_btn_order_change).setOnClickListener(dialogClickListener);
        dialogView.findViewById(R.id.main_007_btn_order_cancel).setOnClickListener(dialogClickListener);
        dialogView.findViewById(R.id.main_007_btn_cancel).setOnClickListener(dialogClickListener);

        // The default is tradeKind "0". For types "4" and "6" the parent's order status "1"
        // decides instead. When the parent is not in beldanorList, the default is kept.
        boolean canNariyuki = this.beldanor.getTradeKind().equals("0");
        if(this.beldanor.getBeldanorType().equals("4") || this.beldanor.getBeldanorType().equals("6")){
            Beldanor item = findBeldanorById(this.beldanor.getParentBeldanorId());
            if (item != null) {
                canNariyuki = item.getOrderStatus().equals("1");
            }
        }
        if (canNariyuki) {
            dialogView.findViewById(R.id.main_007_btn_cancel_nariyuki).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.main_007_btn_cancel_nariyuki).setOnClickListener(dialogClickListener);
        }
        else{
            dialogView.findViewById(R.id.main_007_btn_cancel_nariyuki).setVisibility(View.GONE);
        }


        // Back on the action dialog is routed to the close button case, so dialogShowing is
        // cleared just as with that button.
        dialog.setCancelCallback(new DialogInterface.OnCancelListener() {
                                     @Override
                                     public void onCancel(DialogInterface dialogInterface) {
                                         dialogClickListener.onClick(dialogView.findViewById(R.id.main_007_btn_cancel));
                                     }
                                 }
        );

        // Hides the arrows of enabled rows, redraws the list and shows the dialog.
        refreshAfterDialog(dialog, parent);
    }
}
