package app.ui;

/**
 * Page placeholder.
 */
public final class PersonalSettingsScreen extends BaseScreen {
    public ListContainer list;

    public PersonalSettingsScreen() {
        this.title = "\u4e2a\u4eba\u8bbe\u7f6e";
    }

    static void reloadSettings(PersonalSettingsScreen screen) {
    }

    static void rebuildRows(PersonalSettingsScreen screen) {
    }
}
