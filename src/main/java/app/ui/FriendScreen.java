package app.ui;

/**
 * Page placeholder.
 */
public final class FriendScreen extends BaseScreen {
    public static UserProfile selectedFriend;
    public ListContainer friendList;
    public ListContainer requestList;

    public FriendScreen() {
        this.title = "\u597d\u53cb";
    }

    static void loadRequests(FriendScreen screen) {
    }

    static void deleteFriend(FriendScreen screen, UserProfile friend) {
    }

    void rebuildRequestList() {
    }
}
