package app.ui;

/**
 * Page 17: a reply to the sender (a user id) of MessageReadScreen.message; back goes to backState.
 */
public final class SentMessageScreen extends KeyInput {
    public static int state;
    public static int backState;

    public SentMessageScreen() {
        super(MessageReadScreen.message.sender, MessageReadScreen.message.sender);
        this.title = "\u56de\u590d";
        MessageReadScreen.markRead(MessageReadScreen.message);
    }

    public final void onBack() {
        Game.canvas.state = backState;
    }
}
