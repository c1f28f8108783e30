/*
 * Persists one update interval as an int under the class name plus ".intvl"; reset sets it to 1,
 * and load keeps the current value when no key is stored.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.SharedPreferences;

public class UpdateConfig implements Persistable {
    /**
     * 0 until reset or load assigns it.
     */
    private int interval;

    @Override
    public void save(SharedPreferences.Editor editor) {
        String className = getClass().getName();
        String valueName = className + ".intvl";

        PreferenceUtils.putInt(editor, valueName, interval);
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public void load(SharedPreferences pref) {
        String className = getClass().getName();
        String valueName = className + ".intvl";

        interval = PreferenceUtils.getInt(pref, valueName, interval);
    }

    @Override
    public void reset() {
        interval = 1;
    }

    public static enum UpdateKey {
        UDPATE_CONFIG
    }

}
