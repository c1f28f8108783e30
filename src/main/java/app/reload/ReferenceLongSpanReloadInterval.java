/*
 * Supplies the long-span reference polling interval from the client preferences under
 * KEY_REFERENCERELOADTIME_LONGSPAN, returning the passed default when that key holds no value.
 */
package app.reload;

import hk.com.vallania.fx.clicktrade.http.ClientConfigLoader;

/**
 * 長期間用のリファレンス再読み込み周期時間(ms)。
 * 設定から取得、または既定値を返す。
 */
public class ReferenceLongSpanReloadInterval extends PollScheduler {

    /*
     * 周期時間を返す。
     *
     * @see PollScheduler#getReloadInterval(int)
     */
    @Override
    protected int getReloadInterval(final int defaultReloadInterval) {

        return ClientConfigLoader.getPreferences().getInt("KEY_REFERENCERELOADTIME_LONGSPAN", defaultReloadInterval);
    }
}
