package app.fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import collection.LruCache;
import collection.SmallArrayMap;
import app.typeface.TypefaceCompat;
import util.Consumer;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * helper class for font loader
 */
class TypefaceLoader {
	/**
	 * font cache, keyed by request id and style
	 */
	static final LruCache<String, Typeface> typefaceCache = new LruCache<>(16);

	/**
	 * execute font load
	 */
	private static final ExecutorService fetchExecutor = FontRequestExecutor.createDefaultExecutor("fonts-androidx", 10, 10000);

	/**
	 * lock for pending callbacks {@link #pendingCallbacks}
	 */
	static final Object lock = new Object();

	/**
	 * callbacks waiting for an async font load, keyed by cache key
	 */
	static final SmallArrayMap<String, ArrayList<Consumer<LoadResult>>> pendingCallbacks = new SmallArrayMap<>();


	/**
	 * cache key made of request id and style
	 */
	private static String createCacheKey(Configurable configurable, int intStyle) {
		// Cache key shared by typefaceCache and pendingCallbacks, e.g. id "abc" with style 1 gives
		// "abc-1"; both maps must use the same key for de-duplication to work.
		return configurable.getId() + "-" + intStyle;
	}

	@SuppressLint("WrongConstant")
	private static int toStatusCode(StatusCodes.FamilyResult result) {
		// A nonzero family status maps to -2 when it is 1 and to -3 otherwise; the font entries
		// are then not examined.
		if (result.getStatusCode() != 0) {
			return (result.getStatusCode() != 1) ?
					-3 : -2;
		}

		StatusCodes.FontEntry[] fonts = result.getFonts();
		// no fonts in the result
		if (fonts == null || fonts.length == 0) return 1;

		// The first nonzero font result code decides: negative codes collapse to -3, positive ones
		// are returned unchanged.
		for (StatusCodes.FontEntry font : fonts) {
			int resultCode = font.getResultCode();
			if (resultCode != 0) return (resultCode < 0) ? -3 : resultCode;
		}

		return 0;
	}

	static LoadResult fetchTypeface(String cacheKey, Context context, Configurable configurable, int intStyle) {
		// check font cache
		Typeface typeface = typefaceCache.get(cacheKey);
		// Only successful loads are cached, so every failure is fetched again on the next request.
		if (typeface != null) return new LoadResult(typeface);

		// fetch the font family
		final StatusCodes.FamilyResult result;
		try {
			result = PrefUtil.fetchFonts(context, configurable, null);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing provider package is reported as -1, distinct from the codes produced by
			// toStatusCode.
			return new LoadResult(-1);
		}

		final int statusCode = toStatusCode(result);
		if (statusCode != 0) return new LoadResult(statusCode);

		typeface = TypefaceCompat.createFromFontInfo(context,
				null, result.getFonts(), intStyle);
		// Font info that passed the status checks can still fail to build a typeface; that case is
		// reported as -3 and not cached.
		if (typeface == null) return new LoadResult(-3);

		typefaceCache.put(cacheKey, typeface);
		return new LoadResult(typeface);
	}

	/**
	 * load typeface if it does not in cache, using given executor and callback if present
	 *
	 * @return typeface in cache. null otherwise, callback is invoked once the load finishes
	 */
	static Typeface loadTypefaceAsync(final Context context, final Configurable configurable,
									  final int intStyle, Executor executor, final LoadCallback callback) {

		final String cacheKey = createCacheKey(configurable, intStyle);
		final Typeface typeface = typefaceCache.get(cacheKey);
		// typeface present, invoke callback and return directly
		if (typeface != null) {
			// On a cache hit the callback runs synchronously on the caller thread, before this
			// method returns.
			callback.onResult(new LoadResult(typeface));
			return typeface;
		}

		final Consumer proxyCallback = new Consumer<LoadResult>() {
			@Override
			public void accept(LoadResult LoadResult) {
				callback.onResult(LoadResult);
			}
		};

		// check pending callback, do async loading if not present
		synchronized (TypefaceLoader.lock) {
			// Concurrent requests for the same key share one fetch: only the first schedules work,
			// and later callers only queue their callback.
			final ArrayList<Consumer<LoadResult>> waiters = pendingCallbacks.get(cacheKey);
			if (waiters != null) {
				waiters.add(proxyCallback);
				return null;
			}

			final ArrayList<Consumer<LoadResult>> newWaiters = new ArrayList<>();
			newWaiters.add(proxyCallback);
			pendingCallbacks.put(cacheKey, newWaiters);
		}

		// async fetch
		final Callable<LoadResult> fetchCallable = new Callable<LoadResult>() {
			@Override
			public LoadResult call() {
				return fetchTypeface(cacheKey, context, configurable, intStyle);
			}
		};

		final Consumer<LoadResult> replyCallback = new Consumer<LoadResult>() {
			@Override
			public void accept(final LoadResult loadResult) {
				final ArrayList<Consumer<LoadResult>> waiters;
				// The list is detached under the lock, so a request arriving after this point
				// starts a new fetch instead of joining a finished one.
				synchronized (lock) {
					waiters = pendingCallbacks.get(cacheKey);
					if (waiters == null) return;
					pendingCallbacks.remove(cacheKey);
				}

				// Waiters run outside the lock, so a callback may call back into this class
				// without blocking on lock.
				for (int i = 0; i < waiters.size(); ++i) {
					Consumer<LoadResult> waiter = waiters.get(i);
					waiter.accept(loadResult);
				}
			}
		};

		if (executor == null) executor = fetchExecutor;
		FontRequestExecutor.execute(executor, fetchCallable, replyCallback);

		return null;
	}

	/**
	 * return immediately on cache hit, otherwise fetch in the caller thread when timeout is -1,
	 * else blocking fetch with the given timeout
	 */
	static Typeface loadTypefaceSync(final Context context, final Configurable configurable, LoadCallback callback,
									 final int intStyle, final int timeout) {

		final String cacheKey = createCacheKey(configurable, intStyle);
		Typeface typeface = typefaceCache.get(cacheKey);
		if (typeface != null) {
			callback.onResult(new LoadResult(typeface));
			return typeface;
		}

		// A timeout of -1 runs the fetch on the calling thread with no time limit.
		if (timeout == -1) {
			final LoadResult loadResult = fetchTypeface(cacheKey, context, configurable, intStyle);
			callback.onResult(loadResult);
			return loadResult.typeface;
		}

		// blocking fetch
		final Callable<LoadResult> fetchCallable = new Callable<LoadResult>() {
			@Override
			public LoadResult call() {
				return fetchTypeface(cacheKey, context, configurable, intStyle);
			}
		};

		try {
			final LoadResult result = FontRequestExecutor.submit(fetchExecutor, fetchCallable, timeout);
			callback.onResult(result);
			return result.typeface;
		} catch (InterruptedException e) {
			// An interrupted wait is reported as -3 and the callback still runs once.
			callback.onResult(new LoadResult(-3));
			return null;
		}
	}

	static final class LoadResult {
		final Typeface typeface;
		final int statusCode;

		LoadResult(int statusCode) {
			this.typeface = null;
			this.statusCode = statusCode;
		}

		@SuppressLint("WrongConstant")
		LoadResult(Typeface typeface) {
			this.typeface = typeface;
			this.statusCode = 0;
		}

		@SuppressLint("WrongConstant")
		boolean isSuccess() {
			// Success depends only on the status code; the typeface constructor always sets 0.
			return statusCode == 0;
		}
	}
}
