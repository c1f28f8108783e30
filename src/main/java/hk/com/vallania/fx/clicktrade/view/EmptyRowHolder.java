/*
 * Empty final class: it declares no fields, constructors or methods.
 */
package hk.com.vallania.fx.clicktrade.view;

final public class EmptyRowHolder {
}
