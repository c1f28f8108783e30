/*
 * Declares an empty final class with no members yet.
 */
package hk.com.vallania.fx.clicktrade.view;

public final class ViewConstants {
}
