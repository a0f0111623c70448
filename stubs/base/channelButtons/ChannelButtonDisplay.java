// Plain stand-in for the chat client (the host, not rebuilt): the channels a channel button shows in.
package base.channelButtons;

public enum ChannelButtonDisplay {
	NORMAL_CHANNEL, GAME_CHANNEL
}
