/*
 * Holds the community's shared static state and its HTTP client. setScreen calls onHide on the old
 * screen before onShow on the new one, and overlays[1] holds the message bar or a yes/no box drawn
 * over the page. request fetches one text response and stores its header lines in the static code,
 * message, totalPages and currentPage. Callers read those fields right after the call, so every
 * thread that sends a request shares them. The parse helpers turn the '|' records into
 * UserProfile, LevelInfo or MessageItem objects by field position.
 */
package app.ui;

import eb.MidletHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The community core: current screen, overlays, page changes and the client of the community
 * server (settings Community-Url and Community-User).
 */
public final class Game {
    public static Game instance;
    public static MidletHelper canvas;
    public static MIDlet midlet;
    public static boolean directDisplay;
    public static boolean debugMode;
    public static boolean ready;
    public static boolean exitRequested;
    public static boolean backToNews;
    public static boolean loading;
    public static int totalPages;
    public static int currentPage;
    public static BaseScreen screen;
    public static BaseScreen[] overlays = new BaseScreen[2];
    public static Image messageStone = Image.createImage(8, 8);
    public static UserProfile currentUser;
    /**
     * Question rows (id|question|answer1|answer2|answer3) of the last started challenge.
     */
    public static Vector questions;
    private static String code;
    static String message;
    private static Displayable previous;

    static {
        // A mutable MIDP image starts out white, so it is painted blue once when the class loads.
        Graphics g = messageStone.getGraphics();
        g.setColor(0x59a9de);
        g.fillRect(0, 0, 8, 8);
    }

    public Game() {
        instance = this;
    }

    public static void showLoading() {
        loading = true;
    }

    public static void hideLoading() {
        loading = false;
    }

    public static void setScreen(BaseScreen next) {
        if (screen != null) {
            // The first call finds no screen and skips onHide.
            screen.onHide();
        }
        screen = next;
        next.onShow();
    }

    public static void showMessage(String text) {
        HeaderBar bar = new HeaderBar();
        bar.setText(text);
        overlays[1] = bar;
    }

    /**
     * Called by the frame loop when the requested page changes. 16 and 17 are built here, the
     * others by PageLoadThread.
     */
    public static void changePage(int page) {
        if (page == 16) {
            setScreen(new MessageReadScreen());
        } else if (page == 17) {
            setScreen(new SentMessageScreen());
        } else {
            // The cast keeps only the low 8 bits, so pages above 127 would arrive as negative
            // bytes.
            new PageLoadThread(instance, (byte) page);
        }
    }

    /**
     * Opens the community over the current screen of another MIDlet (the game).
     */
    public static void launch() {
        directDisplay = true;
        MidletHelper.attach(instance);
        Display display = Display.getDisplay(midlet);
        // The current Displayable is saved before the canvas replaces it, so that leave can
        // restore it.
        previous = display.getCurrent();
        // ready is set before the frame thread starts, and leave clears it to stop that loop.
        ready = true;
        display.setCurrent(canvas);
        canvas.setFullScreenMode(true);
        new Thread(canvas).start();
    }

    /**
     * Stops the frame loop; puts back what was shown before launch, or ends the MIDlet.
     */
    public static void leave() {
        ready = false;
        if (directDisplay) {
            Display.getDisplay(midlet).setCurrent(previous);
            // The early return keeps the host MIDlet alive. Only a standalone launch ends the
            // MIDlet.
            return;
        }
        midlet.notifyDestroyed();
    }

    public static void startQuestions() {
        canvas.state = 112;
    }

    /**
     * GET Community-Url + action ?user=Community-User + args. Reads the code, message, total and
     * page header lines, then returns the records split on '|'. On a network failure it shows a
     * message, sets code to null and returns an empty Vector.
     */
    static Vector request(String action, String args) {
        Vector rows = new Vector();
        // Both are reset first, so after a failure code stays null, which is how callers tell a
        // network failure from a refusal.
        code = null;
        message = null;
        HttpConnection c = null;
        try {
            c = (HttpConnection) Connector.open(midlet.getAppProperty("Community-Url") + action + "?user="
                    + encode(midlet.getAppProperty("Community-User")) + args);
            InputStream in = c.openInputStream();
            byte[] b = new byte[512];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reading stops at -1 at the end of the stream, and also on a read of 0.
            for (int n = in.read(b); n > 0; n = in.read(b)) {
                out.write(b, 0, n);
            }
            in.close();
            // Lines are split only on CRLF, so a response that uses bare LF line ends would arrive
            // as one line.
            String[] lines = Utils.splitString(new String(out.toByteArray(), "UTF-8"), "\r\n");
            boolean body = false;
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                // Header lines count only before the first record. For example, "code=0",
                // "message=ok", "a|b|c" gives code "0" and one row {"a", "b", "c"}, and a later
                // record starting with "code=" stays data.
                if (!body && line.startsWith("code=")) {
                    code = line.substring(5);
                } else if (!body && line.startsWith("message=")) {
                    message = line.substring(8);
                } else if (!body && line.startsWith("total=")) {
                    // A non-numeric total or page throws into the catch below and is handled like
                    // a network failure.
                    totalPages = Integer.parseInt(line.substring(6));
                } else if (!body && line.startsWith("page=")) {
                    currentPage = Integer.parseInt(line.substring(5));
                } else if (line.length() > 0) {
                    body = true;
                    rows.addElement(Utils.splitString(line, "|"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = null;
            showMessage("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
        } finally {
            try {
                // The connection is closed whether the request succeeded or not, and errors from
                // close are ignored.
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }
        return rows;
    }

    /**
     * Percent-encodes the UTF-8 bytes of s except letters and digits.
     */
    static String encode(String s) {
        StringBuffer sb = new StringBuffer();
        try {
            byte[] b = s.getBytes("UTF-8");
            for (int i = 0; i < b.length; i++) {
                int v = b[i] & 0xff;
                // Only ASCII letters and digits pass through unchanged. Characters such as '-',
                // '.' and '_' are escaped as well.
                if ((v >= '0' && v <= '9') || (v >= 'A' && v <= 'Z') || (v >= 'a' && v <= 'z')) {
                    sb.append((char) v);
                } else {
                    // OR-ing in 0x100 keeps two hex digits. The byte 0x0A gives "10a", then "0A",
                    // so the output is "%0A", and 0xE4 gives "%E4".
                    sb.append('%').append(Integer.toHexString(0x100 | v).substring(1).toUpperCase());
                }
            }
        } catch (Exception e) {
        }
        return sb.toString();
    }

    private static String paging(int page, int size) {
        return "&page=" + page + "&size=" + size;
    }

    public static void loadUser() {
        Vector rows = request("user", "");
        // Without a record, currentUser keeps its previous value.
        if (rows.size() == 0) {
            return;
        }
        // The first record needs at least ten fields, with rank and score numeric. Otherwise an
        // exception escapes, because this code is outside request's catch.
        String[] f = (String[]) rows.elementAt(0);
        UserProfile u = new UserProfile();
        u.openId = f[0];
        u.nickname = f[1];
        u.name = f[2];
        u.province = f[3];
        u.city = f[4];
        u.signature = f[5];
        u.profilePictureUrl = f[6];
        u.rank = Integer.parseInt(f[7]);
        u.score = Integer.parseInt(f[8]);
        u.intro = f[9];
        currentUser = u;
    }

    public static void loadRanks() {
        Vector rows = request("rank/levels", "");
        Vector ranks = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            String[] f = (String[]) rows.elementAt(i);
            LevelInfo l = new LevelInfo();
            l.id = f[0];
            l.parentId = f[1];
            l.name = f[2];
            l.detail = f[3];
            ranks.addElement(l);
        }
        // The list is replaced even when it is empty, as it is after a failed request.
        RankScreen2.allRanks = ranks;
    }

    /**
     * Ranking rows: openId|nickname|profilePictureUrl|rank|score.
     */
    static Vector profiles(Vector rows) {
        Vector users = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            String[] f = (String[]) rows.elementAt(i);
            UserProfile u = new UserProfile();
            u.openId = f[0];
            u.nickname = f[1];
            u.profilePictureUrl = f[2];
            // A non-numeric rank or score throws from here, not inside request.
            u.rank = Integer.parseInt(f[3]);
            u.score = Integer.parseInt(f[4]);
            users.addElement(u);
        }
        return users;
    }

    public static Vector fetchTotalRanking(int page, int size) {
        // A null RankScreen.levelId encodes to "", so the server receives "&level=".
        return profiles(request("rank/total", paging(page, size) + "&level=" + encode(RankScreen.levelId)));
    }

    public static Vector fetchFriendRanking(int page, int size) {
        return profiles(request("rank/friends", paging(page, size)));
    }

    /**
     * Message rows: id|status|sender|time|content.
     */
    private static Vector messages(Vector rows) {
        Vector items = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            String[] f = (String[]) rows.elementAt(i);
            MessageItem m = new MessageItem();
            m.id = f[0];
            m.status = Integer.parseInt(f[1]);
            m.sender = f[2];
            m.time = f[3];
            m.content = f[4];
            items.addElement(m);
        }
        return items;
    }

    public static Vector requestMessages(int page, int size) {
        return messages(request("msg/list", paging(page, size)));
    }

    public static Vector requestSystemMessages(int page, int size, boolean all) {
        return messages(request("msg/system", paging(page, size) + (all ? "&all=1" : "&all=0")));
    }

    public static boolean requestDelete(String id) {
        request("msg/delete", "&id=" + encode(id));
        // After a network failure code is null, so the result is false.
        return "0".equals(code);
    }

    /**
     * Runs an action that answers with a code only; shows the server's message when it refuses.
     */
    static boolean call(String action, String args) {
        request(action, args);
        // A null code means request has already shown the network failure, so only a refusal shows
        // the server's message here.
        if (code != null && !"0".equals(code)) {
            showMessage(message);
        }
        return "0".equals(code);
    }

    /**
     * Starts a challenge. Returns null when the server could not be reached.
     */
    public static Response requestQuestions(int option, String text, String target, String level) {
        // questions is replaced on every call and is an empty Vector after a failure.
        questions = request("challenge", "&option=" + option + "&text=" + encode(text) + "&target=" + encode(target)
                + "&level=" + encode(level));
        if (code == null) {
            // null means only that the server could not be reached. A refusal still returns a
            // Response carrying its nonzero code and its message.
            return null;
        }
        Response r = new Response();
        r.code = code;
        r.message = message;
        return r;
    }
}
