package app.ui;

final class InputState extends Thread {

    private MessageScreen owner;

    InputState(MessageScreen owner) {
        this.owner = owner;
    }

    /**
     * Loads system messages and swaps in the rebuilt list. The paged history (reached from the
     * list itself) takes focus; the first load from the tab bar leaves focus on the tabs.
     */
    public final void run() {
        MessageScreen.loadSystemMessages(owner);
        owner.components.removeElement(owner.sentList);
        owner.components.removeElement(owner.receivedList);
        MessageScreen.rebuildReceivedList(owner);
        owner.addComponent(owner.receivedList);
        if (MessageScreen.isShowingAll(owner)) {
            owner.receivedList.focused = true;
            owner.receivedList.selectFirst();
        }
        Game.hideLoading();
    }
}
