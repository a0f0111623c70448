package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The module's one-time setup: the single background worker that applies queued updates, one at
 * a time and in order.
 */
public class ModuleSetup {
	static ExecutorService worker;

	/**
	 * Synchronized with the null check, so repeated setup never creates a second worker.
	 */
	public static synchronized void initialize() {
		if (worker == null) {
			worker = Executors.newSingleThreadExecutor(task -> {
				Thread thread = new Thread(task, "auction-worker");
				// A daemon thread does not keep the process alive by itself.
				thread.setDaemon(true);
				return thread;
			});
		}
	}
}
