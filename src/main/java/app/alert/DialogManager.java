/*
 * Builds and shows error dialogs through one shared instance. createDialog fills an
 * AlertDialogWrapper builder with the title, message and buttons chosen by the ErrorType and pairs
 * it with a DialogListener in a DialogLauncher; show then decides whether to display at all. Two
 * flags limit duplicates: AppState.errorDialogShown for type A, and backgroundDialogShowing for
 * BACKGROUND mode, which DialogListener.onDismiss clears. showDialog and showDialogWithCode create
 * and show in one call.
 */
package app.alert;

import android.content.Context;
import android.content.DialogInterface;

import hk.com.vallania.fx.clicktrade.http.ClientConfigLoader;
import hk.com.vallania.fx.clicktrade.view.AlertDialogWrapper;
import app.trade.request.AppState;

/**
 * ダイアログ表示を担当
 */
public class DialogManager {

    private static DialogManager inst = new DialogManager();
    /** バックグラウンドのダイアログを表示中か */
    boolean backgroundDialogShowing = false;


    public static enum DialogAction {

        ACTION_DISMISS,
        ACTION_LOGIN,
        ACTION_FINISH_APP,
        ACTION_RECONNECT,
        ACTION_MARKET
    }

    /**
     * 動作モード
     */
    public enum DialogMode {

        /** ユーザーの操作中のダイアログ */
        USER_ACTION,

        /** ユーザーの操作に無関係なダイアログ */
        BACKGROUND
    }

    /**
     * ダイアログ伝達インタフェース
     */
    public static interface ActionCallback {
        /**
         * コールバック用メソッド
         * @param dialog 対象のダイアログ
         * @param action ダイアログのアクション
         */
        void onAction(DialogInterface dialog, DialogAction action);
    }


    public class DialogLauncher {

        private AlertDialogWrapper.Builder builder;
        private DialogListener listener;

        public DialogLauncher(AlertDialogWrapper.Builder builder, DialogListener listener) {
            this.builder = builder;
            this.listener = listener;
        }

        /**
         * Returns null whenever nothing is shown: BACKGROUND dialogs while message output is off,
         * type OK always, type A while the A flag is set, and a second BACKGROUND dialog while one
         * is up. Both flags are set before the dialog is built, which is why a failed show below
         * must reset them.
         */
        public DialogInterface show() {

            if (!ClientConfigLoader.isMessageOutEnabled()
                && listener.getMode() == DialogMode.BACKGROUND) {
                return null;
            }

            if (listener.getErrorType() == ErrorType.OK) {
                return null;
            }

            if (listener.getErrorType() == ErrorType.A) {
                if (AppState.errorDialogShown) {
                    return null;
                }

                // Set here so that later type A requests are refused while the flag stays true.
                AppState.errorDialogShown = true;
            }

            if (listener.getMode() == DialogMode.BACKGROUND) {
                if (backgroundDialogShowing) {
                    return null;
                }

                // Package-private field shared with DialogListener, which clears it when this
                // dialog is dismissed.
                backgroundDialogShowing = true;
            }

            AlertDialogWrapper dialog = builder.create();

            dialog.setDismissListener(listener);
            dialog.setKeyListener(listener);
            dialog.setTouchOutsideCancels(false);

            // A failed show gives null, the same as a suppressed dialog. DialogWrapper.show ignores
            // the failure, so it is seen here as a dialog that is not showing.
            dialog.show();
            if (dialog.isShowing()) {
                return dialog;
            }
            if (listener.getErrorType() == ErrorType.A) {
                AppState.errorDialogShown = false;
            }
            if (listener.getMode() == DialogMode.BACKGROUND) {
                backgroundDialogShowing = false;
            }
            return null;
        }
    }




    private DialogManager() {

    }

    public static DialogManager getInstance() {
        return inst;
    }

    public DialogLauncher createDialog(
        Context context,
        final ErrorType errorType,
        String message,
        final DialogMode mode,
        int code,
        final ActionCallback callback)
    {
        // The same listener serves both buttons; the which value it receives tells positive from
        // negative.
        final DialogListener listener = new DialogListener(errorType, mode, callback);

        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(context);

        builder.setTitle(errorType.getTitle(context, code));
        builder.setMessage(resolveMessage(context, errorType, message, code));

        int id = errorType.getPrimaryButtonId();
        // -1 in ErrorType.buttonIds means the type has no such button, as for OK.
        if (id != -1) {
            builder.setPositiveButton(id, listener);
        }

        id = errorType.getSecondaryButtonId();
        if (id != -1) {
            builder.setNegativeButton(id, listener);
        }

        return new DialogLauncher(builder, listener);
    }

    public String resolveMessage(Context context, ErrorType errorType, String message, int code) {
        String resolvedMessage = errorType.getMessage(context, code, message);
        // A null or empty text from the ErrorType falls back to the caller's message.
        if (resolvedMessage == null || resolvedMessage.equals("")) {
            resolvedMessage = message;
        }

        return resolvedMessage;
    }

    /**
     * ダイアログを表示します。
     * @param context コンテキスト
     * @param errorType エラー種別
     * @param message メッセージ
     * @param mode モード
     * @return ダイアログ情報
     */
    public DialogInterface showDialog(
            Context context,
            ErrorType errorType,
            String message,
            DialogMode mode) {
        // Error code 0 and no callback, so DialogListener.onClick reports no action.
        return showDialogWithCode(context, errorType, message, mode, 0, null);
    }

    /**
     * コールバックとともにダイアログを表示します。
     * @param context コンテキスト
     * @param errorType エラー種別
     * @param message メッセージ
     * @param mode モード
     * @param errorCode エラーコード
     * @param callback コールバック
     * @return ダイアログ情報
     */
    public DialogInterface showDialogWithCode(
            Context context,
            final ErrorType errorType,
            String message,
            final DialogMode mode,
            int errorCode,
            final ActionCallback callback) {

        return createDialog(context, errorType, message, mode, errorCode, callback).show();
    }
}
