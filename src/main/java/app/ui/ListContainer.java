package app.ui;

import eb.MidletHelper;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical list of rows. Rows are stacked by addItem (their y is relative to the list's top) and
 * each is painted translated to the list's x plus its own x, scrolled so the focused row stays
 * visible. Up and down (pressed) move the selection, FIRE (released) calls
 * listener.onEvent(this, selectedIndex).
 */
public class ListContainer extends Component {
	public int selectedIndex = -1;
	public Vector items = new Vector();
	public int innerWidth;
	public int contentLeft;
	public int contentRight;
	public Component focusedItem;
	public boolean separatorLines;
	public boolean showScrollBar = true;
	public boolean useReleasedKey;
	public ListContainer inner;
	private int scrollY;

	public ListContainer() {
		font = Theme.smallFont;
	}

	/**
	 * Rows get innerWidth, the width less a 5 px scroll bar column when showScrollBar is set.
	 */
	public void setWidth(int width) {
		this.width = width;
		innerWidth = showScrollBar ? width - 5 : width;
		contentRight = innerWidth;
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.height = height;
		setWidth(width);
	}

	public void addItem(Component c) {
		c.owner = this;
		c.y = bottom();
		items.addElement(c);
	}

	/**
	 * The lower edge of the last row.
	 */
	private int bottom() {
		if (items.size() == 0) {
			return 0;
		}
		Component c = (Component) items.lastElement();
		return c.y + c.height;
	}

	/**
	 * -1 clears the selection of an unfocused list; other values are clamped to the rows.
	 */
	public void select(int index) {
		selectedIndex = index;
		applySelection();
	}

	public void selectFirst() {
		select(0);
	}

	public Component getFocused() {
		return focusedItem;
	}

	public void applySelection() {
		int n = items.size();
		if (selectedIndex >= n) {
			selectedIndex = n - 1;
		}
		if (selectedIndex < 0 && focused && n > 0) {
			selectedIndex = 0;
		}
		focusedItem = selectedIndex < 0 ? null : (Component) items.elementAt(selectedIndex);
		if (focusedItem != null) {
			if (focusedItem.y + focusedItem.height > scrollY + height) {
				scrollY = focusedItem.y + focusedItem.height - height;
			}
			if (focusedItem.y < scrollY) {
				scrollY = focusedItem.y;
			}
		}
	}

	/**
	 * Drops the focused row (the one just acted on) and stacks the rest again.
	 */
	public void relayout() {
		items.removeElement(focusedItem);
		int top = 0;
		for (int i = 0; i < items.size(); i++) {
			Component c = (Component) items.elementAt(i);
			c.y = top;
			top += c.height;
		}
		scrollY = Math.max(0, Math.min(scrollY, top - height));
		applySelection();
	}

	public void update() {
		handleKey();
	}

	protected void handleKey() {
		int key = MidletHelper.pressedKey;
		if (key == 6) { // down
			select(selectedIndex + 1);
		} else if (key == 1) { // up
			select(selectedIndex - 1);
		} else if (MidletHelper.releasedKey == 8 && listener != null) { // fire
			listener.onEvent(this, selectedIndex);
		}
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void paint(Graphics g) {
		paintHighlight(g);
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, y, width, height);
		for (int i = 0; i < items.size(); i++) {
			Component c = (Component) items.elementAt(i);
			if (c.y < scrollY + height && c.y + c.height > scrollY) {
				g.translate(x + c.x, y - scrollY);
				paintItem(c, g);
				g.translate(-x - c.x, scrollY - y);
			}
		}
		g.setClip(cx, cy, cw, ch);
		int total = bottom();
		if (showScrollBar && total > height) {
			g.setColor(0xC1D5E0);
			g.fillRect(x + width - 3, y, 3, height);
			g.setColor(0x59A9DE);
			g.fillRect(x + width - 3, y + scrollY * height / total, 3, height * height / total);
		}
	}

	/**
	 * Paints under the rows, in screen coordinates.
	 */
	public void paintHighlight(Graphics g) {
	}

	public void paintItem(Component c, Graphics g) {
		if (focusedItem == c) {
			c.paintFocused(g);
		} else {
			c.paint(g);
		}
	}
}
