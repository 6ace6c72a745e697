package app.ui;

final class LoadFriendsThread extends Thread {

    private RankScreen owner;

    LoadFriendsThread(RankScreen owner) {
        this.owner = owner;
    }

    /**
     * friendList is nulled first, and the tab handler reads null as not loaded. Both views leave
     * components, but only friendView is added back.
     */
    public final void run() {
        owner.friendList = null;
        RankScreen.loadFriendData(owner);
        owner.components.removeElement(owner.rankView);
        owner.components.removeElement(owner.friendView);
        RankScreen.refreshFriendView(owner);
        owner.addComponent(owner.friendView);
        if (owner.rankView != null) {
            owner.rankView.focused = false;
        }
        owner.friendView.focused = false;
        Game.hideLoading();
    }
}
