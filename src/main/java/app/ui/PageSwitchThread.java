/*
 * Loads PageScreen's data and removes both the previous and current lists from its components. It
 * then rebuilds the current list and adds only that list back, with focus on its first row, before
 * hiding the loading indicator.
 */
package app.ui;

final class PageSwitchThread extends Thread {

    private PageScreen owner;

    PageSwitchThread(PageScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        PageScreen.loadPageData(owner);
        owner.components.removeElement(owner.previousList);
        if (owner.currentList != null) {
            owner.components.removeElement(owner.currentList);
        }
        owner.buildCurrentList();
        owner.addComponent(owner.currentList);
        owner.currentList.focused = true;
        if (owner.previousList != null) {
            owner.previousList.focused = false;
        }
        owner.currentList.selectFirst();
        Game.hideLoading();
    }
}
