package app.ui;

/**
 * Page placeholder.
 */
public final class ProfileScreen extends BaseScreen {
    public ProfileScreen() {
        this.title = "\u4e2a\u4eba\u8d44\u6599";
    }
}
