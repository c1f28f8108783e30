/*
 * Tracks whether the device screen is on by listening for the platform's screen-on and screen-off
 * broadcasts and passing each change to registered listeners. Events arrive only after register
 * has been called. isScreenOn reports true until the first screen-off broadcast, because the flag
 * starts false. Listeners are held in a HashSet, so adding the same listener twice notifies it
 * once, and the notification order is unspecified.
 */
package hk.com.vallania.fx.clicktrade.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

/**
 * デバイスの画面状態の変更を検出するレシーバ
 *
 *
 */
public class ScreenChangedReceiver extends BroadcastReceiver {

    public interface ScreenStateListener {
        void onScreenStateChanged(boolean isScreenOn);
    }

    private Set<ScreenStateListener> listeners;
    private boolean screenOff;

    public ScreenChangedReceiver() {
        listeners = new HashSet<ScreenStateListener>();
    }

    public void addListener(ScreenStateListener listener) {
        listeners.add(listener);
    }

    public boolean isScreenOn() {
        return !screenOff;
    }

    /**
     * Both filters register this one receiver on the application context, so a single unregister
     * call removes both, and it must also go through the application context.
     */
    public void register(Context context) {
        context.getApplicationContext().registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_ON));
        context.getApplicationContext().registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public void removeListener(ScreenStateListener listener) {
        listeners.remove(listener);
    }

    public void unregister(Context context) {
        context.getApplicationContext().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            screenOff = false;
            for (ScreenStateListener listener : listeners) {
                listener.onScreenStateChanged(true);
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            screenOff = true;
            for (ScreenStateListener listener : listeners) {
                listener.onScreenStateChanged(false);
            }
        }
    }
}
