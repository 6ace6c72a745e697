package app.ui;

/**
 * Page placeholder.
 */
public final class BattleScreen extends BaseScreen {
    public BattleScreen() {
        this.title = "\u6311\u6218";
    }
}
