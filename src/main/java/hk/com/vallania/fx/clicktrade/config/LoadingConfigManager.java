/*
 * Shared registry of the LoadingKey settings, with helpers that compare the stored version string
 * and turn the stored most-recent class name back into a Class.
 */
package hk.com.vallania.fx.clicktrade.config;

public class LoadingConfigManager extends AConfigManager<LoadingConfig.LoadingKey, LoadingConfig> {
    private static final LoadingConfigManager instance = new LoadingConfigManager();
    static {
        instance.reset();
    }

    private LoadingConfigManager() {
    }

    public static LoadingConfigManager getInstance() {
        return instance;
    }

    public static boolean isSameVersion(LoadingConfigManager configManager, String alertVersion) {
        LoadingConfig config = configManager.getConfig(LoadingConfig.LoadingKey.VERSION);
        // The stored value must be non-null, since equals is called on it; the match is exact and
        // case-sensitive.
        return config.getValue().equals(alertVersion);
    }

    public static Class<?> resolveRecentActivity(LoadingConfigManager configManager, Class<?> defaultClass) {
        LoadingConfig config = configManager.getConfig(LoadingConfig.LoadingKey.MOST_RECEMT_ACTIVITY);
        String className = config.getValue();
        try {
            // A name that does not resolve leaves defaultClass as passed; a resolved class is
            // returned without any check on its type.
            defaultClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // do nothing
        }
        return defaultClass;
    }

    @Override
    public LoadingConfig createConfig(LoadingConfig.LoadingKey key) {
        return key.createConfig();
    }

    @Override
    public LoadingConfig.LoadingKey[] getKeys() {
        return LoadingConfig.LoadingKey.values();
    }

    @Override
    public String getPreferenceName() {
        return "LoadingConfig";
    }

}
