/*
 * Drives the community's message and friend pages with key presses and checks both the client's
 * lists and the server's data over plain HTTP. All tests share one started phone and the server's
 * data, so each depends on what earlier ones deleted: b removes 122, d removes 121, g deletes ten
 * more, and k removes 119. open resets overlay slot 1 and the canvas state first, so a popup left
 * open by an earlier test cannot take the keys.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eb.Phone;

import java.net.URL;
import java.util.Scanner;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Messages and friends of the community against the stand-in (player u1001); the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessagesFriendsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("unnamed.MainMidlet");
    }

    /** Opens the home menu's row (1 我的消息, 2 好友) and waits for the page c. */
    static void open(int row, Class<?> c) throws Exception {
        // Clearing slot 1 and setting state 0 lets the home page take menu keys; the loop counts
        // DOWN presses from the first row.
        Game.overlays[1] = null;
        Game.canvas.state = 0;
        Phone.page(HomeScreen.class);
        for (int i = 0; i < row; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.page(c);
    }

    /** The stand-in's answer to action for user with args. */
    static String get(String action, String user, String args) throws Exception {
        // args must begin with '&' because user is already the first parameter; get("msg/list",
        // "u1001", "&size=100") requests /msg/list?user=u1001&size=100 on the server's current
        // port.
        URL u = new URL("http://127.0.0.1:" + Phone.community.port() + "/" + action + "?user=" + user + args);
        try (Scanner s = new Scanner(u.openStream(), "UTF-8")) {
            // With the \A delimiter, next() returns the whole body as one string; the try block
            // closes the stream.
            return s.useDelimiter("\\A").next();
        }
    }

    static MessageItem msg(int i) {
        return (MessageItem) MessageScreen.messages.elementAt(i);
    }

    /** FIRE opens the text box; types text and answers OK. */
    static void type(String text) throws Exception {
        Phone.press(Phone.FIRE);
        Phone.type(text);
        // The text box replaces the canvas while open, so the wait ends once OK has switched the
        // display back.
        assertTrue(Phone.waitFor(() -> Phone.current() == Game.canvas, 5000));
    }

    @Test
    public void a_listShowsMessagesAndViewKeepsReadState() throws Exception {
        open(1, MessageScreen.class);
        MessageScreen s = (MessageScreen) Game.screen;
        assertEquals(10, MessageScreen.messages.size());
        assertTrue(Phone.row(s.sentList, 0).contains("05-20 21:10") && Phone.row(s.sentList, 0).contains("今晚一起打第二关吧"));
        assertEquals(0, msg(0).status);
        // The first DOWN moves focus from the tab bar onto row 0, so FIRE opens message 123.
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.page(MessageReadScreen.class);
        assertEquals("123", MessageReadScreen.message.id);
        Phone.press(Phone.SOFT_RIGHT);
        // The list is fetched again (status 0 on the server); RMS keeps it read.
        Phone.page(MessageScreen.class);
        assertEquals(1, msg(0).status);
        assertTrue(Utils.loadRecords().containsKey("123"));
    }

    @Test
    public void b_deleteUnreadAsksThenRemovesOnStandIn() throws Exception {
        open(1, MessageScreen.class);
        assertEquals("122", msg(1).id);
        // Two DOWNs select row 1 (id 122), and for this unread row one RIGHT reaches the delete
        // action, while the read row in test k needs two; confirming moves 121 up into row 1.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.FIRE);
        assertTrue(Game.overlays[1] instanceof ConfirmPopup);
        Phone.press(Phone.FIRE);
        assertEquals("121", msg(1).id);
        // The leading newline ties the id to the start of a line, so 122 appearing inside another
        // field does not match.
        assertFalse(get("msg/list", "u1001", "&size=100").contains("\n122|"));
    }

    @Test
    public void c_systemTabMorePagesAndView() throws Exception {
        open(1, MessageScreen.class);
        MessageScreen s = (MessageScreen) Game.screen;
        // RIGHT switches to the system tab, whose first view holds 3 messages and a fourth 查看更多
        // row.
        Phone.press(Phone.RIGHT);
        Phone.page(MessageScreen.class);
        assertEquals(4, s.receivedList.items.size());
        assertTrue(Phone.row(s.receivedList, 3).contains("查看更多"));
        // Four DOWNs reach the 查看更多 row from the tab bar, and FIRE loads the full list of 10
        // system messages.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.page(MessageScreen.class);
        assertEquals(10, MessageScreen.allSystemMessages.size());
        for (int i = 0; i < 10; i++) {
            Phone.press(Phone.DOWN);
        }
        // Ten DOWNs pass the ten messages onto the next-page row; page 2 holds 2 messages, and
        // FIRE on its first row opens 902 with source 1.
        Phone.press(Phone.FIRE);
        Phone.page(MessageScreen.class);
        assertEquals(2, MessageScreen.allSystemMessages.size());
        Phone.press(Phone.FIRE);
        Phone.page(MessageReadScreen.class);
        assertEquals("902", MessageReadScreen.message.id);
        assertEquals(1, MessageReadScreen.source);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.page(MessageScreen.class);
    }

    @Test
    public void d_readMessageDeletedFromReadScreen() throws Exception {
        open(1, MessageScreen.class);
        // After test b, row 1 holds 121, which is read; its read screen is opened with source 0
        // and deletes through SOFT_LEFT once confirmed.
        assertEquals(1, msg(1).status);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.page(MessageReadScreen.class);
        assertEquals(0, MessageReadScreen.source);
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Game.overlays[1] instanceof ConfirmPopup);
        Phone.press(Phone.FIRE);
        Phone.page(MessageScreen.class);
        assertEquals("120", msg(1).id);
        assertFalse(get("msg/list", "u1001", "&size=100").contains("\n121|"));
    }

    @Test
    public void e_replyFromReadMessage() throws Exception {
        open(1, MessageScreen.class);
        // DOWN then RIGHT picks the reply action of row 0 (message 123); after SOFT_LEFT sends,
        // u1002's list on the server holds the text from u1001.
        Phone.press(Phone.DOWN, Phone.RIGHT, Phone.FIRE);
        Phone.page(SentMessageScreen.class);
        type("好的，今晚见");
        Phone.press(Phone.SOFT_LEFT);
        Phone.page(MessageScreen.class);
        assertTrue(get("msg/list", "u1002", "").contains("|u1001|") && get("msg/list", "u1002", "").contains("好的，今晚见"));
        assertEquals(1, msg(0).status);
    }

    @Test
    public void f_pagesForthAndBack() throws Exception {
        open(1, MessageScreen.class);
        // Eleven DOWNs pass the tab bar and ten rows to reach the next-page row; page 2 starts at
        // 111, and ten DOWNs there reach the row that goes back to 123.
        for (int i = 0; i <= 10; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.page(MessageScreen.class);
        assertEquals("111", msg(0).id);
        for (int i = 0; i < 10; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.page(MessageScreen.class);
        assertEquals("123", msg(0).id);
    }

    @Test
    public void g_emptiedPageReloads() throws Exception {
        // Leaves 11 messages: page 2 holds only 102 (unread).
        for (String id : "101 103 104 105 106 107 108 109 110 111".split(" ")) {
            get("msg/delete", "u1001", "&id=" + id);
        }
        open(1, MessageScreen.class);
        for (int i = 0; i <= 10; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.page(MessageScreen.class);
        assertEquals(1, MessageScreen.messages.size());
        // RIGHT, FIRE and a confirming FIRE delete the only message on page 2; the screen then
        // shows page 1 again with 10 messages.
        Phone.press(Phone.RIGHT, Phone.FIRE, Phone.FIRE);
        Phone.page(MessageScreen.class);
        assertEquals(10, MessageScreen.messages.size());
        assertEquals("123", msg(0).id);
    }

    @Test
    public void h_sendMessageToPickedFriend() throws Exception {
        open(1, MessageScreen.class);
        // UP and FIRE lead to FriendScreen; DOWN and FIRE pick u1002 and open the text box that
        // type fills.
        Phone.press(Phone.UP, Phone.FIRE);
        Phone.page(FriendScreen.class);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.page(KeyInput.class);
        assertEquals("u1002", FriendScreen.selectedFriend.openId);
        type("周末一起玩");
        Phone.press(Phone.SOFT_LEFT);
        Phone.page(FriendScreen.class);
        assertTrue(get("msg/list", "u1002", "").contains("周末一起玩"));
    }

    @Test
    public void i_friendsRequestsAndAccept() throws Exception {
        open(2, FriendListScreen.class);
        FriendListScreen l = (FriendListScreen) Game.screen;
        assertEquals(11, l.primaryList.items.size());
        assertTrue(Phone.row(l.primaryList, 0).contains("阿飞"));
        // RIGHT replaces the primary list with the secondary one in components, so only one of
        // them is shown at a time.
        Phone.press(Phone.RIGHT);
        assertTrue(l.components.contains(l.secondaryList) && !l.components.contains(l.primaryList));
        assertTrue(Phone.row(l.secondaryList, 0).contains("小鱼") && Phone.row(l.secondaryList, 1).contains("老王"));
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.page(FriendScreen.class);
        FriendScreen f = (FriendScreen) Game.screen;
        // On FriendScreen, RIGHT shows the two pending requests; FIRE accepts the first, which the
        // server then lists as friend u1006.
        Phone.press(Phone.RIGHT);
        Phone.page(FriendScreen.class);
        assertEquals(2, f.requestList.items.size());
        Phone.press(Phone.FIRE);
        Phone.page(FriendScreen.class);
        assertEquals(1, f.requestList.items.size());
        assertTrue(get("friend/list", "u1001", "&size=100").contains("u1006|"));
    }

    @Test
    public void j_deleteFriendAfterConfirming() throws Exception {
        open(2, FriendListScreen.class);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.page(FriendScreen.class);
        // After confirming, the server no longer lists u1002, yet both the friend screen and the
        // list page still show 11 rows.
        Phone.press(Phone.DOWN, Phone.RIGHT, Phone.FIRE);
        assertTrue(Game.overlays[1] instanceof ConfirmPopup);
        Phone.press(Phone.FIRE);
        assertFalse(get("friend/list", "u1001", "&size=100").contains("u1002|"));
        assertEquals(11, ((FriendScreen) Game.screen).friendList.items.size());
        Phone.press(Phone.FIRE);
        Phone.page(FriendListScreen.class);
        assertEquals(11, ((FriendListScreen) Game.screen).primaryList.items.size());
    }

    @Test
    public void k_deleteReadMessageFromListAsksFirst() throws Exception {
        open(1, MessageScreen.class);
        assertEquals("119", msg(2).id);
        assertEquals(1, msg(2).status);
        // Row 2 (119) is read, so its delete action is two RIGHTs away; confirming moves 118 up
        // into row 2.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        assertTrue(Game.overlays[1] instanceof ConfirmPopup);
        Phone.press(Phone.FIRE);
        assertEquals("118", msg(2).id);
        assertFalse(get("msg/list", "u1001", "&size=100").contains("\n119|"));
    }
}
