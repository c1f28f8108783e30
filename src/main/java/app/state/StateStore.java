package app.state;

import schedule.ReloadScheduler;

/**
 * The polling state of the screen in front: flushed when a screen pauses, reset when one resumes.
 */
public class StateStore {

	private StateStore() {
	}

	public static StateStore create() {
		return new StateStore();
	}

	/** Stops and drops every polling task of the screen that pauses. */
	public void flush() {
		ReloadScheduler.getInstance().clear();
	}

	/** Rereads the intervals and runs the schedulers, so the resuming screen's tasks start at once. */
	public void reset() {
		ReloadScheduler scheduler = ReloadScheduler.getInstance();
		scheduler.refresh();
		scheduler.clear();
		scheduler.start();
	}
}
