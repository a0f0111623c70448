package unnamed;

import auction.AuctionModule;

import base.module.Channel;
import base.module.Protocol;
import base.module.Server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Console start: does the chat client's part with its stand-in. Arguments are the module's
 * key=value settings (nick and developerMode are the stand-in's). Each input line is a command
 * "/name argument" or a server message in JSON.
 */
public class Launcher {
	/**
	 * Also read by ActionLogger to choose between standard output and the chat client's debug
	 * output.
	 */
	public static volatile boolean consoleMode;

	public static void runAsync(Runnable task) {
		ModuleSetup.worker.execute(task);
	}

	public static void main(String[] args) throws Exception {
		consoleMode = true;
		Hashtable<String, Object> settings = new Hashtable<String, Object>();
		for (String arg : args) {
			// Only key=value with a non-empty key counts; the value keeps anything after the first
			// '=', so "nick=a=b" sets nick to "a=b".
			int split = arg.indexOf('=');
			if (split > 0) {
				settings.put(arg.substring(0, split), arg.substring(split + 1));
			}
		}
		// A missing setting parses as false.
		FrameUtils.developerMode = Boolean.parseBoolean((String) settings.get("developerMode"));
		Server server = new Server((String) settings.getOrDefault("nick", "guest"));
		AuctionModule module = new AuctionModule();
		module.init("auction", server, new Channel(), null, settings);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		// Lines that start with neither "/" nor "{", blank ones included, are ignored.
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			try {
				if (line.startsWith("/")) {
					server.dispatch(line);
				} else if (line.startsWith("{")) {
					module.treat(Protocol.parse(line));
				}
			} catch (RuntimeException e) {
				System.out.println("error: " + e);
			}
		}
		module.kill();
		// Ends the process at end of input even while Swing frames are still open.
		System.exit(0);
	}
}
