package app.ui;

final class LoadFriendsThread extends Thread {

    private RankScreen owner;

    LoadFriendsThread(RankScreen owner) {
        this.owner = owner;
    }

    /**
     * friendList is nulled first, and the tab handler reads null as not loaded. Both views leave
     * components, but only friendView is added back. A page turned in the friend view keeps the focus
     * there on its first row; the first load, from the tab bar, leaves the tab bar focused.
     */
    public final void run() {
        boolean paging = owner.friendView != null;
        owner.friendList = null;
        RankScreen.loadFriendData(owner);
        owner.components.removeElement(owner.rankView);
        owner.components.removeElement(owner.friendView);
        RankScreen.refreshFriendView(owner);
        owner.addComponent(owner.friendView);
        if (owner.rankView != null) {
            owner.rankView.focused = false;
        }
        owner.friendView.focused = paging;
        if (paging) {
            owner.friendView.selectFirst();
        }
        Game.hideLoading();
    }
}
