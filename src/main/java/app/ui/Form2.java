package app.ui;

import eb.MidletHelper;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text, links and images laid out in lines. Pieces are placed when added, relative to the content
 * origin (x + columnPadding, top + rowPadding); a piece that does not fit the rest of the line
 * starts a new one. links holds the pieces that selectedIndex selects; the selected link is
 * framed while the form is focused.
 */
public final class Form2 extends Component {
	public Vector links = new Vector();
	public Vector items = new Vector();
	public int selectedIndex = -1;
	public byte lineSpacing;
	public int columnPadding;
	public int rowPadding;
	public boolean bordered;
	public int contentLeft;
	public int innerWidth;
	public int contentHeight;
	public int top;
	public boolean scrollable;
	private int lineX;
	private int lineY;
	private int lineHeight;
	private boolean lineUsed;
	private int scrollY;

	/**
	 * Wraps text at width into lines of font.
	 */
	public static Form2 create(String text, int width, Font font) {
		Form2 form = new Form2();
		form.font = font;
		form.width = width;
		form.innerWidth = width;
		String[] lines = Utils.wrapText(text, font, width);
		for (int i = 0; i < lines.length; i++) {
			form.addLine(lines[i], 0);
		}
		return form;
	}

	/**
	 * Inline text in the form's font.
	 */
	public Component addText(String text, int color) {
		return addComponent(new Component(color, text, font));
	}

	/**
	 * Starts a new line with text.
	 */
	public void addText(String text) {
		newLine();
		addText(text, 0);
	}

	/**
	 * Text on a line of its own.
	 */
	public void addLine(String text, int color) {
		newLine();
		addText(text, color);
		newLine();
	}

	public void addLeftLink(String text, int color) {
		addText(text, color);
	}

	/**
	 * Inline text moved to the right end of its line.
	 */
	public void addRightLink(String text, int color) {
		Component c = addText(text, color);
		c.x = innerWidth - c.width;
	}

	public Component addComponent(Component c) {
		if (!lineUsed || lineX + c.width > innerWidth) {
			newLine();
		}
		c.x = lineX;
		c.y = lineY;
		lineX += c.width;
		lineUsed = true;
		if (c.height > lineHeight) {
			lineHeight = c.height;
		}
		if (c.y + c.height + rowPadding * 2 > contentHeight) {
			contentHeight = c.y + c.height + rowPadding * 2;
		}
		items.addElement(c);
		return c;
	}

	private void newLine() {
		if (lineUsed) {
			lineY += lineHeight + lineSpacing;
		}
		lineX = contentLeft;
		lineHeight = 0;
		lineUsed = false;
	}

	public void select(int index) {
		selectedIndex = index;
		applySelection();
	}

	public void selectFirst() {
		select(0);
	}

	/**
	 * Clamps selectedIndex to the links; -1 stays only while the form is unfocused.
	 */
	public void applySelection() {
		if (selectedIndex >= links.size()) {
			selectedIndex = links.size() - 1;
		}
		if (selectedIndex < 0 && focused && links.size() > 0) {
			selectedIndex = 0;
		}
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.top = y;
		this.width = width;
		this.innerWidth = width - columnPadding * 2;
		setHeight(height);
	}

	public void setHeight(int height) {
		this.height = height;
		scrollable = contentHeight > height;
	}

	/**
	 * Up and down scroll a scrollable form by one line.
	 */
	public void update() {
		int step = font.getHeight() + lineSpacing;
		if (MidletHelper.pressedKey == 1 && canScrollUp()) {
			scrollY = Math.max(0, scrollY - step);
		} else if (MidletHelper.pressedKey == 6 && canScrollDown()) {
			scrollY = Math.min(contentHeight - height, scrollY + step);
		}
	}

	public boolean canScrollUp() {
		return scrollY > 0;
	}

	public boolean canScrollDown() {
		return scrollY + height < contentHeight;
	}

	public void paint(Graphics g) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, top, width, height);
		int ox = x + columnPadding;
		int oy = top + rowPadding - scrollY;
		g.translate(ox, oy);
		Object link = focused && selectedIndex >= 0 ? links.elementAt(selectedIndex) : null;
		for (int i = 0; i < items.size(); i++) {
			Component c = (Component) items.elementAt(i);
			g.translate(c.x, 0);
			if (c == link) {
				c.paintFocused(g);
			} else {
				c.paintItem(g);
			}
			g.translate(-c.x, 0);
		}
		g.translate(-ox, -oy);
		g.setClip(cx, cy, cw, ch);
	}
}
