/*
 * Error categories that drive dialog content. Each constant indexes four parallel tables by its
 * ordinal: message text, title text, button labels and the DialogAction for each button, so the
 * constant order and every table row must be kept in step. For A and B, getMessage and getTitle
 * first try a resource named after the error code, and actionFor maps a pressed button to an
 * action.
 */
package app.alert;

import android.content.Context;

import app.alert.DialogManager.DialogAction;

import hk.com.vallania.fx.clicktrade.R;

public enum ErrorType {
    A, B, C, D, E, F, G, VERUP, OK;

    public static final int[] messageIds = {
        R.string.common_dialog_msg_retry_connect,
        R.string.common_dialog_msg_retry_connect,
        R.string.common_text_empty,
        R.string.common_dialog_msg_out_of_session,
        R.string.common_dialog_msg_maintenance,
        R.string.common_dialog_msg_retry_connect,
        R.string.common_dialog_msg_order,
        R.string.common_dialog_msg_version,
        R.string.common_text_empty
    };

    public static final int[] titleIds = {
        R.string.common_text_empty,
        R.string.common_text_empty,
        R.string.common_text_error_title,
        R.string.common_text_empty,
        R.string.common_text_empty,
        R.string.common_text_empty,
        R.string.common_text_empty,
        R.string.common_text_empty,
        R.string.common_text_empty
    };

    /**
     * Column 0 is the positive button and column 1 the negative; -1 means that button is left out,
     * so OK dialogs have none.
     */
    public static final int[][] buttonIds = {
        { R.string.common_btn_ok, -1 },
        { R.string.common_btn_reconnect, R.string.common_btn_cancel },
        { R.string.common_btn_ok, -1 },
        { R.string.common_btn_ok, -1 },
        { R.string.common_btn_ok, -1 },
        { R.string.common_btn_reconnect, R.string.common_btn_close },
        { R.string.common_btn_ok, -1 },
        { R.string.common_btn_update, R.string.common_btn_finish },
        { -1, -1 },
    };

    /**
     * Rows pair with buttonIds: B shows reconnect and cancel, mapped to ACTION_RECONNECT and
     * ACTION_DISMISS; null means the button reports nothing.
     */
    public static final DialogAction[][] actions =
        new DialogAction[][] {

            // A
            { DialogAction.ACTION_DISMISS, null },

            // B
            { DialogAction.ACTION_RECONNECT, DialogAction.ACTION_DISMISS },

            // C
            { DialogAction.ACTION_DISMISS, null },

            // D
            { DialogAction.ACTION_LOGIN, null },

            // E
            { DialogAction.ACTION_FINISH_APP, null },

            // F
            { DialogAction.ACTION_RECONNECT, DialogAction.ACTION_FINISH_APP },

            // G
            { DialogAction.ACTION_DISMISS, null },

            // VERUP
            { DialogAction.ACTION_MARKET, DialogAction.ACTION_FINISH_APP },

            // OK
            { null, null }
        };

    public DialogAction actionFor(int which) {
        int index = 0;

        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; any other value, such
        // as the neutral button, gives null.
        switch (which) {
            case -1:
                index = 0;
                break;
            case -2:
                index = 1;
                break;
            default:
                return null;
        }

        return actions[ordinal()][index];
    }

    public String getMessage(Context context, int code, String message) {
        int id = 0;

        switch (this) {
            case A:
            case B:
                // For code 503 this looks up common_http_error_msg_503; a resource id of 0 means
                // no such string, so the table message is used.
                id = AppUtil.getStringResourceId(context, "common_http_error_msg_" + Integer.toString(code));
                if (id != 0) {
                    return context.getString(id);
                }

                break;
            case D:
                // Only D prefers the caller's text, and only when it is non-empty.
                if (!AppUtil.isNullOrEmpty(message)) {
                    return message;
                }

                break;
        }

        id = messageIds[ordinal()];
        return context.getString(id);
    }

    public String getTitle(Context context, int code) {
        int id = 0;

        switch (this) {
            case A:
            case B:
                // Same lookup as getMessage with the title prefix; every other type takes its
                // title from titleIds.
                id = AppUtil.getStringResourceId(context, "common_http_error_title_" + Integer.toString(code));
                if (id != 0) {
                    return context.getString(id);
                }

                break;
        }

        id = titleIds[ordinal()];
        return context.getString(id);
    }

    public int getSecondaryButtonId() {
        return buttonIds[ordinal()][1];
    }

    public int getPrimaryButtonId() {
        return buttonIds[ordinal()][0];
    }
}
