// Plain stand-in for the chat client (the host, not rebuilt): the channel a module is started in.
package base.module;

public class Channel {
}
