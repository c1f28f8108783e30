/*
 * Stores four order detail values (douji, pips, limit, limitHour) and turns them into display text
 * and an expiry timestamp. Saving and loading go through saveWithPrefix and loadWithPrefix, so the
 * same fields can sit under the class name or under a caller's prefix, as BeldanorPairConfig does.
 * A limit of 4 is the only value for which limitHour counts; every hour getter goes through
 * limitHourOf or formatLimitHour, which drop it for any other limit.
 */
package hk.com.vallania.fx.clicktrade.config;

import static hk.com.vallania.fx.clicktrade.config.PreferenceUtils.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.beldanor.OrderDisplayHelper;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.MainActivity;
import app.quote.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BeldanorDetailConfig implements Persistable {

	/**
	 * Example: limit 4 with limit_hour 3 gives "+3"; limit 1 with any limit_hour gives "".
	 */
	public static String formatLimitHour(final int limit, final int limit_hour) {
		switch (limit) {
		case 4:
			return "+" + limit_hour;
		default:
			return "";
		}
	}
	/**
	 * Returns -1 when the limit does not use hours, e.g. limit 1 with limit_hour 5 gives -1, while
	 * limit 4 with limit_hour 5 gives 5.
	 */
	public static int limitHourOf(final int limit, final int limit_hour) {
		switch (limit) {
		case 4:
			return limit_hour;
		default:
			return -1;
		}
	}
	
	/**
	 * For limit 4 the text is the "+hours" prefix followed by a string resource; any other limit
	 * is passed as its decimal text to OrderDisplayHelper.getValidType.
	 */
	public String getValidTimeText(final Context context) {
		switch (limit) {
		case 4:
			return 
			 getLimitHourText() + context.getString(R.string.main_038_text_valid_time);
		default:
			return OrderDisplayHelper.getValidType(context, getLimitText());
		}
	}

	public int getPips() {
		return pips;
	}
	public String getPipsText() {
		final int pips = getPips();
		// -1 is the no-pips marker and yields an empty string; other values go through
		// AppUtils.formatOptionalInt.
		if (pips == -1)
			return "";
		else
			return AppUtils.formatOptionalInt(pips);
	}

	public String getExpiryTime() {
		final Date rateTime = MainActivity.getRateTime();
		// Adds getLimitHourValue hours to MainActivity's rate time; with limit 4 and limitHour 2,
		// a rate time of 12:00 becomes 14:00 in the yyyyMMddHHmm output, and 1000L keeps the
		// millisecond product in long arithmetic.
		return dateFormat.format(
				new Date(rateTime.getTime() + getLimitHourValue() * 1000L * 3600));
	}

	public boolean isDouji() {
		return douji;
	}
	
	public boolean isLimitPeriod() {
		return getLimit() == 4;
	}
	
	public void loadWithPrefix(
			final SharedPreferences preferences, final String name) {
		setDouji(PreferenceUtils.getBoolean(
				preferences, name + ".douji", isDouji()));
		setPips(PreferenceUtils.getInt(
				preferences, name + ".pips", getPips()));
		setLimit(PreferenceUtils.getInt(
				preferences, name + ".limit", getLimit()));
		// Runs after setLimit, so the fallback uses the just-loaded limit, and when that limit is
		// not 4 a missing key yields -1 rather than the raw limitHour.
		setLimitHour(PreferenceUtils.getInt(
				preferences, name + ".limitHour", getLimitHourValue()));
	}
	
	// ---------- アクセッサー ----------
	public void setDouji(boolean douji) {
		this.douji = douji;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public void setLimitHour(int limitHour) {
		this.limitHour = limitHour;
	}
	public void setPips(int pips) {
		this.pips = pips;
	}

	// ---------- Persistableの実装 ----------
	@Override
	public void save(Editor editor) {
		saveWithPrefix(editor, getClass().getName());
	}
	public void saveWithPrefix(Editor editor, String name) {
		putBoolean(editor, name + ".douji", isDouji());
		putInt(editor, name + ".pips", getPips());
		putInt(editor, name + ".limit", getLimit());
		// Stores the derived hour value, so for any limit other than 4 the value written is -1.
		putInt(editor, name + ".limitHour", getLimitHourValue());
	}

	public String getLimitText() {
		return Integer.toString(getLimit());
	}

	@Override
	public void load(SharedPreferences preferences) {
		loadWithPrefix(preferences, getClass().getName());
	}

	@Override
	public void reset() {
		setDouji(false);
		// -1 is the no-pips marker tested by getPipsText and getPipsString.
		setPips(-1);
		setLimit(1);
		setLimitHour(1);
	}

	public String getPipsString() {
		final int pips = getPips();
		// Same -1 rule as getPipsText, but formats with Integer.toString instead of
		// AppUtils.formatOptionalInt.
		return pips != -1 ? Integer.toString(pips) : "";
	}
	public int getLimit() {
		return limit;
	}
	public int getLimitHourValue() {
		return limitHourOf(getLimit(), limitHour);
	}
	public String getLimitHourText() {
		return formatLimitHour(getLimit(), limitHour);
	}

	// ---------- メンバー ----------
	private boolean douji;
	private int pips;
	private int limit;
	private int limitHour;
	/**
	 * Minute-precision pattern used only by getExpiryTime.
	 */
	private static final SimpleDateFormat dateFormat
			= new SimpleDateFormat("yyyyMMddHHmm");
}
