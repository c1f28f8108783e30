/*
 * Holds one quote row's pair code and its bid, ask, high and low rates as strings, and binds them
 * into the five text views of a rate list row. The pair code is shown through
 * CurrencyPair.getDisplayName and each rate through DateUtils.formatThousands, so formatting
 * happens on every bind rather than at construction.
 */
package app.rows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.http.RateList;
import hk.com.vallania.fx.clicktrade.view.AdapterItem;
import hk.com.vallania.fx.clicktrade.view.ItemViewHolder;
import app.beldanor.DateUtils;
import app.quote.CurrencyPair;

import java.util.ArrayList;

/**
 * row in rate list
 */
public class RateRow
		extends AdapterItem<TextView, TextView, TextView,
		                     TextView, TextView, Void,
		                     Void, Void, Void,
		                     Void, Void, Void,
		                     Void, Void, Void,
		                     Void, Void, Void,
		                     Void, Void> {

	/**
	 * Kept as the raw strings given to the constructor; nothing is parsed or checked until bind.
	 */
	private final String pairCode;
	private final String bidRate;
	private final String askRate;
	private final String highRate;
	private final String lowRate;

	public RateRow(RateList.Rate rate) {
		// Passes the rate's pair code, bid, ask, high and low in the second constructor's
		// parameter order.
		this(rate.getPairCode(), rate.getBid(), rate.getAsk(), rate.getHigh(), rate.getLow());
	}

	public RateRow(String cur, String bid, String ask, String high, String low) {
		pairCode = cur;
		bidRate = bid;
		askRate = ask;
		highRate = high;
		lowRate = low;
	}

	@Override
	protected View newRootView(Context context, ViewGroup parent, int position,
	                           LayoutInflater inflater) {
		// Inflated without a parent view, so root layout params from the XML are not applied.
		return inflater.inflate(R.layout.rate_list_row, null);
	}

	@Override
	protected void initView(ItemViewHolder<TextView, TextView, TextView,
							                TextView, TextView, Void,
							                Void, Void, Void,
							                Void, Void, Void,
							                Void, Void, Void,
							                Void, Void, Void,
							                Void, Void> holder,
	                        Context context, ViewGroup parent, int position, View convertView,
	                        ArrayList<?> adapterItems) {
		// Slot order must match bindView: pair code, bid, ask, high, low.
		holder.first = convertView.findViewById(R.id.tsukaPairCode);
		holder.second = convertView.findViewById(R.id.bidRate);
		holder.third = convertView.findViewById(R.id.askRate);
		holder.fourth = convertView.findViewById(R.id.bitRateHigh);
		holder.fifth = convertView.findViewById(R.id.bitRateLow);
	}

	@Override
	protected void bindView(ItemViewHolder<TextView, TextView, TextView,
							                TextView, TextView, Void,
							                Void, Void, Void,
							                Void, Void, Void,
							                Void, Void, Void,
							                Void, Void, Void,
							                Void, Void> holder,
	                        Context context, ViewGroup parent, int position, View convertView, ArrayList<?> adapterItems) {

		// The context is needed for the display-name lookup, while the four rate strings share one
		// formatter.
		holder.first.setText(CurrencyPair.getDisplayName(context, pairCode));
		holder.second.setText(DateUtils.formatThousands(bidRate));
		holder.third.setText(DateUtils.formatThousands(askRate));
		holder.fourth.setText(DateUtils.formatThousands(highRate));
		holder.fifth.setText(DateUtils.formatThousands(lowRate));
	}
}
