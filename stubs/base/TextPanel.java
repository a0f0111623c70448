// Plain stand-in for the chat client (the host, not rebuilt): its markup view, shown here as plain
// text (markup between ° signs and _ left out), with the graphical buttons it holds by id.
package base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JLabel;

public class TextPanel extends JLabel {
	public final Map<Integer, GraphicalButton> buttons = new ConcurrentHashMap<Integer, GraphicalButton>();

	@Override
	public void setText(String markup) {
		super.setText(markup == null ? null : markup.replaceAll("°[^°]*°|_", " ").replaceAll("\\s+", " ").trim());
	}

	public GraphicalButton getButton(int id) {
		return buttons.get(id);
	}
}
