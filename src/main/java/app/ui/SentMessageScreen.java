package app.ui;

/**
 * Page placeholder.
 */
public final class SentMessageScreen extends BaseScreen {
    public static int state;
    public static int backState;

    public SentMessageScreen() {
        this.title = "\u56de\u590d";
    }
}
