package app.ui;

/**
 * Page placeholder.
 */
public final class FriendListScreen extends BaseScreen {
    public ListContainer primaryList;
    public ListContainer secondaryList;

    public FriendListScreen() {
        this.title = "\u597d\u53cb";
    }

    static void loadFriends(FriendListScreen screen) {
    }

    void buildLists() {
    }
}
