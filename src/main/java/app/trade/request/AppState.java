/*
 * Holds one process-wide volatile flag recording whether an error dialog is shown.
 */
package app.trade.request;

public class AppState {

	public static volatile boolean errorDialogShown = false;
	
}
