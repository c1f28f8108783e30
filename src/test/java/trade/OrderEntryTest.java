/*
 * Places, settles and changes orders through the same screens and buttons a user presses, then
 * checks the outcome in two places: on the screens the app opens next, and in the server account,
 * whose positions lots() sums per pair and side. The tests assume the same starting book: 3 bought
 * USD/JPY lots (1 already on a settle order), 3 sold EUR/USD lots and four working orders. The
 * helpers chain in a fixed order: a form is filled and submitted, the confirm dialog is pressed,
 * and only then is the next screen followed with go.
 */
package trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.beldanor.BeldanorListAdapter;
import app.quote.CurrencyPair;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.BasicSettingActivity;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.app.MainBeldanorFinishActivity;
import hk.com.vallania.fx.clicktrade.app.MainHenkoBeldanorActivity;
import hk.com.vallania.fx.clicktrade.app.MainKessaiBeldanorActivity;
import hk.com.vallania.fx.clicktrade.app.MainSinkiBeldanorActivity;
import hk.com.vallania.fx.clicktrade.app.MainSpeedActivity;
import hk.com.vallania.fx.clicktrade.app.MainSpeedLockMessageActivity;
import hk.com.vallania.fx.clicktrade.config.BeldanorConfigManager;
import hk.com.vallania.fx.clicktrade.http.RateList;
import hk.com.vallania.fx.clicktrade.app.MainTradeActivity;
import hk.com.vallania.fx.clicktrade.view.CustomListView;
import hk.com.vallania.fx.clicktrade.view.beldanor.ButtonGroupKikan;
import stub.Accounts;

/** Order entry: new, settle, change, the result screen and the speed order. */
public class OrderEntryTest extends TradeTest {

	/** From the trade screen, the buy button opens the new-order screen. */
	static MainSinkiBeldanorActivity newOrder() {
		MainTradeActivity trade = login();
		// rows is called here only for its effect on the summary list before the buy button is
		// pressed; the list it returns is not needed.
		rows(trade, R.id.tategyoku_sum_list, app.beldanor.TategyokuSummaryRow.class);
		click(trade, R.id.ButtonAsk);
		// go yields the screen the trade screen asks for next; the cast fails the test at once if
		// the buy button led somewhere else.
		return (MainSinkiBeldanorActivity) go(trade);
	}

	/**
	 * Presses the order button of the confirmation dialog. The assertion names the missing dialog
	 * instead of letting a null button throw, and the 20 ms idle runs what the press posts to the
	 * main looper before the caller follows the next screen.
	 */
	static void confirm(Activity activity) {
		Dialog dialog = waitForDialog();
		View order = dialog.findViewById(R.id.btn_order);
		assertNotNull("confirm dialog", order);
		order.performClick();
		idle(20);
	}

	/**
	 * Sums the lots the server account holds for one pair code and side; at the start of a test, 2
	 * lots plus 1 lot of bought USDJPY give 3.
	 */
	static long lots(String pair, boolean buy) {
		long lots = 0;
		// Iterating under the list's lock keeps any change made under the same lock by another
		// thread from interleaving with the sum.
		synchronized (account().positions) {
			for (Accounts.Position position : account().positions) {
				if (position.pairCode.equals(pair) && position.buy == buy) {
					lots += position.lots;
				}
			}
		}
		return lots;
	}

	@Test
	public void marketBuyOpensAPositionAndShowsTheResult() {
		MainSinkiBeldanorActivity sinki = newOrder();
		// The market page is used as it first shows, with 2 typed into its lots box before the
		// submit.
		View page = sinki.findViewById(R.id.layout_nariyuki);
		((TextView) page.findViewById(R.id.edit_suuryou)).setText("2");
		page.findViewById(R.id.btn_submit).performClick();
		confirm(sinki);
		MainBeldanorFinishActivity finish = (MainBeldanorFinishActivity) go(sinki);
		assertEquals(finish.getString(R.string.main_034_text_title_finish), text(finish, R.id.txt_title));
		// The 3 bought lots from the start plus the 2 just bought make 5.
		assertEquals(5, lots("USDJPY", true));
	}

	/** The stand-in widens each side of USD/JPY by 0.005 (its spread) up to 100 lots; the screen quotes that. */
	@Test
	public void theNewOrderScreenQuotesTheRatesWidenedByTheServersOffset() {
		MainSinkiBeldanorActivity sinki = newOrder();
		((TextView) sinki.findViewById(R.id.layout_nariyuki).findViewById(R.id.edit_suuryou)).setText("2");
		// The quote must come after the server information is known, so the test waits for that
		// first and then for a rate object that differs from the one already held; the comparison
		// is by identity, not by value.
		waitFor("the offsets", () -> ForexAndroidApplication.getInstance().getServerInfo() != null);
		RateList.Rate before = sinki.findRate(CurrencyPair.USD_JPY);
		waitFor("a quote after them", () -> sinki.findRate(CurrencyPair.USD_JPY) != before);
		RateList.Rate quote = sinki.findRate(CurrencyPair.USD_JPY);
		// With the 0.005 offset, a bid of 147.900 must show as 147.895 and an ask of 147.910 as
		// 147.915. setScale(3) fixes three decimals, and the screen splits each price over three
		// text views, which are joined for the comparison.
		BigDecimal offset = new BigDecimal("0.005");
		assertEquals(new BigDecimal(quote.getBid()).subtract(offset).setScale(3).toPlainString(),
				text(sinki, R.id.txt_bit_left) + text(sinki, R.id.txt_bit_middle) + text(sinki, R.id.txt_bit_right));
		assertEquals(new BigDecimal(quote.getAsk()).add(offset).setScale(3).toPlainString(),
				text(sinki, R.id.txt_ask_left) + text(sinki, R.id.txt_ask_middle) + text(sinki, R.id.txt_ask_right));
	}

	/** With no rate for the pair in the latest list, the screen redraws the quote it last had. */
	@Test
	public void withoutARateTheLastQuoteStays() {
		MainSinkiBeldanorActivity sinki = newOrder();
		// The left part of the bid turns non-empty only once a first quote has been drawn.
		waitFor("a quote", () -> !text(sinki, R.id.txt_bit_left).isEmpty());
		String bid = text(sinki, R.id.txt_bit_left) + text(sinki, R.id.txt_bit_middle) + text(sinki, R.id.txt_bit_right);
		// A null rate stands for a list without this pair; the joined bid text must be the same
		// afterwards.
		sinki.updateBidAsk(null);
		assertEquals(bid, text(sinki, R.id.txt_bit_left) + text(sinki, R.id.txt_bit_middle) + text(sinki, R.id.txt_bit_right));
	}

	@Test
	public void emptyLotsAreRefusedWithTheirMessage() {
		MainSinkiBeldanorActivity sinki = newOrder();
		View page = sinki.findViewById(R.id.layout_nariyuki);
		((TextView) page.findViewById(R.id.edit_suuryou)).setText("");
		// An empty lots box is refused on the screen itself, so no confirm dialog comes; the first
		// dialog must carry the lots error.
		page.findViewById(R.id.btn_submit).performClick();
		assertMessage(R.string.main_021_error_suuryou, waitForDialog());
	}

	@Test
	public void lotsOverTheMaximumAnswerTheServersMessage() {
		MainSinkiBeldanorActivity sinki = newOrder();
		View page = sinki.findViewById(R.id.layout_nariyuki);
		((TextView) page.findViewById(R.id.edit_suuryou)).setText("500");
		page.findViewById(R.id.btn_submit).performClick();
		// The screen accepts 500 lots and asks for confirmation; the refusal then comes from the
		// server, and its message is matched exactly as sent.
		confirm(sinki);
		waitForDialogSaying("The lots exceed the maximum of 100.");
		// The refused order leaves the 3 bought lots from the start untouched.
		assertEquals(3, lots("USDJPY", true));
	}

	@Test
	public void limitOrderWithoutRateIsRefused() {
		MainSinkiBeldanorActivity sinki = newOrder();
		// The rate box of the normal-order page is left empty.
		View page = normalOrder(sinki, "");
		// The page's click handler is called directly, with its submit button as the view.
		sinki.onTujouClick(page.findViewById(R.id.btn_submit));
		assertMessage(R.string.main_021_error_rate, waitForDialog());
	}

	@Test
	public void aValidityDateInThePastIsRefused() {
		MainSinkiBeldanorActivity sinki = newOrder();
		// A valid rate is given, so only the validity end, set next to a moment already past, can
		// cause the refusal.
		View page = normalOrder(sinki, "140.000");
		((ButtonGroupKikan) page.findViewById(R.id.tbg_kikan)).setLimitSelection("4", "202001010900");
		sinki.onTujouClick(page.findViewById(R.id.btn_submit));
		assertMessage(R.string.main_021_error_limit_old, waitForDialog());
	}

	@Test
	public void limitOrderWaitsInTheOrderList() {
		MainSinkiBeldanorActivity sinki = newOrder();
		// A buy limit at 100.000 sits below the market, so it is not filled and stays working.
		View page = normalOrder(sinki, "100.000");
		sinki.onTujouClick(page.findViewById(R.id.btn_submit));
		confirm(sinki);
		// The four working orders from the start plus the new one make 5, and the new order heads
		// the list.
		CustomListView list = orders(go(sinki));
		assertEquals(5, list.getCount());
		assertEquals("100.000", text(row(list, 0), R.id.beldanorRate));
	}

	@Test
	public void ifdOcoOrderPlacesItsNewLegAndBothWaitingSettleLegs() {
		CustomListView list = ifdOcoOrder();
		// The 4 orders from the start plus the new leg and two settle legs make 7. Row 0 is the
		// waiting stop leg at 115.000, and row 2 is the working new leg, shown with the IFD-OCO
		// type.
		assertEquals(7, list.getCount());
		assertEquals("Waiting", text(row(list, 0), R.id.beldanorState));
		assertEquals("115.000", text(row(list, 0), R.id.beldanorRate));
		assertEquals("IFD-OCO", text(row(list, 2), R.id.beldanorType));
		assertEquals("Working", text(row(list, 2), R.id.beldanorState));
	}

	@Test
	public void changeOfAnIfdOcoSettleLegReachesTheOrder() {
		// The change is opened from the limit leg at 125.000 and moves the stop leg from 115.000
		// to 114.000; the old stop rate must be gone afterwards.
		CustomListView after = changeSettleLeg(ifdOcoOrder(), "125.000", R.id.layout_ifd_oco_1, R.id.layout_ifd_oco_2,
				R.id.udb_gyakusashine_rate, "114.000");
		assertTrue(TradeScreenTest.indexOfRate(after, "114.000") >= 0);
		assertEquals(-1, TradeScreenTest.indexOfRate(after, "115.000"));
	}

	/** Places an IFD-OCO order (buy 2 at 120.000, then sell at 125.000 or 115.000); returns the order list. */
	private static CustomListView ifdOcoOrder() {
		MainSinkiBeldanorActivity sinki = newOrder();
		click(sinki, R.id.btn_ifd_oco_id);
		View first = sinki.findViewById(R.id.layout_ifd_oco_1);
		((TextView) first.findViewById(R.id.edit_suuryou)).setText("2");
		((TextView) first.findViewById(R.id.udb_rate).findViewById(R.id.editText)).setText("120.000");
		// Next (btn_input) on the first page moves the form on to the settle page, which only then
		// takes its lots and its two rates.
		sinki.onIfdOcoClick(first.findViewById(R.id.btn_input));
		View second = sinki.findViewById(R.id.layout_ifd_oco_2);
		((TextView) second.findViewById(R.id.edit_suuryou)).setText("2");
		((TextView) second.findViewById(R.id.udb_sashine_rate).findViewById(R.id.editText)).setText("125.000");
		((TextView) second.findViewById(R.id.udb_gyakusashine_rate).findViewById(R.id.editText)).setText("115.000");
		sinki.onIfdOcoClick(second.findViewById(R.id.btn_submit));
		confirm(sinki);
		return orders(go(sinki));
	}

	@Test
	public void ocoOrderPlacesALimitAndAStopLegWhichAChangeMoves() {
		MainSinkiBeldanorActivity sinki = newOrder();
		// On the OCO page: 1 lot, a limit at 130.000 and a stop at 170.000.
		click(sinki, R.id.btn_oco_id);
		View page = sinki.findViewById(R.id.layout_oco);
		((TextView) page.findViewById(R.id.edit_suuryou)).setText("1");
		rate(page, R.id.udb_sashine_rate, "130.000");
		rate(page, R.id.udb_gyakusashine_rate, "170.000");
		sinki.onOcoClick(page.findViewById(R.id.btn_submit));
		confirm(sinki);
		CustomListView list = orders(go(sinki));
		// The 4 orders from the start plus 2 legs make 6 rows. Each leg is found by its rate, and
		// the executeCondition column tells Limit from Stop.
		assertEquals(6, list.getCount());
		View stop = row(list, TradeScreenTest.indexOfRate(list, "170.000"));
		assertEquals("OCO", text(stop, R.id.beldanorType));
		assertEquals("Stop", text(stop, R.id.executeCondition));
		assertEquals("Limit", text(row(list, TradeScreenTest.indexOfRate(list, "130.000")), R.id.executeCondition));

		// The change is opened from the limit leg's row, but it edits the stop box of the same OCO
		// form and moves it to 175.000.
		MainHenkoBeldanorActivity change = change(list, "130.000");
		View form = change.findViewById(R.id.layout_oco);
		rate(form, R.id.udb_gyakusashine_rate, "175.000");
		change.onOcoClick(form.findViewById(R.id.btn_submit));
		// Whether the change screen asks for confirmation is not assumed; confirmIfAsked covers
		// both cases.
		confirmIfAsked();
		CustomListView after = orders(go(change));
		assertTrue(TradeScreenTest.indexOfRate(after, "175.000") >= 0);
		assertEquals(-1, TradeScreenTest.indexOfRate(after, "170.000"));
	}

	@Test
	public void ifdOrderPlacesItsNewLegAndAWaitingSettleLeg() {
		MainSinkiBeldanorActivity sinki = newOrder();
		click(sinki, R.id.btn_ifd_id);
		View first = sinki.findViewById(R.id.layout_ifd_1);
		((TextView) first.findViewById(R.id.edit_suuryou)).setText("2");
		rate(first, R.id.udb_rate, "120.000");
		sinki.onIfdClick(first.findViewById(R.id.btn_input));
		View second = sinki.findViewById(R.id.layout_ifd_2);
		((TextView) second.findViewById(R.id.edit_suuryou)).setText("1");
		rate(second, R.id.udb_rate, "125.000");
		sinki.onIfdClick(second.findViewById(R.id.btn_submit));
		confirm(sinki);
		CustomListView list = orders(go(sinki));
		// The 4 orders from the start plus the new leg at 120.000 and the settle leg at 125.000
		// make 6. The settle leg waits for the new one and carries its own 1 lot, not the 2 of the
		// new leg.
		assertEquals(6, list.getCount());
		View settle = row(list, TradeScreenTest.indexOfRate(list, "125.000"));
		assertEquals("Waiting", text(settle, R.id.beldanorState));
		assertEquals("IFD", text(settle, R.id.beldanorType));
		assertEquals("1", text(settle, R.id.tradeNum));
		assertEquals("Working", text(row(list, TradeScreenTest.indexOfRate(list, "120.000")), R.id.beldanorState));
	}

	@Test
	public void changeOfAnIfdSettleLegReachesTheOrder() {
		MainTradeActivity trade = login();
		click(trade, R.id.beldanor_list_bt_id);
		CustomListView list = rows(trade, R.id.beldanor_list_list, BeldanorListAdapter.class);
		// In the seeded IFD group, the settle leg shows 1.12000 and the new leg 1.05000. The
		// settle rate moves to 1.12500, while the new leg must stay listed.
		CustomListView after = changeSettleLeg(list, "1.12000", R.id.layout_ifd_1, R.id.layout_ifd_2, R.id.udb_rate, "1.12500");
		assertTrue(TradeScreenTest.indexOfRate(after, "1.12500") >= 0);
		assertTrue(TradeScreenTest.indexOfRate(after, "1.05000") >= 0);
	}

	/**
	 * Opens the change of the IFD or IFD-OCO order shown with that rate, presses Next on its new
	 * leg and the confirm button of its settle leg after moving one rate, as a user does; returns
	 * the order list after.
	 */
	private static CustomListView changeSettleLeg(CustomListView list, String rate, int newLeg, int settleLeg, int box, String to) {
		MainHenkoBeldanorActivity change = change(list, rate);
		// The new leg's page comes first, as it does when placing an order, so Next is pressed
		// without any edits to bring up the settle page.
		change.findViewById(newLeg).findViewById(R.id.btn_input).performClick();
		View settle = change.findViewById(settleLeg);
		// isShown needs the view and all of its parents to be visible, so it proves the form has
		// moved on to the settle page before anything is typed.
		assertTrue(settle.isShown());
		rate(settle, box, to);
		settle.findViewById(R.id.btn_submit).performClick();
		confirmIfAsked();
		return orders(go(change));
	}

	/** Opens the change screen of the order shown with that rate. */
	private static MainHenkoBeldanorActivity change(CustomListView list, String rate) {
		// Taps the row, presses the change button of its order dialog and follows the screen that
		// the list's hosting activity starts.
		tap(list, TradeScreenTest.indexOfRate(list, rate));
		waitForDialog().findViewById(R.id.main_007_btn_order_change).performClick();
		return (MainHenkoBeldanorActivity) go((Activity) list.getContext());
	}

	/** Opens the normal-order page and fills in one lot at the rate. */
	private static View normalOrder(MainSinkiBeldanorActivity sinki, String rate) {
		// The normal-order tab must be selected before the boxes on its page are filled.
		click(sinki, R.id.btn_tuujo_id);
		View page = sinki.findViewById(R.id.layout_tuujo);
		((TextView) page.findViewById(R.id.edit_suuryou)).setText("1");
		((TextView) page.findViewById(R.id.udb_rate).findViewById(R.id.editText)).setText(rate);
		return page;
	}

	/** From the result screen to the order list. */
	private static CustomListView orders(Activity finish) {
		// The order list button used next belongs to the result screen, so the path is checked
		// first.
		assertTrue(finish instanceof MainBeldanorFinishActivity);
		click(finish, R.id.btn_order_list);
		// The result screen hands back to the trade screen, whose order list is then read.
		return rows(go(finish), R.id.beldanor_list_list, BeldanorListAdapter.class);
	}

	/**
	 * Types a rate into the edit box inside one rate widget of a page.
	 */
	private static void rate(View page, int box, String rate) {
		((TextView) page.findViewById(box).findViewById(R.id.editText)).setText(rate);
	}

	@Test
	public void settleAllClosesTheOldestPositionsButNotTheLotsOnOrder() {
		MainTradeActivity trade = login();
		CustomListView list = rows(trade, R.id.tategyoku_sum_list, app.beldanor.TategyokuSummaryRow.class);
		// Tapping the USD/JPY summary row opens settle-all for that pair and side.
		tap(list, TradeScreenTest.indexOf(list, "USD/JPY"));
		MainKessaiBeldanorActivity settle = (MainKessaiBeldanorActivity) go(trade);
		// The market page of the settle screen is submitted as prefilled, which for settle-all
		// means the 2 lots not on order.
		settle.onNariyukiClick(settle.findViewById(R.id.layout_nariyuki).findViewById(R.id.btn_submit));
		confirm(settle);
		// go is used here only to wait for the next screen; what gets checked is the account, not
		// that screen.
		go(settle);
		// 2 of 3 lots closed: the lot on the settle order stays
		assertEquals(1, lots("USDJPY", true));
	}

	@Test
	public void limitOrderTheRateHasReachedFillsIntoAPosition() {
		MainSinkiBeldanorActivity sinki = newOrder();
		// a buy limit above the market is reached at once
		View page = normalOrder(sinki, "200.000");
		sinki.onTujouClick(page.findViewById(R.id.btn_submit));
		confirm(sinki);
		MainBeldanorFinishActivity finish = (MainBeldanorFinishActivity) go(sinki);
		click(finish, R.id.btn_order_list);
		MainTradeActivity trade = (MainTradeActivity) go(finish);
		click(trade, R.id.tategyoku_list_bt_id);
		CustomListView list = rows(trade, R.id.tategyoku_list_list, app.beldanor.TategyokuDetailRow.class);
		// The detail list grows from 3 positions to 4 once the fill reaches the screen.
		waitFor("the filled position", () -> list.getCount() == 4);
		// The 3 bought lots from the start plus 1 filled lot make 4.
		assertEquals(4, lots("USDJPY", true));
	}

	@Test
	public void settleOnePositionAtMarketClosesIt() {
		MainTradeActivity trade = login();
		click(trade, R.id.tategyoku_list_bt_id);
		CustomListView list = rows(trade, R.id.tategyoku_list_list, app.beldanor.TategyokuDetailRow.class);
		// The EUR/USD detail row holds all 3 sold lots, and the settle screen prefills all of
		// them, so submitting leaves none.
		tap(list, TradeScreenTest.indexOf(list, "EUR/USD"));
		MainKessaiBeldanorActivity settle = (MainKessaiBeldanorActivity) go(trade);
		View page = settle.findViewById(R.id.layout_nariyuki);
		settle.onNariyukiClick(page.findViewById(R.id.btn_submit));
		confirm(settle);
		go(settle);
		assertEquals(0, lots("EURUSD", false));
	}

	@Test
	public void changeWithNothingChangedIsRefused() {
		MainTradeActivity trade = login();
		click(trade, R.id.beldanor_list_bt_id);
		CustomListView list = rows(trade, R.id.beldanor_list_list, BeldanorListAdapter.class);
		// B000501 is the working limit at 140.000; submitting its form unchanged must be refused
		// on the screen, before any confirmation.
		tap(list, TradeScreenTest.indexOfOrder(list, "B000501"));
		waitForDialog().findViewById(R.id.main_007_btn_order_change).performClick();
		MainHenkoBeldanorActivity change = (MainHenkoBeldanorActivity) go(trade);
		View page = change.findViewById(R.id.layout_tuujo);
		change.onTujouClick(page.findViewById(R.id.btn_submit));
		assertMessage(R.string.main_033_error_not_change, waitForDialog());
	}

	@Test
	public void changeOfTheRateReachesTheOrder() {
		MainTradeActivity trade = login();
		click(trade, R.id.beldanor_list_bt_id);
		CustomListView list = rows(trade, R.id.beldanor_list_list, BeldanorListAdapter.class);
		tap(list, TradeScreenTest.indexOfOrder(list, "B000501"));
		waitForDialog().findViewById(R.id.main_007_btn_order_change).performClick();
		MainHenkoBeldanorActivity change = (MainHenkoBeldanorActivity) go(trade);
		View page = change.findViewById(R.id.layout_tuujo);
		((TextView) page.findViewById(R.id.udb_rate).findViewById(R.id.editText)).setText("139.500");
		// The rate was moved from 140.000 to 139.500 before this submit.
		change.onTujouClick(page.findViewById(R.id.btn_submit));
		confirmIfAsked();
		MainBeldanorFinishActivity finish = (MainBeldanorFinishActivity) go(change);
		// The result screen's title is the one for a change, not the one for a new order.
		assertEquals(finish.getString(R.string.main_034_text_title_change), text(finish, R.id.txt_title));
		click(finish, R.id.btn_order_list);
		MainTradeActivity again = (MainTradeActivity) go(finish);
		CustomListView after = rows(again, R.id.beldanor_list_list, BeldanorListAdapter.class);
		// Every row is scanned whatever its item type, and found turns true once any row shows the
		// new rate.
		boolean found = false;
		for (int i = 0; i < after.getCount(); i++) {
			found |= "139.500".equals(text(row(after, i), R.id.beldanorRate));
		}
		assertTrue(found);
	}

	/**
	 * Gives the app 200 ms to bring up a confirmation, then presses its order button only if the
	 * latest dialog is showing and has one. With no such dialog it does nothing, so callers work
	 * whether or not confirmation is asked.
	 */
	private static void confirmIfAsked() {
		idle(200);
		Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_order) != null) {
			dialog.findViewById(R.id.btn_order).performClick();
			idle(20);
		}
	}

	@Test
	public void speedOrderAsksForAgreementThenBuysAtMarket() {
		MainTradeActivity trade = login();
		rows(trade, R.id.tategyoku_sum_list, app.beldanor.TategyokuSummaryRow.class);
		click(trade, R.id.Button_speed);
		MainSpeedActivity speed = (MainSpeedActivity) go(trade);
		// The first dialog of the speed screen is the agreement; the positive button gives it.
		press(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
		// The panel must first show the 3 bought lots from the start; commas are stripped so that
		// a grouped number such as 1,000 also compares.
		waitFor("positions panel", () -> "3".equals(text(speed, R.id.text_kai_tategyoku).replace(",", "")));
		type(speed, R.id.edit_suuryou, "1");
		click(speed, R.id.ButtonAsk);
		// The server account is waited on first; the panel changes only after the screen's own
		// refresh.
		waitFor("a bought lot", () -> lots("USDJPY", true) == 4);
		// the order ends with the screen's own refresh of the positions
		waitFor("the panel's four lots", () -> "4".equals(text(speed, R.id.text_kai_tategyoku).replace(",", "")));
		// After the buy, the rate field of the bought side is filled.
		assertFalse(text(speed, R.id.text_kai_rate).isEmpty());
	}

	@Test
	public void speedCloseAllSettlesEveryPositionOfThePair() {
		MainTradeActivity trade = login();
		rows(trade, R.id.tategyoku_sum_list, app.beldanor.TategyokuSummaryRow.class);
		click(trade, R.id.Button_speed);
		MainSpeedActivity speed = (MainSpeedActivity) go(trade);
		press(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor("positions panel", () -> "3".equals(text(speed, R.id.text_kai_tategyoku).replace(",", "")));
		((hk.com.vallania.fx.clicktrade.view.CustomSwitch) speed.findViewById(R.id.sw_on_off)).setChecked(true);
		// The switch was set on just before this press. Close-all then settles the USD/JPY lots
		// shown on the speed screen.
		click(speed, R.id.btn_zenkessai);
		waitFor("no USD/JPY positions", () -> lots("USDJPY", true) == 0);
		waitFor("the panel's refresh", () -> "0".equals(text(speed, R.id.text_kai_tategyoku)));
		// The sold EUR/USD lots belong to another pair and keep their 3.
		assertEquals(3, lots("EURUSD", false));
	}

	@Test
	public void aLockedSpeedOrderShowsTheNoticeThatLeadsToTheSettings() {
		MainTradeActivity trade = login();
		// The config manager is one shared instance; turning speed off is saved to preferences,
		// where the speed screen can read it.
		BeldanorConfigManager manager = BeldanorConfigManager.getInstance();
		manager.loadFromPreferences(trade);
		manager.getConfig().setEnableSpeed(false);
		manager.saveToPreferences(trade);
		// The finally turns speed back on and saves it whatever the outcome, so later tests open
		// an unlocked speed screen.
		try {
			click(trade, R.id.Button_speed);
			MainSpeedActivity speed = (MainSpeedActivity) go(trade);
			// the lock is checked once the agreement is given
			press(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
			MainSpeedLockMessageActivity lock = (MainSpeedLockMessageActivity) go(speed);
			click(lock, R.id.btn_basic_setting);
			// The settings button must ask for the basic-settings screen; its intent is checked
			// without opening that screen.
			assertEquals(BasicSettingActivity.class.getName(), nextScreen(lock).getComponent().getClassName());
		} finally {
			manager.getConfig().setEnableSpeed(true);
			manager.saveToPreferences(trade);
		}
	}

	/**
	 * Reads a string resource of the application by its id.
	 */
	static String app(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
