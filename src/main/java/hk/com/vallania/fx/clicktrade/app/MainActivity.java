/*
 * Base class for the main tabbed screens: it shows the quote for the currently selected currency
 * pair, loads rates, main information and calendar data in the background, and switches between
 * the tabs. onResume first redraws from the static rateList cache, then creates the headline panel
 * and starts the loader, whose finish callback starts that panel; onPause stops both and records
 * which screen was shown last. Rates from the loader, from onRatesLoaded and from the cache all
 * pass through applyRates, which updates the header and the split bid/ask display for the matching
 * pair. Subclasses turn parts off through the should* hooks and may replace the arrow images or
 * the headline panel.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.CurrencyPairCurrentManager;
import hk.com.vallania.fx.clicktrade.http.CalendarList;
import hk.com.vallania.fx.clicktrade.http.CalendarList.Calendar;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.http.MainInformation;
import hk.com.vallania.fx.clicktrade.http.RateList;
import hk.com.vallania.fx.clicktrade.http.RateList.Rate;
import hk.com.vallania.fx.clicktrade.http.Session;
import hk.com.vallania.fx.clicktrade.http.SessionRequest;
import hk.com.vallania.fx.clicktrade.http.SessionRequestTask;
import hk.com.vallania.fx.clicktrade.view.AlertDialogWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import chart.ChartController;
import app.ui2.HeadLinePanel;
import app.quote.CurrencyPair;
import app.reload.ConfigReloadInterval;
import app.reload.ReferenceLongSpanReloadInterval;
import app.reload.RequestSource;
import app.request.DelegatingHandler;
import app.request.RequestTask;
import app.alert.AppUtil;
import app.alert.DebugLog;

public abstract class MainActivity extends SettingMenuActivity {

    /**
     * Concrete class of the main screen that was paused most recently; set in onPause and read
     * back through getLastActivityClass.
     */
    private static Class<? extends MainActivity> currentActivityClass;

    /**
     * Latest rate list, static so that it is shared by every instance and a newly resumed screen
     * can draw it before its own load finishes; replaced in applyRates whenever a non-null list
     * arrives.
     */
    public static RateList rateList;

    /**
     * Latest main information, written both by the loader in loadData and by the source registered
     * in applyTasks.
     */
    public static MainInformation mainInformation;

    private static final String TAG8 = MainActivity.class.getName();

    /**
     * Bid string from the previous updateBidAsk call and the baseline for the up/down arrow; it is
     * null until the first rate is shown, which leaves the arrow cleared.
     */
    protected String previousBid = null;

    protected String previousAsk = null;

    /**
     * Headline panel made by createRefresher in onResume and dropped in stopRefresher; it is null
     * while the screen is paused or when shouldRefresh is false.
     */
    private HeadLinePanel refresher = null;

    /**
     * Loader started by loadData, kept so that stopRefresher can interrupt its worker on pause.
     */
    private RequestTask loader2 = null;

    /**
     * Lets the anonymous callbacks reach the private refresher field of a given screen.
     */
    static HeadLinePanel getRefresher(MainActivity context) {
        return context.refresher;
    }

    /**
     * Tells whether a tab button belongs to the screen of the given class. Classes are compared
     * with ==, so only these exact classes match, not their subclasses; for example, a
     * MainTradeActivity receiving a Button_trade click gets true, and onClick ignores the tap.
     */
    private static boolean isCurrentTab(Class<?> clazz, int id) {
        return clazz == MainTradeActivity.class && id == R.id.Button_trade
                || clazz == MainSpeedActivity.class && id == R.id.Button_speed
                || clazz == MainMarketActivity.class && id == R.id.Button_mark
                || clazz == ChartActivityPortrait.class && id == R.id.Button_chart
                || clazz == CurrencyPairActivity.class && id == R.id.Button_tuuka;
    }

    /**
     * Builds one RequestTask with three handlers, for rates, main information and calendars, and
     * starts it. Each handler fetches in queryResponse and stores its result in onResultReady,
     * skipping nulls so that an earlier value survives a failed request. Returns at once when a
     * subclass turns loading off.
     */
    private void loadData() {
        if (!shouldLoadData()) {
            return;
        }
        (loader2 = new RequestTask(this)
                .addHandler(createRateTask()))
                .addHandler(new DelegatingHandler(this) {
                    @Override
                    protected void onResultReady(HttpRequestData result) {
                        if (result != null) {
                            mainInformation = (MainInformation) result;
                        }
                    }

                    @SuppressWarnings("rawtypes")
                    @Override
                    public HttpRequestData queryResponse() throws InterruptedException {
                        @SuppressWarnings("unchecked")
                        SessionRequestTask<MainInformation> task = new SessionRequestTask<MainInformation>() {
                        };

                        // Sends the main-information request and returns the value obtained
                        // through get() on the executed task; that get() call is what can throw
                        // InterruptedException.
                        return (HttpRequestData) task.execute(new MainInformation[]{MainInformation.create(null, null, "50")}).get();

                    }
                })
                .addHandler(new DelegatingHandler(this) {
                    @Override
                    protected void onResultReady(HttpRequestData result) {
                        if (result != null) {
                            // A null calendar result is skipped, so the previously stored list
                            // stays in place.
                            calendarList = (CalendarList) result;
                        }
                    }

                    @SuppressWarnings("rawtypes")
                    @Override
                    public HttpRequestData queryResponse() throws InterruptedException {
                        @SuppressWarnings("unchecked")
                        SessionRequestTask<CalendarList> task = new SessionRequestTask<CalendarList>() {
                        };

                        return (HttpRequestData) task.execute(new CalendarList[]{CalendarList.create(null)}).get();
                    }
                });
        // Once the loader finishes, this starts the headline panel if onResume created one and it
        // is not already running; after stopRefresher the field is null and nothing starts.
        loader2.setOnFinished(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.getRefresher(MainActivity.this) != null && !MainActivity.getRefresher(MainActivity.this).isRunning()) {
                    MainActivity.getRefresher(MainActivity.this).startHeadLine();
                }

            }
        });
        loader2.start2();
    }

    public static RateList getRateList() {
        return rateList;
    }

    /**
     * Parses the rate list's input time as a 14-digit yyyyMMddHHmmss string in the default time
     * zone. Returns null when no rate list is cached yet or when the text does not parse; a parse
     * failure is logged.
     */
    public static Date getRateTime() {
        if (rateList != null) {
            try {
                SimpleDateFormat sdfInput = new SimpleDateFormat("yyyyMMddHHmmss");
                return sdfInput.parse(rateList.getInputTime());
            } catch (ParseException e) {
                DebugLog.logWarnException(TAG8, "", e);
            }
        }
        return null;
    }

    public static Class<? extends MainActivity> getLastActivityClass() {
        return currentActivityClass;
    }

    /**
     * Returns false, so each isSkipRefresh check lets refresh, reload and rate updates go ahead.
     */
    private boolean isSkipRefresh() {
        return false;
    }

    /**
     * Registers a source that refetches main information under the ReferenceLongSpanReloadInterval
     * target; deliver stores whatever fetch returned into the shared mainInformation field. Called
     * on every onResume.
     */
    private void applyTasks() {
        this.subscribe(new RequestSource() {
            @Override
            public void deliver(HttpRequestData result) {
                mainInformation = (MainInformation) result;
            }

            @SuppressWarnings("rawtypes")
            @Override
            public HttpRequestData fetch() throws InterruptedException {
                @SuppressWarnings("unchecked")
                SessionRequestTask<MainInformation> task = new SessionRequestTask<MainInformation>() {
                };

                return (HttpRequestData) task.execute(new MainInformation[]{MainInformation.create(null, null, "50")}).get();
            }

            @Override
            public Class<?> getTargetClass() {
                return ReferenceLongSpanReloadInterval.class;
            }

            @Override
            public Activity getActivity() {
                return MainActivity.this;
            }
        });
    }

    /**
     * Creates the headline panel but does not start it; loadData's finish callback or setCalendars
     * starts it.
     */
    private void startRefresher() {
        if (!shouldRefresh()) {
            return;
        }
        refresher = createRefresher();
    }

    /**
     * Caches a non-null list in rateList even when the list is empty, then shows the first rate
     * whose pair code equals the current pair. When no rate matches, the header and bid/ask views
     * keep their old text.
     */
    private void applyRates(RateList result) {
        if (result == null) {
            return;
        }
        rateList = result;
        List<Rate> paramList = result.getRates();
        if (paramList.size() <= 0) {
            return;
        }
        // Read once before the loop, since getCurrentPairName reloads preferences on each call.
        String strPair = getCurrentPairName();
        for (Rate rate : paramList) {
            if (strPair.equals(rate.getPairCode())) {
                updateHeader(rate);
                updateBidAsk(rate);
                break;
            }
        }
    }

    /**
     * Skips ids that are absent from the current layout, so a subclass layout may leave out any of
     * the tab buttons.
     */
    private void bindClickListener(int resId) {
        View view = findViewById(resId);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Fills in the pair name, pair icon, end rate, high and low of the header, and reveals the
     * pair text if it was hidden; expects the layout to contain all four text views.
     */
    private void updateHeader(Rate param) {
        if (!shouldUpdateHeader()) {
            return;
        }
        TextView main_header_text_pair_RateText;
        TextView txt_end_rate_Text;
        TextView txt_bit_high_Text;
        TextView txt_bit_row_Text;
        main_header_text_pair_RateText = (TextView) findViewById(R.id.main_header_text_pair);
        txt_end_rate_Text = (TextView) findViewById(R.id.txt_end_rate);
        txt_bit_high_Text = (TextView) findViewById(R.id.txt_bit_high);
        txt_bit_row_Text = (TextView) findViewById(R.id.txt_bit_row);

        main_header_text_pair_RateText.setText(CurrencyPair.getDisplayName(this, param.getPairCode()));
        main_header_text_pair_RateText.setCompoundDrawablesWithIntrinsicBounds(
                CurrencyPair.fromCode(param.getPairCode()).getIconRes(), 0, 0, 0);
        if (main_header_text_pair_RateText.getVisibility() != View.VISIBLE) {
            main_header_text_pair_RateText.setVisibility(View.VISIBLE);
        }

        txt_end_rate_Text.setText(param.getFormattedEndRate());

        txt_bit_high_Text.setText(param.getHigh());
        txt_bit_row_Text.setText(param.getLow());

    }

    /**
     * Asks the user to log in. The positive slot carries the cancel label and has no listener,
     * while the login action sits on the negative button.
     */
    private void showLoginConfirm() {

        // ログインボタン押下時の動作
        DialogInterface.OnClickListener loginBtnListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes this screen and opens LoginActivity, passing this screen's concrete class
                // as opener_class.
                finish();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                intent.putExtra("opener_class", MainActivity.this.getClass());
                startActivity(intent);
            }
        };

        // ダイアログの構築
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);
        builder.setMessageId(R.string.main_002_text_login_confirm);
        builder.setPositiveButton(R.string.main_002_btn_login_cancel, null);
        builder.setNegativeButton(R.string.main_002_btn_login, loginBtnListener);
        builder.createAndShow();
    }

    /**
     * Splits a rate string into three display parts: a leading part, a middle part and the last
     * character. When the dot is the third character from the end, the middle takes three
     * characters including the dot; otherwise it takes two. Strings of at most two characters, or
     * of three characters with a dot or minus, go whole into the middle. A null param throws
     * NullPointerException, and an empty one gives three empty strings.
     */
    public static String[] splitRate(String param) {
        String[] strResult = new String[3];
        int txt_bit_Int = param.lastIndexOf(".");
        int txt_bit_middle_Int = param.lastIndexOf("-");
        // For example, "12" gives {"", "12", ""}.
        if (param.length() <= 2) {
            strResult[0] = "";
            strResult[1] = param;
            strResult[2] = "";
        } else if (param.length() <= 3 && (txt_bit_Int != -1 || txt_bit_middle_Int != -1)) {
            strResult[0] = "";
            strResult[1] = param;
            strResult[2] = "";
        } else if (param.length() <= 4 && txt_bit_Int == param.length() - 3) {
            strResult[0] = "";
            strResult[1] = param.substring(param.length() - 4, param.length() - 1);
            strResult[2] = param.substring(param.length() - 1, param.length());
        } else if (txt_bit_Int == param.length() - 3) {
            strResult[0] = param.substring(0, param.length() - 4);
            strResult[1] = param.substring(param.length() - 4, param.length() - 1);
            strResult[2] = param.substring(param.length() - 1, param.length());
        } else {
            strResult[0] = param.substring(0, param.length() - 3);
            strResult[1] = param.substring(param.length() - 3, param.length() - 1);
            strResult[2] = param.substring(param.length() - 1, param.length());
        }
        return strResult;
    }

    /**
     * Interrupts the loader and stops the headline panel, then nulls both so that the next
     * onResume builds fresh ones. When shouldRefresh is false this returns early and the loader is
     * not interrupted.
     */
    private void stopRefresher() {
        if (!shouldRefresh()) {
            return;
        }
        if (loader2 != null) {
            loader2.interruptWorker();
            loader2 = null;
        }
        if (refresher != null) {
            refresher.stopHeadLine();
            refresher = null;
        }
    }

    /**
     * Reloads the current-pair setting from preferences on every call, so a pair picked on another
     * screen is seen; appending "" yields the code as a String.
     */
    protected String getCurrentPairName() {
        CurrencyPairCurrentManager manager = CurrencyPairCurrentManager.getInstance();
        manager.loadFromPreferences(ForexAndroidApplication.getInstance());
        return manager.getCurrent().getPair().getCode() + "";
    }

    protected int getArrowDownRes() {
        return R.drawable.main_002_lb_arrow_down_blue;
    }

    /**
     * Handler that fetches the rate list with SessionRequest and passes a non-null result to
     * applyRates through updateRates; loadData puts it first in its task.
     */
    public DelegatingHandler createRateTask() {
        return new DelegatingHandler(this) {
            @Override
            protected void onResultReady(HttpRequestData result) {
                if (result != null) {
                    updateRates(MainActivity.this, (RateList) result);
                }
            }

            @SuppressWarnings("rawtypes")
            @Override
            public HttpRequestData queryResponse() throws InterruptedException {
                @SuppressWarnings("unchecked")
                SessionRequest<RateList> request = new SessionRequest<RateList>() {
                };

                return (HttpRequestData) request.execute(new RateList[]{RateList.create()}).get();
            }
        };
    }

    protected int getArrowUpRes() {
        return R.drawable.main_002_lb_arrow_up_red;
    }

    /**
     * Makes this activity the click listener for the menu button and every tab button; onClick
     * then routes them.
     */
    protected void bindButtons() {
        bindClickListener(R.id.Button_menu);
        bindClickListener(R.id.Button_trade);
        bindClickListener(R.id.Button_speed);
        bindClickListener(R.id.Button_mark);
        bindClickListener(R.id.Button_chart);
        bindClickListener(R.id.Button_tuuka);
    }

    /**
     * Wires the bid and ask buttons to open MainSinkiBeldanorActivity with isBid set to true or
     * false. The session is captured when the buttons are bound, so the listeners act on the login
     * state at that moment; without a session they show the login prompt instead.
     */
    protected void bindBidAsk() {
        final Session session = ForexAndroidApplication.getInstance().getSession();

        Button shortView = (Button) super.findViewById(R.id.ButtonBid);
        shortView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (session == null) { // 未ログイン状態の場合
                    requestLogin(MainActivity.this);
                } else { // ログイン済みの場合
                    finish();

                    Intent intent = new Intent(MainActivity.this, MainSinkiBeldanorActivity.class);
                    intent.putExtra("isBid", true);
                    startActivity(intent);
                }
            }
        });

        Button longView = (Button) super.findViewById(R.id.ButtonAsk);
        longView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (session == null) { // 未ログイン状態の場合
                    requestLogin(MainActivity.this);
                } else { // ログイン済みの場合
                    finish();

                    Intent intent = new Intent(MainActivity.this, MainSinkiBeldanorActivity.class);
                    intent.putExtra("isBid", false);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Static bridges so that the anonymous handlers can call the private applyRates and
     * showLoginConfirm.
     */
    static void updateRates(MainActivity context, RateList result) {
        context.applyRates(result);
    }

    static void requestLogin(MainActivity context) {
        context.showLoginConfirm();
    }

    /**
     * After the superclass stores the calendars, this restarts a headline panel that already
     * exists; when none exists yet, loadData's finish callback starts it later.
     */
    @Override
    public void setCalendars(List<Calendar> calendars) {
        super.setCalendars(calendars);
        if (this.isSkipRefresh()) {
            return;
        }
        if (!shouldRefresh()) {
            return;
        }
        if (refresher != null) {
            refresher.stopHeadLine();
            refresher.startHeadLine();
        }
    }

    /**
     * Hooks for subclasses: returning false from these disables, in turn, data loading, the
     * headline panel together with the loader stop, bid/ask updates, and header updates.
     */
    protected boolean shouldLoadData() {
        return true;
    }

    protected boolean shouldRefresh() {
        return true;
    }

    protected boolean shouldUpdateAsk() {
        return true;
    }

    /**
     * Only rates reloaded under ConfigReloadInterval are drawn here; other reload classes still
     * reach the superclass.
     */
    @Override
    public void onRatesLoaded(Class<?> clazz, RateList value) {
        super.onRatesLoaded(clazz, value);
        if (this.isSkipRefresh()) {
            return;
        }
        if (ConfigReloadInterval.class == clazz) {
            applyRates(value);
        }
    }

    protected boolean shouldUpdateHeader() {
        return true;
    }

    /**
     * Subclasses may return their own panel; startRefresher stores whatever comes back.
     */
    protected HeadLinePanel createRefresher() {
        return new HeadLinePanel(this);
    }

    /**
     * Called from onCreate; binds the bid/ask buttons and the tab buttons.
     */
    protected void initViews() {
        bindBidAsk();
        bindButtons();
    }

    protected void onPauseHook() {

    }

    protected void onStartHook() {

    }

    /**
     * Splits bid and ask with splitRate into the left, middle and right views, sets each arrow
     * from the change against the previous values, and shows the difference wherever the layout
     * has that view. The previous values are replaced only after the arrows are set, so each call
     * compares against the last rate shown.
     */
    protected void updateBidAsk(Rate rate) {
        if (!shouldUpdateAsk()) {
            return;
        }
        TextView txt_bit_Text, txt_bit_middle_Text, txt_bit_right_Text;
        TextView txt_ask_Text, txt_ask_middle_Text, txt_ask_right_Text;
        ImageView img_bit_arrow_View, img_ask_arrow_View;
        txt_bit_Text = (TextView) findViewById(R.id.txt_bit_left);
        txt_bit_middle_Text = (TextView) findViewById(R.id.txt_bit_middle);
        txt_bit_right_Text = (TextView) findViewById(R.id.txt_bit_right);
        txt_ask_Text = (TextView) findViewById(R.id.txt_ask_left);
        txt_ask_middle_Text = (TextView) findViewById(R.id.txt_ask_middle);
        txt_ask_right_Text = (TextView) findViewById(R.id.txt_ask_right);
        img_bit_arrow_View = (ImageView) findViewById(R.id.img_bit_arrow);
        img_ask_arrow_View = (ImageView) findViewById(R.id.img_ask_arrow);

        String strBit = rate.getBid();
        String[] strBitArray = splitRate(strBit);
        txt_bit_Text.setText(strBitArray[0]);
        txt_bit_middle_Text.setText(strBitArray[1]);
        txt_bit_right_Text.setText(strBitArray[2]);

        String strAsk = rate.getAsk();
        String[] strAskArray = splitRate(strAsk);
        txt_ask_Text.setText(strAskArray[0]);
        txt_ask_middle_Text.setText(strAskArray[1]);
        txt_ask_right_Text.setText(strAskArray[2]);

        updateArrow(previousBid, strBit, img_bit_arrow_View);
        updateArrow(previousAsk, strAsk, img_ask_arrow_View);

        TextView bidAskDiffView = (TextView) findViewById(R.id.txt_bit_ask_diff);
        if (bidAskDiffView != null) {
            bidAskDiffView.setText(AppUtil.subtractDecimal(strBit, strAsk));
        }

        previousBid = strBit;
        previousAsk = strAsk;
    }

    /**
     * Chooses the arrow by comparing the two strings as floats: a value lower than before shows
     * getArrowDownRes, a higher one shows getArrowUpRes, and a missing or equal previous value
     * clears the image. For example, "1.2345" after "1.2340" gives the up arrow. A null or empty
     * current value leaves the image as it was, and unparsable text is caught and logged.
     */
    protected void updateArrow(String prevVal, String currentVal, ImageView imgView) {
        if (currentVal != null && !"".equals(currentVal)) {
            try {
                int resource = 0;
                if (prevVal != null && !Float.valueOf(prevVal).equals(Float.valueOf(currentVal))) {
                    if (Float.valueOf(prevVal) > Float.valueOf(currentVal)) {
                        resource = getArrowDownRes();
                    } else if (Float.valueOf(prevVal) < Float.valueOf(currentVal)) {
                        resource = getArrowUpRes();
                    } else {
                        return;
                    }
                    imgView.setImageResource(resource);
                } else {
                    imgView.setImageBitmap(null);
                }
            } catch (Exception e) {
                DebugLog.logWarnException(TAG8, "", e);
            }
        }
    }

    @Override
    public boolean shouldHandleBackKey() {
        return true;
    }

    /**
     * Taps on the current screen's own tab are ignored. The menu button opens the menu and keeps
     * this screen, and any other tab finishes this screen before starting its target; ids not
     * listed return before startActivity, so it never receives a null intent.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (isCurrentTab(this.getClass(), v.getId())) {
            return;
        }

        Intent intent = null;
        switch (v.getId()) {
            case R.id.Button_menu:
                onMenuPressed();
                return;
            case R.id.Button_trade:
                finish();
                intent = new Intent(this, MainTradeActivity.class);
                break;
            case R.id.Button_speed:
                finish();
                intent = new Intent(this, MainSpeedActivity.class);
                break;
            case R.id.Button_mark:
                finish();
                intent = new Intent(this, MainMarketActivity.class);
                break;
            case R.id.Button_chart:
                // Sets the chart controller's loading-first flag before the chart screen starts.
                ChartController.setLoadingFirst(true);
                finish();
                intent = new Intent(this, ChartActivityPortrait.class);
                break;
            case R.id.Button_tuuka:
                finish();
                intent = new Intent(this, CurrencyPairActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

    }

    /**
     * Records the concrete class both in the static field and in the application, then stops the
     * loader and the panel before calling the subclass hook.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The unchecked cast holds because getClass on any instance returns MainActivity or a
        // subclass.
        currentActivityClass = (Class<? extends MainActivity>) getClass();
        ForexAndroidApplication.getInstance().setMainActivityClass(getClass());

        if (!this.isSkipRefresh()) {
            stopRefresher();
        }

        onPauseHook();

    }

    /**
     * Draws the cached rates first so that the screen shows the last known quote while loading. It
     * then creates the panel before starting the loader, since the loader's finish callback looks
     * the panel up; applyTasks runs on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (rateList != null) {
            if (this.isSkipRefresh()) {
                // Nothing to do
            } else {
                applyRates(rateList);
            }
        }

        if (!this.isSkipRefresh()) {
            startRefresher();
            loadData();
        }

        applyTasks();

    }

    @Override
    protected void onStart() {
        super.onStart();
        onStartHook();
    }

    @Override
    public boolean isPortraitChart() {
        return !isLandscapeChart();
    }

}
