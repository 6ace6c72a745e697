/*
 * Drives stage 0 through the emulator, with one MIDlet started for the whole class. Each test
 * begins with newGame, which calls initNewGame and then waits for state 1 followed by state 10
 * (intro) or 8. The helpers move the player directly and read private Level fields by reflection.
 * The tests mix direct writes to static game fields (curHp, usedIds) with key presses, then assert
 * on state numbers and fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import eb.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

/** Stage 0 (see tools/MakeData.java): intro event 50, message event 51, enemies 30 at 280,140 and 31 at 400,240, heal 70, gate 40, shrine 60. */
public class GameMechanicsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("unnamed.GameDoMidlet");
        assertTrue(Phone.waitFor(() -> GameScreen.gameState == 0, 10000));
    }

    /** A new game on stage 0, the intro already seen unless intro is set. */
    private static void newGame(boolean intro) throws Exception {
        GameScreen.initNewGame();
        assertTrue(Phone.waitFor(() -> GameScreen.gameState == 1, 5000));
        if (!intro) {
            // Setting bit 50 marks event 50, the intro, as used, so loading ends in state 8
            // instead of 10. It is written only after state 1 is seen, that is, after initNewGame
            // has run.
            GameScreen.usedIds = 1L << 50;
        }
        assertTrue(Phone.waitFor(() -> GameScreen.gameState == (intro ? 10 : 8), 10000));
    }

    private static void place(int x, int y) throws Exception {
        Level.player.setPosition(x, y);
        // Two frames let the game loop pick up the new position before the caller presses keys.
        Phone.frames(2);
    }

    /** Hits enemy id from its left until it dies. */
    private static void strike(int id) throws Exception {
        // The enemy is looked up again on each try because a hit may move it; null means it is
        // gone. Ten tries bound the loop.
        for (int i = 0; i < 10 && Level.findObjectById(id) != null; i++) {
            GameObject enemy = Level.findObjectById(id);
            // The player stands 20 px left of the enemy at the same height, and facing 2 is set so
            // the strike points at it.
            place(enemy.x - 20, enemy.y);
            Level.player.facing = 2;
            Phone.press(Phone.FIRE);
        }
    }

    /** A private static int of Level. */
    private static int level(String name) throws Exception {
        // A renamed or missing field throws NoSuchFieldException, which fails the test.
        Field f = Level.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(null);
    }

    @Test
    public void introCutsceneBlocksKeysUntilItEnds() throws Exception {
        newGame(true);
        Phone.hold(Phone.RIGHT, 10);
        // x stays at the start value 40 despite ten frames of RIGHT, because keys are ignored
        // during the cutscene.
        assertEquals(40, Level.player.x);
        assertTrue(InputState.isCutscene());
        assertEquals(0, level("effectTimer"));
        assertTrue(Phone.waitFor(() -> GameScreen.gameState == 8, 30000));
        // the quote effect showed its five frames (phases 30-34) and its closing fade (48-50), then ended
        assertEquals(-1, level("effectTimer"));
        Phone.hold(Phone.RIGHT, 10);
        assertTrue(Level.player.x > 40);
    }

    @Test
    public void fightHitsCostHpAndLastEnemyOpensTheGateForGood() throws Exception {
        newGame(false);
        assertEquals(2, GameScreen.enemiesLeft);
        // Tile (30, 12) reads 1 while enemies remain; it reads 0 once the last one falls and the
        // message is closed.
        assertEquals(1, Level.tileAt(30, 12));
        // 232 is 48 px left of enemy 30 at x 280. One frame of RIGHT walks into its reach, and the
        // hit costs 5 HP (100 to 95) and puts the player in state 15.
        place(232, 140);
        Phone.hold(Phone.RIGHT, 1);
        assertTrue(Phone.waitFor(() -> GameScreen.curHp < 100, 5000));
        assertTrue(Level.player.checkState(15));
        assertEquals(95, GameScreen.curHp);
        assertTrue(level("popupCount") > 0);
        strike(30);
        assertNull(Level.findObjectById(30));
        assertEquals(1, GameScreen.enemiesLeft);
        assertTrue(GameScreen.comboActive);
        assertTrue(GameScreen.hits >= 2);
        assertFalse(GameData.stageDone[0]);

        strike(31);
        assertEquals(0, GameScreen.enemiesLeft);
        assertTrue(GameData.stageDone[0]);
        // Killing the last enemy shows a message (state 21); FIRE closes it and the gate tile
        // clears.
        assertEquals(21, GameScreen.gameState);
        Phone.press(Phone.FIRE);
        assertEquals(0, Level.tileAt(30, 12));
        Phone.frames(25);
        assertEquals(0, level("popupCount"));

        // Reloading stage 0 keeps the count at 0 and the gate open, because stageDone[0] stays
        // true.
        GameScreen.startStage(0);
        assertTrue(Phone.waitFor(() -> GameScreen.gameState == 1, 5000));
        assertTrue(Phone.waitFor(() -> GameScreen.gameState == 8, 10000));
        assertEquals(0, GameScreen.enemiesLeft);
        Phone.frames(2);
        assertEquals(0, Level.tileAt(30, 12));
    }

    @Test
    public void enemyAtTheWallWaitsAfterAStrikeSoThePlayerCanTurnAndHit() throws Exception {
        newGame(false);
        // enemy 30 strikes the player against the left wall; knocked back, the player is pinned there
        Level.findObjectById(30).setPosition(34, 140);
        place(22, 140);
        // The test waits for hit state 15 to start and then end before turning, so the turn is not
        // swallowed by the hit.
        assertTrue(Phone.waitFor(() -> Level.player.checkState(15), 5000));
        assertTrue(Phone.waitFor(() -> !Level.player.checkState(15), 5000));
        Phone.press(Phone.RIGHT);
        for (int i = 0; i < 20 && Level.findObjectById(30) != null; i++) {
            Phone.press(Phone.FIRE);
        }
        assertNull(Level.findObjectById(30));
    }

    @Test
    public void defeatReturnsToTitle() throws Exception {
        newGame(false);
        // With 5 HP left, the single 5 HP hit from enemy 30, 14 px away, ends the game at 0 HP and
        // returns to the title (state 0).
        GameScreen.curHp = 5;
        place(266, 140);
        assertTrue(Phone.waitFor(() -> GameScreen.gameState == 0, 5000));
        assertEquals(0, GameScreen.curHp);
    }

    @Test
    public void healingItemEventMessageAndShrine() throws Exception {
        newGame(false);
        GameScreen.curHp = 50;
        // From (200, 260), six frames right reach heal item 70: HP goes from 50 to 80 and the item
        // is removed.
        place(200, 260);
        Phone.hold(Phone.RIGHT, 6);
        assertEquals(80, GameScreen.curHp);
        assertNull(Level.findObjectById(70));

        // Walking right from (130, 200) triggers message event 51, which holds state 21 until
        // FIRE.
        place(130, 200);
        Phone.hold(Phone.RIGHT, 10);
        assertEquals(21, GameScreen.gameState);
        Phone.press(Phone.FIRE);
        assertEquals(8, GameScreen.gameState);

        // The shrine shows state 37 and raises weapon level to 1. A second visit plays nothing and
        // leaves the level at 1.
        place(584, 120);
        Phone.hold(Phone.RIGHT, 4);
        assertTrue(Phone.waitFor(() -> GameScreen.gameState == 37, 5000));
        assertEquals(1, GameScreen.weaponLevel);
        Phone.press(Phone.FIRE);
        assertEquals(8, GameScreen.gameState);
        place(584, 120);
        Phone.hold(Phone.RIGHT, 4);
        assertFalse(GameScreen.shrinePlaying);
        assertEquals(1, GameScreen.weaponLevel);
    }

    @Test
    public void savedGameContinuesAtStagePlaceAndHp() throws Exception {
        try {
            // deleteRecordStore throws when no store exists, which is ignored; readSaveValue(0)
            // then gives -1.
            RecordStore.deleteRecordStore("save");
        } catch (Exception e) {
            // none yet
        }
        assertEquals(-1, GameScreen.readSaveValue(0));
        newGame(false);
        place(300, 200);
        GameScreen.curHp = 77;
        // The menu, its second item, FIRE, SOFT_RIGHT and FIRE save and reach the title. The
        // continue afterwards must restore x 300, y 200 and 77 HP.
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(21, GameScreen.gameState);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameScreen.gameState);
        // HP is set to 1 before continuing, so reading 77 proves the value comes from the save.
        GameScreen.curHp = 1;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(() -> GameScreen.gameState == 1, 5000));
        assertTrue(Phone.waitFor(() -> GameScreen.gameState == 8, 10000));
        assertEquals(0, Level.stageIndex);
        assertEquals(300, Level.player.x);
        assertEquals(200, Level.player.y);
        assertEquals(77, GameScreen.curHp);
    }
}
