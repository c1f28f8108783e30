/*
 * Supplies the quote polling interval from the client preferences under KEY_QUOTERELOADTIME,
 * falling back to the caller's default when nothing is stored there.
 */
package app.reload;

import hk.com.vallania.fx.clicktrade.http.ClientConfigLoader;

/**
 * クォート再読み込みの間隔(ms)。
 * 設定から取得、または既定値を返す。
 */
public class QuoteReloadInterval extends PollScheduler {

    /*
     * 周期時間を返す。
     *
     * @see PollScheduler#getReloadInterval(int)
     */
    @Override
    protected int getReloadInterval(final int defaultReloadInterval) {

        return ClientConfigLoader.getPreferences().getInt("KEY_QUOTERELOADTIME", defaultReloadInterval);
    }
}
