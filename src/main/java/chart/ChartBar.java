/*
 * Holds one OHLC price bar and its timestamp, filled by parsing server records and formatted into
 * text for axis labels and request parameters. A tick record supplies one price, which is used for
 * all four values, while a history record supplies all four. The Interval enum lists the chart
 * periods, and its ordinal indexes the parallel label and code tables. All date formatters are
 * static, so every bar shares them.
 */
package chart;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import app.alert.DebugLog;
import app.trade.request.TickList;
import app.trade.request.YonhonneListRequest;

public class ChartBar {
    private static final String TAG = "q0.l";

    /**
     * All formatters use the default locale and time zone, so parsing and display follow the
     * device settings.
     */
    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("M/yy");

    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("d/M");

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private static final SimpleDateFormat secondFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Minute-precision pattern used to parse history record times and to build the latest-bar
     * label that ChartController sends with each request.
     */
    private static final SimpleDateFormat compactMinuteFormat = new SimpleDateFormat("yyyyMMddHHmm");

    private static final SimpleDateFormat compactSecondFormat = new SimpleDateFormat(
                                                                                     "yyyyMMddHHmmss");

    /**
     * The Calendar reference is shared rather than copied, so changing the time on one bar also
     * changes the time on the other.
     */
    public void copyFrom(ChartBar src) {
        high = src.high;
        low = src.low;
        open = src.open;
        close = src.close;
        calendar = src.calendar;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public float getClose() {
        return close;
    }

    public String formatDate() {
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Picks the label detail by period: month/year for monthly bars, day/month for daily and
     * weekly bars, hour:minute for every minute and hour interval, and hour:minute:second for
     * ticks and anything not listed.
     */
    public String formatForPeriod(Interval period) {
        SimpleDateFormat sdf;
        switch (period) {
        case MONTH:
            sdf = monthFormat;
            break;
        case DAY:
        case WEEK:
            sdf = dayFormat;
            break;

        case MIN01:
        case MIN05:
        case MIN10:
        case MIN15:
        case MIN30:
        case MIN60:
        case MIN240:
        case MIN480:
            sdf = timeFormat;
            break;

        case TICK:
        default:
            sdf = secondFormat;
        }

        return sdf.format(calendar.getTime());
    }

    /**
     * Compares the timestamp and all four prices. floatToIntBits makes NaN equal NaN and keeps 0.0
     * distinct from -0.0, which matches the bit patterns that hashCode mixes in.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        ChartBar other = (ChartBar) obj;
        if (calendar == null) {
            if (other.calendar != null) {
                return false;
            }
        } else if (!calendar.equals(other.calendar)) {
            return false;
        }

        if (Float.floatToIntBits(close) != Float.floatToIntBits(other.close)) {
            return false;
        }

        if (Float.floatToIntBits(high) != Float.floatToIntBits(other.high)) {
            return false;
        }

        if (Float.floatToIntBits(low) != Float.floatToIntBits(other.low)) {
            return false;
        }

        if (Float.floatToIntBits(open) != Float.floatToIntBits(other.open)) {
            return false;
        }

        return true;
    }

    public String formatCompactMinute() {
        return compactMinuteFormat.format(calendar.getTime());
    }

    public String formatCompactSecond() {
        return compactSecondFormat.format(calendar.getTime());
    }

    public float getHigh() {
        return high;
    }

    @Override
    public int hashCode() {
        // Mixes in the same fields, in the same order, that equals compares, so equal bars hash
        // alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((calendar == null) ? 0 : calendar.hashCode());
        result = prime * result + Float.floatToIntBits(close);
        result = prime * result + Float.floatToIntBits(high);
        result = prime * result + Float.floatToIntBits(low);
        result = prime * result + Float.floatToIntBits(open);
        return result;
    }

    public float getLow() {
        return low;
    }

    public float getOpen() {
        return open;
    }

    /**
     * Only two cases: ticks show seconds and every other interval shows hours and minutes.
     */
    public String formatTime(Interval type) {
        SimpleDateFormat sdf;
        if (type == Interval.TICK) {
            sdf = secondFormat;
        } else {
            sdf = timeFormat;
        }

        return sdf.format(calendar.getTime());
    }

    private float high, low, open, close;
    private Calendar calendar;

    /**
     * Parses a yyyyMMddHHmmss time and copies the closing price into all four fields. The calendar
     * is replaced before parsing, so on failure the bar keeps the current time. Any exception is
     * logged and returns false, and ChartController then drops the bar.
     */
    public boolean fillFromTick(TickList.Tick src) {
        try {
            calendar = Calendar.getInstance();
            calendar.setTime(compactSecondFormat.parse(src.getTime()));

            float val = Float.parseFloat(src.getOwarine());
            close = val;
            open = val;
            low = val;
            high = val;

        } catch (Exception e) {
            DebugLog.logError(TAG, "parse error", e);
            return false;
        }
        return true;
    }

    /**
     * History times have only minute precision. Parsing stops at the first field that fails, so
     * earlier fields may already be overwritten when false is returned.
     */
    public boolean fillFromBar(YonhonneListRequest.Yonhonne src) {
        try {
            calendar = Calendar.getInstance();
            calendar.setTime(compactMinuteFormat.parse(src.getTime()));
            high = Float.parseFloat(src.getTakane());
            low = Float.parseFloat(src.getYasune());
            open = Float.parseFloat(src.getHajimene());
            close = Float.parseFloat(src.getOwarine());

        } catch (Exception e) {
            DebugLog.logError(TAG, "parse error", e);
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ChartStruct [high=" + high + ", low=" + low + ", open=" + open + ", close=" + close
                + ", calendar=" + formatCompactSecond() + "]";
    }

    /**
     * Ordinal order matters: labelIds and codes are indexed by it, and ChartController sends the
     * ordinal as the interval parameter (MIN05 is sent as "2"). A new constant must be appended
     * here and in both arrays at the same position.
     */
    public enum Interval {
        TICK(), MIN01, MIN05, MIN10, MIN30, MIN60, DAY, WEEK, MONTH, MIN15, MIN240, MIN480;

        public static Interval DEFAULT = Interval.MIN05;

        public static final int[] labelIds = { R.string.main_014_chart_btn_tick,
                R.string.main_014_chart_btn_1min, R.string.main_014_chart_btn_5min,
                R.string.main_014_chart_btn_10min, R.string.main_014_chart_btn_30min,
                R.string.main_014_chart_btn_60min, R.string.main_014_chart_btn_day,
                R.string.main_014_chart_btn_week, R.string.main_014_chart_btn_month,
                R.string.main_014_chart_btn_15min, R.string.main_014_chart_btn_4hour,
                R.string.main_014_chart_btn_8hour };

        public static final String[]
            codes = {
                     "tick",
                     "01min",
                     "05min",
                     "10min",
                     "30min",
                     "60min",
                     "day",
                     "week",
                     "month",
                     "15min",
                     "240min",
                     "480min" };

        /**
         * Reads the label from the application context, so the text follows the app's current
         * resources.
         */
        public String getLabel() {
            int id = labelIds[this.ordinal()];
            return ForexAndroidApplication.getInstance().getApplicationContext().getString(id);
        }

        public String getCode() {
            return codes[this.ordinal()];
        }

        public boolean isTick() {
            return (this == TICK);
        }
    }
}
