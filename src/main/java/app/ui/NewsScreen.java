package app.ui;

/**
 * Page placeholder.
 */
public final class NewsScreen extends BaseScreen {
    public NewsScreen() {
        this.title = "\u793e\u533a\u65b0\u95fb";
    }
}
