/*
 * Contract for objects that write their state to SharedPreferences, read it back, and reset it.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.SharedPreferences;

public interface Persistable {
    public void save(SharedPreferences.Editor editor);

    public void load(SharedPreferences prefs);

    public void reset();
}
