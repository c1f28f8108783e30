/*
 * Catches the back key and asks the user to confirm before the given activity is finished. OK
 * finishes the activity, and Cancel only dismisses the dialog.
 */
package app.ui2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.KeyEvent;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.view.AlertDialogWrapper;

public class ShutdownDialog {

	public static boolean handleBackKey(final Activity activity, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialogWrapper.Builder(activity)
				.setMessageId(R.string.common_dialog_msg_shutdown)
				.setPositiveButton(R.string.common_btn_ok, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.setNegativeButton(R.string.common_btn_cancel, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create().show();
			// Returning true tells the caller that the back key is consumed. Any other key code
			// returns false so the caller can handle it as usual.
			return true;
		}
		return false;
	}
}
