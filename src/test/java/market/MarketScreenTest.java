/*
 * Drives the market screen's four tabs against the stub server: the news list and its login gate,
 * the article overlay with paging and closing, the calendar with its due-soon highlight and date
 * filter, swiping between tabs, and the rate list. The helpers find the ViewFlipper's shown page,
 * a calendar row by event name and the article overlay, and a swipe is sent as raw touch events.
 * The chosen tab is checked again on a newly opened screen to prove it was stored.
 */
package market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.FilterActivity;
import hk.com.vallania.fx.clicktrade.app.MainMarketActivity;
import hk.com.vallania.fx.clicktrade.view.market.NewsArticleView;

/** The market screen: news, article, economic calendar and rate tabs. */
public class MarketScreenTest extends MarketTest {

	/**
	 * Returns the id of the flipper's current child, which the tests compare with the ids of the
	 * tab layouts.
	 */
	private static int shownPage(MainMarketActivity screen) {
		ViewFlipper flipper = (ViewFlipper) screen.findViewById(R.id.ViewFlipper01);
		return flipper.getCurrentView().getId();
	}

	/** The row of the calendar list whose event name is the given one. */
	private static View event(ListView list, String name) {
		// Each position is bound afresh through the adapter, so rows off screen are found too; the
		// first match wins, and a missing name fails the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			if (name.equals(text(row, R.id.indexOrEvent))) {
				return row;
			}
		}
		throw new AssertionError("no event " + name);
	}

	@Test
	public void newsTabListsTheHeadlinesNewestFirst() {
		MainMarketActivity screen = bootInto(MainMarketActivity.class);
		ListView news = rows(screen, R.id.news_list, 8);
		assertEquals(8, news.getAdapter().getCount());
		View first = row(news, 0);
		assertEquals("USD/JPY edges higher ahead of US retail sales", text(first, R.id.title));
		Calendar published = Calendar.getInstance();
		published.add(Calendar.MINUTE, -2);
		// The newest headline is expected to be two minutes old; only the first nine characters,
		// "dd/MM HH:", are compared, so a minute's drift between the server and this line does not
		// fail the check.
		assertEquals(new SimpleDateFormat("dd/MM HH:mm").format(published.getTime()).substring(0, 9), text(first, R.id.time).substring(0, 9));
	}

	/** The article overlay, once it shows an article whose body starts so. */
	private static NewsArticleView article(MainMarketActivity screen, String body) {
		// The lookup can return null before the overlay exists, so that is checked before its text
		// is read.
		waitFor("the article", () -> screen.findViewById(R.id.article) != null
				&& text(screen, R.id.article).startsWith(body));
		View view = screen.findViewById(R.id.article);
		// The body's text view sits inside the overlay, so the walk climbs parents until it
		// reaches the NewsArticleView itself.
		while (!(view instanceof NewsArticleView)) {
			view = (View) view.getParent();
		}
		return (NewsArticleView) view;
	}

	@Test
	public void anArticleOpensForALoggedInUserAndPagesRound() {
		login();
		MainMarketActivity screen = (MainMarketActivity) open(new Intent(app(), MainMarketActivity.class));
		ListView news = rows(screen, R.id.news_list, 8);
		news.performItemClick(row(news, 2), 2, 2);
		NewsArticleView article = article(screen, "UK CPI came in below forecasts");
		assertEquals("Sterling slips after UK inflation undershoots", text(article, R.id.title));
		assertEquals("3/8", text(article, R.id.pager));
		article.findViewById(R.id.next).performClick();
		waitFor("the next article", () -> text(article, R.id.title).equals("Aussie dollar steady after RBA minutes"));
		assertTrue(text(article, R.id.article).startsWith("The minutes showed"));
		article.findViewById(R.id.close).performClick();
		idle(50);
		assertEquals(View.GONE, article.getVisibility());
	}

	@Test
	public void anArticleWithoutASessionOffersLogin() {
		MainMarketActivity screen = bootInto(MainMarketActivity.class);
		ListView news = rows(screen, R.id.news_list, 8);
		news.performItemClick(row(news, 0), 0, 0);
		Dialog dialog = waitForDialog();
		assertEquals(app().getString(R.string.main_002_text_login_confirm), message(dialog));
	}

	@Test
	public void calendarTabHighlightsTheEventDueWithinTenMinutes() {
		MainMarketActivity screen = bootInto(MainMarketActivity.class);
		click(screen, R.id.calendar_bt_id);
		assertEquals(R.id.calendar_tab_main, shownPage(screen));
		ListView calendar = rows(screen, R.id.calendar_list, 14);
		View soon = event(calendar, "Building permits");
		// An event due within ten minutes gets a highlight colour on its time and has no result
		// yet, while a past one keeps the plain colour and shows its result.
		assertEquals(0xfff7ae11, ((TextView) soon.findViewById(R.id.date_time)).getCurrentTextColor());
		assertEquals("", text(soon, R.id.result));
		View past = event(calendar, "Industrial production y/y");
		assertEquals(0xffffffff, ((TextView) past.findViewById(R.id.date_time)).getCurrentTextColor());
		assertEquals("6.6%", text(past, R.id.result));
	}

	@Test
	public void aDateFromTheFilterNarrowsTheCalendarUntilRefresh() {
		MainMarketActivity screen = bootInto(MainMarketActivity.class);
		click(screen, R.id.calendar_bt_id);
		click(screen, R.id.calendar_shiborikomi);
		// The filter button only starts FilterActivity for a date; its answer is then played back
		// as a new MainMarketActivity intent carrying the chosen type and date.
		Intent filter = nextIntent(screen);
		assertScreen(FilterActivity.class, filter);
		assertEquals(FilterActivity.DATE_TYPE, filter.getStringExtra(FilterActivity.TYPE_KEY));

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// The time fields are zeroed so the date sent is the very start of tomorrow.
		tomorrow.set(Calendar.HOUR_OF_DAY, 0);
		tomorrow.set(Calendar.MINUTE, 0);
		tomorrow.set(Calendar.SECOND, 0);
		tomorrow.set(Calendar.MILLISECOND, 0);
		Intent back = new Intent(app(), MainMarketActivity.class)
				.putExtra(FilterActivity.TYPE_KEY, FilterActivity.DATE_TYPE)
				.putExtra(FilterActivity.VALUE1_KEY, tomorrow.getTime());
		MainMarketActivity filtered = (MainMarketActivity) open(back);
		assertTrue(filtered.findViewById(R.id.calendar_shiborikomi).isSelected());
		ListView calendar = (ListView) filtered.findViewById(R.id.calendar_list);
		String day = new SimpleDateFormat("dd/MM").format(tomorrow.getTime());
		waitFor("tomorrow's events only", () -> {
			// An adapter not set yet counts as no rows, and the final count of at least three
			// keeps an empty list from passing the loop with nothing checked.
			int count = calendar.getAdapter() == null ? 0 : calendar.getAdapter().getCount();
			for (int i = 0; i < count; i++) {
				if (!text(row(calendar, i), R.id.date_time).startsWith(day)) {
					return false;
				}
			}
			return count >= 3;
		});

		// Refresh drops the date filter: all 14 events return and the filter button is no longer
		// selected.
		click(filtered, R.id.calendar_refresh);
		waitFor("every event again", () -> calendar.getAdapter().getCount() == 14);
		assertFalse(filtered.findViewById(R.id.calendar_shiborikomi).isSelected());
	}

	/** A finger drawn across a view from one x to another, as Android delivers it. */
	private static void swipe(View view, float fromX, float toX) {
		// All three events share one down time; the move and the up follow at 50 and 100 ms at a
		// fixed y of 100, so a 300 to 20 swipe runs 280 pixels to the left.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, toX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, 100, 0));
		// The idle lets any work queued by the gesture run before the page is read.
		idle(20);
	}

	@Test
	public void aSwipeToTheLeftOpensTheNextTabAndIsRemembered() {
		MainMarketActivity screen = bootInto(MainMarketActivity.class);
		click(screen, R.id.news_bt_id);
		swipe(screen.findViewById(R.id.news_list), 300, 20);
		assertEquals(R.id.calendar_tab_main, shownPage(screen));
		assertTrue(screen.findViewById(R.id.calendar_bt_id).isSelected());
		assertFalse(screen.findViewById(R.id.news_bt_id).isSelected());
		// A new screen opening on the calendar page shows that the swiped-to tab was stored, not
		// only shown.
		MainMarketActivity again = (MainMarketActivity) open(new Intent(app(), MainMarketActivity.class));
		assertEquals(R.id.calendar_tab_main, shownPage(again));
	}

	@Test
	public void rateTabListsTheQuotedPairsAndIsRemembered() {
		MainMarketActivity screen = bootInto(MainMarketActivity.class);
		click(screen, R.id.rate_bt_id);
		assertEquals(R.id.rate_tab_main, shownPage(screen));
		ListView rates = rows(screen, R.id.rate_list, 15);
		View first = row(rates, 0);
		assertEquals("EUR/USD", text(first, R.id.tsukaPairCode));
		assertTrue(text(first, R.id.bidRate).matches("1\\.\\d{5}"));

		click(screen, R.id.news_bt_id);
		assertEquals(R.id.news_tab_main, shownPage(screen));
		// Going to news and back to rates before reopening shows that the last chosen tab is the
		// one kept.
		click(screen, R.id.rate_bt_id);
		MainMarketActivity again = (MainMarketActivity) open(new Intent(app(), MainMarketActivity.class));
		assertEquals(R.id.rate_tab_main, shownPage(again));
	}
}
