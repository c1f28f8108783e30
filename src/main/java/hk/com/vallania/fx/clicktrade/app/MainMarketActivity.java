/*
 * Shows a three-page market screen (news, economic calendar, rates) in one ViewFlipper. Each
 * page's data is loaded through the MarketTab enum's request handlers and drawn by showNews,
 * showCalendar or showRates. The chosen page is stored in ForexAndroidApplication as a page id and
 * mapped back to a tab id by MarketTab lookups, falling back to NEWS. The calendar date filter,
 * the calendar kept for restoring after a filter cancel, and the news kept across a landscape
 * switch live in static fields, so they outlive this instance when it finishes to open
 * FilterActivity or LoginActivity. onStart selects the tab and starts the tab loader, onResume
 * shows any pending news and subscribes the news and calendar reloads, and onPause interrupts the
 * loader.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import app.beldanor.ActionBuilder;
import app.beldanor.ActionSource;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.http.CalendarList;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.http.NewsListParam;
import hk.com.vallania.fx.clicktrade.http.RateList;
import hk.com.vallania.fx.clicktrade.http.SessionRequest;
import hk.com.vallania.fx.clicktrade.http.SessionRequestTask;
import hk.com.vallania.fx.clicktrade.view.CustomListView;
import hk.com.vallania.fx.clicktrade.view.CustomListView.PageShownListener;
import hk.com.vallania.fx.clicktrade.view.CustomListView.TabItem;
import hk.com.vallania.fx.clicktrade.view.ScrollArrowVisibilityListener;
import hk.com.vallania.fx.clicktrade.view.market.ArticleFetcher.ArticleFetcherFactory;
import hk.com.vallania.fx.clicktrade.view.market.NewsListAdapter;
import app.quote.CurrencyPair;
import app.reload.ConfigReloadInterval;
import app.reload.ReferenceLongSpanReloadInterval;
import app.reload.ReferenceShortSpanReloadInterval;
import app.request.DelegatingHandler;
import app.request.RequestHandler;
import app.request.RequestTask;
import app.rows.CalendarRow;
import app.rows.RateRow;
import app.alert.AppUtil;
import app.calendar.CalendarWidget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 「相場情報」タブを保持する画面
 */
public class MainMarketActivity extends MainActivity {
    /**
     * Holds the three pages; each CustomListView.setPages call below is given this flipper.
     */
    private ViewFlipper viewFlipper = null;
    /**
     * Built in onStart by ActionBuilder for the current MarketTab; the previous loader is
     * interrupted before each replacement, and onPause interrupts it too.
     */
    private RequestTask tabLoader = null;

    /**
     * Last news result passed to showNews; setSelectedIndex clamps against its item count and
     * beforeLandscapeSwitch copies it to pendingNews.
     */
    private NewsListParam newsList;
    private CalendarList calendarList2;
    private RateList rateList2;

    // 経済指標の日付フィルタ
    private static Date selectedDate;
    /**
     * Set from every non-null MarketTab.CALENDAR load and redrawn by onStart when the intent
     * carries FilterActivity.CANCEL_TYPE, so the list shown before the filter screen comes back.
     * It is static because this activity finishes before FilterActivity starts.
     */
    private static CalendarList pendingCalendar;
    /**
     * Set by beforeLandscapeSwitch only while an article popup is shown; applyPendingNews consumes
     * it and sets it back to null.
     */
    private static NewsListParam pendingNews;

    /**
     * Index of the news item whose article applyPendingNews reopens; setSelectedIndex keeps it
     * within the news list.
     */
    private static int selectedIndex;

    /**
     * Built in setupViews and handed to every CustomListView; onStart and the header button
     * listeners select them.
     */
    private TabItem newsTab = null;
    private TabItem calendarTab = null;
    private TabItem rateTab = null;

    /** タブ切り替え用リスナ */
    private final PageShownListener tabClickListener = new PageShownListener() {
        @Override
        public void onShown(final View page) {
            // The shown page's id goes through MarketTab.fromTabId, so an id that matches no tab
            // is stored as the NEWS page.
            openTabById(page.getId());
        }
    };

    private final View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Only the calendar filter button adds extras: the type plus the current date filter,
            // which may be null.
            Intent nextIntent = new Intent(MainMarketActivity.this, FilterActivity.class);
            if (v.getId() == R.id.calendar_shiborikomi) {
                nextIntent.putExtra(FilterActivity.TYPE_KEY, FilterActivity.DATE_TYPE);
                nextIntent.putExtra(FilterActivity.VALUE1_KEY, getSelectedDate());
            }
            // This screen finishes before FilterActivity starts, so the filter result reaches a
            // new instance through getIntent, read in setupFilter and onStart.
            finish();
            startActivity(nextIntent);
        }
    };

    private final View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainMarketActivity.this, LoginActivity.class);
            // getClass() is used rather than a class literal, so a subclass passes its own class.
            intent.putExtra("opener_class", MainMarketActivity.this.getClass());
            finish();
            startActivity(intent);
        }
    };

    private boolean popupShown = false;
    private View popupView = null;
    /**
     * onShown calls startRefresh and marks the popup as open; onClose calls resetRefresh and
     * clears the flag. dispatchKeyEvent, setUnspecifiedOrientation and beforeLandscapeSwitch read
     * popupShown.
     */
    private final NewsListAdapter.ArticleViewCallback popupListener = new NewsListAdapter.ArticleViewCallback() {
        @Override
        public void onShown(final View view) {
            startRefresh();
            popupView = view;
            popupShown = true;
        }

        @Override
        public void onClose(final View view) {
            resetRefresh();
            popupView = view;
            popupShown = false;
        }
    };
    /**
     * Rebuilt by every showNews for that result and shared by all its rows. applyPendingNews needs
     * it rebuilt before createArticleView.
     */
    private ArticleFetcherFactory newsFetcherFactory = null;

    /**
     * タブと各一覧を初期化する。
     */
    private void setupViews() {
        // Every lookup here relies on setContentView having run, which onCreate does first.
        viewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
        LinearLayout hdrTabFrame = (LinearLayout) findViewById(R.id.list_tab_layout_id);

        CustomListView newsFrame = ((CustomListView) findViewById(R.id.news_list));
        CustomListView calendarFrame = ((CustomListView) findViewById(R.id.calendar_list));
        CustomListView rateFrame = ((CustomListView) findViewById(R.id.rate_list));
        // タブ遷移
        newsTab = new TabItem((Button) hdrTabFrame.findViewById(R.id.news_bt_id),
                R.drawable.main_000_tab_press,
                R.drawable.main_000_tab_norm,
                null,
                (ImageView) findViewById(R.id.tab_arrow_r_news));
        calendarTab = new TabItem((Button) hdrTabFrame.findViewById(R.id.calendar_bt_id),
                R.drawable.main_000_tab_press,
                R.drawable.main_000_tab_norm,
                (ImageView) findViewById(R.id.tab_arrow_l_calendar),
                (ImageView) findViewById(R.id.tab_arrow_r_calendar));
        rateTab = new TabItem((Button) hdrTabFrame.findViewById(R.id.rate_bt_id),
                R.drawable.main_000_tab_press,
                R.drawable.main_000_tab_norm,
                (ImageView) findViewById(R.id.tab_arrow_l_rate),
                null);
        // Order is news, calendar, rate; the news tab gets only a right arrow and the rate tab
        // only a left one. All three lists get the same flipper and array, so a tab selected from
        // any list drives the same pages.
        TabItem[] tabs = new TabItem[] {newsTab, calendarTab, rateTab};
        newsFrame.setPages(viewFlipper, tabClickListener, newsTab, tabs);
        calendarFrame.setPages(viewFlipper, tabClickListener, calendarTab, tabs);
        // Only the news list keeps its click setting; the calendar and rate lists are switched
        // off.
        calendarFrame.setClickEnable(false);
        rateFrame.setPages(viewFlipper, tabClickListener, rateTab, tabs);
        rateFrame.setClickEnable(false);

        // 縦スクロール用矢印
        new ScrollArrowVisibilityListener(findViewById(R.id.news_frame),
                R.id.news_list, R.id.scroll_arrow_up, R.id.scroll_arrow_down);
        // These listener objects are not stored in any field; they are created only for what their
        // constructors do.
        new ScrollArrowVisibilityListener(findViewById(R.id.calendar_frame),
                R.id.calendar_list, R.id.scroll_arrow_up, R.id.scroll_arrow_down);
        new ScrollArrowVisibilityListener(findViewById(R.id.rate_frame),
                R.id.rate_list, R.id.scroll_arrow_up, R.id.scroll_arrow_down);

        // Header button listeners are attached after the TabItem fields exist, because each click
        // reads its field through a getter at click time.
        setupNewsTab();
        setupCalendarTab();
        setupRateTab();
    }

    /**
     * 絞込ボタンのIDが渡された場合に、選択済みとなるかを返す。
     *
     * @param tabId ボタンID
     * @return 選択済みフラグ
     */
    private static boolean isFilterActive(final int tabId) {
        // Only the calendar filter button can be active, and only while selectedDate is non-null;
        // any other id returns false.
        switch (tabId) {
            case R.id.calendar_shiborikomi:
                return selectedDate != null;
            default:
                return false;
        }
    }

    /**
     * 指定されたIDがページIDかどうかを判定する。
     * @param id ID
     * @return ページIDの場合はtrue。それ以外はfalse。
     */
    private static boolean isTabId(final int id) {
        // The three literals are the pageId values given to NEWS, CALENDAR and RATE, so
        // currentTabId can reject a stored value that is none of them.
        return id == 2131427753 || id == 2131427758 || id == 2131427763;
    }

    /**
     * カレンダーを更新するためのリストオブジェクトを作成する。
     *
     * @return カレンダーリスト
     */
    private CalendarList createCalendarList() {
        // Passes a null date, unlike MarketTab.CALENDAR.loadCalendarList, which formats
        // selectedDate; its only caller is the refresh button, which clears the filter first.
        return CalendarList.create(null);
    }

    /**
     * カレンダーリストを画面に反映する。
     *
     * @param result カレンダーリストの取得結果
     * @param shouldScroll 取得結果表示後にスクロール移動が必要な場合に true
     */
    private void showCalendar(final CalendarList result, final boolean shouldScroll) {
        calendarList2 = result;
        List<CalendarList.Calendar> calendars = result.getCalendars();

        // ウィジェット更新
        CustomListView calendarList = (CustomListView) findViewById(R.id.calendar_list);
        calendarList.clearRows();
        List<CalendarRow> rows = new ArrayList<CalendarRow>();
        // One instant is shared by every row and by the scroll search, so all of them compare
        // against the same moment.
        Date today = java.util.Calendar.getInstance().getTime();
        for (CalendarList.Calendar calendar : calendars) {
            // 指標/行事名が空の行は表示しない
            if (calendar.getIndexOrEvent() == null
                || "".equals(calendar.getIndexOrEvent())) {
                // Rows whose index or event name is null or empty are dropped, so rows can be
                // shorter than calendars, and the scroll position counts only kept rows.
                continue;
            }
            CalendarRow row = new CalendarRow(calendar, today);
            rows.add(row);

            calendarList.addRow(row);
        }
        // When no row was added, the empty-list text is shown instead.
        calendarList.fillIfEmpty(R.string.main_012_calendar_empty_rows);

        if (shouldScroll) {
            java.util.Calendar current = java.util.Calendar.getInstance();
            current.setTime(today);
            // The slot from findSlot is shifted down by one and then bounded by 0 and
            // rows.size()-1. For example, with 5 rows a slot of 3 selects index 2, and a slot of 0
            // gives -1, which is raised to 0.
            int currentIndex = CalendarWidget.findSlot(current, rows) - 1;
            calendarList.setSelection(AppUtil.clamp(currentIndex, 0, rows.size() - 1));
        }
    }

    /**
     * ニュースリストを画面に反映する。
     *
     * @param result ニュースリストの取得結果
     */
    private void showNews(final NewsListParam result) {
        // Sets the field; the local CustomListView below shadows that name for the rest of the
        // method.
        newsList = result;
        List<NewsListParam.NewsItem> items = result.getItems();

        // ウィジェット更新
        CustomListView newsList = (CustomListView) findViewById(R.id.news_list);
        newsList.clearRows();

        // アダプタ作成
        newsFetcherFactory = new ArticleFetcherFactory(this, result);
        for (NewsListParam.NewsItem item : items) {
            // Each row gets the one factory built above, its item's display URL and date, and
            // popupListener, so opening or closing its article updates popupShown.
            NewsListAdapter adapter = new NewsListAdapter(this, newsFetcherFactory,
                    item.getDisplayUrl(), item.getDate());
            adapter.setListener(popupListener);
            newsList.addRow(adapter);
        }
        newsList.fillIfEmpty(R.string.main_010_news_empty_rows);
    }

    /**
     * レートリストを画面に反映する。
     *
     * @param result レートリストの取得結果
     */
    private void showRates(final RateList result) {
        rateList2 = result;
        List<RateList.Rate> list = result.getRates();

        // ウィジェット更新
        CustomListView rateList = (CustomListView) findViewById(R.id.rate_list);
        rateList.clearRows();
        for (RateList.Rate item : list) {
            String pairCode = item.getPairCode();
            CurrencyPair currency = CurrencyPair.fromCode(pairCode);
            // Pairs whose CurrencyPair is not quoted are skipped. No empty-list text is added
            // here, so a result where every pair is skipped leaves the list with no rows.
            if (!currency.isQuoted()) {
                continue;
            }
            rateList.addRow(new RateRow(item));
        }
    }

    /**
     * 表示するページIDを記録する。
     * @param pageId 表示するページID
     */
    private static void openTabPage(final int pageId) {
        // Stored per activity class in the application object, so the last page outlives this
        // instance; currentTabId reads it back.
        ForexAndroidApplication.getInstance().setTabIndex(MainMarketActivity.class, pageId);
    }

    /**
     * 指定のタブに対応するページIDを記録する。
     * @param tabId 表示するタブID
     */
    public static void openTabById(final int tabId) {
        // Converts a tab id to its page id; an unknown tab id maps to the NEWS page through
        // fromTabId.
        int pageId = MarketTab.fromTabId(tabId).getPageId();
        openTabPage(pageId);
    }

    /**
     * 指定されたViewを画面に追加する。
     *
     * @param activity 元画面
     * @param childView 追加するView
     */
    public static void addFullView(final Activity activity, final View childView) {
        // The FrameLayout params copy the size from BaseActivity.fullLayoutParams, and
        // addContentView places the view on top of the existing content.
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(BaseActivity.fullLayoutParams);
        activity.addContentView(childView, fl);
    }

    /**
     * ニュースとカレンダーのロードタスクを登録する。
     */
    private void applyTasks() {
        // News reloads on the short-span interval and the calendar on the long-span interval;
        // rates arrive through onRatesLoaded. Runs on every onResume, so both subscriptions are
        // requested again each time.
        subscribe(MarketTab.NEWS.createAction(this, ReferenceShortSpanReloadInterval.class, true));
        subscribe(MarketTab.CALENDAR.createAction(this, ReferenceLongSpanReloadInterval.class, true));
    }

    /**
     * 指定されたViewを非表示にする。
     *
     * @param foregroundView 対象となるView
     */
    public static void dismissForegroundView(final View foregroundView) {
        // A null view is accepted and ignored.
        if (foregroundView == null) {
            return;
        }
        foregroundView.setVisibility(View.GONE);
    }

    /**
     * リフレッシュボタンを設定する。
     */
    private void setupRefresh() {
        final View refresh = findViewById(R.id.calendar_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clears the date filter before fetching, so the button's selected state below
                // becomes false and the request asks for the unfiltered calendar.
                final View loadingView = BaseActivity.showLoading(MainMarketActivity.this);
                setSelectedDate(null);
                final View shiborikomi = findViewById(R.id.calendar_shiborikomi);
                shiborikomi.setSelected(MainMarketActivity.isFilterSelected(shiborikomi.getId()));

                new DelegatingHandler(MainMarketActivity.this) {
                    @Override
                    protected void onResultReady(final HttpRequestData result) {
                        // The loading view is hidden even when the result is null, so it does not
                        // stay on screen after a failed load.
                        super.onResultReady(result);
                        BaseActivity.hideView(loadingView);
                        if (result != null) {
                            // Scrolls to the current slot; unlike the tab loader, this path does
                            // not update pendingCalendar.
                            applyCalendar(MainMarketActivity.this, (CalendarList) result, true);
                        }
                    }

                    @Override
                    public HttpRequestData queryResponse() throws InterruptedException {
                        // get() waits for the task's result, so this call blocks until the
                        // calendar request completes.
                        return (new SessionRequestTask<CalendarList>() {}).execute(
                                currentCalendarList(MainMarketActivity.this)).get();
                    }
                }.startWorker();
            }
        });
    }

    /**
     * 「指標絞込」の機能を設定する。
     */
    private void setupFilter() {
        // 指標絞込
        View shiborikomiButton = findViewById(R.id.calendar_shiborikomi);
        // The date is read only when TYPE_KEY equals DATE_TYPE; other intents leave the static
        // selectedDate as it was.
        shiborikomiButton.setOnClickListener(filterClickListener);

        Intent intent = getIntent();

        String extra = intent.getStringExtra(FilterActivity.TYPE_KEY);
        if (extra != null && FilterActivity.DATE_TYPE.equals(extra)) {
            selectedDate = (Date) intent.getSerializableExtra(FilterActivity.VALUE1_KEY);
        }

        View viewById = findViewById(R.id.calendar_shiborikomi);
        boolean filterActive = isFilterActive(viewById.getId());
        // The button's selected state mirrors the filter after the intent has been read.
        viewById.setSelected(filterActive);
    }

    /**
     * カレンダータブを設定する。
     */
    private void setupCalendarTab() {
        final CustomListView b = (CustomListView) findViewById(R.id.calendar_list);
        Button button = (Button) super.findViewById(R.id.calendar_bt_id);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Selects the calendar TabItem on the calendar list; the news and rate buttons
                // below follow the same pattern.
                b.selectTab(MainMarketActivity.getCalendarTab(MainMarketActivity.this));
            }
        });
    }

    /**
     * ニュースタブを設定する。
     */
    private void setupNewsTab() {
        final CustomListView b = (CustomListView) findViewById(R.id.news_list);
        Button button = (Button) super.findViewById(R.id.news_bt_id);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                b.selectTab(MainMarketActivity.getNewsTab(MainMarketActivity.this));
            }
        });
    }

    /**
     * レートタブを設定する。
     */
    private void setupRateTab() {
        final CustomListView b = (CustomListView) findViewById(R.id.rate_list);
        Button button = (Button) super.findViewById(R.id.rate_bt_id);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                b.selectTab(MainMarketActivity.getRateTab(MainMarketActivity.this));
            }
        });
    }

    /**
     * Offsets the index and then clamps it; for example, index 2 with diff -5 gives -3, which
     * becomes 0.
     */
    public void moveSelection(final int diff) {
        setSelectedIndex(selectedIndex + diff);
    }

    /**
     * Called from onResume. showNews must run before createArticleView because it rebuilds
     * newsFetcherFactory from the pending news. Clearing pendingNews afterwards makes later
     * resumes do nothing here.
     */
    public void applyPendingNews() {
        NewsListParam news = pendingNews;
        if (news == null) {
            return;
        }

        // 設定されていれば表示
        showNews(news);
        NewsListAdapter.createArticleView(this, popupListener, newsFetcherFactory, selectedIndex);
        pendingNews = null;
    }

    /**
     * Requires newsList to be set. With 10 items, 12 becomes 9 and -1 becomes 0; with an empty
     * list, both steps end at -1.
     */
    public void setSelectedIndex(final int index) {
        // 選択位置
        selectedIndex = index;

        // 有効範囲
        selectedIndex = Math.max(selectedIndex, 0);
        selectedIndex = Math.min(selectedIndex, newsList.getItems().size() - 1);
    }

    /**
     * リフレッシュされたレートリストにおけるハンドラ。
     * レート用のリロードの場合はレートタブに反映する。
     *
     * @param sourceClass リフレッシュ元のクラス
     * @param result リフレッシュされたレートリスト
     */
    @Override
    public void onRatesLoaded(final Class<?> sourceClass, final RateList result) {
        // Only reloads from ConfigReloadInterval update the rate tab; other sources go only to
        // super.
        super.onRatesLoaded(sourceClass, result);
        if (sourceClass == ConfigReloadInterval.class) {
            MarketTab.RATE.applyResult(this, result);
        }
    }

    /**
     * ポップアップ表示中にバックキーが押された場合は、ポップアップを閉じて一覧に戻る。
     *
     * @param event キーイベント
     * @return イベントを処理した場合は true
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // popupが表示されている場合、backactionによって一覧に戻る
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && popupShown
                && popupView != null
                && popupView.getVisibility() == View.VISIBLE) {
            // Only a BACK press-down with a visible popup is consumed. It hides the popup and
            // calls resetRefresh, as popupListener.onClose does, instead of leaving the screen.
            resetRefresh();
            popupView.setVisibility(View.GONE);
            popupShown = false;
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The layout is set before super.onCreate and before the setup methods, which all look up
        // views by id.
        setContentView(R.layout.main_market);
        super.onCreate(savedInstanceState);
        setupViews();
        setupFilter();
        setupRefresh();
    }

    /**
     * 画面から離れたときに呼び出される。
     * タブのロードを中断する。
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the loader started in onStart.
        tabLoader.interruptWorker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pending news is redrawn before the reload subscriptions are requested.
        applyPendingNews();
        applyTasks();
    }

    @Override
    protected void onStart() {
        super.onStart();
        CustomListView lv;
        TabItem tab;
        // Picks the list and TabItem for the stored page and selects it. The default branch
        // returns before the cancel check and the loader start.
        int tabId = getCurrentTabId();
        switch (MarketTab.fromTabId(tabId)) {
            case NEWS:
                lv = (CustomListView) findViewById(R.id.news_list);
                tab = newsTab;
                break;
            case CALENDAR:
                lv = (CustomListView) findViewById(R.id.calendar_list);
                tab = calendarTab;
                break;
            case RATE:
                lv = (CustomListView) findViewById(R.id.rate_list);
                tab = rateTab;
                break;
            default:
                return;
        }
        lv.selectTab(tab);

        // 表示を元に戻す
        String extra = this.getIntent().getStringExtra(FilterActivity.TYPE_KEY);
        // Returning from a cancelled filter redraws the kept calendar without scrolling.
        if (extra != null && FilterActivity.CANCEL_TYPE.equals(extra)) {
            if (pendingCalendar != null) {
                showCalendar(pendingCalendar, false);
            }
        }

        // The previous loader is interrupted before replacement, so this instance runs at most
        // one.
        if (tabLoader != null) {
            tabLoader.interruptWorker();
        }
        tabLoader = ActionBuilder.build(this, MarketTab.fromTabId(getCurrentTabId()));
        tabLoader.start2();
    }

    @Override
    public void setUnspecifiedOrientation() {
        super.setUnspecifiedOrientation();

        if (popupShown) {
            startRefresh();
        }
    }

    @Override
    public void beforeLandscapeSwitch() {
        // Only while a popup is open, the shown news is kept so that applyPendingNews can redraw
        // it and reopen the article at selectedIndex.
        if (!popupShown) {
            return;
        }

        // 表示中のニュースを再表示用に保持する
        pendingNews = newsList;
    }

    /**
     * These static bridges let MarketTab constants and anonymous handlers reach private instance
     * methods and static state through an explicit activity argument.
     */
    static CalendarList currentCalendarList(MainMarketActivity activity) {
        return activity.createCalendarList();
    }

    static void applyCalendar(MainMarketActivity activity, CalendarList calendar, boolean selectionFlag) {
        activity.showCalendar(calendar, selectionFlag);
    }

    static void applyNews(MainMarketActivity activity, NewsListParam news) {
        activity.showNews(news);
    }

    static void applyRates(MainMarketActivity activity, RateList rate) {
        activity.showRates(rate);
    }

    static Date getSelectedDate() {
        return selectedDate;
    }

    static void setSelectedDate(Date selectedDate) {
        MainMarketActivity.selectedDate = selectedDate;
    }

    static void setPendingCalendar(CalendarList pendingCalendar) {
        MainMarketActivity.pendingCalendar = pendingCalendar;
    }

    static boolean isFilterSelected(int tabId) {
        return isFilterActive(tabId);
    }

    /**
     * A stored value that is not one of the three page ids, including one never set, falls back to
     * the NEWS page id.
     */
    private static int currentTabId() {
        int id = ForexAndroidApplication.getInstance().getTabIndex(MainMarketActivity.class);
        if (!isTabId(id)) {
            id = MarketTab.defaultTab.getPageId();
        }
        return id;
    }

    /**
     * For example, a stored CALENDAR page id gives CALENDAR from fromPageId, so
     * R.id.calendar_tab_main is returned.
     */
    public static int getCurrentTabId() {
        int id = currentTabId();
        return MarketTab.fromPageId(id).tabId;
    }

    static TabItem getRateTab(MainMarketActivity activity) {
        return activity.rateTab;
    }

    static TabItem getNewsTab(MainMarketActivity activity) {
        return activity.newsTab;
    }

    static TabItem getCalendarTab(MainMarketActivity activity) {
        return activity.calendarTab;
    }

    /**
     * Each constant pairs a header tab id with a page id and builds its own request handler.
     * getChildren exposes all constants to ActionBuilder as an ActionSource.
     */
    private enum MarketTab implements ActionSource<MainMarketActivity> {
        /** ニュース */
        NEWS(R.id.news_tab_main, 2131427753) {
            @Override
            public RequestHandler createAction(final MainMarketActivity activity, final Class<?> type, final boolean defaultFocus) {
                return new DelegatingHandler(activity, type, defaultFocus) {
                    @Override
                    protected void onResultReady(final HttpRequestData result) {
                        // A null result leaves the news list as it was.
                        if (result != null) {
                            applyNews(activity, (NewsListParam) result);
                        }
                    }

                    @Override
                    public HttpRequestData queryResponse() throws InterruptedException {
                        ForexAndroidApplication app = ForexAndroidApplication.getInstance();
                        return NewsListParam.create(app.getSession(), null).execute();
                    }
                };
            }
        },

        /** カレンダー */
        CALENDAR(R.id.calendar_tab_main, 2131427758) {
            @Override
            public RequestHandler createAction(final MainMarketActivity activity, final Class<?> type, final boolean defaultFocus) {
                return new DelegatingHandler(activity, type, defaultFocus) {
                    @Override
                    protected void onResultReady(final HttpRequestData result) {
                        if (result != null) {
                            // Handlers built with defaultFocus true, as in applyTasks, draw
                            // without scrolling; scrolling happens only when defaultFocus is
                            // false.
                            applyCalendar(activity, (CalendarList) result, !defaultFocus);
                            // The last good calendar is kept so that a cancelled filter can
                            // restore it in onStart.
                            setPendingCalendar((CalendarList) result);
                        }
                    }

                    @Override
                    public HttpRequestData queryResponse() throws InterruptedException {
                        CalendarList data = loadCalendarList();
                        if (data == null) {
                            return null;
                        }
                        return (new SessionRequestTask<CalendarList>() {}).execute(data).get();
                    }
                };
            }

            public CalendarList loadCalendarList() {
                Date date = getSelectedDate();
                String dateStr = null;
                if (date != null) {
                    // The one SimpleDateFormat is shared and not thread-safe, so format runs while
                    // holding its lock; it yields eight digits: year, month, day.
                    SimpleDateFormat format = MarketTab.getDateFormat();
                    synchronized (format) {
                        dateStr = format.format(date);
                    }
                }
                // With no filter, dateStr stays null.
                return CalendarList.create(dateStr);
            }
        },

        /** レート */
        RATE(R.id.rate_tab_main, 2131427763) {
            @Override
            public void applyResult(final MainMarketActivity activity, final HttpRequestData data) {
                if (data != null) {
                    applyRates(activity, (RateList) data);
                }
            }

            @Override
            public RequestHandler createAction(final MainMarketActivity activity, final Class<?> type, final boolean defaultFocus) {
                return new DelegatingHandler(activity, type, defaultFocus) {
                    @Override
                    protected void onResultReady(final HttpRequestData result) {
                        applyResult(activity, result);
                    }

                    @Override
                    public HttpRequestData queryResponse() throws InterruptedException {
                        RateList data = loadRateList();
                        if (data == null) {
                            return null;
                        }
                        return (new SessionRequest<RateList>() {}).execute(data).get();
                    }
                };
            }

            public RateList loadRateList() {
                return RateList.create();
            }
        };

        public final int tabId;
        public final int pageId;
        private MarketTab(final int tabId, final int pageId) {
            this.tabId = tabId;
            this.pageId = pageId;
        }

        /**
         * Returns the one shared instance; callers must synchronize on it, as loadCalendarList
         * does.
         */
        static SimpleDateFormat getDateFormat() {
            return dateFormat;
        }

        /** 日付フィルタのフォーマット */
        private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        /**
         * The fallback used by fromTabId, fromPageId and currentTabId.
         */
        public static final MarketTab defaultTab = NEWS;

        public int getPageId() {
            return pageId;
        }

        /**
         * Linear search; a tab id that matches no constant returns defaultTab instead of null.
         */
        public static MarketTab fromTabId(final int tabId) {
            for (MarketTab marketTab : MarketTab.values()) {
                if (marketTab.tabId == tabId) {
                    return marketTab;
                }
            }
            return defaultTab;
        }
        public static MarketTab fromPageId(final int pageId) {
            for (MarketTab marketTab : MarketTab.values()) {
                if (marketTab.pageId == pageId) {
                    return marketTab;
                }
            }
            return defaultTab;
        }

        /**
         * Does nothing by default; only RATE overrides it.
         */
        public void applyResult(final MainMarketActivity activity, final HttpRequestData data) {
        }

        @Override
        public List<MarketTab> getChildren() {
            // Returns a fixed-size list of all three constants in declaration order.
            return Arrays.asList(MarketTab.values());
        }
    }
}
