/*
 * A date-and-hour chooser with three fields: year-month, day and hour. Each field is held only as
 * text in a TextView and is re-parsed with SimpleDateFormat whenever it is stepped, listed or
 * committed. The plus and minus buttons shift one field in place, while tapping a field hides the
 * picker and shows a DateList in the parent view. The list's choice is parsed with the unit's list
 * pattern and written back with its display pattern. Commit or back reports year, month, day and
 * hour to the DateCommitListener, then hides the picker when autoGone is set. Every formatter
 * switches pattern on the Chinese-language setting, so labels, field text and parsing stay in
 * step.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.app.MainActivity;
import hk.com.vallania.fx.clicktrade.view.DateList.DateUnit;
import hk.com.vallania.fx.clicktrade.view.DateList.OnBackListener;
import hk.com.vallania.fx.clicktrade.view.DateList.OnDateSelectedListener;
import hk.com.vallania.fx.clicktrade.view.DateListAdapter.DateItem;
import hk.com.vallania.fx.clicktrade.view.DateListAdapter.TextRadioRow;
import app.alert.DebugLog;
import app.alert.ScreenInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatePicker extends FrameLayout implements View.OnClickListener {

    /**
     * Also set as the view's tag in setupViews, so findPicker can locate the picker in a window by
     * this class name.
     */
    private static final String TAG = DatePicker.class.getName();
    public interface DateCommitListener {
        void onDateCommitted(int viewId, int year, int month, int day, int hour);
    }

    /**
     * Starts as a no-op, so commit and back can report before any listener has been set.
     */
    private DateCommitListener actionListener = new DateCommitListener() {
        @Override
        public void onDateCommitted(int viewId, int year, int month, int day, int hour) {}
    };

    /**
     * When true, commit, the back button and the back key set the picker to GONE after reporting.
     */
    private boolean autoGone = true;

    public DatePicker(Context context) {
        super(context);
        setupViews();
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews();
    }


    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    /**
     * While a DateList is open, every key goes to it and its result is returned. Otherwise only a
     * back-key press is handled, reported like the back button with all values -1. Other keys
     * return false so the caller can handle them.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if(dateList != null) {
            return dateList.handleKey(event);
        }
        if(event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            actionListener.onDateCommitted(R.id.btn_date_back, -1, -1, -1, -1);
            hideIfAutoGone();
            return true;
        }
        return false;
    }

    public void setActionListener(DateCommitListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setAutoGone(boolean autoGone) {
        this.autoGone = autoGone;
    }

    /**
     * Shows the given time in the three fields, with the hour field one hour later than the
     * others; the picker keeps no time of its own beyond these texts and serverTime.
     */
    public void setServerTime(Date serverTime) {
        this.serverTime = serverTime;

        TextView ym = (TextView) findViewById(R.id.btn_date_year_month);
        ym.setText(getYearMonthFormat(false).format(this.serverTime));

        TextView day = (TextView) findViewById(R.id.btn_date_day);
        day.setText(getDayFormatter().format(this.serverTime));

        Calendar cal = Calendar.getInstance();
        cal.setTime(serverTime);
        // Adding one hour means a time of 14:30 shows 15:00, since the display pattern writes
        // minutes as 00. The day and year-month fields used the unshifted time, so at 23:30 the
        // hour shows 00:00 while the day stays the same.
        cal.add(Calendar.HOUR, 1);
        Date time = cal.getTime();

        TextView hour = (TextView) findViewById(R.id.btn_date_hour);
        hour.setText(getHourFormat(false).format(time));
    }

    /**
     * Same as setServerTime, but shows the hour of the given time itself, without the one-hour
     * step.
     */
    public void setTime(Date time) {
        serverTime = time;

        TextView ym = (TextView) findViewById(R.id.btn_date_year_month);
        ym.setText(getYearMonthFormat(false).format(this.serverTime));

        TextView day = (TextView) findViewById(R.id.btn_date_day);
        day.setText(getDayFormatter().format(serverTime));

        Date selectedTime = serverTime;
        TextView hour = (TextView) findViewById(R.id.btn_date_hour);
        hour.setText(getHourFormat(false).format(selectedTime));
    }
    // Begin private area...
    private Date serverTime = null;
    /**
     * Non-null only while a list opened by showList is on screen; both list callbacks reset it,
     * and handleKeyEvent routes keys to it meanwhile.
     */
    private DateList dateList = null;

    /**
     * Called from every constructor. Inflates the layout chosen through ScreenInfo into this view
     * and makes this the click handler for the six steppers, the three fields and the commit and
     * back buttons, all dispatched in onClick.
     */
    private void setupViews() {
        inflate(getContext(), ScreenInfo.getInstance().toLargeLayout(R.layout.date_picker), this);
        findViewById(R.id.btn_date_year_month_minus).setOnClickListener(this);
        findViewById(R.id.btn_date_year_month_plus).setOnClickListener(this);
        findViewById(R.id.btn_date_day_minus).setOnClickListener(this);
        findViewById(R.id.btn_date_day_plus).setOnClickListener(this);
        findViewById(R.id.btn_date_hour_minus).setOnClickListener(this);
        findViewById(R.id.btn_date_hour_plus).setOnClickListener(this);
        
        findViewById(R.id.btn_date_year_month).setOnClickListener(this);
        findViewById(R.id.btn_date_day).setOnClickListener(this);
        findViewById(R.id.btn_date_hour).setOnClickListener(this);
        
        findViewById(R.id.btn_date_commit).setOnClickListener(this);
        findViewById(R.id.btn_date_back).setOnClickListener(this);
        
        setTag(TAG);
        // bringtofront
        if(ForexAndroidApplication.getInstance().isChineseLanguage()) {
            // for Chinese
            findViewById(R.id.date_picker_row_year_month).bringToFront();
            findViewById(R.id.date_picker_row_day).bringToFront();
        } else {
            // Rows brought to front later are drawn above earlier ones. Here year-month ends above
            // day, the reverse of the Chinese order.
            findViewById(R.id.date_picker_row_day).bringToFront();
            findViewById(R.id.date_picker_row_year_month).bringToFront();
        }

        // Brought to front last, so the hour row draws above both other rows in either language.
        findViewById(R.id.date_picker_row_hour).bringToFront();
    }

    /**
     * Builds 31 entries whatever the month, labelled 01 to 31, with 日 added in Chinese so each
     * label has the same form as getDayFormatter output. The entry equal to the field text is
     * checked.
     */
    private void populateDays() {
        TextView v = (TextView) findViewById(R.id.btn_date_day); // '04日'の形
        String selected = v.getText().toString();

        List<DateItem> items = new ArrayList<DateItem>();
        StringBuilder bld = new StringBuilder();
        for(int day=1; day<=31; ++day) {
            DateItem m = new TextRadioRow();
            bld.delete(0, bld.length());
            bld.append(String.format("%1$02d", day));
            if(ForexAndroidApplication.getInstance().isChineseLanguage()) {
                // for Chinese
                bld.append("日");
            }
            String label = bld.toString();
            m.setChecked(label.equals(selected));
            m.setLabel(label);
            items.add(m);
        }
        showList(items, R.id.btn_date_day);
    }

    /**
     * Adds a new DateList to this picker's parent, which must be a ViewGroup, and hides the picker
     * while the list is shown. On a choice, the label is parsed with the unit's list pattern and
     * rewritten with the field's display pattern; for example, an English hour label 09 becomes
     * 09:00, and the picker reappears. Back just shows the picker again with the field unchanged.
     */
    private void showList(List<DateItem> items, final int viewId) {
        ViewGroup picker_root = (ViewGroup) getParent();
        dateList = new DateList(getContext());
        dateList.setDates(items, unitForId(viewId));
        picker_root.addView(dateList);
        
        setVisibility(View.GONE);
        dateList.setOnClicListListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(String selected, DateUnit unit) {
                DebugLog.logVerbose(TAG, "selected=" + selected);
                TextView v = (TextView) findViewById(viewId);
                Date date = null;
                try {
                    date = getParseFormatForUnit(unit).parse(selected);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                v.setText(getFormatForUnit(unit).format(date));
                setVisibility(View.VISIBLE);
                dateList = null;
            }
        });
        dateList.setOnBackListener(new OnBackListener() {
            @Override
            public void onBack() {
                setVisibility(View.VISIBLE);
                dateList = null;
            }
        });
    }
    /**
     * Offers 24 entries labelled 00 to 23, with 時 added in Chinese, matching getHourFormat(true)
     * so showList can parse a chosen label back.
     */
    private void populateHours() {
        TextView v = (TextView) findViewById(R.id.btn_date_hour);
        String selected = v.getText().toString();
        List<DateItem> items = new ArrayList<DateItem>();
        Calendar cal = Calendar.getInstance();
        StringBuilder bld = new StringBuilder();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        
        for(int h=0; h<=23; ++h) {
            DateItem m = new TextRadioRow();
            bld.delete(0, bld.length());
            
            bld.append(String.format("%1$02d", h));
            if(ForexAndroidApplication.getInstance().isChineseLanguage()) {
                // For Chinese
                bld.append("時");
            }

            // The check compares the display form HH:00 of this hour of today with the field text
            // rather than with the label, since the field holds the display form; a field reading
            // 09:00 checks the entry labelled 09.
            String selString = getHourFormat(false).format(cal.getTime());
            m.setChecked(selString.equals(selected));
            m.setLabel(bld.toString());
            items.add(m);
            cal.add(Calendar.HOUR, 1);
        }
        showList(items, R.id.btn_date_hour);
    }

    /**
     * Lists 12 consecutive months starting from the month of the rate time plus one hour, or of
     * the device time if no rate time is known. This is the same starting month that
     * shiftYearMonth uses as its lower bound.
     */
    private void populateMonths() {
        TextView v = (TextView) findViewById(R.id.btn_date_year_month);
        String selected = v.getText().toString();

        List<DateItem> items = new ArrayList<DateItem>();
        Calendar cal = Calendar.getInstance();
        Date date = MainActivity.getRateTime();
        if(date == null) {
            date = new Date();
        }
        cal.setTime(date);
        cal.add(Calendar.HOUR, 1);

        for(int i=0; i<12; ++i) {
            DateItem m = new TextRadioRow();
            // Labels use the list pattern, which in English is the full month name and year, while
            // the checked state compares the display pattern with the field text.
            String label = getYearMonthFormat(true).format(cal.getTime());
            String date2Str = getYearMonthFormat(false).format(cal.getTime());
            m.setChecked(date2Str.equals(selected));
            m.setLabel(label);
            items.add(m);
            cal.add(Calendar.MONTH, 1);
        }
        showList(items, R.id.btn_date_year_month);
    }

    private void hideIfAutoGone() {
        if(autoGone) {
            this.setVisibility(GONE);
        }
    }

    /**
     * Steps the year-month field by val months inside a window running from the month of the rate
     * time plus one hour (cal) up to maxCal. Stepping past either end wraps to the other: plus
     * from the last month gives the first, and minus from the first gives the last. A field value
     * already outside the window becomes the first month for minus and the last month for plus.
     */
    private void shiftYearMonth(int val) {
        TextView v = (TextView) findViewById(R.id.btn_date_year_month);
        Calendar cal = Calendar.getInstance();
        Date date = MainActivity.getRateTime();
        if(date == null) { date = new Date(); }
            cal.setTime(date);
            cal.add(Calendar.HOUR, 1);
        truncateToMonth(cal);
        Calendar maxCal = Calendar.getInstance();
        maxCal.setTime(date);
        // Day 1 minus one day lands in the previous month, so after truncation and adding one
        // year, maxCal is the first of the month eleven months after the rate time's month. With a
        // rate time in month M, the window is M to M+11, twelve months.
        maxCal.set(Calendar.DATE, 1);
        maxCal.add(Calendar.DATE, -1);
        truncateToMonth(maxCal);
        maxCal.add(Calendar.YEAR, 1);
        try {
            Date d = null;
            d = getYearMonthFormat(false).parse(v.getText().toString());
            Calendar c2 = Calendar.getInstance();
            c2.setTime(d);
            // All three calendars are first-of-month midnights, so only year and month decide the
            // comparisons.
            truncateToMonth(c2);
            Date newDate = null;
            if(c2.compareTo(cal) >= 0 && c2.compareTo(maxCal) <= 0) {
                c2.add(Calendar.MONTH, val);
                if(c2.compareTo(cal) >= 0 && c2.compareTo(maxCal) <= 0) {
                    newDate = c2.getTime();
                } else if(val > 0) {
                    newDate = cal.getTime();
                } else {
                    newDate = maxCal.getTime();
                }
            } else if (val <= 0) {
                newDate = cal.getTime();
            } else {
                newDate = maxCal.getTime();
            }
            v.setText(getYearMonthFormat(false).format(newDate));
        } catch (ParseException e) {
            DebugLog.logWarnException(TAG, "", e);
        }
    }

    /**
     * The parsed Date has only a day set, so it falls in January of the default year, and
     * setDate(0) rolls back to the previous month's 31st. The field therefore cycles through 01 to
     * 31: 31 plus 1 gives (31 % 31) + 1 = 1, 01 minus 1 gives 0, shown as 31, and 31 minus 1 gives
     * -1, shown as 30.
     */
    private void shiftDay(int val) {
        TextView v = (TextView) findViewById(R.id.btn_date_day);
        Calendar cal = Calendar.getInstance();
        try {
            Date d = null;
            d = getDayFormatter().parse(v.getText().toString());
            cal.setTime(d);
            d.setDate((cal.get(Calendar.DATE) % 31) + val);
            v.setText(getDayFormatter().format(d));
        } catch (ParseException e) {
            DebugLog.logWarnException(TAG, "", e);
        }
    }

    /**
     * Adds an hour through shiftDate on the HH:00 display form. Because only the hour is shown,
     * 23:00 plus one gives 00:00, and the day field is left as it was.
     */
    private void shiftHour(int val) {
        TextView v = (TextView) findViewById(R.id.btn_date_hour);
        shiftDate(v, getHourFormat(false), Calendar.HOUR, val);
    }

    /**
     * Shared parse, add and reformat step; on a parse failure the warning is logged and the text
     * is left unchanged.
     */
    private void shiftDate(TextView v, SimpleDateFormat df, int field, int val) {
        try {
            Date d = null;
            d = df.parse(v.getText().toString());
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.add(field, val);
            Date newDate = cal.getTime();
            v.setText(df.format(newDate));
        } catch (ParseException e) {
            DebugLog.logWarnException(TAG, "", e);
        }
    }

    /**
     * Clears day, hour, minute, second and milliseconds.
     */
    private static void truncateToMonth(Calendar cal) {
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Reads all three fields back and reports them with the commit button's id. Year-month is
     * parsed with the display pattern, so the field must hold MM/yyyy in English or yyyy年MM月 in
     * Chinese, as the steppers and list callbacks write it.
     */
    private void commit() {
        TextView v = (TextView) findViewById(R.id.btn_date_year_month);
        TextView d = (TextView) findViewById(R.id.btn_date_day);
        TextView h = (TextView) findViewById(R.id.btn_date_hour);
        // values parsed before a failure are still reported
        int year = -1;
        int month = -1;
        int day = -1;
        int hour = -1;
        try {
            Calendar now = Calendar.getInstance();
            Calendar cal = Calendar.getInstance();
            Date d2 = getYearMonthFormat(false).parse(v.getText().toString());
            cal.setTime(d2);

            year = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so January is reported as 0, while day and hour keep
            // their shown values.
            month = cal.get(Calendar.MONTH);
            // Only the day of month and the hour of day are taken from these parses, so the
            // default date they fall on does not matter.
            day = getDayFormatter().parse(d.getText().toString()).getDate();
            hour = getHourFormat(false).parse(h.getText().toString()).getHours();
        } catch(ParseException e) {
            DebugLog.logWarnException(TAG, "", e);
        }
        actionListener.onDateCommitted(R.id.btn_date_commit, year, month, day, hour);
    }

    @Override
    public void onClick(View v) {
        // Steppers and field buttons return at once and leave the picker visible. Only commit and
        // back break out to hideIfAutoGone, and unknown ids do nothing.
        switch(v.getId()) {
        case R.id.btn_date_year_month_minus:
            shiftYearMonth(-1);
            return;
        case R.id.btn_date_year_month_plus:
            shiftYearMonth(1);
            return;
        case R.id.btn_date_day_minus:
            shiftDay(-1);
            return;
        case R.id.btn_date_day_plus:
            shiftDay(1);
            return;
        case R.id.btn_date_hour_minus:
            shiftHour(-1);
            return;
        case R.id.btn_date_hour_plus:
            shiftHour(1);
            return;
        case R.id.btn_date_year_month:
            populateMonths();
            return;
        case R.id.btn_date_day:
            populateDays();
            return;
        case R.id.btn_date_hour:
            populateHours();
            return;
        case R.id.btn_date_commit:
            commit();
            break;
        case R.id.btn_date_back:
            actionListener.onDateCommitted(R.id.btn_date_back, -1, -1, -1, -1);
            break;
        default:
            return;
        }
        hideIfAutoGone();
    }

    /**
     * Searches the activity's whole window for the view tagged with TAG; returns null when no
     * picker is in the window.
     */
    public static DatePicker findPicker(Activity activity) {
        return (DatePicker) activity.getWindow().getDecorView().findViewWithTag(TAG);
    }

    /**
     * Any id other than the year-month and day fields maps to HOUR.
     */
    private static DateUnit unitForId(int viewId) {
        switch(viewId) {
        case R.id.btn_date_year_month:
            return DateUnit.YEARMONTH;
        case R.id.btn_date_day:
            return DateUnit.DAY;
        }
        return DateUnit.HOUR;
    }

    /**
     * Display pattern used to write a chosen entry back into its field; units other than HOUR and
     * DAY get the year-month display pattern.
     */
    private SimpleDateFormat getFormatForUnit(DateUnit unit) {
        switch(unit) {
        case HOUR:
            return getHourFormat(false);
        case DAY:
            return getDayFormatter();
        }
        return getYearMonthFormat(false);
    }

    /**
     * Matches the list labels built by populateMonths, populateDays and populateHours, which
     * differ from the field text for year-month and hour.
     */
    private SimpleDateFormat getParseFormatForUnit(DateUnit unit) {
        switch(unit) {
        case HOUR:
            return getHourFormat(true);
        case DAY:
            return getDayFormatter();
        }
        return getYearMonthFormat(true);
    }

    /**
     * Returns a new formatter each call. In Chinese, parse and display share one
     * pattern.
     */
    private SimpleDateFormat getYearMonthFormat(boolean parse) {
        if(ForexAndroidApplication.getInstance().isChineseLanguage()) {
            return new SimpleDateFormat("yyyy年MM月");
        } else {
            // In English the list shows full month names fixed to Locale.ENGLISH, while the field
            // uses numeric MM/yyyy, so showList converts between the two.
            if (parse) {
                return new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
            } else {
                return new SimpleDateFormat("MM/yyyy");
            }
        }
    }

    /**
     * Day labels and field text share this pattern, so days need no conversion between list and
     * field.
     */
    private SimpleDateFormat getDayFormatter() {
        if(ForexAndroidApplication.getInstance().isChineseLanguage()) {
            return new SimpleDateFormat("dd日");
        } else {
            return new SimpleDateFormat("dd");
        }
    }

    /**
     * The field always shows HH:00. Lists use bare HH in English and HH時 in Chinese, which
     * getParseFormatForUnit picks to read a chosen label.
     */
    private SimpleDateFormat getHourFormat(boolean parse) {
        if(ForexAndroidApplication.getInstance().isChineseLanguage()) {
            if (parse) {
                return new SimpleDateFormat("HH時");
            } else {
                return new SimpleDateFormat("HH:00");
            }
        } else {
            if (parse) {
                return new SimpleDateFormat("HH");
            } else {
                return new SimpleDateFormat("HH:00");
            }
        }
    }
}
