/*
 * Mouse adapter that turns enter and exit into highlight on and off and hands drag and release
 * events to the owning window unchanged. Each handler catches AuctionFrameException, so an
 * exception of that type raised by the highlighter or the window does not reach AWT event
 * dispatch.
 */
package unnamed;

import auction.AuctionFrameException;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Passes hover state to the highlighter and drag/release events to the auction window
public class AuctionWindowMouseListener extends MouseAdapter {
	public final ButtonHighlighter highlighter;

	public final AuctionWindow owner;

	public AuctionWindowMouseListener(AuctionWindow owner, ButtonHighlighter highlighter) {
		this.owner = owner;
		this.highlighter = highlighter;
	}

	@Override
	public void mouseExited(MouseEvent event)
	{
		try
		{
			this.highlighter.setHighlighted(false);
		}
		catch (AuctionFrameException e)
		{
		}
	}

	@Override
	public void mouseEntered(MouseEvent event)
	{
		try
		{
			this.highlighter.setHighlighted(true);
		}
		catch (AuctionFrameException e)
		{
		}
	}

	/**
	 * AWT calls this only if the listener is also registered as a mouse motion listener.
	 */
	@Override
	public void mouseDragged(MouseEvent event)
	{
		try
		{
			this.owner.mouseDragged(event);
		}
		catch (AuctionFrameException e)
		{
		}
	}

	@Override
	public void mouseReleased(MouseEvent event)
	{
		try
		{
			this.owner.mouseReleased(event);
		}
		catch (AuctionFrameException e)
		{
		}
	}
}
