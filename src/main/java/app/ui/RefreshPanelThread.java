/*
 * Reloads FriendListScreen's friends and removes both lists. It then rebuilds them and adds only
 * the primary list back, focused on its first row, before hiding the loading indicator.
 */
package app.ui;

final class RefreshPanelThread extends Thread {

    private FriendListScreen owner;

    RefreshPanelThread(FriendListScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        FriendListScreen.loadFriends(owner);
        owner.components.removeElement(owner.primaryList);
        owner.components.removeElement(owner.secondaryList);
        owner.buildLists();
        owner.addComponent(owner.primaryList);
        owner.primaryList.focused = true;
        if (owner.secondaryList != null) {
            owner.secondaryList.focused = false;
        }
        owner.primaryList.selectFirst();
        Game.hideLoading();
    }
}
