package app.ui;

import eb.MidletHelper;

import javax.microedition.lcdui.Graphics;

final class SelectionList extends ListContainer {

	public final void onIdle() {
	}

	protected final void handleKey() {
		int key;
		if (this.inner != null) {
			this.inner.update();
		}
		key = MidletHelper.pressedKey;
		if (this.useReleasedKey) {
			key = MidletHelper.releasedKey;
		}
		// Key 2 decrements the selection and key 5 increments it. The index has no bounds check in
		// this method. applySelection runs before the listener hears the new index.
		if (key == 2 || key == 5) {
			if (key == 2) {
				this.selectedIndex -= 1;
			} else {
				this.selectedIndex += 1;
			}
			applySelection();
			this.listener.onEvent(this, this.selectedIndex);
		}
	}

	public final void paintHighlight(Graphics graphics) {
		graphics.setColor(0x59a9de);
		graphics.fillRect(this.x, this.y, this.width, this.height);
		super.paintHighlight(graphics);
	}
}
