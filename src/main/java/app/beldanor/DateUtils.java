/*
 * Parses compact timestamp strings and turns them into display text, checks whether a time falls
 * in a window around now, and adds thousands separators. Parsing helpers return null on malformed
 * input and formatting helpers return their input unchanged; both log the ParseException. The
 * formats are shared static SimpleDateFormat instances in the default time zone, and all but
 * rfcFormat also use the default locale.
 */
package app.beldanor;

import android.widget.TextView;

import app.alert.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtils {
    private static final String TAG = "w0.b";

    private static SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyyMMddHHmm");
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH");
    private static SimpleDateFormat dayMonthTimeFormat = new SimpleDateFormat("dd/MM HH:mm");
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    private static SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd/MM");
    private static SimpleDateFormat dayTimeFormat = new SimpleDateFormat("yyyyMMdd HH:mm");

    /**
     * Uses English day and month names, so parsing does not depend on the device locale.
     */
    private static final SimpleDateFormat rfcFormat
            = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", new Locale(Locale.ENGLISH.getLanguage(), Locale.CHINESE.getCountry()));

    /**
     * Colors every given view with one fixed color when the time lies within the next 10 minutes,
     * and reports whether it did.
     */
    public static boolean highlightIfWithin(Date now, String date, String time, TextView... views) {
        boolean within = isWithinMinutes(now, date, time, 10);
        if (!within) {
            return false;
        }

        for (TextView v : views) {
            v.setTextColor(0xfff7ae11);
        }

        return true;
    }

    /**
     * Joins a date ("yyyyMMdd") and a time ("HH:mm") and returns true when now <= d < now +
     * minutes. Example with now 10:00 and 10 minutes: 10:00 and 10:09 pass, 10:10 and 09:59 fail.
     * Unparsable input gives false.
     */
    public static boolean isWithinMinutes(Date now, String date, String time, int minutes) {
        Date d = parseDateTime(date, time);
        if (d == null) {
            // Invalid datetime format
            return false;
        }

        Calendar cToCompare = Calendar.getInstance();
        cToCompare.setTime(d);

        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(now);
        Calendar end = Calendar.getInstance();
        end.setTime(now);
        end.add(Calendar.MINUTE, minutes);
        if (nowCal.compareTo(cToCompare) > 0 || !end.after(cToCompare)) {
            // Not in range
            return false;
        }
        return true;
    }

    /**
     * The window runs backwards: true when (now minus minutes, seconds cleared) <= d <= now.
     * Example with now 10:05:30 and 5 minutes: 10:00 through 10:05 pass, while 09:59 and 10:06
     * fail.
     */
    public static boolean isWithinWindow(Date now, String compareTime, int minutes) {
        Date d = parseMinute(compareTime);
        if (d == null) {
            // Invalid datetime format
            return false;
        }

        Calendar cToCompare = Calendar.getInstance();
        cToCompare.setTime(d);

        Calendar start = Calendar.getInstance();
        start.setTime(now);
        start.add(Calendar.MINUTE, -minutes);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = Calendar.getInstance();
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        end.setTime(now);
        if (start.compareTo(cToCompare) > 0 || end.compareTo(cToCompare) < 0) {
            // Not in range
            return false;
        }
        return true;
    }

    /**
     * Any '*' in either part returns null without an attempt to parse.
     */
    public static Date parseDateTime(String date, String time) {
        String dt = date + time;
        if (dt.indexOf("*") != -1) {
            return null;
        }
        try {
            return dayTimeFormat.parse(date + " " + time);
        }
        catch (ParseException e) {
            DebugLog.logWarnException(TAG, "", e);
            return null;
        }
    }

    public static Date parseMinute(String dateTime) {
        Date d = null;
        try {
            d = minuteFormat.parse(dateTime);
        }
        catch (ParseException e) {
            DebugLog.logWarnException(TAG, "", e);
        }
        return d;
    }

    public static String formatThousands(String s) {
        // Accepts only optional leading minus signs followed by digits and dots; any other text
        // comes back unchanged.
        boolean match = java.util.regex.Pattern.matches("\\-*[\\d\\.]+", s);
        if (!match) {
            return s;
        }
        // Works on the reversed text, so groups of three are counted from the units digit. The
        // regex takes three digits followed by another digit and rejects any group that still has
        // a dot ahead, which in reversed text means the fraction. Example: "-1234567.89" reversed
        // is "98.7654321-", becomes "98.765,432,1-", and reads "-1,234,567.89".
        StringBuilder sb = new StringBuilder(s).reverse();
        String reg = "(\\d{3})(?=\\d)(?!\\d*\\.)";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(sb);
        // 从后往前发现到符合规则的字符,则用“,”对其进行替换
        String tmp = matcher.replaceAll("$1,");
        return new StringBuilder(tmp).reverse().toString();
    }

    /**
     * Returns {date, time} from the display form "dd/MM/yyyy HH:mm". When toDisplayDateTime gives
     * the input back, the input is returned whole with an empty time part.
     */
    public static String[] splitDateTime(String dateTime) {
        String disp = toDisplayDateTime(dateTime);
        if (dateTime.equals(disp)) {
            return new String[] { dateTime, "" }; // Invalid datetime string,
                                                  // don't modify
        }
        return disp.split(" ");
    }

    /**
     * Same split as splitDateTime, applied to an expiry value.
     */
    public static String[] splitValidTerm(String expired) {
        String disp = toDisplayDateTime(expired);
        if (expired.equals(disp)) {
            return new String[] { expired, "" }; // Invalid datetime string,
                                                 // don't modify
        }
        return disp.split(" ");
    }

    /**
     * Reads "yyyyMMdd" and writes "dd/MM"; on a parse failure the input is returned.
     */
    public static String formatDayMonth(String datetime) {
        try {
            return dayMonthFormat.format(dayFormat.parse(datetime));
        }
        catch (ParseException e) {
            DebugLog.logWarnException(TAG, "", e);
            return datetime;
        }
    }

    /**
     * Reads "yyyyMMddHHmm" and writes "dd/MM HH:mm", which drops the year.
     */
    public static String formatTimeShort(String datetime) {
        try {
            return dayMonthTimeFormat.format(minuteFormat.parse(datetime));
        }
        catch (ParseException e) {
            DebugLog.logWarnException(TAG, "", e);
            return datetime;
        }
    }

    /** A datetime string is like "yyyyMMddHHmm".
     *
     * @param dateTime
     * @return String in format "dd/MM/yyyy HH:mm" */
    public static String toDisplayDateTime(String dateTime) {
        // Anything containing '*' or not exactly 12 characters long is returned as is, without
        // parsing. Parsing is lenient by default, so an out-of-range field such as month 13 rolls
        // over instead of failing.
        if (dateTime.indexOf("*") != -1 || dateTime.length() != 12) {
            return dateTime;
        }
        try {
            return dateTimeFormat.format(minuteFormat.parse(dateTime));
        }
        catch (ParseException e) {
            DebugLog.logWarnException(TAG, "", e);
            return dateTime;
        }
    }

    /**
     * Parses what is left after the last three characters as "EEE, dd MMM yyyy HH:mm:ss" and
     * returns "dd/MM HH:mm". Input shorter than three characters, or input that fails to parse,
     * comes back unchanged.
     */
    public static String formatValidTerm(String validTerm) {
        if (validTerm.length() < 3) {
            return validTerm;       // Invalid datetime string, don't modify.
        }

        // Strip the trailing three characters before parsing.
        String trimmed = validTerm.substring(0, validTerm.length() - 3);

        try {
            return dayMonthTimeFormat.format(rfcFormat.parse(trimmed));
        } catch (ParseException e) {
            DebugLog.logWarnException(TAG, "", e);
            return validTerm;
        }
    }
}
