package schedule;

import java.util.LinkedHashMap;
import java.util.Map;

import app.reload.ConfigReloadInterval;
import app.reload.PollScheduler;
import app.reload.QuoteReloadInterval;
import app.reload.ReferenceLongSpanReloadInterval;
import app.reload.ReferenceShortSpanReloadInterval;
import app.reload.RequestSource;
import app.reload.TickReloadInterval;

/**
 * Keeps one poll scheduler per interval class; a request source names its class with
 * getTargetClass.
 */
public class ReloadScheduler {

	private static final ReloadScheduler instance = new ReloadScheduler();

	private final ConfigReloadInterval configInterval = new ConfigReloadInterval();
	private final Map<Class<?>, PollScheduler> schedulers = new LinkedHashMap<Class<?>, PollScheduler>();

	private ReloadScheduler() {
		schedulers.put(ConfigReloadInterval.class, configInterval);
		schedulers.put(QuoteReloadInterval.class, new QuoteReloadInterval());
		schedulers.put(TickReloadInterval.class, new TickReloadInterval());
		schedulers.put(ReferenceLongSpanReloadInterval.class, new ReferenceLongSpanReloadInterval());
		schedulers.put(ReferenceShortSpanReloadInterval.class, new ReferenceShortSpanReloadInterval());
	}

	public static ReloadScheduler getInstance() {
		return instance;
	}

	public void addTask(RequestSource source) {
		schedulers.get(source.getTargetClass()).addTask(source);
	}

	public void startTask(RequestSource source) {
		schedulers.get(source.getTargetClass()).startTask(source);
	}

	/** Stops every worker; the tasks stay for a later start. */
	public void stopTasks() {
		for (PollScheduler scheduler : schedulers.values()) {
			scheduler.stop();
		}
	}

	/**
	 * Ends a partial refresh (BaseActivity.startRefresh/stopRefresh, e.g. while the menu or an
	 * article shows): every task of the screen runs again.
	 */
	public void stop() {
		stopTasks();
		start();
	}

	/** Stops every worker and drops the tasks (the screen is left). */
	public void clear() {
		stopTasks();
		for (PollScheduler scheduler : schedulers.values()) {
			scheduler.clearTasks();
		}
	}

	public void start() {
		for (PollScheduler scheduler : schedulers.values()) {
			scheduler.start();
		}
	}

	/** Reads the user's auto-update interval again. */
	public void refresh() {
		configInterval.refresh();
	}
}
