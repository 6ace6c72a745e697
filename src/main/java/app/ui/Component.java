package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of list rows, form pieces and screen widgets. Inside a list or a form, x and y are relative
 * to the container's origin, and the container translates by x before painting an item, so items
 * paint at x 0 and their own y. Widgets on a screen paint at their screen x and y.
 */
public class Component {
	public int x;
	public int y;
	public int width;
	public int height;
	public String text;
	public String value;
	public Font font;
	public int color;
	/**
	 * 0 data row, 1 pager or "查看更多" row, 2 placeholder row.
	 */
	public int type;
	public boolean focused;
	public ListContainer owner;
	public ScreenListener listener;

	public Component() {
	}

	/**
	 * A text piece sized to its text.
	 */
	public Component(int color, String text, Font font) {
		this.color = color;
		this.text = text;
		this.font = font;
		this.width = font.stringWidth(text);
		this.height = font.getHeight();
	}

	public void paint(Graphics g) {
		paintItem(g);
	}

	public void paintFocused(Graphics g) {
		Utils.drawCornerFrame(g, 0x59A9DE, 0, y, width, height);
		paintItem(g);
	}

	public void paintText(Graphics g) {
		paint(g);
	}

	public void paintTextFocused(Graphics g) {
		paintFocused(g);
	}

	public void paintItem(Graphics g) {
		if (text != null) {
			if (font != null) {
				g.setFont(font);
			}
			g.setColor(color);
			g.drawString(text, 0, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void update() {
	}

	public void onPressed() {
	}

	public void onReleased() {
	}
}
