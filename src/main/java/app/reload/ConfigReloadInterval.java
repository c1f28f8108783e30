/*
 * Turns the update configuration into a polling interval in milliseconds. refresh() reloads the
 * configuration from preferences and converts its seconds value. getReloadInterval then either
 * asks a quote-interval scheduler or returns that cached value.
 */
package app.reload;

import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.config.UpdateConfigManager;

/**
 * アップデート設定取得処理実行間隔(ms)。
 */
public class ConfigReloadInterval extends PollScheduler {

    private final PollScheduler fallback = new QuoteReloadInterval();
    /**
     * Stays -1 until refresh() runs, so getReloadInterval returns -1 before the first refresh.
     */
    private int cachedInterval = -1;
    private boolean enabled;

    /*
     * (非 Javadoc)
     *
     * @see PollScheduler#getReloadInterval(int)
     */
    @Override
    protected int getReloadInterval(final int defaultReloadInterval) {

        if (enabled) {
            return fallback.getReloadInterval(defaultReloadInterval);
        }

        return cachedInterval;
    }

    /**
     * 設定情報を再読み込み。
     */
    public synchronized void refresh() {

        final ForexAndroidApplication app = ForexAndroidApplication.getInstance();

        final UpdateConfigManager updateConfig = UpdateConfigManager.getInstance();
        updateConfig.loadFromPreferences(app);
        cachedInterval = updateConfig.getUpdateConfig().getInterval() * 1000;

        if (cachedInterval == 0) {
            enabled = false;
            return;
        }

        final int quoteInterval = fallback.getReloadInterval(-1);
        // Example: a configured 5 gives 5000 ms, and a stored quote interval of 6000 sets enabled,
        // while 3000 or an absent key (-1) clears it.
        enabled = quoteInterval != -1 && quoteInterval >= cachedInterval;
    }
}
