/*
 * Shared registry holding the one current-pair config under the preference name
 * "CurrencyPairCurrent"; getCurrent looks it up by the single key.
 */
package hk.com.vallania.fx.clicktrade.config;

public class CurrencyPairCurrentManager extends
        AConfigManager<CurrencyPairCurrentConfig.CurrencyPairCurrentKey, CurrencyPairCurrentConfig> {
    private static CurrencyPairCurrentManager instance;
    static {
        instance = new CurrencyPairCurrentManager();
        instance.reset();
    }

    private CurrencyPairCurrentManager() {
    }

    public static CurrencyPairCurrentManager getInstance() {
        return instance;
    }

    public CurrencyPairCurrentConfig getCurrent() {
        return getConfig(CurrencyPairCurrentConfig.CurrencyPairCurrentKey.CURRENCY_PAIR_CURRENT);
    }

    @Override
    public CurrencyPairCurrentConfig createConfig(CurrencyPairCurrentConfig.CurrencyPairCurrentKey key) {
        // The key is ignored because only one exists; each call returns a fresh config that starts
        // at USD_JPY.
        return new CurrencyPairCurrentConfig();
    }

    @Override
    public CurrencyPairCurrentConfig.CurrencyPairCurrentKey[] getKeys() {
        return CurrencyPairCurrentConfig.CurrencyPairCurrentKey.values();
    }

    @Override
    public String getPreferenceName() {
        return "CurrencyPairCurrent";
    }

}
