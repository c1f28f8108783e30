/*
 * Holds one string setting per LoadingKey, stored under the class name, the key's enum name and
 * ".strvl". Instances come only from LoadingKey.createConfig, because the constructor is private.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.SharedPreferences;

public class LoadingConfig implements Persistable {
    private final String key;
    /**
     * null until reset or load assigns it; load passes the current value as its default.
     */
    private String value;

    private LoadingConfig(String key) {
        this.key = key;
    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        String prefixName = getClass().getName() + "." + key;
        PreferenceUtils.putString(editor, prefixName + ".strvl", value);
    }

    public String getValue() {
        return value;
    }

    public void setClassName(Class<?> className) {
        // Stores the fully qualified class name, which LoadingConfigManager.resolveRecentActivity
        // later turns back into a class.
        this.value = className.getName();
    }

    @Override
    public void load(SharedPreferences pref) {
        String prefixName = getClass().getName() + "." + key;
        value = PreferenceUtils.getString(pref, prefixName + ".strvl", value);
    }

    @Override
    public void reset() {
        value = "";
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static enum LoadingKey {
        VERSION,
        /**
         * The constant's name becomes part of the stored key, so renaming it, spelling included,
         * stops old values from loading.
         */
        MOST_RECEMT_ACTIVITY;

        public LoadingConfig createConfig() {
            return new LoadingConfig(toString());
        }
    }

}
