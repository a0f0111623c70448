// Plain stand-in for the chat client (the host, not rebuilt): the connection to one chat server.
// What a module sends is printed ("=> …") and kept in sent; a "/name argument" line goes to the
// command's observer, or to the host's own commands (/open and /close TB_SD<id> detail frames,
// /connect [nick], /disconnect, /closeall), which fire the host's events.
package base.module;

import base.AppletCommandObserver;
import base.GroupChat;
import base.channelButtons.ChannelButtonManager;

import java.awt.Frame;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DelayedTask;
import unnamed.FrameString;

public class Server {
	private volatile String nick;
	private volatile boolean connected = true;
	private volatile boolean auctionEnabled;
	public final Map<String, AppletCommandObserver> observers = new ConcurrentHashMap<String, AppletCommandObserver>();
	private final ChannelButtonManager channelButtons = new ChannelButtonManager();
	private final ProtocolTranscoder transcoder = new ProtocolTranscoder();
	private final Map<String, TimerTask> timeoutables = new ConcurrentHashMap<String, TimerTask>();
	private final Timer timer = new Timer("timeoutables", true);
	public final List<String> sent = new CopyOnWriteArrayList<String>();
	public final List<FrameString> frames = new CopyOnWriteArrayList<FrameString>();

	public Server(String nick) {
		this.nick = nick;
	}

	public String getNick() {
		return nick;
	}

	public boolean isConnectedAndConfirmed() {
		return connected;
	}

	public boolean isAuctionEnabled() {
		return auctionEnabled;
	}

	public void setAuctionEnabled(boolean enabled) {
		boolean old = auctionEnabled;
		auctionEnabled = enabled;
		GroupChat.propertySupport.firePropertyChange("AUCTION_ENABLED", old, enabled);
	}

	public void addAppletCommandObserver(String command, AppletCommandObserver observer) {
		observers.put(command, observer);
	}

	public void removeAppletCommandObserver(String command, AppletCommandObserver observer) {
		observers.remove(command, observer);
	}

	public ChannelButtonManager getChannelButtonManager() {
		return channelButtons;
	}

	public ProtocolTranscoder getProtocolTranscoder() {
		return transcoder;
	}

	/** The module's images are not shown by the stand-in, so there is nothing to load. */
	public void loadResources(Class<?> owner) {
	}

	public void put(Protocol protocol) {
		output(protocol.toString());
	}

	public void send(String channel, String text) {
		output(text);
	}

	private void output(String line) {
		sent.add(line);
		System.out.println("=> " + line);
	}

	public void addTimeoutable(final DelayedTask task) {
		TimerTask timed = new TimerTask() {
			@Override
			public void run() {
				timeoutables.remove(task.id, this);
				task.run();
			}
		};
		timeoutables.put(task.id, timed);
		timer.schedule(timed, task.delay);
	}

	public void cancelTimeoutable(String id) {
		TimerTask timed = timeoutables.remove(id);
		if (timed != null) {
			timed.cancel();
		}
	}

	/** Runs a typed "/name argument" line; the frame is the last one still showing. */
	public void dispatch(String line) {
		String[] parts = line.substring(1).split(" ", 2);
		String name = parts[0].toLowerCase();
		String argument = parts.length > 1 ? parts[1].trim() : "";
		Frame frame = null;
		for (Frame each : Frame.getFrames()) {
			if (each.isShowing()) {
				frame = each;
			}
		}
		AppletCommandObserver observer = observers.get(name);
		if (observer != null ? !observer.handle(name, argument, null, frame, "console") : !hostCommand(name, argument)) {
			System.out.println("not handled: " + line);
		}
	}

	private boolean hostCommand(String name, String argument) {
		switch (name) {
		case "open":
			openFrame(argument);
			return true;
		case "close":
			closeFrame(argument);
			return true;
		case "connect":
			connect(argument.isEmpty() ? nick : argument);
			return true;
		case "disconnect":
			disconnect();
			return true;
		case "closeall":
			GroupChat.propertySupport.firePropertyChange("CLOSE_ALL_WINDOWS", null, Boolean.TRUE);
			return true;
		default:
			return false;
		}
	}

	/** Logs in again, possibly as another nick. */
	public void connect(String nick) {
		this.nick = nick;
		connected = true;
		GroupChat.propertySupport.firePropertyChange("CONNECTED", null, Boolean.TRUE);
	}

	public void disconnect() {
		connected = false;
		GroupChat.propertySupport.firePropertyChange("CONNECTED", null, Boolean.FALSE);
	}

	public FrameString openFrame(String id) {
		FrameString frame = new FrameString(id);
		frames.add(frame);
		GroupChat.propertySupport.firePropertyChange("FRAME_CREATED", null, frame);
		return frame;
	}

	public void closeFrame(String id) {
		for (FrameString frame : FrameString.findById(id, this)) {
			frames.remove(frame);
			GroupChat.propertySupport.firePropertyChange("FRAME_CLOSED", frame, null);
		}
	}
}
