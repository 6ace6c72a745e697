/*
 * Saves the personal setting and rebuilds the list rows. It then adds the list back, focused on
 * its first row, and hides the loading indicator.
 */
package app.ui;

final class SwitchPanelThread extends Thread {

    private PersonalSettingsScreen owner;

    SwitchPanelThread(PersonalSettingsScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        PersonalSettingsScreen.saveSetting(owner);
        owner.components.removeElement(owner.list);
        PersonalSettingsScreen.rebuildRows(owner);
        owner.addComponent(owner.list);
        owner.list.focused = true;
        owner.list.selectFirst();
        Game.hideLoading();
    }
}
