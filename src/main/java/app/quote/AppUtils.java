/*
 * Groups the app's helpers: locale number formatting, lenient string-to-number parsing that logs
 * bad input and returns the caller's default, opening URLs through a view intent, a Handler that
 * refreshes a list adapter, and OK-only alert dialogs. Each error dialog goes through
 * showAlertDialog with the shared error title and a localized template filled with the caller's
 * values.
 */
package app.quote;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

import app.alert.DebugLog;
import app.alert.DialogManager;
import app.alert.ErrorInfo;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.http.ClientConfigLoader;
import hk.com.vallania.fx.clicktrade.view.AlertDialogWrapper;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * FX独自のユティリティの集合
 * 
 */
public final class AppUtils {

	private static final String TAG = "l0.g";
	
	/**
	 * Built once for the default locale and shared by both format methods, so in an English locale
	 * 1234.5678 becomes "1,234.568", with grouping and at most three fraction digits.
	 */
	private static final NumberFormat numberFormat = NumberFormat.getNumberInstance();
	
	public static String formatDouble(double aVal) {
		return numberFormat.format(aVal);
	}
	
	public static String formatLong(long aVal) {
		return numberFormat.format(aVal);
	}
	
	/**
	 * メッセージを受けるたびにListViewのアダプターを更新するハンドラー
	 */
	public static class AdapterRefreshHandler extends Handler
	{
		private ArrayAdapter<?> adapter;
		
		public AdapterRefreshHandler(ArrayAdapter<?> adapter)
		{
			this.adapter = adapter;
		}
		 
		@Override
		public void handleMessage(Message msg) {
			// A handler built with a null adapter still accepts messages but does nothing with
			// them.
			if (adapter == null) {
				return;
			}
			// The message's content is never read; any message just makes the list ask the adapter
			// for its data again.
			adapter.notifyDataSetChanged(); 
			super.handleMessage(msg);
		}
		
	}

	/**
	 * Creates a handler that refreshes the given adapter on every message.
	 * @param adapter
	 */
	public static Handler createRefreshHandler(ArrayAdapter<?> adapter) {
		return new AdapterRefreshHandler(adapter);
	}
	
	public static void openUrl(Activity activity, String url) {
		if (url == null || url.equals(""))
			return;
		Uri myUri = Uri.parse(url);
	    activity.startActivity(new Intent(Intent.ACTION_VIEW, myUri));
	}
	
	public static void openResolvedUrl(Activity activity, String tag) {
		// The tag is a config key resolved to a localized URL; a missing or empty value opens
		// nothing.
		String url = ClientConfigLoader.getLocalizedValue(tag);
		if (url == null || url.equals(""))
			return;
		openUrl(activity, url);
	}

	/**
	 * The default goes through new BigDecimal(double), which keeps the exact binary value: a
	 * default of 0.1 yields 0.1000000000000000055511151231257827..., not the 0.1 that parsing
	 * "0.1" gives.
	 */
	public static BigDecimal parseBigDecimal(String str, double defValue) {
		if (str == null)
			return new BigDecimal(defValue);
		if (str.equals(""))
			return new BigDecimal(defValue);
		try
		{
			return new BigDecimal(str);
		} catch (Exception e) {
			// Any parse failure is logged with an empty message, and the default is returned.
			DebugLog.logError(TAG, "", e);
		}
		return new BigDecimal(defValue);
	}

	public static double parseDouble(String str, double defValue) {
		if (str == null)
			return defValue;
		if (str.equals(""))
			return defValue;
		try
		{
			return Double.parseDouble(str);
		} catch (Exception e) {
			DebugLog.logError(TAG, "", e);
		}
		return defValue;
	}

	public static float parseFloat(String str, float defValue) {
		// Parsed as a double and then narrowed, so digits beyond float precision are dropped.
		return (float) parseDouble(str, defValue);
	}

	public static int parseInt(String str, int defValue) {
		// Parsed as a long and then cast, so values outside the int range wrap instead of falling
		// back: "4294967297" gives 1.
		return (int) parseLong(str, defValue);
	}

	/**
	 *
	 * @param str
	 * @param defValue 文字列が空か、解析ができない場合に返す値
	 */
	public static long parseLong(String str, long defValue) {
		if (str == null)
			return defValue;
		if (str.equals(""))
			return defValue;
		try
		{
			// Text such as "1.0", or digits with a space around them, makes this throw, so the
			// default is returned.
			return Long.parseLong(str);
		} catch (Exception e) {
			DebugLog.logError(TAG, "", e);
		}
		return defValue;
	}

	public static AlertDialogWrapper showAlertDialog(Context context, String title,
			String message) {
		AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(context);
		
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.common_btn_ok, null);
		AlertDialogWrapper dialog = builder.create();
		// Shown before returning, so callers receive a dialog that is already visible.
		dialog.show();
		return dialog;
	}
	
	public static AlertDialogWrapper showErrorDialog(Context context, String message) {
		return showAlertDialog(context, context.getString(R.string.common_text_error_title),
				context.getString(R.string.common_text_error_message_3, message));
	}
	
	public static DialogInterface showPollResultDialog(Context context, ErrorInfo info, DialogManager.ActionCallback callback) {
		return DialogManager.getInstance().showDialogWithCode(context, info.getType(), info.getDescription(), info.getMode(), info.getCode(), callback);
	}

	public static AlertDialogWrapper showRangeError1Dialog(Context context, String title,
			int min, int max) {
		// Both range dialogs fill title, min and max into a template and differ only in which
		// template string they use.
		return showAlertDialog(context, context.getString(R.string.common_text_error_title),
				context.getString(R.string.common_text_error_message_1, title, min, max));
	}

	public static AlertDialogWrapper showRangeError2Dialog(Context context, String title,
			int min, int max) {
		return showAlertDialog(context, context.getString(R.string.common_text_error_title),
				context.getString(R.string.common_text_error_message_2, title, min, max));
	}

	/**
	 * Convert -1 to an empty string, any other value to its decimal text.
	 * @param val
	 */
	public static String formatOptionalInt(int val) {
		// Only -1 maps to an empty string; other negatives still print, so -2 gives "-2".
		if (val == -1)
			return "";
		
		return Integer.toString(val);
	}

}
