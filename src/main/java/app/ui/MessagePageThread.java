package app.ui;

final class MessagePageThread extends Thread {

    private MessageScreen owner;

    MessagePageThread(MessageScreen owner) {
        this.owner = owner;
    }

    /**
     * Reloads the sent-list page and swaps in the rebuilt list with focus on its first row.
     */
    public final void run() {
        MessageScreen.reloadMessages();
        owner.components.removeElement(owner.sentList);
        owner.buildSentList();
        owner.addComponent(owner.sentList);
        owner.sentList.focused = true;
        owner.sentList.selectFirst();
        Game.hideLoading();
    }
}
