/*
 * Keeps one string setting per ConfigKey constant and persists it in SharedPreferences under a key
 * built from the class name and the constant's name. ConfigKey.createConfig builds the instance,
 * and load, save and reset move the value between memory and preferences.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.SharedPreferences;

public class UserConfig implements Persistable {

    public static enum ConfigKey {
        SAVE_ID,
        AUTO_LOGIN_ID,
        AUTO_LOGIN_PASS,
        BOOT_WITH_RATE_LIST
        ;

        public UserConfig createConfig() {
            return new UserConfig(toString());
        }

    }

    private final String key;

    private String value;

    private UserConfig(String key) {
        this.key = key;
    }

    /**
     * Stored under "<class name>.<key>.strvl", for example
     * "hk.com.vallania.fx.clicktrade.config.UserConfig.SAVE_ID.strvl". This only writes to the
     * editor; the caller must commit or apply it.
     */
    @Override
    public void save(SharedPreferences.Editor editor) {
        PreferenceUtils.putString(editor, getClass().getName() + "." + key + ".strvl", value);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void load(SharedPreferences prefs) {
        // The current in-memory value serves as the default, so a missing preference leaves it
        // unchanged.
        value = PreferenceUtils.getString(prefs, getClass().getName() + "." + key + ".strvl", value);
    }

    @Override
    public void reset() {
        value = "";
    }

}
