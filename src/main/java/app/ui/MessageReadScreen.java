package app.ui;

import eb.MidletHelper;

import javax.microedition.lcdui.Graphics;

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
        ConfirmPopup popup = new ConfirmPopup(new TimedStep() {
            public final void advance() {
                if (this.choice == 1 && Game.requestDelete(message.id)) {
                    MessageScreen.removeMessage(message);
                    Game.canvas.state = 6;
                }
            }
        });
        popup.setText("\u786e\u8ba4\u5220\u9664?");
        Game.overlays[1] = popup;
    }

    public final void onBack() {
        Game.canvas.state = 6;
    }

    public final void paintHeader(Graphics g) {
        super.paintHeader(g);
        if (source == 0) {
            g.drawString("\u5220\u9664", 4, this.y + this.height - 25 + (25 - Theme.smallFont.getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
        }
    }
}
