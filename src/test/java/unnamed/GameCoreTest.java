package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eb.Phone;

import org.junit.Test;

public class GameCoreTest {

    @Test
    public void newGameWalksThroughDoorsAndOpensMenus() throws Exception {
        Phone.start("unnamed.GameDoMidlet");
        assertTrue(Phone.waitFor(() -> Phone.current() instanceof GameScreen && GameScreen.gameState == 0, 10000));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(() -> GameScreen.gameState == 10, 10000));
        assertTrue(Phone.waitFor(() -> GameScreen.gameState == 8, 30000));
        assertEquals(48 * 16, Level.mapPixelWidth);
        assertEquals(100, GameScreen.curHp);

        // Stage 0 opens with the player at 40, 200; the wall column 0 stops the 12 px box at x 22.
        Phone.hold(Phone.LEFT, 20);
        assertEquals(22, Level.player.x);
        // Holding a direction runs after 20 frames (state 74); the camera stays inside the map.
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.frames(25);
        assertTrue(Level.player.checkState(74));
        Phone.display().keyReleased(Phone.RIGHT);
        assertTrue(Level.player.x > 70);
        assertEquals(0, Level.cameraX);

        Phone.press(Phone.SOFT_LEFT);
        assertEquals(99, GameScreen.gameState);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(8, GameScreen.gameState);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(102, GameScreen.gameState);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(8, GameScreen.gameState);
        Phone.press(35);
        assertEquals(128, GameScreen.gameState);
        Phone.press(Phone.FIRE);
        assertEquals(8, GameScreen.gameState);

        // The door to stage 1 asks for activation (the test places the player before it, the gate being
        // shut); leaving the unpaid purchase screen keeps stage 0. ActivationTest goes through it paid.
        Level.player.x = 690;
        Phone.hold(Phone.RIGHT, 15);
        assertTrue(Phone.waitFor(() -> Phone.current() instanceof SmsOrderCanvas, 5000));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Phone.waitFor(() -> Phone.current() instanceof GameScreen, 5000));
        Phone.frames(10);
        assertEquals(0, Level.stageIndex);
        assertEquals(8, GameScreen.gameState);
        assertTrue(Phone.current() instanceof GameScreen);
    }
}
