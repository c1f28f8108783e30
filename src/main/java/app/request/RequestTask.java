package app.request;

import android.app.Activity;
import android.os.Handler;

import app.reload.RequestSource;

import hk.com.vallania.fx.clicktrade.http.AsyncTask;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;

import java.util.ArrayList;
import java.util.List;

/**
 * This class handles the task of connecting to the server and processing a
 * request to get a result back. It doesn't throw any errors and contains an
 * ordered list of error handlers that can deal with common application errors.
 * To run the task call start2(). The callback is run only if none of the
 * handlers in the list cancels the request.
 *
 */
public class RequestTask implements Runnable, RequestSource {

	/**
	 * The handler is bound to the main thread, so onFinished always runs on the UI thread and
	 * never on the worker.
	 */
	private static final Handler uiHandler = AsyncTask.getMainHandler();

	private final List<RequestHandler> handlers = new ArrayList<RequestHandler>();
	private final Activity activity;
	private final Class<?> taskClass;
	private Runnable onFinished = null;
	private boolean finished = false;
	private Thread worker = null;

	/**
	 * Creates a new RequestTask for the given activity.
	 *
	 * @param activity
	 *            the activity this task will use for the dialogs.
	 */
	public RequestTask(Activity activity) {
		this(activity, null);
	}

	/**
	 * Creates a new RequestTask for the given activity together with the class
	 * of an activity to return to.
	 *
	 * @param activity
	 *            the activity this task will use for the dialogs.
	 * @param targetClass
	 *            the class of the activity that will be returned to.
	 */
	public RequestTask(Activity activity, Class<?> targetClass) {
		this.activity = activity;
		this.taskClass = targetClass;
	}

	/**
	 * Runs the task and blocks until it has finished.
	 *
	 * @return always null.
	 * @throws InterruptedException
	 *             if the task was interrupted.
	 */
	@Override
	public HttpRequestData fetch() throws InterruptedException {
		start2();
		// This blocks the caller until the worker thread calls markFinished.
		waitFinished();
		return null;
	}

	/**
	 * Ignores the response.
	 *
	 * @param response
	 *            the request response.
	 */
	@Override
	public void deliver(HttpRequestData response) {
	}

	@Override
	public Class<?> getTargetClass() {
		return taskClass;
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	/**
	 * Executes all request handlers in a separate thread and notifies the UI
	 * that the task is finished.
	 */
	@Override
	public void run() {
		try {
			// runAll returns true when a handler cancelled, and in that case the callback is not
			// posted.
			if (!runAll(handlers)) {
				uiHandler.post(onFinished);
			}
		} catch (InterruptedException e) {
			// Interrupted: the callback is skipped.
		}
		// This is reached both after normal completion and after an interrupt, so waitFinished
		// callers are released in either case.
		markFinished();
	}

	/**
	 * Starts the actual task.
	 */
	public void start2() {
		// Any earlier worker is interrupted first. Its runAll then throws, so it skips its
		// callback, and the new worker starts only after it has ended.
		interruptWorker();
		joinWorker();
		synchronized (this) {
			finished = false;
		}
		worker = new Thread(this);
		worker.start();
	}

	private void joinWorker() {
		if (worker == null) {
			return;
		}
		boolean interrupted = false;
		while (worker.isAlive()) {
			try {
				worker.join();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Marks the task as being finished.
	 */
	public synchronized void markFinished() {
		finished = true;
		// notifyAll wakes every thread blocked in waitFinished, not just one.
		notifyAll();
	}

	/**
	 * Adds an error handler.
	 *
	 * @param newHandler
	 *            the handler to use with this task.
	 */
	public RequestTask addHandler(RequestHandler newHandler) {
		// Handlers run in the order they are added. Returning this allows calls to be chained.
		handlers.add(newHandler);
		return this;
	}

	/**
	 * Interrupts the thread associated with the current task.
	 */
	public void interruptWorker() {
		if (worker != null) {
			worker.interrupt();
		}
	}

	/**
	 * Sets the callback posted to the UI thread once all handlers have run
	 * and none of them has cancelled the task.
	 *
	 * @param onFinished
	 *            the runnable to run when the request completes.
	 */
	public RequestTask setOnFinished(Runnable onFinished) {
		this.onFinished = onFinished;
		return this;
	}

	/**
	 * Blocks until the task finished.
	 *
	 * @throws InterruptedException
	 *             if the calling thread was interrupted.
	 */
	public synchronized void waitFinished() throws InterruptedException {
		// The loop re-checks the flag so that a spurious wakeup does not return early.
		while (!finished) {
			wait();
		}
	}

	/**
	 * Runs all the handlers in the given list and returns true if one of them
	 * has cancelled the request.
	 *
	 * @param handlers
	 *            the handlers to run.
	 * @return true if the handlers cancelled the request and false otherwise.
	 * @throws InterruptedException
	 *             if the current thread is interrupted.
	 */
	public static boolean runAll(List<RequestHandler> handlers)
			throws InterruptedException {
		// Handlers run strictly one after another, and each must finish before the next starts.
		// The first one that cancels stops the rest.
		for (RequestHandler handler : handlers) {
			handler.startWorker();
			try {
				handler.awaitFinished();
			} catch (InterruptedException e) {
				// The interrupted handler gets a chance to react. The exception is then rethrown,
				// so later handlers never start.
				handler.onInterrupted();
				throw e;
			}

			if (handler.isCancelled()) {
				return true;
			}
		}

		return false;
	}
}
