/*
 * Covers the rate list a fresh start opens on, the adapter that leaves out pairs with no quote,
 * the change rule for empty rates, and the edit screen that reorders and hides pairs and saves
 * them. The tests check both what the screens show and what the managers read back from the
 * preferences after the screens have written them. The private helpers pick a row's pair name or
 * check box by list position.
 */
package market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import app.quote.CurrencyPair;
import app.quote.RateRow;
import app.quote.RateRowAdapter;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.CurrencyPairActivity;
import hk.com.vallania.fx.clicktrade.app.CurrencyPairEditActivity;
import hk.com.vallania.fx.clicktrade.app.MainActivity;
import hk.com.vallania.fx.clicktrade.app.MainTradeActivity;
import hk.com.vallania.fx.clicktrade.config.CurrencyPairConfigManager;
import hk.com.vallania.fx.clicktrade.config.CurrencyPairCurrentManager;

/** The currency-pair rate list and its edit screen. */
public class CurrencyPairTest extends MarketTest {

	/**
	 * Reads the pair name of a row on the rate list; rows of the edit screen use another view id,
	 * read by editedPairOf.
	 */
	private static String pairOf(ListView list, int position) {
		return text(row(list, position), R.id.text_pair);
	}

	private static String editedPairOf(ListView list, int position) {
		return text(row(list, position), R.id.main_020_text_tsuka);
	}

	/**
	 * getChildAt counts visible child views, which match list positions only while the list is
	 * scrolled to its top.
	 */
	private static CheckBox check(ListView list, int position) {
		return (CheckBox) list.getChildAt(position).findViewById(R.id.checkBox);
	}

	@Test
	public void liveRatesAreListedAndATapMakesThatPairCurrent() {
		Activity first = startApp();
		assertEquals(CurrencyPairActivity.class, first.getClass());
		ListView list = rows(first, R.id.listView, 15);
		// until the rates arrive, the list may still show rows of another kind
		waitFor("rates in the rows", () -> row(list, 1).findViewById(R.id.text_bid_02) != null
				&& !text(row(list, 1), R.id.text_bid_02).isEmpty());
		View row = row(list, 1);
		// The change field must be an optional sign, digits, a point and one digit, such as -0.3
		// or 12.5.
		assertTrue(text(row, R.id.text_zenjituhi).matches("[+-]?\\d+\\.\\d"));
		String pair = pairOf(list, 1);
		// The tapped pair is saved as current; the screen that opens depends on MainActivity's
		// last activity class, which earlier tests in the same run may have set.
		list.performItemClick(row, 1, 1);
		// the last main screen paused, which an earlier test may have left, else the trade screen
		Class<?> home = MainActivity.getLastActivityClass();
		assertScreen(home != null ? home : MainTradeActivity.class, nextIntent(first));
		CurrencyPairCurrentManager current = CurrencyPairCurrentManager.getInstance();
		current.loadFromPreferences(app());
		assertEquals(pair, current.getCurrent().getPair().getName(app()));
	}

	@Test
	public void anUnquotedPairLeavesNoGapInTheRates() {
		// USD_HKD comes first with no bid or ask, USD_JPY second with both; the adapter counts
		// only the quoted row, so position 0 is USD_JPY in getView and in getQuotedItem.
		RateRow unquoted = new RateRow();
		unquoted.pair = CurrencyPair.USD_HKD;
		RateRow quoted = new RateRow();
		quoted.pair = CurrencyPair.USD_JPY;
		quoted.bid = "110.123";
		quoted.ask = "110.133";
		RateRowAdapter adapter = new RateRowAdapter(app(), 0, new ArrayList<>(Arrays.asList(unquoted, quoted)));
		adapter.setEnabled(true);
		assertEquals(1, adapter.getCount());
		assertEquals(CurrencyPair.USD_JPY.getName(app()),
				text(adapter.getView(0, null, new FrameLayout(app())), R.id.text_pair));
		assertEquals(quoted, adapter.getQuotedItem(0));
	}

	@Test
	public void aRateNextToAnEmptyOneIsNoChange() {
		// an empty bid or ask as parsed from the server's answer, not the "" literal
		String empty = new String("");
		// Either side being empty gives NO_CHANGE, in whichever order the two rates come.
		assertEquals(RateRow.ChangeDirection.NO_CHANGE, RateRow.getChangeDirection(empty, "110.123"));
		assertEquals(RateRow.ChangeDirection.NO_CHANGE, RateRow.getChangeDirection("110.123", empty));
	}

	@Test
	public void editMovesAPairUpHidesAnotherAndSaves() {
		CurrencyPairActivity rates = bootInto(CurrencyPairActivity.class);
		click(rates, R.id.btnEdit);
		Intent intent = nextIntent(rates);
		assertScreen(CurrencyPairEditActivity.class, intent);
		CurrencyPairEditActivity edit = (CurrencyPairEditActivity) open(intent);
		ListView list = rows(edit, R.id.listView, 15);
		String second = editedPairOf(list, 1);
		// Row 1 is selected and moved up, so it becomes row 0; layout rebuilds the child views so
		// they show the new order.
		list.getChildAt(1).findViewById(R.id.row_edit).performClick();
		click(edit, R.id.btn_up);
		layout(list);
		assertEquals(second, editedPairOf(list, 0));
		// Unticking the pair now at position 2 hides it, so 14 of the 15 quoted pairs stay shown.
		check(list, 2).performClick();
		click(edit, R.id.btn_set);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertTrue(edit.isFinishing());

		CurrencyPairConfigManager config = CurrencyPairConfigManager.getInstance();
		config.loadFromPreferences(app());
		CurrencyPair moved = null;
		// The moved pair is found again by its display name, then its saved index must be 0.
		for (CurrencyPair pair : CurrencyPair.values()) {
			if (pair.getName(app()).equals(second)) {
				moved = pair;
			}
		}
		assertEquals(0, config.getConfig(moved).getIndex());
		int shown = 0;
		for (CurrencyPair pair : CurrencyPair.values()) {
			if (pair.isQuoted() && config.getConfig(pair).isShown()) {
				shown++;
			}
		}
		assertEquals(14, shown);
	}

	@Test
	public void theLastShownPairCannotBeHidden() {
		CurrencyPairEditActivity edit = bootInto(CurrencyPairEditActivity.class);
		ListView list = rows(edit, R.id.listView, 15);
		// Rows 1 to 14 are unticked one at a time, with a layout after each so the boxes are
		// redrawn.
		for (int i = 1; i < 15; i++) {
			check(list, i).performClick();
			layout(list);
		}
		// Row 0 is now the only pair shown: its box stays ticked and is disabled, while the others
		// stay enabled so they can be ticked again.
		assertFalse(check(list, 0).isEnabled());
		assertTrue(check(list, 0).isChecked());
		assertTrue(check(list, 1).isEnabled());
	}
}
