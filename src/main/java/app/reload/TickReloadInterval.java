/*
 * Supplies the tick polling interval from the client preferences under KEY_TICKRELOADTIME, falling
 * back to the caller's default when it is unset.
 */
package app.reload;

import hk.com.vallania.fx.clicktrade.http.ClientConfigLoader;

/**
 * ティック再読み込みの間隔(ms)。
 * 設定から取得、または既定値を返す。
 */
public class TickReloadInterval extends PollScheduler {

    /*
     * 周期時間を返す。
     * @see PollScheduler#getReloadInterval(int)
     */
    @Override
    protected int getReloadInterval(final int defaultReloadInterval) {

        return ClientConfigLoader.getPreferences().getInt("KEY_TICKRELOADTIME", defaultReloadInterval);
    }
}
