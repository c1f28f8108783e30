/*
 * Empty final class that declares no members at all.
 */
package hk.com.vallania.fx.clicktrade.view;

public final class ViewMarker {
}
