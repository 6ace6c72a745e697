package app.ui;

import eb.MidletHelper;

/**
 * Page 16: one message. source 0 is the player's list: the message is then remembered as read, and
 * the left soft key deletes it after a yes/no; 1 is a system message.
 */
public final class MessageReadScreen extends BaseScreen {
    public static MessageItem message;
    public static int source;

    public MessageReadScreen() {
        this.title = "\u6d88\u606f";
        setText(message.sender + "\n" + message.time + "\n\n" + message.content);
        if (source == 0) {
            markRead(message);
            this.leftKey = "\u5220\u9664";
        }
    }

    /**
     * Keeps the id in the RMS store of read messages.
     */
    static void markRead(MessageItem m) {
        Utils.saveRecord(m.id);
        m.status = 1;
    }

    public final void update() {
        super.update();
        if (source != 0 || MidletHelper.releasedKey != 98) {
            return;
        }
        ConfirmPopup.ask("\u786e\u8ba4\u5220\u9664?", new TimedStep() {
            public final void advance() {
                if (this.choice == 1 && Game.requestDelete(message.id)) {
                    MessageScreen.removeMessage(message);
                    Game.canvas.state = 6;
                }
            }
        });
    }

    public final void onBack() {
        Game.canvas.state = 6;
    }
}
