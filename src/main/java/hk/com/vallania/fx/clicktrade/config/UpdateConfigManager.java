/*
 * Shared registry holding the single UpdateConfig under the preference name "UpdateConfig", with
 * getUpdateConfig as the shortcut to it.
 */
package hk.com.vallania.fx.clicktrade.config;

public class UpdateConfigManager extends AConfigManager<UpdateConfig.UpdateKey, UpdateConfig> {

    private static final UpdateConfigManager instance = new UpdateConfigManager();
    static {
        instance.reset();
    }

    private UpdateConfigManager() {
    }

    public static UpdateConfigManager getInstance() {
        return instance;
    }

    public UpdateConfig getUpdateConfig() {
        return getConfig(UpdateConfig.UpdateKey.UDPATE_CONFIG);
    }

    @Override
    public UpdateConfig createConfig(UpdateConfig.UpdateKey key) {
        // The key is ignored because UpdateKey has one constant; each call builds a config whose
        // interval is 0 until reset or load runs.
        return new UpdateConfig();
    }

    @Override
    public UpdateConfig.UpdateKey[] getKeys() {
        return UpdateConfig.UpdateKey.values();
    }

    @Override
    public String getPreferenceName() {
        return "UpdateConfig";
    }

}
