/*
 * Reloads FriendScreen's request data and removes both lists from its components. It then rebuilds
 * the request list and adds only that list back, focused on its first row, and finally hides the
 * loading indicator.
 */
package app.ui;

final class PageRefreshThread extends Thread {

    private FriendScreen owner;

    PageRefreshThread(FriendScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        FriendScreen.loadRequests(owner);
        owner.components.removeElement(owner.friendList);
        owner.components.removeElement(owner.requestList);
        owner.rebuildRequestList();
        owner.addComponent(owner.requestList);
        owner.requestList.focused = true;
        if (owner.friendList != null) {
            owner.friendList.focused = false;
        }
        owner.requestList.selectFirst();
        Game.hideLoading();
    }
}
