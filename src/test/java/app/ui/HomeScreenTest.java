/*
 * Boots the MIDlet on the test phone and walks the home menu in one test, logged in as u1001: it
 * opens the second entry and comes back, asks before exit, opens the ranking page while the
 * community server is down, and checks InfoEditor's numeric input. After each key press that
 * changes page, the test waits until Game.screen has the expected class and Game.loading is false
 * before asserting anything.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import eb.Phone;

import org.junit.Test;

public class HomeScreenTest {

    @Test
    public void homeMenuOpensPagesAndBackAsksBeforeExit() throws Exception {
        Phone.start("unnamed.MainMidlet");
        assertTrue(Phone.waitFor(() -> Game.screen instanceof HomeScreen && !Game.loading, 10000));
        assertSame(Game.canvas, Phone.current());
        assertEquals("u1001", Game.currentUser.openId);
        HomeScreen home = (HomeScreen) Game.screen;

        Phone.press(Phone.DOWN);
        assertEquals(1, home.menu.selectedIndex);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(() -> Game.screen instanceof MessageScreen && !Game.loading, 10000));
        assertEquals(6, Game.canvas.state);

        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Phone.waitFor(() -> Game.screen instanceof HomeScreen && !Game.loading, 10000));
        // On the home page a second SOFT_RIGHT opens a ConfirmPopup in overlay slot 1 instead of
        // quitting, a third closes it, and the game stays ready.
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Game.overlays[1] instanceof ConfirmPopup);
        Phone.press(Phone.SOFT_RIGHT);
        assertNull(Game.overlays[1]);
        assertTrue(Game.ready);

        // Server gone: the page still opens (empty list) under the error panel, which FIRE closes.
        Phone.community.stop();
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(() -> Game.screen instanceof RankScreen2 && !Game.loading, 10000));
        assertEquals(0, RankScreen2.allRanks.size());
        assertTrue(Game.overlays[1] instanceof HeaderBar);
        Phone.press(Phone.FIRE);
        assertNull(Game.overlays[1]);

        // InfoEditor's numeric form (mode 3) returns to the canvas and reports its mode.
        int[] mode = {-1};
        // mode starts at -1, so the later check shows that the listener really ran and got 3.
        InfoEditor editor = new InfoEditor();
        editor.listener = (source, value) -> mode[0] = value;
        editor.setMode((byte) 3);
        Phone.type("42");
        assertSame(Game.canvas, Phone.current());
        assertEquals(3, mode[0]);
    }
}
