/*
 * Holds the single manager for UserConfig entries, one per ConfigKey, stored in the preference
 * file named "UserConfig". The static helpers read or set entries on the manager they are given.
 * They treat an empty string as off and any other value, including null, as on.
 * setBootWithRateList changes only the entry's in-memory value.
 */
package hk.com.vallania.fx.clicktrade.config;

import hk.com.vallania.fx.clicktrade.config.UserConfig.ConfigKey;

public class UserConfigManager extends AConfigManager<ConfigKey, UserConfig> {

    private static final UserConfigManager instance = new UserConfigManager();
    static {
        // Runs once during class initialization, so getInstance cannot return the instance before
        // reset has been called on it.
        instance.reset();
    }

    private UserConfigManager() {}

    public static UserConfigManager getInstance() {
        return instance;
    }

    @Override
    public UserConfig createConfig(ConfigKey key) {
        return key.createConfig();
    }

    @Override
    public ConfigKey[] getKeys() {
        return ConfigKey.values();
    }

    @Override
    public String getPreferenceName() {
        return "UserConfig";
    }

    public static boolean hasAutoLoginCredentials(UserConfigManager configMgr) {
        String autoLoginId = configMgr.getConfig(ConfigKey.AUTO_LOGIN_ID).getValue();
        String autoLoginPass = configMgr.getConfig(ConfigKey.AUTO_LOGIN_PASS).getValue();

        // True when either entry is non-empty; for example, an ID of "abc" with an empty password
        // still counts.
        return "".equals(autoLoginId) == false || "".equals(autoLoginPass) == false;
    }

    public static boolean isBootWithRateList(UserConfigManager configMgr) {
        String activate = configMgr.getConfig(ConfigKey.BOOT_WITH_RATE_LIST).getValue();
        return !"".equals(activate);
    }

    public static boolean isSaveId(UserConfigManager configMgr) {
        String saveId = configMgr.getConfig(ConfigKey.SAVE_ID).getValue();
        return !"".equals(saveId);
    }

    public static void setBootWithRateList(UserConfigManager configMgr, boolean activate) {
        if (activate) {
            configMgr.getConfig(ConfigKey.BOOT_WITH_RATE_LIST).setValue("TRUE");
        } else {
            configMgr.getConfig(ConfigKey.BOOT_WITH_RATE_LIST).setValue("");
        }
    }
}
