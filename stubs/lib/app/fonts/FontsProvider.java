/* Stand-in (stubs/lib): support-library code that the app carries under its own package names and that no
 * registry reached here serves; only the members that the app's files call. */
package app.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;

public final class FontsProvider {
	public static class FontInfo {
		public int getResultCode() {
			return 0;
		}
	}

	public abstract static class FontCallback {
		public abstract void onFontFetched(Typeface typeface);

		public abstract void onFailed(int reason);
	}

	/**
	 * Blocking when timeout is not -1, otherwise asynchronous; the result also reaches the callback.
	 */
	public static Typeface fetchFonts(Context context, Configurable request, int style, boolean ignoreCache,
			int timeout, final Handler handler, final FontCallback callback) {
		LoadCallback reply = new LoadCallback() {
			@Override
			public void onResult(TypefaceLoader.LoadResult result) {
				if (result.isSuccess()) {
					callback.onFontFetched(result.typeface);
				} else {
					callback.onFailed(result.statusCode);
				}
			}
		};
		if (timeout != -1) {
			return TypefaceLoader.loadTypefaceSync(context, request, reply, style, timeout);
		}
		return TypefaceLoader.loadTypefaceAsync(context, request, style, null, reply);
	}
}
