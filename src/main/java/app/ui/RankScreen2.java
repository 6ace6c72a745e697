/*
 * Shows a drill-down list of LevelInfo entries from the static allRanks, starting with those whose
 * parentId is "-1". Choosing an entry with children replaces the list with them. A leaf instead
 * passes its data to another screen through static fields and a canvas state change. If allRanks
 * is still null after loading, no list is built and update skips it.
 */
package app.ui;

import java.util.Vector;

public final class RankScreen2 extends BaseScreen {
	public static Vector allRanks;

	/**
	 * These are the entries of the current level; rankList rows are built one per entry in this
	 * order, so rankList.selectedIndex indexes it directly.
	 */
	private Vector ranks;

	private ListContainer rankList;

	public RankScreen2() {
		title = "排行";
		titleStyle = 2;

		// Loading is tried twice; a second exception is only printed, and the screen continues
		// with whatever allRanks holds.
		try {
			Game.loadRanks();
		} catch (Exception e) {
			try {
				Game.loadRanks();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		if (allRanks != null) {
			ranks = filterByLevel("-1");
		}

		if (allRanks != null) {
			buildList();
			addComponent(rankList);
			rankList.focused = true;
			rankList.select(0);
		}
	}

	private void buildList() {
		rankList = new MenuList();
		rankList.setWidth(super.width);
		rankList.showScrollBar = false;
		rankList.setBounds(super.contentX, super.contentY, super.contentWidth, super.contentHeight);

		int n = ranks.size();
		for (int i = 0; i < n; i++) {
			LevelInfo rank = (LevelInfo) ranks.elementAt(i);
			// 每一行
			TextAreaItem item = new TextAreaItem();
			item.width = rankList.innerWidth;

			Form2 form = new Form2();
			form.contentLeft = 10;
			form.lineSpacing = (byte) (super.width / 40);
			form.columnPadding = 3;
			form.rowPadding = 3;
			form.font = Theme.normalFont;
			form.bordered = false;
			item.layout(form);

			Component label = form.addText(rank.name, 0x59A9DE);
			label.font = Theme.normalFont;
			form.links.addElement(form.items
					.lastElement());

			item.layout(form);

			rankList.addItem(item);
			item.layout(form);
		}
	}

	/**
	 * Keeps the entries whose parentId equals levelId, in their original order, and returns an
	 * empty vector when none match; every parentId must be non-null since equals is called on it.
	 */
	private static Vector filterByLevel(String levelId) {
		Vector result = new Vector();
		int n = allRanks.size();
		for (int i = 0; i < n; i++) {
			LevelInfo info = (LevelInfo) allRanks.elementAt(i);
			if (info.parentId.equals(levelId)) {
				result.addElement(info);
			}
		}
		return result;
	}

	public final void update() {
		super.update();
		if (allRanks == null) {
			return;
		}

		rankList.update();
	}

	public final void onEvent(Object target, int event) {
		super.onEvent(target, event);

		if (target == rankList) {
			Component f = rankList.getFocused();
			if (f instanceof TextAreaItem) {
				TextAreaItem item = (TextAreaItem) f;
				// Each row has a single link, so container index 0 is its only action.
				if (item.container.selectedIndex == 0) {
					LevelInfo info = (LevelInfo) ranks
							.elementAt(rankList.selectedIndex);
					Vector children = RankScreen2.filterByLevel(info.id);
					// An entry with no children is a leaf; id "0" goes to a different screen state
					// than the other leaves.
					if (children.size() != 0) {
						ranks = children;

						components.removeElement(rankList);
						buildList();
						rankList.focused = true;
						rankList.selectFirst();

						addComponent(rankList);
					} else {
						if (info.id.equals("0")) {
							RankScreen.defaultTitle = info.name;
							RankScreen.rankList = null;
							RankScreen.levelId = info.id;
							Game.canvas.state = 12;
						} else {
							MainMenuScreen.levelId = info.id;
							MainMenuScreen.levelDetail = info.detail;
							MainMenuScreen.levelName = info.name;
							Game.canvas.state = 11;
						}
					}
				}
			}
		}
	}

	/**
	 * Back always leaves the screen, even from a nested level, since no parent level is kept.
	 */
	public final void onBack() {
		Game.canvas.state = 0;
	}
}
