package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image piece of a Form2. A null image takes no room.
 */
public final class ImageItem extends Component {
	private Image image;

	public ImageItem(Image image) {
		this.image = image;
		if (image != null) {
			this.width = image.getWidth();
			this.height = image.getHeight();
		}
	}

	public final void paintItem(Graphics g) {
		if (image != null) {
			g.drawImage(image, 0, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
