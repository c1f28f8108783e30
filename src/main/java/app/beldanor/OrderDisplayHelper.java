/*
 * Turns coded order and position fields, delivered as numeric strings, into display text, drawable
 * resource IDs and yes/no checks for the list rows. The text lookups parse the code with
 * Integer.parseInt and use it directly as an index into a string-array resource, so each array's
 * order must match the code values. A non-numeric code throws NumberFormatException, and a code
 * past the end of the array throws ArrayIndexOutOfBoundsException, except in getMarginStatus. The
 * drawable lookups compare strings instead and return -1 when nothing matches.
 */
package app.beldanor;

import android.content.Context;

import hk.com.vallania.fx.clicktrade.R;

public class OrderDisplayHelper {

	/**
	 * Compares against the literal strings, so a null beldanorType throws NullPointerException
	 * instead of returning false.
	 */
	public static boolean isShinkiOrKessai(String beldanorType) {
		return beldanorType.equals("0") || beldanorType.equals("1");
	}

	public static String getBeldanorStateParam(Context context, String beldanorState) {
		int code = Integer.parseInt(beldanorState);
		return context.getResources().getStringArray(R.array.beldanor_states_param)[code];
	}

	public static String getBeldanorType(Context context, String beldanorType) {
		int code = Integer.parseInt(beldanorType);
		return context.getResources().getStringArray(R.array.beldanor_types)[code];
	}

	public static CharSequence getExecuteType(Context context, String executeType) {
		int code = Integer.parseInt(executeType);
		return context.getResources().getStringArray(R.array.execute_types)[code];
	}

	public static String getMarginStatus(Context context, String status) {
		int code = Integer.parseInt(status);
		String[] statuses = context.getResources().getStringArray(R.array.margin_statuses);
		// Only the upper bound is checked: a code equal to or above the array length, such as 5
		// for a four-entry array, yields an empty string.
		if (code < statuses.length) {
			return statuses[code];
		} else {
			return "";
		}
	}

	/**
	 * 売買区分(1=売, 2=買)を受け取ってmain_000_chr_buy, main_000_chr_sellのいずれかを返す。該当なしは-1。
	 */
	public static int getSaleDrawable(String saleDiv) {
		// Literal-first equals lets a null saleDiv fall through to -1 rather than throw.
		if ("2".equals(saleDiv)) {
			return R.drawable.main_000_chr_buy;
		} else if ("1".equals(saleDiv)) {
			return R.drawable.main_000_chr_sell;
		}
		return -1;
	}

	/**
	 * 売買区分(1=売, 2=買)に該当する文字列を返す
	 */
	public static String getBuySellType(Context context, String saleDiv) {
		// The code is the raw index: "1" reads element 1 and "2" reads element 2 of buysell_types.
		int code = Integer.parseInt(saleDiv);
		return context.getResources().getStringArray(R.array.buysell_types)[code];
	}

	/**
	 * 新規・決済(0=新規, 1=決済)を受け取って main_000_chr_shinki, main_000_chr_kessaiのいずれかを返す。該当なしは-1。
	 */
	public static int getShinkiKessaiDrawable(String shinkiKessai) {
		if ("0".equals(shinkiKessai)) {
			return R.drawable.main_000_chr_shinki;
		} else if ("1".equals(shinkiKessai)) {
			return R.drawable.main_000_chr_kessai;
		}
		return -1;
	}

	/**
	 * 新規・決済(0=新規, 1=決済)に該当する文字列を返す
	 */
	public static String getTradeKind(Context context, String shinkiKessai) {
		int code = Integer.parseInt(shinkiKessai);
		return context.getResources().getStringArray(R.array.trade_kinds)[code];
	}

	public static String getValidType(Context context, String validType) {
		int code = Integer.parseInt(validType);
		return context.getResources().getStringArray(R.array.valid_types)[code];
	}

	public static boolean isBuy(String saleDiv) {
		// Only "2" counts as buy, so "1" and every other value give false; a null saleDiv throws
		// here, unlike in getSaleDrawable.
		return saleDiv.equals("2");
	}

	public static boolean isFixedType(String executeType) {
		return "4".equals(executeType);
	}

	/**
	 * 画面表示用のテキストを取得する
	 * @param beldanorState 注文状態
	 */
	public static String getBeldanorState(Context context, String beldanorState) {
		// The same code indexes beldanor_states here and beldanor_states_param in getBeldanorStateParam,
		// so both arrays must keep the same order.
		int code = Integer.parseInt(beldanorState);
		return context.getResources().getStringArray(R.array.beldanor_states)[code];
	}

}
