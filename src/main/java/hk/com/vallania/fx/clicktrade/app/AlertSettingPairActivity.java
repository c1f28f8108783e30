/*
 * Lists the quoted currency pairs for a price alert and marks the pair whose ordinal arrives in
 * the "PAIR" extra. Tapping a row returns that pair's ordinal under the same key with RESULT_OK,
 * and cancel returns RESULT_CANCELED. The row list is built once in onCreate and drawn through
 * PairAdapter.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.quote.CurrencyPair;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.view.ScrollArrowVisibilityListener;

import java.util.ArrayList;

/** 価格アラートの通貨ペア選択画面。 */
public class AlertSettingPairActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ArrayList<PairItem> pairItems;

    /**
     * Skips NONE and unquoted pairs, keeping getOrderedPairs order. At most one item is marked; if
     * the incoming pair was skipped, no radio is checked.
     */
    private void buildPairItems(CurrencyPair pair) {
        pairItems = new ArrayList<PairItem>();

        for (CurrencyPair p2 : CurrencyPair.getOrderedPairs()) {
            if (p2 == CurrencyPair.NONE) {
                continue;
            }
            if (!p2.isQuoted()) {
                continue;
            }
            final PairItem item = new PairItem();
            item.pair = p2;
            item.selected = p2 == pair;
            pairItems.add(item);
        }
    }

    @Override
	protected boolean isSubScreen() {
	    return true;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_setting_pair);

        new ScrollArrowVisibilityListener(this, R.id.listView, R.id.scroll_arrow_up, R.id.scroll_arrow_down);

        // Requires the extras and a valid ordinal; the caller sends the currently chosen pair's
        // ordinal.
        final int position = this.getIntent().getExtras().getInt("PAIR");
        final CurrencyPair pair = CurrencyPair.values()[position];

        this.buildPairItems(pair);

        ((TextView) findViewById(R.id.main_901_text_title)).setText(this.getIntent().getExtras().getString("TITLE"));

        ListView lv = (ListView) findViewById(R.id.listView);
        // Passes 0 as the resource id because getView inflates its own row layout.
        lv.setAdapter(new PairAdapter(this, 0, pairItems));
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancel) {
            // Cancelling returns no data, so the caller keeps its previous pair.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private static class PairItem {
        public CurrencyPair pair;
        public boolean selected;
    }

    private class PairAdapter extends ArrayAdapter<PairItem> {

        private LayoutInflater inflater;

        public PairAdapter(Context context, int textViewResourceId, ArrayList<PairItem> items) {
            super(context, textViewResourceId, items);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Recycled rows are reused. Icon, name and radio are set on every call, so no
                // state carries over from another position.
                view = this.inflater.inflate(R.layout.alert_setting_pair_row, null);
            }

            final TextView text = (TextView) view.findViewById(R.id.main_901_text_pair);
            final RadioButton radio = (RadioButton) view.findViewById(R.id.radio);

            final PairItem item = this.getItem(position);

            text.setCompoundDrawablesWithIntrinsicBounds(item.pair.getIconRes(), 0, 0, 0);
            text.setText(item.pair.getName(this.getContext()));
            radio.setChecked(item.selected);

            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is backed by the same list, so the clicked position indexes pairItems
        // directly.
        final PairItem item = this.pairItems.get(position);
        final Intent intent = new Intent();
        // The ordinal is converted back by the caller through CurrencyPair.values().
        intent.putExtra("PAIR", item.pair.ordinal());
        setResult(RESULT_OK, intent);
        finish();
    }
}
