/*
 * Screen for choosing order-filter criteria: two linked switches for the two trade kinds, one
 * order status and one currency pair. initViews builds radio-style rows for the status list and
 * the pair list, then applies the incoming intent extras through applyOrderStatus and applyPair,
 * the same methods that row clicks use. Both lists start collapsed. Tapping a header row opens its
 * list and closes the other, and choosing a row collapses its list again. Filter sends the chosen
 * values back through restartActivity under the EXTRA_ keys, while Cancel and the back key send an
 * empty intent.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.beldanor.OrderDisplayHelper;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.view.CustomSwitch;
import app.quote.CurrencyPair;

/**
 * 注文フィルタ画面
 */
public class BeldanorFilterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys are built from the class name plus a suffix, and the same keys are read from the
     * incoming intent and written into the result. This one holds the boolean state of the trade
     * kind 0 switch.
     */
    public static final String EXTRA_SHINKI_CHECKED =
            BeldanorFilterActivity.class.getName() + ".VALUE1_KEY";
    public static final String EXTRA_KESSAI_CHECKED =
            BeldanorFilterActivity.class.getName() + ".VALUE2_KEY";
    public static final String EXTRA_PAIR_INDEX =
            BeldanorFilterActivity.class.getName() + ".VALUE3_KEY";
    /**
     * Holds the order status as a numeric string that is used directly as a row index in
     * orderStatusList.
     */
    public static final String EXTRA_ORDER_STATUS =
            BeldanorFilterActivity.class.getName() + ".VALUE4_KEY";

    private CustomSwitch shinkiSwitch = null;

    private CustomSwitch kessaiSwitch = null;

    /**
     * Header row whose selected state follows whether orderStatusList is expanded; see
     * setListVisible.
     */
    private LinearLayout orderStatusRow = null;

    /**
     * Holds one radio row per entry of the status string array, and a row's child index equals its
     * tag.
     */
    private LinearLayout orderStatusList = null;

    /**
     * Header row for the pair list; its selected state is kept exclusive with orderStatusRow by
     * setRowSelected.
     */
    private LinearLayout pairRow = null;

    private LinearLayout pairList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beldanor_filter_activity);
        initViews();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN of the back key is handled here, and returning true consumes it so the
        // default back handling never runs; the matching ACTION_UP falls through to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onClickCancel(null);
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    private void initViews() {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

        View shinki = findViewById(R.id.row_order_type_shinki);
        View kessai = findViewById(R.id.row_order_type_kessai);
        ((TextView) shinki.findViewById(R.id.space)).setText(
                R.string.common_text_trade_kind_0);
        ((TextView) kessai.findViewById(R.id.space)).setText(
                R.string.common_text_trade_kind_1);
        shinkiSwitch = (CustomSwitch) shinki.findViewById(R.id.comp);
        kessaiSwitch = (CustomSwitch) kessai.findViewById(R.id.comp);
        shinkiSwitch.setPairSwitch(kessaiSwitch);

        orderStatusRow = (LinearLayout) findViewById(R.id.row_order_status);
        orderStatusList = (LinearLayout) findViewById(R.id.list_order_status);
        String[] items = getResources().getStringArray(R.array.beldanor_states_param);
        for (int i = 0; i < items.length; i++) {
            View row = inflater.inflate(R.layout.filter_row_radio, null);
            row.setBackgroundColor(getResources().getColor(R.color.main_904_row_bg_color));

            ((TextView) row.findViewById(R.id.space)).setText(items[i]);
            ((TextView) row.findViewById(R.id.space)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            ((TextView) row.findViewById(R.id.subspace)).setText("");

            ((RadioButton) row.findViewById(R.id.radio)).setClickable(false);

            // The radio is made unclickable so taps reach the row listener. The tag is the row
            // position i, so applyOrderStatus can find this row again with getChildAt on the
            // parsed tag.
            row.setTag(i);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The radios are not in a RadioGroup, so every row in the list is unchecked by
                    // hand before the tapped one is checked. That keeps exactly one status
                    // selected.
                    BeldanorFilterActivity.resetRadioGroup(BeldanorFilterActivity.this, (ViewGroup) view.getParent());
                    BeldanorFilterActivity.setOrderStatusFromTag(BeldanorFilterActivity.this, view.getTag().toString());
                }
            });
            orderStatusList.addView(row);
        }
        // The list starts collapsed and is opened by tapping orderStatusRow.
        orderStatusList.setVisibility(View.GONE);


        pairRow = (LinearLayout) findViewById(R.id.row_pair);
        pairList = (LinearLayout) findViewById(R.id.list_pair);
        for (CurrencyPair pair : CurrencyPair.getOrderedPairs()) {
            View row = inflater.inflate(R.layout.filter_row_radio, null);
            row.setBackgroundColor(getResources().getColor(R.color.main_904_row_bg_color));

            // The NONE entry becomes the "all currency pairs" row with no icon. Other pairs are
            // added only when quoted; a skipped row is inflated but never added.
            if (pair.ordinal() != CurrencyPair.NONE.ordinal()) {
                if(!pair.isQuoted()){
                    continue;
                }
                ((TextView) row.findViewById(R.id.space)).setText(pair.getName(this));
                ((TextView) row.findViewById(R.id.space)).setCompoundDrawablesWithIntrinsicBounds(pair.getIconRes(), 0, 0, 0);
            } else {
                ((TextView) row.findViewById(R.id.space)).setText(R.string.main_904_text_all_currencypair);
                ((TextView) row.findViewById(R.id.space)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            ((TextView) row.findViewById(R.id.subspace)).setText("");
            ((RadioButton) row.findViewById(R.id.radio)).setClickable(false);

            // The tag is the pair's ordinal, not the row position, because skipped pairs make the
            // two differ. applyPair and getSelectedPairIndex both exchange ordinals.
            row.setTag(pair.ordinal());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BeldanorFilterActivity.resetRadioGroup(BeldanorFilterActivity.this, (ViewGroup) view.getParent());
                    BeldanorFilterActivity.setPairFromTag(BeldanorFilterActivity.this, Integer.parseInt(view.getTag().toString()));
                }
            });
            pairList.addView(row);
        }
        pairList.setVisibility(View.GONE);

        // Apply the values passed in the intent
        Intent params = getIntent();
        // When the caller passes nothing, both switches default to on, so both trade kinds are
        // included.
        shinkiSwitch.setChecked(params.getBooleanExtra(EXTRA_SHINKI_CHECKED, true));
        kessaiSwitch.setChecked(params.getBooleanExtra(EXTRA_KESSAI_CHECKED, true));
        // The extra must be a numeric string within the range of the status array, because
        // applyOrderStatus parses it as a child index.
        applyOrderStatus(params.getStringExtra(EXTRA_ORDER_STATUS));
        // The default 0 is treated as a CurrencyPair ordinal and indexes CurrencyPair.values().
        applyPair(params.getIntExtra(EXTRA_PAIR_INDEX, 0));
    }

    /**
     * Static bridge used by the anonymous row listeners; it forwards to the instance method.
     */
    static void resetRadioGroup(BeldanorFilterActivity self, ViewGroup listLayout) {
        self.uncheckAllRows(listLayout);
    }

    private void uncheckAllRows(ViewGroup listLayout) {
        for (int i = 0; i < listLayout.getChildCount(); i++) {
            View row = listLayout.getChildAt(i);
            ((RadioButton) row.findViewById(R.id.radio)).setChecked(false);
        }
    }

    static void setOrderStatusFromTag(BeldanorFilterActivity self, String tag) {
        self.applyOrderStatus(tag);
    }

    /**
     * For example, "2" checks the radio in the third row, shows OrderDisplayHelper's label for "2"
     * in text_order_status, and collapses the list. Other rows are not unchecked here: click
     * callers reset the group first, and at startup no row is checked yet.
     */
    private void applyOrderStatus(String beldanorStateParam) {
        RadioButton radio = (RadioButton) orderStatusList.getChildAt(
                Integer.parseInt(beldanorStateParam))
                .findViewById(R.id.radio);
        radio.setChecked(true);
        ((TextView) findViewById(R.id.text_order_status)).setText(
                OrderDisplayHelper.getBeldanorStateParam(this, beldanorStateParam));

        setListVisible(orderStatusList, false);
    }

    static void setPairFromTag(BeldanorFilterActivity self, int tag) {
        self.applyPair(tag);
    }

    private void applyPair(int index) {
        // Matches rows by tag, which is an ordinal. If the pair for that ordinal was skipped as
        // unquoted, no row gets checked, but the header label is still set below.
        for (int i = 0; i < pairList.getChildCount(); i++) {
            View row = pairList.getChildAt(i);
            if (index == Integer.parseInt(row.getTag().toString())) {
                ((RadioButton) row.findViewById(R.id.radio)).setChecked(true);
            }
        }

        // The index must be a valid ordinal, or the array lookup throws.
        CurrencyPair targetPair = CurrencyPair.values()[index];

        if (targetPair.ordinal() != CurrencyPair.NONE.ordinal()) {
            ((TextView) findViewById(R.id.text_pair)).setText(targetPair.getName(this));
            ((TextView) findViewById(R.id.text_pair)).setCompoundDrawablesWithIntrinsicBounds(targetPair.getIconRes(), 0, 0, 0);
        } else {
            ((TextView) findViewById(R.id.text_pair)).setText(R.string.main_904_text_all_currencypair);
            ((TextView) findViewById(R.id.text_pair)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        setListVisible(pairList, false);
    }

    @Override
    public void onClick(View view) {
        // Accordion behaviour: opening one list always collapses the other, and tapping an open
        // header collapses its own list.
        switch (view.getId()) {
            case R.id.row_order_status:
                setListVisible(pairList, false);
                setListVisible(orderStatusList, orderStatusList.getVisibility() == View.GONE);
                break;
            case R.id.row_pair:
                setListVisible(orderStatusList, false);
                setListVisible(pairList, pairList.getVisibility() == View.GONE);
                break;
        }
    }

    private void setRowSelected(View row, boolean selected) {
        row.setSelected(selected);
        int siblingId = 0;
        // Each of the two header rows has the other as its sibling. Any other row only gets its
        // own selected state, and the method returns before touching a sibling.
        switch (row.getId()) {
            case R.id.row_order_status:
                siblingId = R.id.row_pair;
                break;
            case R.id.row_pair:
                siblingId = R.id.row_order_status;
                break;
            default:
                return;
        }
        findViewById(siblingId).setSelected(false);
    }

    private void setListVisible(View list, boolean visible) {
        list.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The arrow points up while a list is open and down while it is collapsed.
        int resId = visible
                ? R.drawable.main_000_lb_arrow_top_white
                : R.drawable.main_000_lb_arrow_bottom_white;
        // The status header draws its arrow as the right compound drawable of its text, while the
        // pair header uses a separate ImageView.
        if (list.getId() == R.id.list_order_status) {
            ((TextView) findViewById(R.id.text_order_status))
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
            setRowSelected(orderStatusRow, visible);
        } else if (list.getId() == R.id.list_pair) {
            ((ImageView) findViewById(R.id.row_pair_arrow))
                .setImageResource(resId);
            setRowSelected(pairRow, visible);
        }
    }

    public void onClickCancel(View view) {
        Intent result = new Intent();
        // Sends an intent with no extras, so the receiver gets no filter values.
        ForexAndroidApplication.getInstance().restartActivity(this, result);
    }

    public void onClickFilter(View view) {
        Intent result = new Intent();
        result.putExtra(EXTRA_SHINKI_CHECKED, shinkiSwitch.isChecked());
        result.putExtra(EXTRA_KESSAI_CHECKED, kessaiSwitch.isChecked());
        result.putExtra(EXTRA_PAIR_INDEX, getSelectedPairIndex());
        result.putExtra(EXTRA_ORDER_STATUS, getOrderStatusTag());
        // Adds FilterActivity's type marker next to the filter values.
        result.putExtra(FilterActivity.TYPE_KEY, FilterActivity.TSUKA_PAIR_KIND_TYPE);
        ForexAndroidApplication.getInstance().restartActivity(this, result);
    }

    private int getSelectedPairIndex() {
        // Falls back to NONE's ordinal, the "all pairs" row, when no radio is checked. If several
        // were checked, the last one in list order would win.
        int value = CurrencyPair.NONE.ordinal();
        for (int i = 0; i < pairList.getChildCount(); i++) {
            View row = pairList.getChildAt(i);
            if (((RadioButton) row.findViewById(R.id.radio)).isChecked()) {
                value = Integer.parseInt(row.getTag().toString());
            }
        }
        return value;
    }

    private String getOrderStatusTag() {
        // Falls back to "0", the first status row, when nothing is checked.
        String value = "0";
        for (int i = 0; i < orderStatusList.getChildCount(); i++) {
            View row = orderStatusList.getChildAt(i);
            if (((RadioButton) row.findViewById(R.id.radio)).isChecked()) {
                value = row.getTag().toString();
            }
        }
        return value;
    }
}
