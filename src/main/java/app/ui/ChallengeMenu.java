/*
 * Builds a three-row menu with a text box for the challenge declaration below it. FIRE on a row
 * and the text coming back from InfoEditor both reach onEvent. FetchThread is given this screen,
 * and getDifficulty and showPopup expose the chosen option and the refusal box to outside code.
 * The static returnState is the page that both back and a yes in the popup go to. targetId is read
 * once, for the title, when the page is built.
 */
package app.ui;

/**
 * Page 32: challenges the player whose id is targetId. FIRE on the first row steps through the options, on the
 * second edits the text shown in declarationField, on the third sends the challenge with FetchThread.
 */
public final class ChallengeMenu extends BaseScreen {
    private static final String[] options = { "\u7B80\u5355", "\u666E\u901A", "\u56F0\u96BE" };
    public static int returnState;
    public static String targetId;
    public static String currentLevelId;
    public TextItem declarationField;
    private ListContainer menu;
    private Component optionText;
    private int option;

    public ChallengeMenu() {
        this.title = "\u6311\u6218 " + targetId;
        int h = this.contentHeight / 3;
        this.menu = new MenuList();
        this.menu.setBounds(this.contentX, this.contentY, this.contentWidth, h);
        String[] rows = { "\u96BE\u5EA6: " + options[0], "\u8F93\u5165\u6311\u6218\u5BA3\u8A00", "\u53D1\u9001\u6311\u6218" };
        for (int i = 0; i < rows.length; i++) {
            this.menu.addItem(Utils.createTextPanelWithText(this.menu.innerWidth, (byte) (this.width / 40), rows[i]));
        }
        // Keeps the last piece of the first row's panel so that onEvent can rewrite the difficulty
        // label in place without rebuilding the row.
        this.optionText = (Component) ((TextAreaItem) this.menu.items.elementAt(0)).container.items.lastElement();
        addComponent(this.menu);
        this.menu.focused = true;
        this.menu.select(0);
        this.declarationField = new TextItem(this.contentWidth, h);
        this.declarationField.x = this.contentX;
        this.declarationField.y = this.contentY + h;
        this.declarationField.setText("");
        addComponent(this.declarationField);
    }

    public final void update() {
        super.update();
        this.menu.update();
    }

    public final void onEvent(Object source, int index) {
        // The editor reports to this screen as its listener, so its event is checked first. In
        // that case index does not name a row.
        if (source instanceof InfoEditor) {
            this.declarationField.setText(((InfoEditor) source).getTextBox().getString());
        } else if (index == 0) {
            // Cycles through the three options, for example 2 + 1 = 3, and 3 % 3 = 0 goes back to
            // the first option.
            this.option = (this.option + 1) % options.length;
            this.optionText.text = "\u96BE\u5EA6: " + options[this.option];
        } else if (index == 1) {
            InfoEditor editor = new InfoEditor();
            editor.listener = this;
            editor.setMode((byte) 9);
        } else {
            // The loading flag is raised before the request thread starts, so the frame loop keeps
            // running while the challenge is sent.
            Game.showLoading();
            new FetchThread(this).start();
        }
    }

    public final void onBack() {
        Game.canvas.state = returnState;
    }

    static int getDifficulty(ChallengeMenu menu) {
        return menu.option;
    }

    /**
     * The target cannot be challenged: a yes/no box with the server's text; yes goes back.
     */
    static void showPopup(ChallengeMenu menu, String text) {
        ConfirmPopup.ask(text + "\n\u8FD4\u56DE\u6392\u884C\u699C?", new TimedStep() {
            public final void advance() {
                // ConfirmPopup sets choice to 1 for FIRE or the left soft key and to 0 for the
                // right soft key. A no therefore leaves this page open.
                if (this.choice == 1) {
                    Game.canvas.state = returnState;
                }
            }
        });
    }
}
