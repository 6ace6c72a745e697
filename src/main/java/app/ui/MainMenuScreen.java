package app.ui;

/**
 * Page placeholder.
 */
public final class MainMenuScreen extends BaseScreen {
    public static String levelId;
    public static String levelName;
    public static String levelDetail;

    public MainMenuScreen() {
        this.title = "\u6392\u884c";
    }
}
