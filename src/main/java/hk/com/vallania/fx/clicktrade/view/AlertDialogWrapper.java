/*
 * Adapts an AlertDialog to the DialogWrapper type. Nearly every window, key, touch, menu and panel
 * callback goes straight to the wrapped dialog, while the dismiss and key listeners and show go
 * through the superclass. The nested Builder mirrors the AlertDialog.Builder setters, each
 * returning itself for chaining, and create wraps the dialog it builds. A new wrapper starts with
 * cancel-on-outside-touch turned off.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

/**
 * Wraps an {@link AlertDialog} and delegates to it.
 */
public class AlertDialogWrapper extends DialogWrapper {

    /**
     * The wrapped dialog; the same instance is also handed to the superclass, so both sides act on
     * one dialog.
     */
    private AlertDialog dialog;

    protected AlertDialogWrapper(Context context, AlertDialog dialog) {
        super(context, dialog);
        this.dialog = dialog;
        // Taps outside the dialog do not cancel it unless a caller turns this back on with
        // setTouchOutsideCancels.
        setTouchOutsideCancels(false);
    }

    /**
     * These overrides only call the superclass, so listener wiring and showing follow
     * DialogWrapper's behaviour rather than calling the dialog directly.
     */
    @Override
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        super.setDismissListener(listener);
    }

    @Override
    public void setKeyListener(DialogInterface.OnKeyListener listener) {
        super.setKeyListener(listener);
    }

    /**
     * cancel and dismiss skip the superclass and act on the dialog directly; cancel also runs any
     * listener set through setCancelCallback before the dialog is dismissed.
     */
    @Override
    public void cancel() {
        dialog.cancel();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * The dispatch methods return the dialog's own result, so true means the dialog consumed the
     * event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return dialog.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return dialog.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return dialog.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return dialog.dispatchTrackballEvent(ev);
    }

    public void setTouchOutsideCancels(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * A wrapper equals itself or whatever the wrapped dialog equals, including that dialog itself;
     * hashCode uses the dialog's hash to stay consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        return o == this || dialog.equals(o);
    }

    /**
     * The listener runs when the dialog is cancelled, for example through cancel or the back key
     * while cancelable, but not on a plain dismiss.
     */
    public void setCancelCallback(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    @Override
    public int hashCode() {
        return dialog.hashCode();
    }

    /**
     * This callback and the menu and panel callbacks below pass to the dialog unchanged and return
     * its results.
     */
    @Override
    public void onContentChanged() {
        dialog.onContentChanged();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        dialog.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return dialog.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return dialog.onCreatePanelView(featureId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return dialog.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return dialog.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return dialog.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return dialog.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return dialog.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        dialog.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View v, Menu menu) {
        return dialog.onPreparePanel(featureId, v, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return dialog.onSearchRequested();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        dialog.onWindowAttributesChanged(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        dialog.onWindowFocusChanged(hasFocus);
    }

    @Override
    public String toString() {
        return dialog.toString();
    }

    /**
     * Wraps an {@link AlertDialog.Builder} to create an AlertDialogWrapper
     */
    public static class Builder {
        /**
         * Context handed to each wrapper that create makes, together with the built dialog.
         */
        private Context context;
        private AlertDialog.Builder builder;
        public Builder(Context context) {
            this.context = context;
            this.builder = new AlertDialog.Builder(context);
        }

        /**
         * Each call builds a fresh AlertDialog from the settings made so far and wraps it; dialogs
         * created earlier are not changed.
         */
        public AlertDialogWrapper create() {
            return new AlertDialogWrapper(context, builder.create());
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /**
         * Takes a string resource id, while setMessage takes the text itself; setTitleId and
         * setTitle split the same way.
         */
        public Builder setMessageId(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        public Builder setMessage(CharSequence text) {
            builder.setMessage(text);
            return this;
        }

        /**
         * The button text is a string resource id; the listener runs when that button is clicked,
         * after which AlertDialog dismisses the dialog.
         */
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        /**
         * Builder equality and hash follow the wrapped AlertDialog.Builder, in the same way as the
         * outer class follows its dialog.
         */
        @Override
        public boolean equals(Object o) {
            return o == this || builder.equals(o);
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        public Builder setTitleId(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        public Builder setTitle(CharSequence text) {
            builder.setTitle(text);
            return this;
        }

        @Override
        public int hashCode() {
            return builder.hashCode();
        }

        public Builder setView(View view) {
            builder.setView(view);
            return this;
        }

        /**
         * Shows the wrapper before returning it, so the caller receives a dialog that is already
         * on screen.
         */
        public AlertDialogWrapper createAndShow() {
            AlertDialogWrapper dialog = create();
            dialog.show();
            return dialog;
        }

        @Override
        public String toString() {
            return builder.toString();
        }
    }

}
