/*
 * Checks what the trade screen's tabs show for the starting account and how their row taps,
 * filters and cancel buttons act, by reading the text views of list rows and following the screens
 * the app starts. Rows are found by content: indexOf goes by pair name, and indexOfOrder and
 * indexOfRate go by an order's rate, so tests do not depend on row order except where the order
 * itself is checked. Filters live in static fields of MainTradeActivity that outlive a test, so
 * the tests that change them set them back at their end.
 */
package trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.beldanor.BeldanorListAdapter;
import app.beldanor.TategyokuDetailRow;
import app.beldanor.TategyokuSummaryRow;
import app.beldanor.YakujoHistoryRow;
import app.quote.CurrencyPair;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.BeldanorFilterActivity;
import hk.com.vallania.fx.clicktrade.app.FilterActivity;
import hk.com.vallania.fx.clicktrade.app.MainActivity;
import hk.com.vallania.fx.clicktrade.app.MainKessaiBeldanorActivity;
import hk.com.vallania.fx.clicktrade.app.MainSinkiBeldanorActivity;
import hk.com.vallania.fx.clicktrade.app.MainTradeActivity;
import hk.com.vallania.fx.clicktrade.app.SwapSyoukokinActivity;
import hk.com.vallania.fx.clicktrade.app.YakujoFilterActivity;
import hk.com.vallania.fx.clicktrade.http.RateList;
import hk.com.vallania.fx.clicktrade.view.CustomListView;
import hk.com.vallania.fx.clicktrade.view.CustomSwitch;
import hk.com.vallania.fx.clicktrade.view.EmptyListRow;
import hk.com.vallania.fx.clicktrade.view.LoginArrowView;

/** The trade screen: positions (summary and detail), orders, executions, filters, cancel, swap list. */
public class TradeScreenTest extends TradeTest {

	@Test
	public void summaryShowsOneRowPerPairAndSideAndOpensSettleAll() {
		MainTradeActivity trade = login();
		CustomListView list = rows(trade, R.id.tategyoku_sum_list, TategyokuSummaryRow.class);
		// There is one row for the bought USD/JPY positions and one for the sold EUR/USD
		// positions.
		assertEquals(2, list.getCount());
		View usdJpy = row(list, indexOf(list, "USD/JPY"));
		// 2 lots at 147.850 and 1 at 148.400; 1 lot already on a settle order
		assertEquals("3", text(usdJpy, R.id.tradeNum));
		assertEquals("1", text(usdJpy, R.id.beldanorNum));
		// The average rate is (2 × 147.850 + 148.400) / 3 = 444.100 / 3 = 148.0333…, shown to
		// three decimals as 148.033.
		assertEquals("148.033", text(usdJpy, R.id.tateRate));

		tap(list, indexOf(list, "USD/JPY"));
		// go follows the settle screen that the summary row tap starts from the trade screen.
		MainKessaiBeldanorActivity settle = (MainKessaiBeldanorActivity) go(trade);
		// settle all: the lots not yet on order
		assertEquals("2", text(settle.findViewById(R.id.layout_nariyuki), R.id.edit_suuryou));
	}

	@Test
	public void summaryEstimatesFollowTheRateTicks() {
		MainTradeActivity trade = login();
		CustomListView list = rows(trade, R.id.tategyoku_sum_list, TategyokuSummaryRow.class);
		// the sell of 3 EUR/USD lots at 1.08900 is valued at the app's latest ask, in HKD at the USD/HKD rate
		waitFor("estimates from the latest rates", () -> {
			// The whole check is retried inside waitFor because rates tick; it passes once the
			// screen and the app's current rate list agree.
			View eurUsd = row(list, indexOf(list, "EUR/USD"));
			BigDecimal ask = new BigDecimal(rate("EURUSD").getAsk());
			// The profit in USD is 30000 × (1.08900 − ask); for an ask of 1.08800 that is 30000 ×
			// 0.00100 = 30.00.
			BigDecimal usd = new BigDecimal(30000).multiply(new BigDecimal("1.08900").subtract(ask));
			RateList.Rate hkd = rate("USDHKD");
			// A profit converts at the USD/HKD bid, and a loss or zero at its ask, truncated
			// toward zero to 2 decimals: 30.00 at a bid of 7.80000 gives 234.00.
			BigDecimal expected = usd.multiply(new BigDecimal(usd.signum() > 0 ? hkd.getBid() : hkd.getAsk()))
					.setScale(2, RoundingMode.DOWN);
			// The estimate rate is compared by value, so 1.088 and 1.08800 match; commas are
			// removed from the shown profit before the text comparison.
			return ask.compareTo(new BigDecimal(text(eurUsd, R.id.estimateRate))) == 0
					&& expected.toPlainString().equals(text(eurUsd, R.id.estimateProfitAndLoss).replace(",", ""));
		});
	}

	private static RateList.Rate rate(String pairCode) {
		// Searches the rate list the app holds at this moment, and fails with an AssertionError
		// when the pair is missing.
		for (RateList.Rate rate : MainActivity.getRateList().getRates()) {
			if (rate.getPairCode().equals(pairCode)) {
				return rate;
			}
		}
		throw new AssertionError("no rate of " + pairCode);
	}

	@Test
	public void detailTabListsEachPositionAndOpensItsSettle() {
		MainTradeActivity trade = login();
		click(trade, R.id.tategyoku_list_bt_id);
		CustomListView list = rows(trade, R.id.tategyoku_list_list, TategyokuDetailRow.class);
		// There are 3 position rows; the EUR/USD one holds all 3 sold lots.
		assertEquals(3, list.getCount());
		int eurUsd = indexOf(list, "EUR/USD");
		tap(list, eurUsd);
		MainKessaiBeldanorActivity settle = (MainKessaiBeldanorActivity) go(trade);
		// Settling one position from the detail tab shows caption 1 and prefills that position's 3
		// lots.
		assertEquals(trade.getString(R.string.main_029_text_caption_1), text(settle, R.id.main_029_text_caption));
		assertEquals("3", text(settle.findViewById(R.id.layout_nariyuki), R.id.edit_suuryou));
	}

	@Test
	public void orderTabShowsWorkingOrdersAndTheirDialog() {
		MainTradeActivity trade = login();
		click(trade, R.id.beldanor_list_bt_id);
		CustomListView list = rows(trade, R.id.beldanor_list_list, BeldanorListAdapter.class);
		// the working filter: a limit, an IFD pair and a settle limit (the executed market order is left out)
		assertEquals(4, list.getCount());
		// indexOfOrder finds B000501 through its seeded rate of 140.000.
		View limit = row(list, indexOfOrder(list, "B000501"));
		assertEquals("Working", text(limit, R.id.beldanorState));
		assertEquals("Limit", text(limit, R.id.beldanorType));
		assertEquals("140.000", text(limit, R.id.beldanorRate));
		assertEquals("Until cancelled", text(limit, R.id.validTermYMD));

		tap(list, indexOfOrder(list, "B000501"));
		Dialog dialog = waitForDialog();
		// A working order's dialog offers both change and cancel-to-market.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.main_007_btn_order_change).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.main_007_btn_cancel_nariyuki).getVisibility());
	}

	@Test
	public void executionTabShowsTheNewestFirst() {
		MainTradeActivity trade = login();
		click(trade, R.id.yakujyo_history_bt_id);
		CustomListView list = rows(trade, R.id.yakujyo_history_list, YakujoHistoryRow.class);
		// There are 5 executions, newest first: an EUR/USD one on top, and a settlement below it
		// whose profit column reads 273.00.
		assertEquals(5, list.getCount());
		View newest = row(list, 0);
		assertEquals("EUR/USD", text(newest, R.id.tsukaPairCode));
		View settled = row(list, 1);
		assertEquals("273.00", text(settled, R.id.kessaiProfitAndLoss));
	}

	@Test
	public void pairFilterReachesTheRequestAndTheList() {
		MainTradeActivity trade = login();
		click(trade, R.id.tategyoku_list_bt_id);
		rows(trade, R.id.tategyoku_list_list, TategyokuDetailRow.class);
		click(trade, R.id.tate_list_shiborikomi);
		FilterActivity filter = (FilterActivity) go(trade);
		ListView pairs = (ListView) filter.findViewById(R.id.filter_list);
		int eurUsd = -1;
		for (int i = 0; i < pairs.getCount(); i++) {
			// Each row is built fresh from the adapter, with no view to reuse; only the EUR/USD
			// row's switch is clicked.
			View row = pairs.getAdapter().getView(i, null, pairs);
			if (CurrencyPair.EUR_USD.getName(filter).equals(text(row, R.id.space))) {
				eurUsd = i;
				row.findViewById(R.id.comp).performClick();
			}
		}
		// eurUsd stays −1 only if no row carried the EUR/USD name.
		assertTrue(eurUsd >= 0);
		click(filter, R.id.filter);
		MainTradeActivity filtered = (MainTradeActivity) go(filter);
		CustomListView list = rows(filtered, R.id.tategyoku_list_list, TategyokuDetailRow.class);
		assertEquals(1, list.getCount());
		// Only the EUR/USD position passes, and the chosen pair is kept as its ordinal in the
		// static tateListFilter.
		assertEquals(CurrencyPair.EUR_USD.ordinal(), MainTradeActivity.tateListFilter);
		// The static filter outlives this test, so it is set back to no pair.
		MainTradeActivity.tateListFilter = CurrencyPair.NONE.ordinal();
	}

	@Test
	public void orderFilterForSettleOrdersOfAnyStateKeepsWholeGroups() {
		MainTradeActivity trade = login();
		click(trade, R.id.beldanor_list_bt_id);
		rows(trade, R.id.beldanor_list_list, BeldanorListAdapter.class);
		// The filter button is not selected while no order filter applies.
		assertFalse(trade.findViewById(R.id.order_list_shiborikomi).isSelected());
		click(trade, R.id.order_list_shiborikomi);
		BeldanorFilterActivity filter = (BeldanorFilterActivity) go(trade);
		((CustomSwitch) filter.findViewById(R.id.row_order_type_shinki).findViewById(R.id.comp)).setChecked(false);
		ViewGroup states = (ViewGroup) filter.findViewById(R.id.list_order_status);
		// New orders were switched off above; clicking the first status entry then changes which
		// states pass.
		states.getChildAt(0).performClick();
		// The filter screen's handler is called directly, with a null view.
		filter.onClickFilter(null);
		MainTradeActivity filtered = (MainTradeActivity) go(filter);
		CustomListView list = rows(filtered, R.id.beldanor_list_list, BeldanorListAdapter.class);
		// the settle limit, and the IFD group whose settle leg matches (with its new leg)
		assertEquals(3, list.getCount());
		// B000502 is the IFD new leg; it is kept although it is not a settle order, because its
		// group's settle leg matches.
		assertTrue(indexOfOrder(list, "B000502") >= 0);
		// Sets the order filter statics to open, with symbol "1", for the tests that run after
		// this one.
		MainTradeActivity.beldanorFilterOpen = true;
		MainTradeActivity.beldanorFilterSymbol = "1";
	}

	@Test
	public void executionFilterForNewTradesOfOnePairReachesTheList() {
		MainTradeActivity trade = login();
		click(trade, R.id.yakujyo_history_bt_id);
		rows(trade, R.id.yakujyo_history_list, YakujoHistoryRow.class);
		click(trade, R.id.yakujou_shiborikomi);
		YakujoFilterActivity filter = (YakujoFilterActivity) go(trade);
		((CustomSwitch) filter.findViewById(R.id.row_order_type_kessai).findViewById(R.id.comp)).setChecked(false);
		ViewGroup pairs = (ViewGroup) filter.findViewById(R.id.list_pair);
		for (int i = 0; i < pairs.getChildCount(); i++) {
			// getTag() is matched against the boxed ordinal, so only a tag equal to that Integer
			// selects its entry.
			if (pairs.getChildAt(i).getTag().equals(CurrencyPair.GBP_USD.ordinal())) {
				pairs.getChildAt(i).performClick();
			}
		}
		click(filter, R.id.filter);
		MainTradeActivity filtered = (MainTradeActivity) go(filter);
		try {
			// of the five executions, GBP/USD has a new one and a settlement; only the new one stays
			CustomListView list = rows(filtered, R.id.yakujyo_history_list, YakujoHistoryRow.class);
			// The count is waited for rather than read at once, since the list may not hold the
			// filtered rows yet.
			waitFor("one execution", () -> list.getCount() == 1);
			assertEquals("GBP/USD", text(row(list, 0), R.id.tsukaPairCode));
			assertEquals("1.26100", text(row(list, 0), R.id.yakujoRate));
		} finally {
			// The finally restores the execution filter statics even when an assertion fails.
			MainTradeActivity.yakujoFilterClosed = true;
			MainTradeActivity.yakujoFilterType = CurrencyPair.NONE.ordinal();
		}
	}

	@Test
	public void aPairWithoutPositionsShowsTheFilteredEmptyText() {
		// This is set before login, so the summary tab opens already filtered to GBP/USD, a pair
		// with no positions.
		MainTradeActivity.tateSumFilter = CurrencyPair.GBP_USD.ordinal();
		MainTradeActivity trade = login();
		CustomListView list = (CustomListView) trade.findViewById(R.id.tategyoku_sum_list);
		// A filtered empty list shows one EmptyListRow item, whose text is the filtered-empty
		// message.
		waitFor("the empty row", () -> list.getCount() == 1 && list.getAdapter().getItem(0) instanceof EmptyListRow);
		assertEquals(trade.getString(R.string.main_005_tategyok_summary_empty_rows_2), text(row(list, 0), R.id.text));
		MainTradeActivity.tateSumFilter = CurrencyPair.NONE.ordinal();
	}

	@Test
	public void withoutASessionEveryListShowsTheLoginLink() {
		// boot runs the launcher without logging in, so no session exists when the trade screen is
		// shown.
		boot();
		MainTradeActivity trade = (MainTradeActivity) show(new Intent(RuntimeEnvironment.getApplication(), MainTradeActivity.class));
		// Each of the four lists shows a single item, the login arrow, in place of rows.
		for (int id : new int[] { R.id.tategyoku_sum_list, R.id.tategyoku_list_list, R.id.beldanor_list_list, R.id.yakujyo_history_list }) {
			CustomListView list = (CustomListView) trade.findViewById(id);
			assertEquals(1, list.getCount());
			assertTrue(list.getAdapter().getItem(0) instanceof LoginArrowView.ArrowViewFactory);
		}
	}

	@Test
	public void cancelTakesTheOrderOutOfTheWorkingList() {
		MainTradeActivity trade = login();
		click(trade, R.id.beldanor_list_bt_id);
		CustomListView list = rows(trade, R.id.beldanor_list_list, BeldanorListAdapter.class);
		cancel(list, "B000501", R.id.main_007_btn_order_cancel);
		Dialog done = waitForDialogWith(R.string.main_007_text_order_cancel);
		assertMessage(R.string.main_007_text_order_cancel, done);
		CustomListView after = rows(trade, R.id.beldanor_list_list, BeldanorListAdapter.class);
		// The 4 working orders less the cancelled one leave 3; the count is waited on because the
		// list reloads.
		waitFor("three orders", () -> after.getCount() == 3);
		assertEquals(-1, indexOfOrder(after, "B000501"));
	}

	@Test
	public void cancellingAnIfdSettleLegCancelsItsWorkingParent() {
		MainTradeActivity trade = login();
		click(trade, R.id.beldanor_list_bt_id);
		CustomListView list = rows(trade, R.id.beldanor_list_list, BeldanorListAdapter.class);
		cancel(list, "B000503", R.id.main_007_btn_order_cancel);
		waitForDialogWith(R.string.main_007_text_order_cancel);
		// the parent B000502 and its settle leg are both gone: only the limit and the settle limit stay
		CustomListView after = rows(trade, R.id.beldanor_list_list, BeldanorListAdapter.class);
		// The 4 orders less the cancelled settle leg and its parent leave 2.
		waitFor("two orders", () -> after.getCount() == 2);
		assertEquals(-1, indexOfOrder(after, "B000502"));
	}

	@Test
	public void cancelThenMarketOpensTheNewOrderScreenFilledIn() {
		MainTradeActivity trade = login();
		click(trade, R.id.beldanor_list_bt_id);
		CustomListView list = rows(trade, R.id.beldanor_list_list, BeldanorListAdapter.class);
		cancel(list, "B000501", R.id.main_007_btn_cancel_nariyuki);
		// Cancel-to-market starts the new-order screen from the trade screen, carrying the
		// cancelled order's 1 lot, its side and its pair as extras.
		Intent intent = nextScreen(trade);
		assertEquals(MainSinkiBeldanorActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("EXTRA_SUURYOU"));
		// The defaults, true here and −1 below, differ from the expected values, so a missing
		// extra fails the test.
		assertEquals(false, intent.getBooleanExtra("isBid", true));
		assertEquals(CurrencyPair.USD_JPY.ordinal(), intent.getIntExtra("EXTRA_PAIR", -1));
	}

	@Test
	public void swapListShowsEveryPairAndItsMargin() {
		login();
		Activity swap = show(new Intent(RuntimeEnvironment.getApplication(), SwapSyoukokinActivity.class));
		ListView list = (ListView) swap.findViewById(R.id.listView);
		// Rows come once the swap data has loaded, so the test waits for an adapter with at least
		// one row.
		waitFor("swap rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("-9.5", text(first, R.id.text_swap_sell));
		assertEquals("4,500.00HKD", text(first, R.id.text_syoukokin));
	}

	/** Opens an order's dialog, presses a cancel button and confirms. */
	private static void cancel(CustomListView list, String orderId, int button) {
		// the list may show the last screen's orders until this account's arrive
		waitFor(orderId + " in the list", () -> indexOfOrder(list, orderId) >= 0);
		// The row is tapped only after the order is found, because indexOfOrder returns −1 while
		// the order is absent.
		tap(list, indexOfOrder(list, orderId));
		Dialog dialog = waitForDialog();
		dialog.findViewById(button).performClick();
		// The idle lets the button's question dialog come up.
		idle(20);
		// The question depends on the button: plain cancel asks one thing and cancel-to-market
		// another. The positive answer carries out the chosen cancel.
		press(waitForDialogWith(button == R.id.main_007_btn_order_cancel ? R.string.main_007_text_order_cancel_qs
				: R.string.main_007_text_order_cancel_to_nariyuki_qs), DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Returns the first row whose pair column equals the name, such as "USD/JPY", or −1 when none
	 * does; a pair with several rows yields its top one.
	 */
	static int indexOf(CustomListView list, String pairName) {
		for (int i = 0; i < list.getCount(); i++) {
			if (pairName.equals(text(row(list, i), R.id.tsukaPairCode))) {
				return i;
			}
		}
		return -1;
	}

	/** Seeded orders by their rate: B000501 140.000, B000502 1.05000, B000503 1.12000, B000504 160.000. */
	static int indexOfOrder(CustomListView list, String orderId) {
		// Looks the id up in RATES. An id missing from the map yields null, and indexOfRate then
		// throws a NullPointerException at the first order row.
		return indexOfRate(list, RATES.get(orderId));
	}

	static int indexOfRate(CustomListView list, String rate) {
		for (int i = 0; i < list.getCount(); i++) {
			// Only rows whose item is a BeldanorListAdapter are compared, so empty or login rows
			// never match. The rate text must be equal exactly: "140.000" matches, "140.0" does
			// not.
			if (list.getAdapter().getItem(i) instanceof BeldanorListAdapter && rate.equals(text(row(list, i), R.id.beldanorRate))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * An immutable map from order id to rate. The four rates all differ, so each id finds its own
	 * order as long as no other row shows the same rate.
	 */
	static final java.util.Map<String, String> RATES = java.util.Map.of("B000501", "140.000", "B000502", "1.05000",
			"B000503", "1.12000", "B000504", "160.000");
}
