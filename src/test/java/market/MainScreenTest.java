/*
 * Checks the shared header of the main screens against the stub server: the split bid and ask, the
 * spread, the previous close and the direction arrow. It also checks the login prompt on a bid
 * without a session, the tab buttons, the headline ticker and the static rate splitter. Each
 * screen test boots through MarketTest and reads the live screen, so the rate checks allow for the
 * rate moving between reads.
 */
package market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ImageView;

import java.math.BigDecimal;

import org.junit.Test;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.CurrencyPairActivity;
import hk.com.vallania.fx.clicktrade.app.LoginActivity;
import hk.com.vallania.fx.clicktrade.app.MainActivity;
import hk.com.vallania.fx.clicktrade.app.MainMarketActivity;
import hk.com.vallania.fx.clicktrade.app.MainTradeActivity;

/** The shell of every main screen: pair header, live bid/ask, tab bar, headline ticker. */
public class MainScreenTest extends MarketTest {

	/**
	 * The bid is drawn across three text views, so joining them gives the whole rate; the result
	 * stays empty until the first rate has been drawn.
	 */
	private static String bid(MainActivity screen) {
		return text(screen, R.id.txt_bit_left) + text(screen, R.id.txt_bit_middle) + text(screen, R.id.txt_bit_right);
	}

	@Test
	public void headerShowsTheCurrentPairAndTheMovingBidAndAsk() {
		MainMarketActivity screen = bootInto(MainMarketActivity.class);
		waitFor("rates", () -> !bid(screen).isEmpty());
		assertEquals("USD/JPY", text(screen, R.id.main_header_text_pair));
		String[] served = servedRate("USDJPY");
		BigDecimal bid = new BigDecimal(bid(screen));
		// Compares with the third column of the served USD/JPY row and allows a gap below 0.5,
		// because the rate may move between the screen's poll and this read.
		assertTrue(bid + " vs " + served[2], bid.subtract(new BigDecimal(served[2])).abs().doubleValue() < 0.5);
		String ask = text(screen, R.id.txt_ask_left) + text(screen, R.id.txt_ask_middle) + text(screen, R.id.txt_ask_right);
		// the spread in pips (0.01 for a yen pair)
		assertEquals(0, new BigDecimal(ask).subtract(bid).movePointRight(2).compareTo(new BigDecimal(text(screen, R.id.txt_bit_ask_diff)).abs()));
		// the previous close, sent scaled by 10^3
		assertEquals(new BigDecimal(served[4]).movePointLeft(3).toPlainString(), text(screen, R.id.txt_end_rate));
		// the rate poll keeps it fresh: a new bid draws the up or down arrow
		String first = bid(screen);
		// A one-slot array lets the lambda, which can only capture effectively final locals, keep
		// the bid that ended the wait, so the arrow is checked against that same value; the wait
		// demands a change, so the else branch means a fall.
		String[] next = new String[1];
		waitFor("a new bid", () -> !(next[0] = bid(screen)).equals(first));
		int arrow = new BigDecimal(next[0]).compareTo(new BigDecimal(first)) > 0 ? R.drawable.main_002_lb_arrow_up_red
				: R.drawable.main_002_lb_arrow_down_blue;
		assertEquals(arrow, shadowOf(((ImageView) screen.findViewById(R.id.img_bit_arrow)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void bidWithoutASessionOffersLogin() {
		MainMarketActivity screen = bootInto(MainMarketActivity.class);
		// With no session yet, the bid button opens the login confirmation dialog.
		click(screen, R.id.ButtonBid);
		Dialog dialog = waitForDialog();
		assertEquals(app().getString(R.string.main_002_text_login_confirm), message(dialog));
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertScreen(LoginActivity.class, nextIntent(screen));
	}

	@Test
	public void tabButtonsOpenTheOtherMainScreens() {
		MainMarketActivity screen = bootInto(MainMarketActivity.class);
		click(screen, R.id.Button_mark);
		assertTrue(!screen.isFinishing());
		click(screen, R.id.Button_tuuka);
		assertScreen(CurrencyPairActivity.class, nextIntent(screen));
		assertTrue(screen.isFinishing());
		// The first screen is finishing after it left for the pair screen, so a fresh one is
		// opened to try the trade tab.
		MainMarketActivity again = (MainMarketActivity) open(new android.content.Intent(app(), MainMarketActivity.class));
		click(again, R.id.Button_trade);
		assertScreen(MainTradeActivity.class, nextIntent(again));
	}

	@Test
	public void tickerShowsTheNewsOfTheLastFiveMinutes() {
		MainMarketActivity screen = bootInto(MainMarketActivity.class);
		waitFor("the latest headline", () -> text(screen, R.id.TextView_title_news)
				.equals("USD/JPY edges higher ahead of US retail sales"));
	}

	/** The rate is drawn in three parts, the big middle part being the pips. */
	@Test
	public void ratesSplitAroundTheirPips() {
		// The last digit stays small and the two before it are the pips; a point falling among
		// them widens the middle to three characters, as in "0.2", and "-1", too short to split,
		// goes whole into the middle.
		assertArrayEquals(new String[] { "1.23", "45", "6" }, MainActivity.splitRate("1.23456"));
		assertArrayEquals(new String[] { "148.", "20", "3" }, MainActivity.splitRate("148.203"));
		assertArrayEquals(new String[] { "11", "0.2", "5" }, MainActivity.splitRate("110.25"));
		assertArrayEquals(new String[] { "", "1.2", "3" }, MainActivity.splitRate("1.23"));
		assertArrayEquals(new String[] { "", "-1", "" }, MainActivity.splitRate("-1"));
	}
}
