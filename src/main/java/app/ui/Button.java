/*
 * Draws a labelled button at its own screen x and y and reports a FIRE release to its listener.
 */
package app.ui;

import eb.MidletHelper;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A push button; FIRE (released) calls listener.onEvent(this, 0). paint shows the focused state.
 */
public final class Button extends Component {
	public int style;

	public Button(String text, Font font, int width) {
		super(0x59A9DE, text, font);
		// The box is 10 pixels wider and 4 pixels taller than the text, which leaves a 2-pixel
		// margin above and below the label.
		this.width = width + 10;
		this.height = font.getHeight() + 4;
	}

	public final void update() {
		if (MidletHelper.releasedKey == 8 && listener != null) {
			listener.onEvent(this, 0);
		}
	}

	public final void paint(Graphics g) {
		if (focused) {
			g.setColor(0x59A9DE);
			g.fillRect(x, y, width, height);
			paintItem(g, 0xFFFFFF);
		} else {
			Utils.drawFramedBox(g, 0x59A9DE, x, y, width, height);
			paintItem(g, 0x59A9DE);
		}
	}

	private void paintItem(Graphics g, int rgb) {
		g.setFont(font);
		g.setColor(rgb);
		// Shift binds more loosely than minus, so the label's top is y + (height - fontHeight) /
		// 2. With the constructor's height this is y + 2.
		g.drawString(text, x + (width >> 1), y + (height - font.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
	}
}
