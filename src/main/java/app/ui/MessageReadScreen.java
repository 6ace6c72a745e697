package app.ui;

/**
 * Page placeholder.
 */
public final class MessageReadScreen extends BaseScreen {
    public static MessageItem message;
    public static int source;

    public MessageReadScreen() {
        this.title = "\u6d88\u606f";
    }
}
