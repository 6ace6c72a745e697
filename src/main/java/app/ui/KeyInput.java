/*
 * Compose page for a private message: showText rebuilds the body from the receiver name and the
 * current text, FIRE hands the text to an InfoEditor in mode 9, the editor calls onEvent to copy
 * the edited text back, and the left soft key posts it.
 */
package app.ui;

import eb.MidletHelper;

/**
 * Page 7: a message to FriendScreen.selectedFriend. FIRE edits the text (InfoEditor), the left soft
 * key sends it (msg/send).
 */
public class KeyInput extends BaseScreen {
    private String receiver;
    private String name;
    private String text = "";
    private InfoEditor editor = new InfoEditor();

    public KeyInput() {
        this(FriendScreen.selectedFriend.openId, FriendScreen.selectedFriend.nickname);
    }

    /**
     * to is the receiver's user id, name is shown.
     */
    KeyInput(String to, String name) {
        this.title = "\u53d1\u6d88\u606f";
        this.leftKey = "\u53d1\u9001";
        this.receiver = to;
        this.name = name;
        this.editor.listener = this;
        showText();
    }

    private void showText() {
        // Clearing first keeps repeated calls from stacking old bodies.
        this.components.removeAllElements();
        setText("\u53d1\u7ed9: " + this.name + "\n" + this.text);
    }

    public final void update() {
        super.update();
        // Key 8 is FIRE; pendingText carries the current text into the editor only while setMode
        // runs.
        if (MidletHelper.releasedKey == 8) {
            InfoEditor.pendingText = this.text;
            this.editor.setMode((byte) 9);
            InfoEditor.pendingText = null;
        } else if (MidletHelper.releasedKey == 98 && Game.call("msg/send", "&to=" + Game.encode(this.receiver)
                + "&text=" + Game.encode(this.text))) {
            // Reached only when the left soft key (98) was released and Game.call reported
            // success; the short-circuit keeps msg/send from being called on any other key.
            Game.showMessage("\u53d1\u9001\u6210\u529f");
            onBack();
        }
    }

    public final void onEvent(Object source, int mode) {
        this.text = this.editor.getTextBox().getString();
        showText();
    }

    public void onBack() {
        Game.canvas.state = 5;
    }
}
