package app.quote;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;

import java.util.List;

public class RateRowAdapter extends ArrayAdapter<RateRow>
{
	private LayoutInflater inflater;

	/**
	 * False by default, so rows show placeholders until setEnabled(true). Switching it does not
	 * redraw rows already shown.
	 */
	private boolean enabled;
	
	/**
	 * Create a row view adapter to find rows and inflate them
	 * @param context
	 * @param resource
	 * @param objects
	 */
	public RateRowAdapter(Context context, int resource, List<RateRow> objects) {
		super(context, resource, objects);
		inflater = (LayoutInflater) context
		      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 選択が可能か。
	 */
	public boolean getEnabled() {
		return enabled;
	}
	
	/**
	 * 選択制御を行います。
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public int getCount() {
		// Only rows whose pair is quoted are counted
		int count = super.getCount();
		// Only quoted rows are counted, and getView shows the quoted row at each position.
		int quoted = 0;
		for (int idx=0; idx<count; ++idx) {
			RateRow row = getItem(idx);
			quoted += row.pair.isQuoted() ? 1 : 0;
		}
		return quoted;
	}

	public RateRow getQuotedItem(int position) {
		int count = super.getCount();
		for (int idx=0; idx<count; ++idx) {
			RateRow row = getItem(idx);
			if (row.pair.isQuoted() && position-- == 0) {
				return row;
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// コントロールが無効な状態の処理
		if (enabled == false) {
			// 背景を黒にして高さを100pxにする
			TextView dummy = new TextView(getContext());
			// The height is in pixels. While disabled, every row becomes a black placeholder
			// tagged "DUMMY".
			dummy.setHeight(100);
			dummy.setBackgroundColor(Color.BLACK);
			dummy.setTag("DUMMY");
			return dummy ;
		} else {
			View view = null;

			// コントロールが有効な状態の表示処理

			if ((convertView == null) || "DUMMY".equals(convertView.getTag())) {
				// 未表示、またはダミーを表示していた場所は作り直す
				LayoutInflater layoutInflater = inflater;
				// A recycled placeholder lacks the row's child views, so the row is inflated anew.
				view = layoutInflater.inflate(R.layout.currency_pair_row, null);

			} else {
				// 以前、表示したことがある一覧見せ場所
				view = convertView;
			}

			RateRow row = getQuotedItem(position);

			TextView bid01 = (TextView) view.findViewById(R.id.text_bid_01);
			TextView bid02 = (TextView) view.findViewById(R.id.text_bid_02);
			TextView bid03 = (TextView) view.findViewById(R.id.text_bid_03);
			TextView ask01 = (TextView) view.findViewById(R.id.text_ask_01);
			TextView ask02 = (TextView) view.findViewById(R.id.text_ask_02);
			TextView ask03 = (TextView) view.findViewById(R.id.text_ask_03);
			TextView zenjiTuhi = (TextView) view.findViewById(R.id.text_zenjituhi);
			TextView high = (TextView) view.findViewById(R.id.text_high);
			TextView low = (TextView) view.findViewById(R.id.text_low);
			TextView pair = (TextView) view.findViewById(R.id.text_pair);

			// Split the rate into its leading part, the next two digits and the last digit
			String bidStr = row.bid;
			// Needs at least three characters. For example, "110.123" splits into "110.", "12" and
			// "3".
			String bid03str = bidStr.substring(0, bidStr.length() - 3);
			String bid2str = bidStr.substring(bidStr.length() - 3, bidStr.length() - 1);
			String bid1str = bidStr.substring(bidStr.length() - 1, bidStr.length());

			bid01.setText(bid03str);
			bid02.setText(bid2str);
			bid03.setText(bid1str);

			// Split the rate into its leading part, the next two digits and the last digit
			String askStr = row.ask;
			String ask03str = askStr.substring(0, askStr.length() - 3);
			String ask2str = askStr.substring(askStr.length() - 3, askStr.length() - 1);
			String ask1str = askStr.substring(askStr.length() - 1, askStr.length());

			ask01.setText(ask03str);
			ask02.setText(ask2str);
			ask03.setText(ask1str);

			high.setText(row.bidHigh);
			low.setText(row.bidLow);

			// When getIconRes returns 0, the icon is cleared.
			pair.setCompoundDrawablesWithIntrinsicBounds(0, // left
					row.pair.getIconRes(), // top
					0, // right
					0 // bottom
			);

			zenjiTuhi.setText(row.yesterdayPips);

			pair.setText(row.pair.getName(getContext()));

			// Now check for any changes in the rates, and update the UI
			row.bidChange.applyArrowDrawable(bid03);
			// The arrows attach to the last-digit views.
			row.askChange.applyArrowDrawable(ask03);

			return view;
		}
	}
	
}
