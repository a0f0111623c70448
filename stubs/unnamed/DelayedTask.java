// Plain stand-in for the chat client (the host, not rebuilt): a task the host runs once after its delay.
package unnamed;

public class DelayedTask implements Runnable {
	public final int delay;
	public final String id;
	private final Runnable task;

	public DelayedTask(int delay, String id, Runnable task) {
		this.delay = delay;
		this.id = id;
		this.task = task;
	}

	@Override
	public void run() {
		task.run();
	}
}
