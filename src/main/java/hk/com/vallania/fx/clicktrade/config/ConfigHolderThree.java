/*
 * Declares an empty final class that has no fields or methods.
 */
package hk.com.vallania.fx.clicktrade.config;

public final class ConfigHolderThree {

}
