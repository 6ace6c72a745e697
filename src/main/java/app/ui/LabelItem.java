/*
 * Paints a label centred in the left half of its parent screen. When it is the owner's focused
 * item and the owner has focus, it draws white text on a blue fill. When it is the focused item of
 * an owner without focus, it gets a white fill. All other cases draw plain black text.
 */
package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class LabelItem extends Component {

	private BaseScreen parent;

	LabelItem(BaseScreen parent, String label, Font font) {
		super(0, label, font);
		this.parent = parent;
	}

	public final void paintItem(Graphics graphics) {
		if (this.owner.getFocused() == this) {
			if (this.owner.focused) {
				graphics.setColor(0x3296d4);
				graphics.fillRect(this.parent.width / 50 + 2, this.y + 1, this.width, this.height - 1);
				graphics.setColor(0xffffff);
				// Anchor 17 centres the text on the span from width/50+2 to width/2. For a width
				// of 200: 6 + (100 - 4 - 2) / 2 = 53. The text is also centred vertically in the
				// row.
				graphics.drawString(this.text, this.parent.width / 50 + 2 + (this.parent.width / 2 - this.parent.width / 50 - 2) / 2, this.y + (this.height - graphics.getFont().getHeight() >> 1), 17);
				return;
			}
			graphics.setColor(0xffffff);
			graphics.fillRect(this.parent.width / 50 + 2, this.y + 1, this.width, this.height - 1);
		}
		graphics.setColor(0);
		graphics.drawString(this.text, this.parent.width / 50 + 2 + (this.parent.width / 2 - this.parent.width / 50 - 2) / 2, this.y + (this.height - graphics.getFont().getHeight() >> 1), 17);
	}

	public final void paintExtra(Graphics graphics, int focused) {
	}
}
