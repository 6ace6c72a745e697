package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A list row with a label and a choice group; MenuList moves the group's selection with left and
 * right. The group is painted on the row's y, at its x from the row's left edge.
 */
public final class ListSubItem extends Component {
	public ListContainer group;

	public final void paintItem(Graphics g) {
		super.paintItem(g);
		group.y = y;
		group.paint(g);
	}
}
