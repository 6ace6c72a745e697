/*
 * Steers rows that hold an inner selectable group, either ListSubItem groups or TextAreaItem
 * containers. Up and down move between rows through the base class, and left and right step inside
 * the focused row. Show and hide clear the inner selection, and paintItem can draw text-only rows
 * with dividers.
 */
package app.ui;

import eb.MidletHelper;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuList extends ListContainer {
	public final void update() {
		// Before the base cursor step, the old row's group loses focus and gets a first selection
		// if it had none.
		Component fc = getFocused();
		if (fc instanceof ListSubItem) {
			ListSubItem f = (ListSubItem) getFocused();
			if (f != null) {
				f.group.focused = false;
				if (f.group.selectedIndex < 0) {
					f.group.selectFirst();
				}
			}
			// process cursor
			super.update();
			// process choiceGroup
			fc = getFocused();
			// The row focused after the step, possibly the same one, takes group focus; keys 2 and
			// 5 shift its index by one before applySelection.
			if (fc instanceof ListSubItem) {
				f = (ListSubItem) fc;
				if (f != null) {
					f.group.focused = true;
					if (MidletHelper.pressedKey == 2) { // left
						f.group.selectedIndex--;
						f.group.applySelection();
					} else if (MidletHelper.pressedKey == 5) { // right
						f.group.selectedIndex++;
						f.group.applySelection();
					}
				}
			}
		} else if (fc instanceof TextAreaItem) {
			TextAreaItem fi = (TextAreaItem) getFocused();
			if (fi != null) {
				fi.container.focused = false;
				if (fi.container.selectedIndex < 0) {
					fi.container.selectFirst();
				}
			}
			// process cursor
			super.update();
			// process formgroup
			fc = getFocused();
			if (fc instanceof TextAreaItem) {
				fi = (TextAreaItem) fc;
				if (fi != null) {
					fi.container.focused = true;
					if (MidletHelper.pressedKey == 2) { // left
						fi.container.selectedIndex--;
						fi.container.applySelection();
					} else if (MidletHelper.pressedKey == 5) { // right
						fi.container.selectedIndex++;
						fi.container.applySelection();
					}
				}
			}
		} else {
			// Rows without an inner group skip the base update and move the row selection by one
			// directly.
			if (MidletHelper.pressedKey == 6) { // down
				select(selectedIndex + 1);
			} else if (MidletHelper.pressedKey == 1) { // up
				select(selectedIndex - 1);
			}
		}
	}

	public final void onShow() {
		updateCursor();
		super.onShow();
	}

	public final void onHide() {
		updateCursor();
		super.onHide();
	}
	
	/**
	 * select(-1) leaves no inner link highlighted as the list is shown or hidden.
	 */
	private void updateCursor() {
		Component fc = getFocused();
		if ( fc == null ) {
			return;
		}
		
		if (fc instanceof TextAreaItem) {
			((TextAreaItem)fc).container.select(-1);
		} else if (fc instanceof ListSubItem) {
			((ListSubItem)fc).group.select(-1);
		}
	}

	public final void paintItem(Component c, Graphics g) {
		g.setFont(font);

		if (separatorLines) { //是否使用额外的分隔横线
			if (focusedItem == c) {
				c.paintTextFocused(g);
			} else {
				c.paintText(g);
			}

			//get menuItem
			Component item = c;
			ListContainer f = this;
			//get menuItem count
			int count = f.items
					.size();
			boolean isLast = false;
			if (count != 0) {
				//get index of menuItem in list
				int iIndex = -1;
				int n = f.items.size();
				Object item2 = item;
				Vector items = f.items;
				for (int i = 0; i < n; i++) {
					if (item2 == items.elementAt(i)) {
						iIndex = i;
						break;
					}
				}
				// The identity scan finds the row's position. With 3 items, the one at index 2 is
				// last and gets no divider, while a row not found keeps -1 and gets one.
				isLast = iIndex == count - 1;
			}
			//if not last one, then draw a line below
			if (!isLast) {
				int previousColor = g.getColor();
				g.setColor(0xC1D5E0);
				g.drawLine(contentLeft, c.y
						+ c.height, contentRight, c.y
						+ c.height);
				g.setColor(previousColor);
			}
		} else {
			if (focusedItem == c) {
				c.paintFocused(g);
			} else {
				c.paint(g);
			}
		}

	}
}
