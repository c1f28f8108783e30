/*
 * Read-only view of a trade setting: enabled and active flags and a ratio.
 */
package hk.com.vallania.fx.clicktrade.config;

public interface  TradeSettings {

    public boolean isEnabled();
    public boolean isActive();
    public double getRatio();
}
