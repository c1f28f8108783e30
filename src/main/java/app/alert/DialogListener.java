/*
 * One listener per dialog, registered for button clicks, dismissal and key events, that turns a
 * pressed button into a DialogAction through the ErrorType and passes it to the callback. The
 * callback is dropped after the first click, so it is reported at most once. Dismissing a
 * BACKGROUND dialog frees DialogManager's single background slot.
 */
package app.alert;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * ダイアログ用リスナー
 */
public class DialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
        DialogInterface.OnKeyListener {

    private ErrorType errorType;
    private DialogManager.DialogMode mode;

    private DialogManager.ActionCallback callback;

    public DialogListener(ErrorType errorType, DialogManager.DialogMode mode, DialogManager.ActionCallback callback) {
        this.errorType = errorType;
        this.mode = mode;
        this.callback = callback;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public DialogManager.DialogMode getMode() {
        return mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback == null) {
            return;
        }

        DialogManager.DialogAction action = errorType.actionFor(which);
        if (action != null) {
            callback.onAction(dialog, action);
        }

        // Cleared even when no action matched, so a second click or a later back press reports
        // nothing.
        callback = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mode == DialogManager.DialogMode.BACKGROUND) {
            DialogManager.getInstance().backgroundDialogShowing = false;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Search is swallowed for both down and up events.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }

        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            dialog.dismiss();

            if (callback == null) {
                return false;
            }

            // Back acts like the negative button when the type defines a negative action, else
            // like the positive one; for B that is ACTION_DISMISS, for D it is ACTION_LOGIN.
            if (errorType.actionFor(DialogInterface.BUTTON_NEGATIVE) != null) {
                onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
            else {
                onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
            return true;
        default:
            return false;
        }
    }
}
