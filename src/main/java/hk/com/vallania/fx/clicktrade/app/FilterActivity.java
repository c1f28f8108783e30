/*
 * Shows a single-choice filter list of either currency pairs or dates, depending on the type
 * string in the launching intent, and returns the choice by restarting the application's main
 * activity with a result intent. On create, initFilterList reads the type and fills the list. The
 * pair list is preselected from an ordinal in the intent. The date list is built from the cached
 * rate list's timestamp or, when nothing is cached, from a rate-list request made behind a loading
 * view. The filter button writes the checked row into VALUE keys under the same type, while cancel
 * and back send CANCEL_TYPE instead.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import app.alert.DebugLog;
import app.quote.CurrencyPair;
import app.request.DelegatingHandler;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.http.RateList;
import hk.com.vallania.fx.clicktrade.http.SessionRequestTask;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.view.DateListAdapter;
import hk.com.vallania.fx.clicktrade.view.DateListAdapter.DateItem;
import hk.com.vallania.fx.clicktrade.view.DateListAdapter.TextLeftRadioRow;
import hk.com.vallania.fx.clicktrade.view.RadioListAdapter;
import hk.com.vallania.fx.clicktrade.view.RadioListAdapter.IconRadioItem;
import hk.com.vallania.fx.clicktrade.view.RadioListAdapter.RadioItem;
import hk.com.vallania.fx.clicktrade.view.RadioListAdapter.TextLeftRadioItem;
import hk.com.vallania.fx.clicktrade.view.RadioListAdapter.TextRadioItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FilterActivity extends BaseActivity implements View.OnClickListener {
    private static final String CLASS_NAME = FilterActivity.class.getName();
    /**
     * Parses the server's compact timestamp in the default locale and time zone; buildDateItems
     * shadows this name with a display format.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Read on the way in and written back on the way out, so the receiver knows which VALUE keys
     * carry data.
     */
    public static final String TYPE_KEY = CLASS_NAME + ".TYPE_KEY";
    // 通貨ペアを選択
    public static final String TSUKA_PAIR_TYPE = CLASS_NAME + ".TSUKA_PAIR_TYPE";
    // 通貨ペア種別を選択
    public static final String TSUKA_PAIR_KIND_TYPE = CLASS_NAME + ".TSUKA_PAIR_KIND_TYPE";
    // 日付を選択
    public static final String DATE_TYPE = CLASS_NAME + ".DATE_TYPE";
    // 何も選択変更しない
    public static final String CANCEL_TYPE = CLASS_NAME + ".CANCEL_TYPE";

    /**
     * Their meaning depends on the type: for dates VALUE1 holds a start-of-day Date and for pairs
     * a CurrencyPair ordinal, while the pair-kind result uses VALUE1 and VALUE2 for check states
     * and VALUE3 for the ordinal.
     */
    public static final String VALUE1_KEY = CLASS_NAME + ".VALUE1_KEY";
    public static final String VALUE2_KEY = CLASS_NAME + ".VALUE2_KEY";
    public static final String VALUE3_KEY = CLASS_NAME + ".VALUE3_KEY";

    /**
     * Becomes null when the launching intent has no type extra; then no list is built and
     * applyFilter writes only the type.
     */
    private String extraType = "";
    /**
     * Built only for DATE_TYPE and read back by putDateExtra to find the checked row.
     */
    private List<DateItem> dateItems = null;
    private List<RadioItem> pairItems = null;
    private RadioItem selectedPair = null;
    private RadioItem selectedKind = null;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Only key-down is consumed, so one back press cancels once; key-up still goes to the
        // default handling.
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                cancelFilter();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_frame);
        initFilterList();
    }

    private void initFilterList() {
        Intent i = getIntent();
        extraType = i.getStringExtra(TYPE_KEY);

        findViewById(R.id.filter).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        ListView filterList = findViewById(R.id.filter_list);
        if (TSUKA_PAIR_TYPE.equals(extraType)) {
            setupPairList(filterList);
        } else if (DATE_TYPE.equals(extraType)) {
            setupDateList(filterList);
        }
    }

    private void setupDateList(final ListView filterList) {
        // Created before either branch, so buildDateItems always has a list to append to, even
        // while the request is pending.
        dateItems = new ArrayList<DateItem>();
        RateList rateList = ForexAndroidApplication.getInstance().getRateList();
        // A cached rate list avoids the network round trip and the loading view.
        if (rateList != null) {
            buildDateItems(rateList.getInputTime());
            filterList.setAdapter(new DateListAdapter(this, 0, dateItems));
            return;
        }

        final View loadingView = showLoading(this);
        new DelegatingHandler(this) {
            @Override
            protected void onResultReady(HttpRequestData result) {
                super.onResultReady(result);
                hideView(loadingView);
                // On a null result the loading view is already hidden and the list keeps no
                // adapter.
                if (result == null) {
                    return;
                }
                RateList rateList = (RateList) result;
                buildDateItems(rateList.getInputTime());
                filterList.setAdapter(new DateListAdapter(FilterActivity.this, 0, dateItems));
            }

            @Override
            public HttpRequestData queryResponse() throws InterruptedException {
                // Blocks on get() until the rate-list task completes, then hands its response to
                // onResultReady.
                return (HttpRequestData) new SessionRequestTask<RateList>(){} .execute(RateList.create()).get();
            }
        }.startWorker();
    }

    private void buildDateItems(String timestamp) {
        // Falls back to the current time when the timestamp does not match yyyyMMddHHmmss.
        Date now = Calendar.getInstance().getTime();
        try {
            now = dateFormat.parse(timestamp);
        } catch (ParseException ignored) {
        }

        // For rate day D the window runs from midnight of D-1 (start) to midnight of D+6 (end).
        Calendar startCal = startOfDay(now);
        startCal.add(Calendar.DAY_OF_MONTH, -1);
        Date start = startCal.getTime();
        startCal.add(Calendar.DAY_OF_MONTH, 7);
        Date end = startCal.getTime();
        startCal.setTime(start);
        // The end bound needs its own calendar because the loop advances startCal in place.
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(end);

        DateItem defaultChoice = new TextLeftRadioRow();
        defaultChoice.setLabel(getString(R.string.main_906_text_default));
        dateItems.add(defaultChoice);

        Calendar checkCal = null;
        // A previous choice is matched to a row by exact millisecond equality. This works because
        // putDateExtra stores start-of-day values and rows are also at midnight. With no previous
        // choice the default row is checked.
        Date toDate = (Date) getIntent().getSerializableExtra(VALUE1_KEY);
        if (toDate != null) {
            checkCal = Calendar.getInstance();
            checkCal.setTime(toDate);
        } else {
            defaultChoice.setChecked(true);
        }

        DateFormat dateFormat = createDateFormat();
        // Trace for rate day D: rows for D-1 through D+5 are added. After D+5 the calendar moves
        // to D+6, which equals the end, so after() is false and the loop stops. That gives seven
        // date rows plus the default row.
        do {
            DateItem row = new TextLeftRadioRow();
            row.setChecked(checkCal != null &&
                    startCal.compareTo(checkCal) == 0);
            row.setLabel(dateFormat.format(startCal.getTime()));
            dateItems.add(row);
        } while (isAfterNextDay(endCal, startCal));
    }

    /**
     * Chinese languages ("2" or "3") get Traditional Chinese labels; all others get English. The
     * choice must be the same when rows are built and when they are parsed back.
     */
    private SimpleDateFormat createDateFormat() {
        ForexAndroidApplication appCtx = ForexAndroidApplication.getInstance();
        if (appCtx.isChineseLanguage()) {
            return new SimpleDateFormat("yyyy年MM月dd日 (E)", Locale.TRADITIONAL_CHINESE);
        }
        return new SimpleDateFormat("dd MMM yyyy (EEE)", Locale.ENGLISH);
    }

    /**
     * Advances startCal by one day before comparing, so the loop continues only while the end is
     * strictly later than the new day.
     */
    private static boolean isAfterNextDay(Calendar endCal, Calendar startCal) {
        startCal.add(Calendar.DAY_OF_MONTH, 1);
        return endCal.after(startCal);
    }

    /**
     * Clears the time of day in the default time zone, so rows and stored filter dates compare
     * equal.
     */
    private static Calendar startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private void setupPairList(ListView filterList) {
        pairItems = new ArrayList<RadioItem>();
        Intent intent = getIntent();
        final CurrencyPair selected =
                CurrencyPair.values()[intent.getIntExtra(VALUE1_KEY, CurrencyPair.NONE.ordinal())];

        for(CurrencyPair opt : CurrencyPair.getOrderedPairs()) {
            // Only NONE, shown as the all-pairs text row, and pairs that are currently quoted are
            // listed.
            if (CurrencyPair.NONE == opt || opt.isQuoted()) {
                RadioItem item;
                if (CurrencyPair.NONE == opt) {
                    item = new TextLeftRadioItem(getString(R.string.main_904_text_all_currencypair));
                } else {
                    item = new IconRadioItem(opt);
                }
                item.setChecked(selected == opt);
                item.setValue(2);
                pairItems.add(item);
            }
        }
        filterList.setAdapter(new RadioListAdapter(this, 0, pairItems));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel) {
            cancelFilter();
        } else if (id == R.id.filter) {
            applyFilter();
        }

    }

    /**
     * Results travel in a new intent to the main screen rather than through setResult;
     * restartActivity finishes this activity first.
     */
    private void cancelFilter() {
        Intent result = new Intent();
        result.putExtra(TYPE_KEY, CANCEL_TYPE);
        ForexAndroidApplication.getInstance().restartActivity(this, result);
    }

    private void applyFilter() {
        Intent i = new Intent();
        if (TSUKA_PAIR_TYPE.equals(extraType)) {
            putPairTypeExtra(i);
        } else if (TSUKA_PAIR_KIND_TYPE.equals(extraType)) {
            putPairExtras(i);
        } else if (DATE_TYPE.equals(extraType)) {
            putDateExtra(i);
        }
        i.putExtra(TYPE_KEY, extraType);
        ForexAndroidApplication.getInstance().restartActivity(this, i);
    }

    private void putDateExtra(Intent i) {
        // Only the first checked row is used. The default row writes no VALUE1, so the receiver
        // gets no date.
        for(DateItem opt : dateItems) {
            if (opt.isChecked()) {
                try {
                    String label = opt.getLabel();
                    if (!getString(R.string.main_906_text_default).equals(label)) {
                        // The label is parsed back with the same display format to recover the
                        // date, then normalised to midnight.
                        Date checkedDate = createDateFormat().parse(label);
                        Calendar c = startOfDay(checkedDate);
                        i.putExtra(VALUE1_KEY, c.getTime());
                    }
                } catch (ParseException e) {
                    DebugLog.logWarnException(TAG12, "", e);
                }
                break;
            }
        }
    }

    private void putPairExtras(Intent i) {
        i.putExtra(VALUE1_KEY, selectedPair.isChecked());
        i.putExtra(VALUE2_KEY, selectedKind.isChecked());
        putSelectedPair(i, VALUE3_KEY);
    }

    private void putPairTypeExtra(Intent i) {
        putSelectedPair(i, VALUE1_KEY);
    }

    private void putSelectedPair(Intent i, String key) {
        // A checked IconRadioItem yields its pair and a TextRadioItem yields NONE. A checked row
        // of any other type ends the search with no value written, and so does having no checked
        // row.
        for(RadioItem curr : pairItems) {
            if (curr.isChecked()) {

                CurrencyPair pair;
                if (curr instanceof IconRadioItem) {
                    pair = ((IconRadioItem) curr).getOption();
                } else if (curr instanceof TextRadioItem) {
                    pair = CurrencyPair.NONE;
                } else {
                    break;
                }

                i.putExtra(key, pair.ordinal());
                break;
            }
        }
    }

    /**
     * Package-level hooks that build date rows from a given timestamp and expose the row list
     * without going through the intent or a request.
     */
    static void applyRateDates(FilterActivity filterActivity, String timestamp) {
        filterActivity.buildDateItems(timestamp);
    }

    static List getDateItems(FilterActivity filterActivity) {
        return filterActivity.dateItems;
    }

    private static final String TAG12 = FilterActivity.class.getName();
}
