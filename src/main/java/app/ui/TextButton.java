/*
 * Draws a labelled input box: the label at the left, then a white box showing value centred and
 * clipped to the box. The box has a grey border normally and a double blue border when focused.
 * contentX is where the box starts, the shadowing width field is the box's width, and super.width
 * covers the whole item.
 */
package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextButton extends Component {

	public String text;
	private byte padding = 4; // iTextPadding
	private int textOffset;
	public int contentX; // inputX
	public int width; // inputWidth

	/**
	 * Keeps super.width equal to contentX plus the box width.
	 */
	public final void setWidth(int width) {
		this.width = width;
		super.width = this.contentX + this.width;
	}

	public TextButton(String text, Font font, int width) {
		this.x = 0;
		this.text = text;
		super.width = width;
		this.font = font;
		if (text != null) {
			int stringWidth = font.stringWidth(text);
			// With a label, the box gets the width left after the label, 4 pixels of padding and a
			// 5-pixel margin on each side. A total of 100 with a 30-pixel label gives a 56-pixel
			// box at contentX 39.
			this.width = width - stringWidth - this.padding - 10;
			this.textOffset = 5;
			this.contentX = this.textOffset + stringWidth + this.padding;
		} else {
			// Without a label, the box starts at 5 and leaves 5 pixels free on each side.
			this.width = width - 10;
			this.contentX = 5;
		}
		this.height = font.getHeight() + 4;
	}

	public final void paintText(Graphics graphics) {
		if (this.font != null) {
			graphics.setFont(this.font);
		}
		if (this.text != null) {
			graphics.setColor(0);
			graphics.drawString(this.text, this.x + this.textOffset, this.y + 3, 0);
		}
		Utils.saveClip(graphics);
		// The clip keeps a long value inside the box. saveClip and restoreClip bracket it so later
		// painting gets the previous clip back.
		graphics.setClip(this.x + this.contentX, this.y, this.width, this.height);
		graphics.setColor(Theme.borderColors[0]);
		if (this.value != null) {
			// Anchor 17 centres the value horizontally on the box's midpoint, top-aligned 2 pixels
			// down.
			graphics.drawString(this.value, this.x + this.contentX + (this.width >> 1), this.y + 2, 17);
		}
		Utils.restoreClip(graphics);
	}

	public final void paint(Graphics graphics) {
		graphics.setColor(0xffffff);
		graphics.fillRect(this.x + this.contentX, this.y, this.width, this.height);
		graphics.setColor(0xc8c8c8);
		graphics.drawRect(this.x + this.contentX, this.y, this.width - 1, this.height - 1);
		paintText(graphics);
	}

	public final void paintFocused(Graphics graphics) {
		graphics.setColor(0xffffff);
		graphics.fillRect(this.x + this.contentX, this.y, this.width, this.height);
		graphics.setColor(0x59a9de);
		graphics.drawRect(this.x + this.contentX, this.y, this.width - 1, this.height - 1);
		graphics.drawRect(this.x + this.contentX + 1, this.y + 1, this.width - 3, this.height - 3);
		paintText(graphics);
	}

	public final void paintExtra(Graphics graphics, int focused) {
	}
}
