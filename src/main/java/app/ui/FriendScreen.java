/*
 * Lets the player act on friends and on friend requests. Friend rows carry two links, request rows
 * carry one. onEvent picks the action from the source list, the row index and, for a friend row,
 * which link inside the row is selected. selectedFriend is static and outlives this screen.
 * requestList stays null until rebuildRequestList runs, and reloadRequests here only raises the
 * loading flag and starts PageRefreshThread.
 */
package app.ui;

import java.util.Vector;

/**
 * Page 5: pick a friend (selectedFriend) to send a message (page 7) or to delete after a yes/no
 * (AdvancePageStep); the second tab accepts friend requests and reloads them (PageRefreshThread).
 */
public final class FriendScreen extends BaseScreen {
    public static UserProfile selectedFriend;
    public ListContainer friendList;
    public ListContainer requestList;
    private ListContainer tabs;
    private Vector friends;
    private Vector requests;

    public FriendScreen() {
        this.title = "\u597d\u53cb";
        this.font = Theme.smallFont;
        this.tabs = createTabs("\u6211\u7684\u597d\u53cb", "\u597d\u53cb\u8bf7\u6c42", this.contentX, this.contentY,
                this.contentWidth, 25, 5);
        // Only friends are fetched when the page is built. Requests are fetched when the second
        // tab is chosen.
        showFriends();
    }

    private void showFriends() {
        this.friends = FriendListScreen.users("friend/list");
        // Both lists leave components before the fresh friend list is added, so returning to tab 0
        // shows only the new list.
        this.components.removeElement(this.friendList);
        this.components.removeElement(this.requestList);
        this.friendList = FriendListScreen.buildList(this, this.friends, new String[] { "\u53d1\u6d88\u606f",
                "\u5220\u9664" });
        addComponent(this.friendList);
    }

    static void loadRequests(FriendScreen screen) {
        screen.requests = FriendListScreen.users("friend/requests");
    }

    void rebuildRequestList() {
        this.requestList = FriendListScreen.buildList(this, this.requests, new String[] { "\u63a5\u53d7" });
    }

    /**
     * Drops the deleted friend's row and offers to go back to the friend list (DelayedStep).
     */
    static void deleteFriend(FriendScreen screen, UserProfile friend) {
        // call is true only for code "0". A refusal shows the server's message, and a network
        // failure has already shown one in request.
        if (Game.call("friend/delete", "&id=" + Game.encode(friend.openId))) {
            screen.friends.removeElement(friend);
            screen.friendList.relayout();
            ConfirmPopup.ask("\u5df2\u5220\u9664\uff0c\u8fd4\u56de\u597d\u53cb\u5217\u8868?", new DelayedStep());
        }
    }

    public final void update() {
        super.update();
        FriendListScreen.updateFocus(this.tabs, this.tabs.selectedIndex == 0 ? this.friendList : this.requestList);
    }

    public final void onEvent(Object source, int index) {
        if (source == this.tabs) {
            if (index == 0) {
                showFriends();
                return;
            }
            this.tabs.focused = false;
            reloadRequests();
            return;
        }
        ListContainer list = (ListContainer) source;
        // Pager and placeholder rows (any type other than 0) are ignored, so index below counts
        // only data rows.
        if (list.getFocused().type != 0) {
            return;
        }
        if (list == this.requestList) {
            // The row index is used as a position in the Vector. This holds because buildList adds
            // one row per user, in the Vector's order.
            UserProfile u = (UserProfile) this.requests.elementAt(index);
            if (Game.call("friend/accept", "&id=" + Game.encode(u.openId))) {
                reloadRequests();
            }
            return;
        }
        selectedFriend = (UserProfile) this.friends.elementAt(index);
        // Link 0 is the first label passed to buildList and leads to page 7. Any other selected
        // link asks for confirmation before deleting.
        if (((TextAreaItem) list.getFocused()).container.selectedIndex == 0) {
            Game.canvas.state = 7;
            return;
        }
        ConfirmPopup.ask("\u786e\u8ba4\u5220\u9664?", new AdvancePageStep(this));
    }

    private void reloadRequests() {
        Game.showLoading();
        new PageRefreshThread(this).start();
    }
}
