package app.ui;

/**
 * Page placeholder.
 */
public final class KeyInput extends BaseScreen {
    public KeyInput() {
        this.title = "\u53d1\u6d88\u606f";
    }
}
