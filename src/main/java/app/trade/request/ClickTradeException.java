/*
 * Checked exception built from either a message or a wrapped cause.
 */
package app.trade.request;

public class ClickTradeException extends Exception {

	public ClickTradeException(String msg) {
		super(msg);
	}

	public ClickTradeException(Throwable throwable) {
		super(throwable);
	}

}
