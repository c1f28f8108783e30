/*
 * Wraps an Android Dialog so that every dialog shown through it is tracked in the owning
 * BaseActivity's dialog collection, and so that key and dismiss events pass through one place. The
 * constructor installs the wrapper as the dialog's own dismiss and key listener. show() adds the
 * wrapper to the activity's collection and onDismiss() removes it, which lets isAnyDialogShowing()
 * ask every known activity whether any wrapped dialog is still open. Caller listeners are chained
 * after the wrapper's own handling, and most Window.Callback methods simply forward to the wrapped
 * dialog.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import hk.com.vallania.fx.clicktrade.app.BaseActivity;
import app.alert.DebugLog;

/**
 * A delegate rather than a subclass: equality, hashing and toString come from the wrapped Dialog,
 * so the wrapper can be found in collections either by itself or by its dialog.
 */
@SuppressLint("NewApi")
public class DialogWrapper implements DialogInterface, Window.Callback
    , KeyEvent.Callback, View.OnCreateContextMenuListener
    , DialogInterface.OnDismissListener, DialogInterface.OnKeyListener {
    
    /**
     * Tag for the verbose show and dismiss trace lines written through DebugLog.
     */
    private static final String LOG_TAG = "hk.com.vallania.fx.clicktrade.view.k";
    
    private Dialog              dialog;
    
    /**
     * Optional caller listeners, invoked from onDismiss and onKey after the wrapper's own
     * handling; null means nothing further is called.
     */
    private OnDismissListener   dismissListener;
    private OnKeyListener       keyListener;
    
    private BaseActivity        activity;
    
    /**
     * The context must be a BaseActivity, or the cast throws ClassCastException. Setting this
     * wrapper as the dialog's dismiss and key listener replaces whatever listeners the dialog had,
     * so callers must register theirs through setDismissListener and setKeyListener.
     */
    protected DialogWrapper(Context context, Dialog dialog) {
        super();
        this.activity   = (BaseActivity) context;
        this.dialog     = dialog;
        
        this.dialog.setOnDismissListener(this);
        this.dialog.setOnKeyListener(this);
    }
    
    /**
     * Returns true as soon as one activity from BaseActivity.getActivities() reports hasDialogs(),
     * and false when the list is empty or none do.
     */
    public static boolean isAnyDialogShowing() {
        for (Activity activity : BaseActivity.getActivities()) {
            if (((BaseActivity)activity).hasDialogs()) {
                return true;
            }
        }
        
        return false;
    }
    
    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
    
    public void setKeyListener(OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }
    
    @Override
    public void cancel() {
        dialog.cancel();
    }
    
    /**
     * The wrapper is registered with the activity only after dialog.show() returns normally; if
     * show() throws, the exception is caught and nothing is added, so no matching removal is
     * expected later.
     */
    public void show() {
        DebugLog.logVerbose(LOG_TAG, "+++++++++++++++++++++++++ show +++++++++++++++++++++++++");
        
        try
        {
            dialog.show();
            
            if (null != activity) {
                activity.getDialogs().add(this);
            }
        }
        catch (Exception e)
        {
        }
    }
    
    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Generic motion and key-shortcut events are reported as unhandled instead of being forwarded,
     * unlike touch, trackball and key events.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return dialog.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return false;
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

    /**
     * A wrapper counts as equal to its own Dialog, and hashCode uses the dialog's hash to stay
     * consistent with that; this is what lets the activity's dialog collection remove the wrapper
     * in onDismiss.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || dialog.equals(o);
    }

    @Override
    public int hashCode() {
        return dialog.hashCode();
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onActionModeStarted(ActionMode mode) {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onContentChanged() {
        dialog.onContentChanged();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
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
    public void onDetachedFromWindow() {
    }

    /**
     * Runs for every dismissal of the wrapped dialog, because the constructor registered it. It
     * first drops the wrapper from the activity's collection, then passes the event to the
     * caller's listener.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        DebugLog.logVerbose(LOG_TAG, "+++++++++++++++++++++++++ dismiss +++++++++++++++++++++++++");
        
        if (null != activity) {
            activity.getDialogs().remove(this);
        }
        
        if (null != dismissListener) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Consumes the search key on every action, and consumes MENU key-down events whose repeat
     * count is above zero, which is how a long press arrives. A single MENU press (repeat count 0)
     * and every other key fall through to the caller's key listener.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_SEARCH:
            // ignore
            DebugLog.logVerbose(LOG_TAG, "ignore search key.");
            return true;
            
        case KeyEvent.KEYCODE_MENU:
            // long press: key down with repeats
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() > 0) {
                DebugLog.logVerbose(LOG_TAG, "ignore MENU key long press.");
                return true;
            }
            break;
        }
        
        // With no key listener set, the key is reported as not handled, so the dialog's default
        // key processing continues.
        return (null != keyListener) ? keyListener.onKey(dialog, keyCode, event) : false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return dialog.onKeyDown(keyCode, event);
    }

    /**
     * Long presses are reported as not handled here; they are not forwarded to the dialog.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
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
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return dialog.onSearchRequested(searchEvent);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        dialog.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        dialog.onWindowFocusChanged(hasFocus);
    }

    /**
     * Both action-mode hooks return null without asking the dialog, and the action-mode start and
     * finish callbacks above do nothing.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return null;
    }

    @Override
    public String toString() {
        return dialog.toString();
    }
}
