/*
 * Holds one currency pair's quote as display strings, plus up/down markers for the rate list.
 * parseRate fills a row from a server RateList.Rate. updateFrom merges a newer row in place, so
 * the bid and ask arrows show the move since the previous update. findByPair looks a row up by
 * pair. Rows are saved to and restored from a Bundle under index-suffixed keys, so several rows
 * can share one Bundle.
 */
package app.quote;

import android.os.Bundle;
import android.widget.TextView;

import app.alert.DebugLog;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.http.RateList;

import java.util.List;

public class RateRow {

	private static final String TAG = "l0.j";
	
	public enum ChangeDirection
	{
		NO_CHANGE,
		UP,
		DOWN;
		
		public static ChangeDirection parse(String str) {
			// The string is read as an ordinal: "0" gives NO_CHANGE, "1" gives UP and "2" gives
			// DOWN. Null, empty or unparseable text gives 0. Other numbers throw
			// ArrayIndexOutOfBoundsException, which parseRate catches.
			return ChangeDirection.values()[AppUtils.parseInt(str, 0)];
		}

		/**
		 * attach or detach an arrow icon to the target widget's text view to denote rate change
		 */
		public void applyArrowDrawable(TextView view) {
			int drawable = 0;
			switch (this) {
				case NO_CHANGE:
					break;
				case UP:
					drawable = R.drawable.main_019_lb_arrow_up_red;
					break;
				case DOWN:
					drawable = R.drawable.main_019_lb_arrow_down_blue;
					break;
			}
			// The arrow goes in the bottom slot. Passing 0 for NO_CHANGE clears an arrow left on a
			// reused row view.
			view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, drawable);
		}
	}
	
	public CurrencyPair pair;
	
	public String bid = "";
	public String ask = "";
	public String yesterday = "";
	public String yesterdayPips = "";
	public String bidHigh = "";
	public String bidLow = "";
	
	public ChangeDirection change;

	public ChangeDirection bidChange;

	public ChangeDirection askChange;
	
	public RateRow() {
		this.change = ChangeDirection.NO_CHANGE;

		this.bidChange = ChangeDirection.NO_CHANGE;
		this.askChange = ChangeDirection.NO_CHANGE;
	}

	/**
	 * Figure out whether a number has grown or dropped compared to its previous value
	 * @param oldValue the previous value
	 * @param newValue the current value
	 */
	public static ChangeDirection getChangeDirection(String oldValue, String newValue) {
		// Null or empty on either side gives NO_CHANGE, so the first update after the "" defaults
		// shows no arrow.
		if (oldValue == null)
			return ChangeDirection.NO_CHANGE;
		if (oldValue.isEmpty())
			return ChangeDirection.NO_CHANGE;
		if (newValue == null)
			return ChangeDirection.NO_CHANGE;
		if (newValue.isEmpty())
			return ChangeDirection.NO_CHANGE;
		if (oldValue.equals(newValue))
			return ChangeDirection.NO_CHANGE;
		// Compared as floats, so "110.25" followed by "110.30" gives UP. Non-numeric text throws
		// NumberFormatException to the caller.
		if (Float.parseFloat(oldValue) < Float.parseFloat(newValue))
			return ChangeDirection.UP;
		return ChangeDirection.DOWN;
	}

	/**
	 * Find the rate row for a given pair
	 * @param currencyPair
	 */
	public static RateRow findByPair(List<RateRow> rates, CurrencyPair currencyPair) {
		for (RateRow rateRow : rates)
		{
			// Enum constants are compared by identity; the first match is returned, or null if no
			// row has the pair.
			if (rateRow.pair == currencyPair)
			{
				return rateRow;
			}
		}
		return null;		
	}
	
	public void updateFrom(RateRow other) {
		// A row for another pair is ignored entirely, including its change markers.
		if (this.pair != other.pair)
			return;
		
		// We compare the old and new values and try to create a nice up/down effect
		bidChange = RateRow.getChangeDirection(bid, other.bid);
		// Both directions must be computed before the assignments below overwrite bid and ask.
		askChange = RateRow.getChangeDirection(ask, other.ask);

		// Now that we have the diff, let's store the new values
		pair = other.pair;
		bid = other.bid;
		ask = other.ask;
		
		yesterday = other.yesterday;
		yesterdayPips = other.yesterdayPips;
		bidHigh = other.bidHigh;
		bidLow = other.bidLow;
		// change is copied from the other row, while bidChange and askChange are computed here.
		change = other.change;
		
	}

	public void saveToBundle(Bundle outState, int index) {
		// The index is appended to every key, so index 2 writes "BUNDLE_BID2". Enums are stored by
		// ordinal and mapped back with values() on restore, so reordering their constants changes
		// what is restored.
		outState.putInt("BUNDLE_CP" + index, this.pair.ordinal());
		outState.putString("BUNDLE_BID" + index, this.bid);
		outState.putString("BUNDLE_ASK" + index, this.ask);
		outState.putString("BUNDLE_YESTERDAY" + index, this.yesterday);
		outState.putString("BUNDLE_YESTERDAY_PIPS" + index, this.yesterdayPips);
		outState.putString("BUNDLE_BIDHIGH" + index, this.bidHigh);
		outState.putString("BUNDLE_BIDLOW" + index, this.bidLow);
		outState.putInt("BUNDLE_CHANGE" + index, this.change.ordinal());
		outState.putInt("BUNDLE_CHANGE_BID" + index, this.bidChange.ordinal());
		outState.putInt("BUNDLE_CHANGE_ASK" + index, this.askChange.ordinal());
	}

	public void restoreFromBundle(Bundle bundle, int index) {
		// A missing int key reads as 0, which restores NONE and NO_CHANGE. A missing string key
		// comes back null rather than "".
		this.pair = CurrencyPair.values()[bundle.getInt("BUNDLE_CP" + index)];
		this.bid = bundle.getString("BUNDLE_BID" + index);
		this.ask = bundle.getString("BUNDLE_ASK" + index);
		this.yesterday = bundle.getString("BUNDLE_YESTERDAY" + index);
		this.yesterdayPips = bundle.getString("BUNDLE_YESTERDAY_PIPS" + index);
		this.bidHigh = bundle.getString("BUNDLE_BIDHIGH" + index);
		this.bidLow = bundle.getString("BUNDLE_BIDLOW" + index);
		this.change =  ChangeDirection.values()[bundle.getInt("BUNDLE_CHANGE" + index)];
		this.bidChange =  ChangeDirection.values()[bundle.getInt("BUNDLE_CHANGE_BID" + index)];
		this.askChange =  ChangeDirection.values()[bundle.getInt("BUNDLE_CHANGE_ASK" + index)];
	}

	public boolean parseRate(RateList.Rate rate) {
		try {
			// A code that matches no pair, or a null code, gives NONE instead of failing.
			pair = CurrencyPair.fromCode(rate.getPairCode());

			bid = rate.getBid();
			ask = rate.getAsk();
			yesterday = rate.getEndRate();
			yesterdayPips = rate.getChangeRate();
			bidHigh = rate.getHigh();
			bidLow = rate.getLow();
			// If this throws, the fields assigned above keep their new values, and the method
			// returns false.
			change = ChangeDirection.parse(rate.getChange());

			// Arrows are reset because a freshly parsed row has no earlier value to compare with.
			bidChange = ChangeDirection.NO_CHANGE;
			askChange = ChangeDirection.NO_CHANGE;

			return true;
		} catch(Exception e) {
			DebugLog.logError(TAG, "parse error.", e);
			return false;
		}
	}
}
