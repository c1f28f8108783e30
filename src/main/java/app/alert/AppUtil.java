/*
 * Static helpers shared across the app: BigDecimal and DecimalFormat number formatting, string
 * padding and digit counting, locale-to-language-code mapping, compact date parsing, Android
 * resource and display lookups, and sleep and join calls that swallow interrupts. Several build on
 * each other, as subtractDecimal does with countDecimalPlaces, formatFloat and padWithZeros.
 */
package app.alert;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.quote.AppUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * アプリケーション共通のユーティリティ
 */
public final class AppUtil {
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.######");
    private static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    
    /**
     * Gives the gap between two rates as its last three digits read as NN.N. For 1.2345 and 1.2300
     * the gap 0.0045 is formatted as 0.0045, becomes 00045, is cut to 045, then 04.5, and dropping
     * the leading zero gives 4.5. A gap of 0.0005 gives 0.5, since only one zero is dropped.
     */
    public static String subtractDecimal(String leftRate, String rightRate) {

        // 差の絶対値を小数点なしの末尾3桁にし、2桁目の後に小数点を入れる
        double sub = Math.abs(AppUtils.parseFloat(leftRate, 0) - AppUtils.parseFloat(rightRate, 0));
        int leftDigit = AppUtil.countDecimalPlaces(leftRate);
        int rightDigit = AppUtil.countDecimalPlaces(rightRate);
        String value = AppUtil.padWithZeros(AppUtil.formatFloat((float) sub, Math.max(leftDigit, rightDigit)).replace(".", ""), 3);
        value = value.substring(0, 2) + "." + value.substring(2, value.length());
        if (value.charAt(0) == '0') {
            value = value.substring(1);
        }
        return value;
    }
    
    public static DecimalFormat createDecimalFormat(int scale) {
        
        StringBuffer sb = new StringBuffer("0");
        if (scale > 0) {
            sb.append('.');
        }
        
        for (int i = 0; i < scale; i++) {
            sb.append('0');
        }
        
        DecimalFormat result = (DecimalFormat)NumberFormat.getIntegerInstance(Locale.CHINESE);
        result.applyPattern(sb.toString());
        
        return result;
    }

    public static String formatDecimal(double value, int scale) {
        if (Double.isNaN(value)) {
            return "";
        }
        // new BigDecimal(double) keeps the exact binary value, so halves are judged on it: 2.675
        // is stored just below and gives 2.67 at scale 2.
        BigDecimal b = new BigDecimal(value);
        return b.setScale(scale, RoundingMode.HALF_UP).toString();
    }
    
    public static String formatFloat(float value, int scale) {
        if (Double.isNaN(value)) {
            return "";
        }
        BigDecimal b = new BigDecimal(value);
        return b.setScale(scale, RoundingMode.HALF_UP).toString();
    }

    public static <E extends Enum<E>> E enumFromOrdinal(int index, E defaultValue) {
        if (index < 0) {
            return defaultValue;
        }

        Class<? extends Enum> klass = defaultValue.getClass();
        Enum[] enums = klass.getEnumConstants();
        // getEnumConstants is null when defaultValue is a constant with its own body, since its
        // class is then an anonymous subclass; the default is returned.
        if (enums == null) {
            return defaultValue;
        }

        if (index >= enums.length) {
            return defaultValue;
        }

        return (E) enums[index];
    }

    public static int countDecimalPlaces(String value) {
        int decIndex = value.indexOf(".");
        if (decIndex < 0) {
            return 0;
        }

        return value.length() - (decIndex + 1);
    }
    
    public static String addThousandsSeparators(String value) {

        String decValue = "";
        String intValue = value;
        
        int decIndex = value.indexOf(".");
        // A dot at index 0, as in .5, is not split, so the whole string goes to parsing; otherwise
        // the fraction and its dot are appended unchanged.
        if (decIndex > 0) {
            intValue = value.substring(0, decIndex);
            decValue = value.substring(decIndex, value.length());
        }
        
        String s = AppUtils.formatDouble(AppUtils.parseDouble(intValue, 0.0d));
        return s + decValue;
    }

    public static float getScaledDensity(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        return metrics.scaledDensity;
    }

    public static int getStringResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static String getLanguageCode() {
        String loc = Locale.getDefault().toString();

        String language = "1";

        // Checked before the general zh prefix because zh_CN also starts with zh: zh_CN and zh_SG
        // give 3, zh_TW gives 2, en_US gives 1.
        if (loc.equals(Locale.CHINA.toString()) || loc.equals("zh_SG") ) {
            language = "3";
        } else if ( loc.startsWith(Locale.CHINESE.toString())) {
            language = "2";
        }

        return language;
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || "".equals(string);
    }

    public static int clamp(int target, int min, int max) {
        return Math.min(Math.max(target, min), max);
    }

    public static Calendar parseDefaultDate(String str) {
        return parseDate(str, compactDateFormat);
    }

    public static Calendar parseDate(String str, SimpleDateFormat format) {
        try {
            Date date = format.parse(str);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            return cal;
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatTruncated(double val, int scale) {
        if (Double.isNaN(val)) {
            return "";
        }

        BigDecimal b = new BigDecimal(val);

        // Rounds half up one digit past scale, then drops that digit: 1.23456 at scale 2 goes to
        // 1.235 then 1.23, while 1.2299999 at scale 3 goes to 1.2300 then 1.230.
        return b.setScale(scale + 1, RoundingMode.HALF_UP).setScale(scale, RoundingMode.DOWN).toString();
    }

    /** interruptされたらすぐ例外を無視して処理を終わる */
    public static void sleep(long timeout) {
        try {
            // An interrupt ends the sleep early and the exception clears the interrupt flag, so
            // callers must check their own stop condition afterwards.
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
        }
    }

    public static void interruptAndJoin(Thread th) {
        th.interrupt();

        try {
            // If the calling thread is itself interrupted while waiting, the join is abandoned and
            // this returns before th has ended.
            th.join();
        } catch (InterruptedException e) {
        }
    }

    public static String padWithZeros(String rhs, int size) {

        int l = rhs.length();

        // Longer input keeps only its last size characters and shorter input is padded on the
        // left: 12345 to 3 gives 345, and 7 gives 007.
        if (l > size) {
            return rhs.substring(l - size);
        }

        if (l < size) {

            final int diff = size - l;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < diff; ++i) {
                sb.append("0");
            }

            sb.append(rhs);
            return sb.toString();
        }

        return rhs;
    }

    public static double truncateDecimals(double rhs, int d) {
        // The pattern shows up to six decimals, so digits past the sixth are rounded before the
        // cut; 1.23456 with d 2 becomes 1.23, and a value with d or fewer decimals is returned as
        // is.
        String s = decimalFormat.format(rhs);
        final int index = s.indexOf(".");

        if (index >= 0) {
            if (s.length() - (index + 1) > d) {
                String sub = s.substring(0, index + 1 + d);
                return Double.parseDouble(sub);
            }
        }

        return rhs;
    }

    public static boolean inRange(int value, int start, int end) {
        return start <= value && value <= end;
    }

    /**
     * 文字列を整数として解釈し、指定範囲内かどうかを判定する
     * @param val 判定する文字列
     * @param start 下限
     * @param end 上限
     * @return 整数として解釈でき、範囲内なら true
     */
    public static boolean isIntInRange(String val, int start, int end) {
        try {
            int v = Integer.parseInt(val);
            if (v >= start && v <= end) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }
}
