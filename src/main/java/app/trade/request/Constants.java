/*
 * Final class that declares no constants, fields or methods.
 */
package app.trade.request;

public final class Constants {
}
