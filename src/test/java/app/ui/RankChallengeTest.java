/*
 * Exercises the ranking pages and the challenge flow, with the tests run in name order on one
 * started phone. Before each test, fromHome resets overlay slot 1, the canvas state and
 * RankScreen.currentPage, so a page number left by a paging test does not carry over. ranking and
 * challenge script the key paths; the z prefix makes the test that stops the community server run
 * last, because later tests would need it.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eb.Phone;



import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RankChallengeTest {

    @BeforeClass
    public static void startCommunity() throws Exception {
        Phone.start("unnamed.MainMidlet");
    }

    @Before
    public void fromHome() throws Exception {
        Game.overlays[1] = null;
        Game.canvas.state = 0;
        Phone.page(HomeScreen.class);
        RankScreen.currentPage = 1;
    }

    private static String panelText() {
        // Throws if slot 1 is empty, so a call also checks that a panel is up.
        return ((Component) Game.overlays[1].components.elementAt(0)).text;
    }

    /** Home → 排行榜 → 总排行榜 → RankScreen, then DOWN (tab bar → row 0 → …) downs times. */
    private static RankScreen ranking(int downs) throws Exception {
        Phone.press(Phone.FIRE);
        Phone.page(RankScreen2.class);
        Phone.press(Phone.FIRE);
        Phone.page(RankScreen.class);
        for (int i = 0; i < downs; i++) {
            Phone.press(Phone.DOWN);
        }
        return (RankScreen) Game.screen;
    }

    /** The players' ids in list order. */
    private static String ids(java.util.Vector users) {
        StringBuilder ids = new StringBuilder();
        for (Object u : users) {
            ids.append(((UserProfile) u).openId).append(' ');
        }
        return ids.toString();
    }

    /** Challenges the row'th player at difficulty option; types text unless null, then sends. */
    private static ChallengeMenu challenge(int row, int option, String text) throws Exception {
        // The first DOWN only moves from the tab bar onto row 0, hence row + 1; challenge(6, …)
        // presses DOWN 7 times and lands on u1013.
        ranking(row + 1);
        Phone.press(Phone.FIRE);
        Phone.page(ChallengeMenu.class);
        // Each FIRE moves the difficulty control to its next option, so option 2 takes two
        // presses.
        for (int i = 0; i < option; i++) {
            Phone.press(Phone.FIRE);
        }
        // With text, DOWN and FIRE open the declaration box and one more DOWN reaches the send
        // control; without it, two DOWNs skip the empty field, which test f expects to be refused.
        if (text != null) {
            Phone.press(Phone.DOWN, Phone.FIRE);
            Phone.type(text);
            assertTrue(Phone.waitFor(() -> Phone.current() == Game.canvas, 5000));
            Phone.press(Phone.DOWN);
        } else {
            Phone.press(Phone.DOWN, Phone.DOWN);
        }
        // Kept before FIRE because sending can replace Game.screen with the battle.
        ChallengeMenu menu = (ChallengeMenu) Game.screen;
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(() -> !Game.loading, 5000));
        return menu;
    }

    @Test
    public void aLevelsOpenChildrenAndALeafDetailAndItsRanking() throws Exception {
        // Expected player orders for the first two levels; ranking row 1 lists 2 levels, and the
        // second is reached with one extra DOWN.
        String[] order = {"u1003 u1001 u1014 u1008 u1020 ", "u1010 u1022 u1003 u1001 "};
        for (int level = 0; level < 2; level++) {
            Phone.press(Phone.FIRE);
            Phone.page(RankScreen2.class);
            Phone.press(Phone.DOWN, Phone.FIRE);
            assertEquals(2, ((ListContainer) Game.screen.components.elementAt(0)).items.size());
            if (level == 1) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.FIRE);
            Phone.page(MainMenuScreen.class);
            assertEquals(level == 0 ? "第一关通关最快的玩家" : "第二关连击最多的玩家", MainMenuScreen.levelDetail);
            Phone.press(Phone.FIRE);
            Phone.page(RankScreen.class);
            assertEquals(MainMenuScreen.levelName, Game.screen.title);
            assertEquals(order[level], ids(RankScreen.rankList));
            Phone.press(Phone.SOFT_RIGHT);
            Phone.page(HomeScreen.class);
        }
    }

    @Test
    public void bOverallRankingPagesBothWays() throws Exception {
        RankScreen screen = ranking(1);
        assertEquals("总排行榜", screen.title);
        UserProfile first = (UserProfile) RankScreen.rankList.elementAt(0);
        // Joins the top player's rank, nickname, score and picture URL so that one assertion
        // covers all four.
        assertEquals("1.剑客 4100 /icon.png", first.rank + "." + first.nickname + " " + first.score + " " + first.profilePictureUrl);
        // Ten players plus a next-page row that ten DOWNs reach; page 2 starts at rank 11, and ten
        // DOWNs there reach the previous-page row.
        assertEquals(11, screen.rankView.items.size());
        for (int i = 0; i < 10; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.page(RankScreen.class);
        assertEquals(2, RankScreen.currentPage);
        assertEquals(11, ((UserProfile) RankScreen.rankList.elementAt(0)).rank);
        for (int i = 0; i < 10; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.page(RankScreen.class);
        assertEquals(1, RankScreen.currentPage);
        assertEquals(1, ((UserProfile) RankScreen.rankList.elementAt(0)).rank);
    }

    @Test
    public void cFriendTabShowsFriendsRankingAndPagesWithTheKeys() throws Exception {
        RankScreen screen = ranking(0);
        // RIGHT loads the friends ranking; its view is added unfocused, so eleven DOWNs reach the
        // next-page row.
        Phone.press(Phone.RIGHT);
        assertTrue(Phone.waitFor(() -> screen.friendList != null && !Game.loading, 5000));
        String first = "u1008 u1009 u1002 u1003 u1010 u1011 u1005 u1012 u1001 u1016 ";
        assertEquals(first, ids(screen.friendList));
        assertTrue(screen.components.contains(screen.friendView) && !screen.friendView.focused);
        for (int i = 0; i <= 10; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE); // 下一页
        assertTrue(Phone.waitFor(() -> screen.friendList != null && !Game.loading, 5000));
        assertEquals("u1004 u1014 ", ids(screen.friendList));
        // After one DOWN the index is 1; UP and two DOWNs then reach the previous-page row, which
        // brings the first ten back.
        Phone.press(Phone.DOWN);
        assertEquals(1, screen.friendView.selectedIndex);
        Phone.press(Phone.UP, Phone.DOWN, Phone.DOWN, Phone.FIRE); // 上一页
        assertTrue(Phone.waitFor(() -> screen.friendList != null && !Game.loading, 5000));
        assertEquals(first, ids(screen.friendList));
    }

    @Test
    public void dChallengeAnswersShowVerdicts() throws Exception {
        ChallengeMenu menu = challenge(0, 0, "来战");
        assertEquals("u1008", ChallengeMenu.targetId);
        assertEquals("来战", menu.declarationField.text);
        Phone.page(BattleScreen.class);
        assertEquals(4, Game.questions.size());
        // DOWN and FIRE answer the first question correctly; the next FIRE closes the verdict and
        // the one after gives a wrong answer.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals("回答正确！", panelText());
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertEquals("回答错误，正确答案是：越高", panelText());
    }

    @Test
    public void dHardChallengeAsksTheHardQuestions() throws Exception {
        // Option 2 gives 3 questions, each a String array with the question text at index 1.
        challenge(0, 2, "来战");
        Phone.page(BattleScreen.class);
        assertEquals(3, Game.questions.size());
        assertEquals("下雪的是第几关？", ((String[]) Game.questions.elementAt(0))[1]);
    }

    @Test
    public void eBusyTargetShowsPopup() throws Exception {
        // The server answers that u1013 is busy; SOFT_LEFT on the ConfirmPopup returns to the
        // ranking.
        challenge(6, 0, "来战");
        assertEquals("u1013", ChallengeMenu.targetId);
        assertTrue(Game.overlays[1] instanceof ConfirmPopup);
        Phone.press(Phone.SOFT_LEFT);
        Phone.page(RankScreen.class);
    }

    @Test
    public void fOtherCodeShowsMessagePanel() throws Exception {
        challenge(0, 0, null);
        assertTrue(Game.overlays[1] instanceof HeaderBar);
        assertEquals("请输入挑战宣言", panelText());
        assertTrue(Game.screen instanceof ChallengeMenu);
    }

    @Test
    public void zFailedAnswerKeepsTheQuestion() throws Exception {
        challenge(0, 0, "来战");
        Phone.page(BattleScreen.class);
        // With the server stopped, an answer brings up the network error panel, and closing it
        // leaves question 1 of 4 on screen.
        Phone.community.stop();
        Phone.press(Phone.FIRE);
        assertEquals("网络连接失败", panelText());
        Phone.press(Phone.FIRE);
        assertEquals("挑战 1/4", Game.screen.title);
    }
}
