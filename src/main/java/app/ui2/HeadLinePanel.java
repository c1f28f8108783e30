package app.ui2;

import android.app.Activity;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.BaseActivity;
import hk.com.vallania.fx.clicktrade.app.MainActivity;
import app.beldanor.DateUtils;
import app.rows.Currency;
import hk.com.vallania.fx.clicktrade.http.CalendarList;
import hk.com.vallania.fx.clicktrade.http.MainInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The head-line panel.
 *
 */
public class HeadLinePanel {
	/** Log tag. */
	protected static final String LOG_TAG = "t0.a";
	/** True if running. */
	private boolean running = false;

	/**
	 * Callback receiving the index of the item to display.
	 *
	 */
	private static interface IndexCallback {
		public void onIndex(int index);
	}

	/** The handle of the head-line thread. */
	private Thread headLineThread = null;
	/** The handle of the calendar thread. */
	private Thread calendarThread = null;
	/** The handle of the news thread. */
	private Thread newsThread = null;
	/** Activity reference. */
	protected final Activity activity;

	/** The default topic string. */
	private final String defaultTopic;

	/** The calendar list last displayed. */
	private static List<CalendarList.Calendar> calendarItems = Collections.emptyList();

	/**
	 * Constructor.
	 *
	 * @param activity
	 *        The activity reference.
	 */
	public HeadLinePanel(Activity activity) {
		super();

		this.activity = activity;
		defaultTopic = activity.getResources().getString(
			R.string.common_text_topic_area_default);
	}

	/**
	 * Refreshes the calendar-list and the news-list. On refresh, starts the thread.
	 */
	private void refreshSources() {
		List<CalendarList.Calendar> c = BaseActivity.calendars;
		boolean needsCalendarReset = c != null && !c.equals(calendarItems);

		// An empty calendar list starts no thread. It is still recorded as the last list seen, and
		// the default topic is not posted.
		if (needsCalendarReset && !startCalendarThread(c)) {
			calendarItems = c;
			return;
		}

		MainInformation n = MainActivity.mainInformation;
		// When the news list is missing or holds no recent items, this returns without posting the
		// default topic.
		if (n != null && !startNewsThread(n)) {
			return;
		}

		postTitle(null, null);
	}

	/**
	 * Displays calendar title or news title.
	 *
	 * @param calendarTitle
	 *        The calendar title.
	 * @param newsTitle
	 *        The news title.
	 */
	private void displayTitle(String calendarTitle, String newsTitle) {
		// A calendar title wins over a news title; with neither, the default topic is shown.
		if (calendarTitle != null) {
			showNewsTitle(calendarTitle, true);
		} else if (newsTitle != null) {
			showNewsTitle(newsTitle, false);
		} else {
			showNewsTitle(defaultTopic, false);
		}
	}

	/**
	 * Posts the calendar title or news title.
	 *
	 * @param calendarTitle
	 *        The calendar title.
	 * @param newsTitle
	 *        The news title.
	 */
	private void postTitle(final String calendarTitle, final String newsTitle) {
		// Threads other than the UI thread must not touch views, so the title is applied on the UI
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				displayTitle(calendarTitle, newsTitle);
			}
		});
	}

	/**
	 * It will start a thread to display calendar titles. If the list is empty, no thread
	 * is started and it will return {@code true}.
	 *
	 * @param c
	 *        The calendar list.
	 * @return true if failed.
	 */
	private boolean startCalendarThread(final List<CalendarList.Calendar> c) {
		int size = c.size();
		if (size == 0) {
			return true;
		}

		calendarThread = startCyclingThread(
			"CALENDAR_THREAD",
			new IndexCallback() {
				@Override
				public void onIndex(int index) {
					CalendarList.Calendar calendar = c.get(index);
					Currency currency = Currency.findByLabelPrefix(
						calendar.getIndexOrEvent());
					String currCode = activity.getString(currency.getNameResId());
					String calendarTitle = calendar.getTime() + " " + currCode
						+ Currency.stripLabel(calendar.getIndexOrEvent());
					postTitle(calendarTitle, null);
				}
			},
			size);
		return false;
	}

	/**
	 * Starts a thread to display the news which the published-time is within 5 minutes.
	 *
	 * @param n
	 *        News Information.
	 * @return true if there is no news to display.
	 */
	private boolean startNewsThread(final MainInformation n) {
		List<MainInformation.News> newsItems = n.getNewsList();
		if (newsItems == null) {
			return true;
		}

		int size = newsItems.size();
		if (size == 0) {
			return true;
		}

		java.util.Calendar c = java.util.Calendar.getInstance();

		final List<String> newsTitles = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			MainInformation.News news = newsItems.get(i);
			String newsTime = news.getPublishedTime();
			// Keeps only news whose published time falls within a 5 window of the time taken once
			// before the loop, so every item is compared against the same instant.
			if (DateUtils.isWithinWindow(c.getTime(), newsTime, 5)) {
				newsTitles.add(news.getTitle());
			}
		}

		if (newsTitles.size() == 0) {
			return true;
		}

		newsThread = startCyclingThread(
			"NEWS_THREAD",
			new IndexCallback() {
				@Override
				public void onIndex(int index) {
					String newsTitle = newsTitles.get(index);
					postTitle(null, newsTitle);
				}
			},
			newsTitles.size());
		return false;
	}

	/**
	 * Starts a thread which cycles through the item indexes, sleeping 60.0f/c seconds
	 * between items.
	 * @param name
	 * 		  The thread name.
	 * @param callback
	 *        The index callback.
	 * @param c
	 *        The item count.
	 * @return the started thread.
	 */
	private static Thread startCyclingThread(
			final String name, final IndexCallback callback, final int c) {
		Thread t = new Thread(name) {
			int index = 0;

			@Override
			public void run() {
				try {
					for (;;) {
						callback.onIndex(index);
						// The pause is 60/c seconds, so one full pass over all items takes about a
						// minute, matching the head-line refresh. For example, c = 4 gives 15000
						// ms per item. c must be above zero; both callers return early on an empty
						// list.
						Thread.sleep((int) (60.0f / c * 1000.0f));
						// Wraps back to the first item after the last, so the thread cycles until
						// it is interrupted.
						index = (index + 1) % c;
					}
				} catch (InterruptedException e) {
					// Invoked during stop.
				}
			}
		};
		t.start();
		return t;
	}

	/**
	 * Stops the threads.
	 */
	private synchronized void stopThreads() {
		interruptThread(calendarThread);
		interruptThread(newsThread);
		calendarThread = newsThread = null;
	}

	/**
	 * Interrupts the thread.
	 * @param t
	 *        The thread.
	 */
	private void interruptThread(Thread t) {
		if (t != null) {
			t.interrupt();
		}
	}

	/**
	 * Retrieves running state.
	 *
	 * @return true if running.
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Shows calendar index title or news title.
	 * @param title
	 *        The news title.
	 * @param isCalendarTitle
	 *        True if a calendar index title.
	 */
	protected void showNewsTitle(String title, boolean isCalendarTitle) {
		TextView topicTextView = (TextView) activity.findViewById(R.id.TextView_title_news);
		// Skips quietly when the current layout has no news title view.
		if (topicTextView == null) {
			return;
		}
		// Calendar titles get their own color, and news or default titles are opaque white.
		topicTextView.setTextColor(isCalendarTitle ? 0xFFFF8080 : 0xFFFFFFFF);
		topicTextView.setText(title);
	}

	/**
	 * Starts a head-line thread.
	 */
	public synchronized void startHeadLine() {
		running = true;

		headLineThread = new Thread("HEAD_LINE_THREAD") {
			@Override
			public synchronized void run() {
				try {
					for (;;) {
						// Each minute the old cycling threads are interrupted before new ones are
						// started from fresh sources, so no more than one calendar thread and one
						// news thread are left cycling.
						synchronized (HeadLinePanel.this) {
							if (headLineThread != this) {
								return;
							}
							stopThreads();
							refreshSources();
						}
						// An interrupt from stopHeadLine ends this sleep or the next one and exits
						// the loop.
						Thread.sleep(1000 * 60);
					}
				} catch (InterruptedException e) {
					// Invoked during stop.
				}
			}
		};
		headLineThread.start();
	}

	/**
	 * Stops head line thread.
	 */
	public synchronized void stopHeadLine() {
		// Interrupting all three threads ends their loops through InterruptedException.
		interruptThread(headLineThread);
		interruptThread(calendarThread);
		interruptThread(newsThread);

		headLineThread = calendarThread = newsThread = null;

		running = false;
	}
}
