/*
 * Remembers a tab index per class and persists each one as an int under the prefix plus the
 * class's full name. Load scans every entry of the given preferences, strips the prefix, resolves
 * the rest with Class.forName and merges the results into the map. Reset empties the map.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import app.alert.DebugLog;

public class TabConfig implements Persistable {
    private static final String className = TabConfig.class.getName();
    private final String prefix;
    private Map<Class<?>, Integer> tabIndexes = new HashMap<Class<?>, Integer>();

    private TabConfig(String key) {
        // For example, key TAB gives "hk.com.vallania.fx.clicktrade.config.TabConfig.TAB.###"
        // followed by a class name.
        this.prefix = getClass().getName() + "." + key + ".###";
    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        for (Map.Entry<Class<?>, Integer> current : tabIndexes.entrySet()) {
            String className = current.getKey().getName();
            PreferenceUtils.putInt(editor, prefix + className, current.getValue());
        }
    }

    public int getTabIndex(Class<?> classType) {
        Integer integer = tabIndexes.get(classType);
        // -1 means no index has been set or loaded for that class.
        return integer == null ? -1 : integer;
    }

    public void setTabIndex(Class<?> classType, Integer tabIndex) {
        tabIndexes.put(classType, tabIndex);
    }

    @Override
    public void load(SharedPreferences pref) {
        // Every entry of the preferences is visited, so other keys in the same store also pass
        // through Class.forName.
        Map<String, ?> all = pref.getAll();
        for (Map.Entry<String, ?> current : all.entrySet()) {
            String className = current.getKey().replaceAll(prefix, "");
            try {
                Class<?> classType = Class.forName(className);
                // The stored value must be an Integer; any other type throws ClassCastException,
                // which is not caught here.
                tabIndexes.put(classType, (Integer) current.getValue());
            } catch (ClassNotFoundException e) {
                // The static className is named explicitly because the local variable of the same
                // name hides it.
                DebugLog.logWarnException(TabConfig.className, "", e);
            }
        }
    }

    @Override
    public void reset() {
        tabIndexes = new HashMap<Class<?>, Integer>();
    }

    public static enum TabKey {
        TAB;

        public TabConfig createConfig() {
            return new TabConfig(toString());
        }
    }

}
