/* Stand-in (stubs/lib): support-library code that the app carries under its own package names and that no
 * registry reached here serves; only the members that the app's files call. */
package app.fontrequest;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

public final class FontCallbacks {
	public abstract static class Callback {
		public abstract void onFontFetched(Typeface typeface);

		public abstract void onFailed(int reason);

		public static Handler createReplyHandler(Handler handler) {
			return handler == null ? new Handler(Looper.getMainLooper()) : handler;
		}

		public final void sendFontFetched(final Typeface typeface, Handler handler) {
			createReplyHandler(handler).post(new Runnable() {
				@Override
				public void run() {
					onFontFetched(typeface);
				}
			});
		}

		public final void sendFailure(final int reason, Handler handler) {
			createReplyHandler(handler).post(new Runnable() {
				@Override
				public void run() {
					onFailed(reason);
				}
			});
		}
	}
}
