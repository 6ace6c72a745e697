/*
 * Profile settings page: rebuildRows reads Game.currentUser into four labelled text rows and a
 * province row. onEvent opens an InfoEditor for a text row, saves the chosen province, or saves
 * the text the editor reports back. save stores the field and value and starts a SwitchPanelThread
 * behind the loading overlay, and saveSetting posts the change and reloads the user.
 */
package app.ui;

/**
 * Page 8: the editable profile fields. FIRE on a field edits it in an InfoEditor text box, FIRE on
 * the province row saves the province chosen with left and right; SwitchPanelThread saves the
 * change and reloads the rows.
 */
public final class PersonalSettingsScreen extends BaseScreen {
    private static final String[] labels = { "\u6635\u79f0", "\u59d3\u540d", "\u57ce\u5e02", "\u7b7e\u540d" };
    /**
     * Server field names, parallel to labels and to values, so editing row i saves fields[i]; e.g.
     * row 2 saves city.
     */
    private static final String[] fields = { "nickname", "name", "city", "signature" };
    /**
     * The province choices, split on commas; the user's province is matched against these strings
     * exactly.
     */
    private static final String[] provinces = Utils.splitString(
            "\u5317\u4eac,\u5929\u6d25,\u6cb3\u5317,\u5c71\u897f,\u5185\u8499\u53e4,\u8fbd\u5b81,"
            + "\u5409\u6797,\u9ed1\u9f99\u6c5f,\u4e0a\u6d77,\u6c5f\u82cf,\u6d59\u6c5f,\u5b89\u5fbd,"
            + "\u798f\u5efa,\u6c5f\u897f,\u5c71\u4e1c,\u6cb3\u5357,\u6e56\u5317,\u6e56\u5357,"
            + "\u5e7f\u4e1c,\u5e7f\u897f,\u6d77\u5357,\u91cd\u5e86,\u56db\u5ddd,\u8d35\u5dde,"
            + "\u4e91\u5357,\u897f\u85cf,\u9655\u897f,\u7518\u8083,\u9752\u6d77,\u5b81\u590f,"
            + "\u65b0\u7586,\u53f0\u6e7e,\u9999\u6e2f,\u6fb3\u95e8", ",");
    public ListContainer list;
    private String[] values;
    /**
     * Row of the field being edited, set when the editor opens and read when it reports back.
     */
    private int index;
    private String field;
    private String value;

    public PersonalSettingsScreen() {
        this.title = "\u4e2a\u4eba\u8bbe\u7f6e";
        rebuildRows(this);
        addComponent(this.list);
        this.list.focused = true;
        this.list.selectFirst();
    }

    static void saveSetting(PersonalSettingsScreen screen) {
        // Only the value goes through Game.encode; the field name is one of the fixed keys.
        Game.request("user/update", "&field=" + screen.field + "&value=" + Game.encode(screen.value));
        Game.loadUser();
    }

    static void rebuildRows(PersonalSettingsScreen screen) {
        UserProfile u = Game.currentUser;
        screen.values = new String[] { u.nickname, u.name, u.city, u.signature };
        ListContainer list = new MenuList();
        list.setBounds(screen.contentX, screen.contentY, screen.contentWidth, screen.contentHeight);
        for (int i = 0; i < labels.length; i++) {
            list.addItem(Utils.createTextPanelWithText(list.innerWidth, (byte) (screen.width / 40),
                    labels[i] + "\uff1a" + screen.values[i]));
        }
        ListSubItem row = new ListSubItem();
        row.text = "\u7701\u4efd";
        row.font = Theme.smallFont;
        // The province row is indented 11 px with its width reduced to match, and is one font line
        // plus 6 px tall; its choice group starts 10 px after the label text and takes half the
        // list's inner width.
        row.x = 11;
        row.width = list.innerWidth - row.x;
        row.height = row.font.getHeight() + 6;
        row.group = new SelectionList();
        row.group.showScrollBar = false;
        row.group.setBounds(row.font.stringWidth(row.text) + 10, 0, list.innerWidth / 2, row.height);
        for (int i = 0; i < provinces.length; i++) {
            Component c = new Component(0, provinces[i], row.font);
            c.height = row.height;
            row.group.addItem(c);
            // Selects the saved province; when no string matches, select is never called here.
            if (provinces[i].equals(u.province)) {
                row.group.select(i);
            }
        }
        list.addItem(row);
        screen.list = list;
    }

    public final void update() {
        super.update();
        this.list.update();
    }

    public final void onEvent(Object source, int i) {
        // Three cases in order: the editor reporting back, FIRE on the province row, FIRE on a
        // text row.
        if (source instanceof InfoEditor) {
            String text = ((InfoEditor) source).getTextBox().getString();
            // Only the nickname (index 0) is checked: empty text or text with a special character
            // shows a notice and nothing is saved.
            if (this.index == 0 && (text.length() == 0 || Utils.containsSpecialChar(text))) {
                Game.showMessage("\u6635\u79f0\u4e0d\u80fd\u4e3a\u7a7a\uff0c"
                        + "\u4e5f\u4e0d\u80fd\u542b\u6709\u7a7a\u683c\u548c\u7279\u6b8a\u5b57\u7b26");
                return;
            }
            save(fields[this.index], text);
        } else if (this.list.getFocused() instanceof ListSubItem) {
            save("province", ((ListSubItem) this.list.getFocused()).group.getFocused().text);
        } else {
            this.index = i;
            InfoEditor editor = new InfoEditor();
            editor.listener = this;
            // pendingText seeds the editor with the field's current value only while setMode runs.
            InfoEditor.pendingText = this.values[i];
            editor.setMode((byte) 9);
            InfoEditor.pendingText = null;
        }
    }

    private void save(String field, String value) {
        this.field = field;
        this.value = value;
        Game.showLoading();
        new SwitchPanelThread(this).start();
    }
}
