/*
 * Draws a white bordered box inset 2 pixels from its bounds, with optional wrapped text laid out
 * by a Form2 that also handles update and scroll queries.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public final class TextItem extends Component {
	private Form2 textForm;

	public TextItem(int w, int h) {
		super.width = w;
		super.height = h;
	}

	/**
	 * A null text removes the form but leaves the previous text field unchanged. The form's bounds
	 * are taken from the current x and y, so the item must be placed before setText. For example,
	 * width 100 gives a wrap width of 91 and a 96-wide box at x + 2.
	 */
	public final void setText(String text) {
		if (text == null) {
			textForm = null;
			return;
		}
		super.text = text;
		textForm = Form2.create(text, super.width - 5 - 2 - 2, Theme.textFont);
		textForm.setBounds(super.x + 2, super.y + 2, super.width - 2 - 2, super.height - 2 - 2);
	}

	public final void paintText(Graphics g) {
		if (textForm != null) {
			g.setColor(0);
			textForm.paint(g);
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(super.x + 2, super.y + 2, super.width - 2 - 2, super.height - 2 - 2);
		g.setColor(0xC8C8C8);
		g.drawRect(super.x + 2, super.y + 2, super.width - 2 - 2 - 1, super.height - 2
				- 2 - 1);
		paintText(g);
	}

	public final void paintFocused(Graphics g) {
		Utils.drawCornerFrame(g, Theme.focusColors[0], super.x + 2, super.y + 2, super.width - 2 - 2,
				super.height - 2 - 2);
		g.setColor(0xFFFFFF);
		g.fillRect(super.x + 2, super.y + 2, super.width - 2 - 2, super.height - 2 - 2);
		g.setColor(0x59A9DE);
		g.drawRect(super.x + 2, super.y + 2, super.width - 2 - 2 - 1, super.height - 2
				- 2 - 1);
		g.drawRect(super.x + 2 + 1, super.y + 2 + 1, super.width - 2 - 2 - 3,
				super.height - 2 - 2 - 3);
		paintText(g);
	}

	public final void update() {
		if (textForm != null) {
			textForm.update();
		}
	}

	/**
	 * With no form or a non-scrollable one, both scroll checks report true.
	 */
	public final boolean canScrollUp() {
		return (textForm == null || !textForm.scrollable) ? true : textForm.canScrollUp();
	}

	public final boolean canScrollDown() {
		return (textForm == null || !textForm.scrollable) ? true : textForm.canScrollDown();
	}
}
