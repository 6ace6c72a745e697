/*
 * Shows the player's friends and the pending friend requests under two tabs, one MenuList per tab.
 * Each list is built by buildList from UserProfile objects fetched with users. update passes keys
 * either to the tabs or to the list under the selected tab through updateFocus. onEvent either
 * swaps which list sits in components or starts a reload. buildList, users and updateFocus are
 * static, and FriendScreen calls them for its own lists.
 */
package app.ui;

import eb.MidletHelper;

import java.util.Vector;

/**
 * Page 3: two tabs, the friends (primaryList) and the friend requests (secondaryList). Going back
 * to the first tab reloads both (RefreshPanelThread); FIRE on a row opens FriendScreen to act.
 */
public final class FriendListScreen extends BaseScreen {
    public ListContainer primaryList;
    public ListContainer secondaryList;
    private ListContainer tabs;
    private Vector friends;
    private Vector requests;

    public FriendListScreen() {
        this.title = "\u597d\u53cb";
        this.font = Theme.smallFont;
        this.tabs = createTabs("\u6211\u7684\u597d\u53cb", "\u597d\u53cb\u8bf7\u6c42", this.contentX, this.contentY,
                this.contentWidth, 25, 3);
        // Both requests run in the constructor before any list exists. After a network failure
        // each returns an empty Vector, so the list shows a single placeholder row.
        loadFriends(this);
        buildLists();
        // Only the first tab's list is added here, which matches createTabs selecting tab 0.
        addComponent(this.primaryList);
    }

    static void loadFriends(FriendListScreen screen) {
        screen.friends = users("friend/list");
        screen.requests = users("friend/requests");
    }

    void buildLists() {
        this.primaryList = buildList(this, this.friends, new String[0]);
        this.secondaryList = buildList(this, this.requests, new String[0]);
    }

    public final void update() {
        super.update();
        updateFocus(this.tabs, this.tabs.selectedIndex == 0 ? this.primaryList : this.secondaryList);
    }

    public final void onEvent(Object source, int index) {
        if (source != this.tabs) {
            // Only a data row (type 0) opens page 5. FIRE on a pager or placeholder row is
            // ignored.
            if (((ListContainer) source).getFocused().type == 0) {
                Game.canvas.state = 5;
            }
        } else if (index == 0) {
            this.tabs.focused = false;
            Game.showLoading();
            new RefreshPanelThread(this).start();
        } else {
            // Both lists are removed first, because removeElement on an absent element does
            // nothing. This keeps exactly one copy of the second list in components, however often
            // its tab is chosen.
            this.components.removeElement(this.primaryList);
            this.components.removeElement(this.secondaryList);
            addComponent(this.secondaryList);
        }
    }

    /**
     * friend/list or friend/requests (UserProfile rows).
     */
    static Vector users(String action) {
        // A single page of up to 100 records is fetched. profiles reads each record as openId,
        // nickname, picture URL, rank and score.
        return Game.profiles(Game.request(action, "&size=100"));
    }

    /**
     * A list below the tabs with one row per user (nickname, rank, score and the links), or the
     * placeholder when there is none.
     */
    static ListContainer buildList(BaseScreen screen, Vector users, String[] links) {
        ListContainer list = new MenuList();
        // The list starts 25 pixels below the content top, under the 25-pixel tab bar that the
        // callers create.
        list.setBounds(screen.contentX, screen.contentY + 25, screen.contentWidth, screen.contentHeight - 25);
        list.listener = screen;
        for (int i = 0; i < users.size(); i++) {
            UserProfile u = (UserProfile) users.elementAt(i);
            TextAreaItem item = new TextAreaItem();
            item.width = list.innerWidth;
            Form2 form = new Form2();
            form.lineSpacing = 5;
            form.columnPadding = 2;
            form.rowPadding = 2;
            form.font = Theme.smallFont;
            item.layout(form);
            form.addLine(u.nickname + "  \u6392\u540d:" + u.rank + "  \u79ef\u5206:" + u.score, 0);
            for (int j = 0; j < links.length; j++) {
                // addText places the link piece in the form's items, and adding it to links makes
                // it selectable. With the links {"a", "b"} the row gets two selectable pieces,
                // each followed by two spaces.
                form.links.addElement(form.addText(links[j], 0x59A9DE));
                form.addText("  ", 0);
            }
            item.layout(form);
            list.addItem(item);
        }
        // The list always ends up with at least one row, so getFocused has something to return
        // even when there are no users.
        if (users.size() == 0) {
            list.addItem(Utils.createTextPanel(list.innerWidth, (byte) (screen.width / 40)));
        }
        return list;
    }

    /**
     * Down enters the list of the tab, up from its first row goes back to the tabs.
     */
    static void updateFocus(ListContainer tabs, ListContainer list) {
        // While the tabs hold focus, down moves focus into the list at its first row, and every
        // other key is left to the tabs.
        if (tabs.focused) {
            if (MidletHelper.pressedKey == 6) {
                tabs.focused = false;
                list.focused = true;
                list.selectFirst();
            } else {
                tabs.update();
            }
        } else if (list.selectedIndex == 0 && MidletHelper.pressedKey == 1) {
            tabs.focused = true;
            list.focused = false;
            ((TextAreaItem) list.getFocused()).container.focused = false;
            // With no row selected, a later down starts again from selectFirst.
            list.select(-1);
        } else {
            list.update();
        }
    }
}
