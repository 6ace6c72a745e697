/*
 * Community home menu: the constructor loads the user, builds one text row per label and focuses
 * the first row, update lets the list handle keys, and FIRE on row i sets the canvas state to
 * pages[i].
 */
package app.ui;

/**
 * Page 0: the menu of the community pages. Back leaves the community, after a yes/no when it runs
 * as its own MIDlet.
 */
public final class HomeScreen extends BaseScreen {
    private static final String[] labels = { "\u6392\u884c\u699c", "\u6211\u7684\u6d88\u606f", "\u597d\u53cb",
            "\u4e2a\u4eba\u8d44\u6599", "\u4e2a\u4eba\u8bbe\u7f6e", "\u793e\u533a\u65b0\u95fb", "\u5e2e\u52a9" };
    /**
     * Parallel to labels, seven entries each: row i opens page pages[i], e.g. the fourth row
     * (index 3) opens page 53.
     */
    private static final int[] pages = { 4, 6, 3, 53, 8, 1, 2 };
    ListContainer menu;

    public HomeScreen() {
        this.title = "\u6e38\u620f\u793e\u533a";
        Game.loadUser();
        this.menu = new MenuList();
        this.menu.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight);
        for (int i = 0; i < labels.length; i++) {
            this.menu.addItem(Utils.createTextPanelWithText(this.menu.innerWidth, (byte) (this.width / 40), labels[i]));
        }
        addComponent(this.menu);
        this.menu.focused = true;
        this.menu.select(0);
    }

    public final void update() {
        super.update();
        this.menu.update();
    }

    public final void onEvent(Object source, int index) {
        // index is the list's selectedIndex, which applySelection clamps to the seven rows, so it
        // is always a valid pages index.
        Game.canvas.state = pages[index];
    }

    public final void onBack() {
        // With directDisplay set the community is left at once; otherwise the popup's step leaves
        // only on yes (choice 1).
        if (Game.directDisplay) {
            Game.leave();
            return;
        }
        ConfirmPopup.ask("\u786e\u8ba4\u9000\u51fa?", new TimedStep() {
            public final void advance() {
                if (this.choice == 1) {
                    Game.leave();
                }
            }
        });
    }
}
