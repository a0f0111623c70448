package unnamed;

import auction.AuctionModule;

import base.module.Channel;
import base.module.Protocol;
import base.module.Server;

import java.awt.EventQueue;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;

/** Starts the module on a stand-in server as Launcher does; messages are written in lenient JSON. */
public abstract class ModuleTestBase {
	protected Server server;
	protected AuctionModule module;

	@Before
	public void start() {
		start(new String[0]);
	}

	protected void start(String... settings) {
		// The module from @Before is killed, so only one is alive when a test restarts with
		// settings.
		if (module != null) {
			module.kill();
		}
		server = new Server("alice");
		module = new AuctionModule();
		module.init("auction", server, new Channel(), null, parameters(settings));
	}

	protected static Hashtable<String, Object> parameters(String... settings) {
		Hashtable<String, Object> parameters = new Hashtable<String, Object>();
		for (String setting : settings) {
			// Each setting is written "key=value".
			parameters.put(setting.split("=")[0], setting.split("=")[1]);
		}
		return parameters;
	}

	@After
	public void stop() {
		module.kill();
	}

	protected void message(String json) {
		module.treat(Protocol.parse(json));
	}

	/** A full TB_DATA at the timestamp: smiley n is "Smiley n" with KPRICE n and CPRICE 10 * n. */
	protected void data(long timestamp, int... ids) {
		StringBuilder entries = new StringBuilder();
		for (int id : ids) {
			// For example data(5, 2) adds {SHORT_ID:2,NAME:'Smiley 2',KPRICE:2,CPRICE:20}.
			entries.append(entries.length() > 0 ? "," : "").append("{SHORT_ID:" + id + ",NAME:'Smiley " + id + "',KPRICE:" + id
					+ ",CPRICE:" + 10 * id + "}");
		}
		message("{type:'TB_DATA',TIMESTAMP:" + timestamp + ",TB_ENTRY:[" + entries + "]}");
	}

	protected void command(String line) {
		server.dispatch(line);
	}

	/** Waits for the update worker, then for the event thread. */
	protected void settle() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The single worker runs tasks in order, so once this one runs every earlier update is
		// applied; the wait gives up after five seconds.
		Launcher.runAsync(done::countDown);
		done.await(5, TimeUnit.SECONDS);
		// An empty task, so returning means every event queued before it, e.g. showRows, has run.
		EventQueue.invokeAndWait(() -> {
		});
	}

	protected long sent(String prefix) {
		// Counts the lines sent to the server that start with the prefix.
		return server.sent.stream().filter(line -> line.startsWith(prefix)).count();
	}
}
