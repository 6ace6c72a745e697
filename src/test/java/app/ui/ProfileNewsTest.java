/*
 * Walks the personal settings, profile, news and help pages from the home menu, with the tests run
 * in name order on one started phone. Test a saves the nickname that test b then expects to
 * survive the refused edits. Each test ends with home(), which goes back with SOFT_RIGHT, so the
 * next test's open counts its DOWNs from the home page again.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eb.Phone;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileNewsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("unnamed.MainMidlet");
        assertTrue(Phone.waitFor(() -> Game.screen instanceof HomeScreen && !Game.loading, 10000));
    }

    /** From the home menu, opens entry i and waits for a screen of the given class. */
    private static BaseScreen open(int i, Class<?> page) throws Exception {
        for (int k = 0; k < i; k++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        return Phone.page(page);
    }

    private static void home() throws Exception {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.page(HomeScreen.class);
    }

    /** Types text into the InfoEditor text box on show and presses its OK command. */
    private static void type(String text) throws Exception {
        Phone.type(text);
        assertTrue(Phone.waitFor(() -> Phone.current() == Game.canvas, 5000));
        // Two frames pass and loading must end, so the edit's save and redraw are done before the
        // caller asserts.
        Phone.frames(2);
        assertTrue(Phone.waitFor(() -> !Game.loading, 5000));
    }

    @Test
    public void a_settingsEditKeepsFieldAndProfileShowsIt() throws Exception {
        PersonalSettingsScreen s = (PersonalSettingsScreen) open(4, PersonalSettingsScreen.class);
        // FIRE on row 0 opens the nickname text box; the saved name shows up both in
        // Game.currentUser and in the row text.
        Phone.press(Phone.FIRE);
        type("大明");
        assertEquals("大明", Game.currentUser.nickname);
        assertEquals("昵称：大明", Phone.row(s.list, 0));
        // Province row: right picks the next province, FIRE saves it.
        for (int k = 0; k < 4; k++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.RIGHT);
        // The province is saved in the background, so the check waits for the new value and for
        // loading to end together.
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(() -> "广西".equals(Game.currentUser.province) && !Game.loading, 5000));
        home();
        // The profile is the first component's text: the nickname line first, then province with
        // city, then points.
        String text = ((Component) open(3, ProfileScreen.class).components.elementAt(0)).text;
        assertTrue(text, text.startsWith("昵称：大明\n") && text.contains("广西 深圳") && text.contains("积分：1500"));
        home();
    }

    @Test
    public void b_emptyOrSpecialNicknameIsRefused() throws Exception {
        open(4, PersonalSettingsScreen.class);
        // An empty name, one with a space and one ending in a full-width exclamation mark are each
        // refused with a HeaderBar panel that FIRE closes.
        String[] bad = { "", "a b", "大明！" };
        for (int i = 0; i < bad.length; i++) {
            Phone.press(Phone.FIRE);
            type(bad[i]);
            assertTrue(Game.overlays[1] instanceof HeaderBar);
            Phone.press(Phone.FIRE);
            assertNull(Game.overlays[1]);
        }
        // Loading the user again shows that no refused value was stored: the nickname is still the
        // one from test a.
        Game.loadUser();
        assertEquals("大明", Game.currentUser.nickname);
        home();
    }

    @Test
    public void c_newsOpensArticlePagesRankingAndHelpWithBackToNews() throws Exception {
        NewsScreen news = (NewsScreen) open(5, NewsScreen.class);
        assertEquals(4, news.list.items.size());
        assertTrue(Phone.row(news.list, 0).startsWith("新版本上线"));
        Phone.press(Phone.FIRE);
        PageScreen page = (PageScreen) Phone.page(PageScreen.class);
        assertEquals("新版本上线啦！", Phone.row(page.currentList, 0));
        // Each pass goes one page further into the three-page article, checked through page.page
        // after loading ends.
        for (int p = 2; p <= 3; p++) {
            for (int k = 0; k < 3; k++) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.RIGHT); // on page 2 the pager has 上一页 and 下一页
            Phone.press(Phone.FIRE);
            assertTrue(Phone.waitFor(() -> !Game.loading, 5000));
            assertEquals(p, page.page);
        }
        assertEquals("感谢大家的支持！", Phone.row(page.currentList, 0));
        // On the last page two DOWNs reach the pager, whose first button goes back to page 2.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 上一页
        assertTrue(Phone.waitFor(() -> page.page == 2 && !Game.loading, 5000));
        Phone.press(Phone.SOFT_RIGHT);
        news = (NewsScreen) Phone.page(NewsScreen.class);
        // News rows 1 to 3 open the ranking, help and a guide page, and index 0 stays unused
        // because row 0 is the article; each page sets Game.backToNews, and SOFT_RIGHT returns to
        // the news list and clears it.
        Class<?>[] pages = {null, RankScreen.class, HelpScreen.class, PageScreen.class};
        for (int i = 1; i <= 3; i++) {
            for (int k = 0; k < i; k++) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.FIRE);
            BaseScreen shown = Phone.page(pages[i]);
            assertTrue(Game.backToNews);
            if (i == 1) {
                assertEquals("本周排行榜", shown.title);
                assertEquals("u1008", ((UserProfile) RankScreen.rankList.elementAt(0)).openId);
            } else if (i == 3) {
                assertEquals("新手攻略第一页：", Phone.row(((PageScreen) shown).currentList, 0));
            }
            Phone.press(Phone.SOFT_RIGHT);
            Phone.page(NewsScreen.class);
            assertFalse(Game.backToNews);
        }
        home();
    }

    @Test
    public void d_helpShowsText() throws Exception {
        String text = ((Component) open(6, HelpScreen.class).components.elementAt(0)).text;
        assertTrue(text.startsWith("排行榜："));
        home();
        // Leaving help for home also leaves the canvas in state 0.
        assertEquals(0, Game.canvas.state);
    }
}
