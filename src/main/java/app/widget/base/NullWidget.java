/*
 * Do-nothing widget handler returned by findWidget for ids with no cached handler, so callers need
 * no null check.
 */
package app.widget.base;

import hk.com.vallania.fx.clicktrade.widget.WidgetStateHandler;

/** Implementation of the null object pattern for widget state handling. */
public class NullWidget extends WidgetStateHandler {
	private static final NullWidget INSTANCE = new NullWidget();

	private NullWidget() {
		// Built with a null context and widget id 0.
		super(null, 0);
	}

	public static NullWidget getInstance() {
		return INSTANCE;
	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void onStateChanged(int state, int event, int information) {
	}

	@Override
	public int[] getErrorIds() {
		return null;
	}

	@Override
	public AbstractWidgetManager createConfig() {
		return null;
	}

	@Override
	public boolean isRefreshEnabled() {
		// Reports refresh as enabled.
		return true;
	}
}
