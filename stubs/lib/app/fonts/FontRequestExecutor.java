/* Stand-in (stubs/lib): support-library code that the app carries under its own package names and that no
 * registry reached here serves; only the members that the app's files call. */
package app.fonts;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import util.Consumer;

final class FontRequestExecutor {
	static ExecutorService createDefaultExecutor(final String name, int priority, int keepAliveMillis) {
		return Executors.newSingleThreadExecutor();
	}

	/** Runs the callable on the executor and hands its result to the consumer on the main thread. */
	static <T> void execute(Executor executor, final Callable<T> callable, final Consumer<T> consumer) {
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final T result;
				try {
					result = callable.call();
				} catch (Exception e) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						consumer.accept(result);
					}
				});
			}
		});
	}

	static <T> T submit(ExecutorService executor, Callable<T> callable, int timeoutMillis) throws InterruptedException {
		try {
			return executor.submit(callable).get(timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (ExecutionException e) {
			throw new RuntimeException(e);
		} catch (TimeoutException e) {
			throw new InterruptedException("timeout");
		}
	}
}
