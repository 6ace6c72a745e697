/*
 * Read-only profile page: the constructor builds one labelled line per UserProfile field of
 * Game.currentUser and shows them through setText.
 */
package app.ui;

/**
 * Page 53: the current user's profile in a text box.
 */
public final class ProfileScreen extends BaseScreen {
    public ProfileScreen() {
        this.title = "\u4e2a\u4eba\u8d44\u6599";
        UserProfile u = Game.currentUser;
        // Province and city share one line, joined by a space; a null field appends as the text
        // null.
        setText(new StringBuffer("\u6635\u79f0\uff1a").append(u.nickname)
                .append("\n\u59d3\u540d\uff1a").append(u.name)
                .append("\n\u5730\u533a\uff1a").append(u.province).append(' ').append(u.city)
                .append("\n\u6392\u540d\uff1a").append(u.rank)
                .append("\n\u79ef\u5206\uff1a").append(u.score)
                .append("\n\u7b7e\u540d\uff1a").append(u.signature)
                .append("\n\u7b80\u4ecb\uff1a").append(u.intro).toString());
    }
}
