package app.ui;

/**
 * Page placeholder.
 */
public final class HelpScreen extends BaseScreen {
    public HelpScreen() {
        this.title = "\u5e2e\u52a9";
    }
}
