package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.ui.Game;
import app.ui.HomeScreen;
import eb.Phone;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

public class ActivationTest {

    private static int orderState() {
        try {
            Field f = SmsOrderCanvas.class.getDeclaredField("state");
            f.setAccessible(true);
            return f.getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens 激活正版 on the title and confirms the pages until the order is sent; returns the end state. */
    private static int order() throws Exception {
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(() -> Phone.current() instanceof SmsOrderCanvas, 5000));
        for (int i = 0; i < 20 && orderState() != 50; i++) {
            Phone.press(Phone.SOFT_LEFT);
        }
        assertTrue(Phone.waitFor(() -> orderState() == 51 || orderState() == 54, 25000));
        return orderState();
    }

    @Test
    public void activationUnlocksTheDoorsAndTheGameOpensTheCommunity() throws Exception {
        Phone.start("unnamed.GameDoMidlet");
        assertTrue(Phone.waitFor(() -> Phone.current() instanceof GameScreen && GameScreen.gameState == 0, 10000));

        // Unpaid: the gateway stand-in refuses, the player leaves the order page still unactivated.
        assertEquals(54, order());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Phone.waitFor(() -> Phone.current() instanceof GameScreen, 5000));
        assertFalse(SmsOrderCanvas.hasFlag(0));

        // Paid (the test's own switch on the stand-in): activated, and kept in RMS for the next start.
        Phone.billing.setPaid(true);
        assertEquals(51, order());
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Phone.waitFor(() -> Phone.current() instanceof GameScreen, 5000));
        assertTrue(SmsOrderCanvas.hasFlag(0));
        SmsOrderCanvas.flags[0] = 0;
        SmsOrderCanvas.loadRecords();
        assertTrue(SmsOrderCanvas.hasFlag(0));

        // 游戏社区 (now the second item): the community's home page, and back shows the game again.
        Phone.frames(5);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(() -> Game.screen instanceof HomeScreen && !Game.loading, 10000));
        assertSame(Game.canvas, Phone.current());
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Phone.waitFor(() -> Phone.current() instanceof GameScreen, 5000));
        assertEquals(0, GameScreen.gameState);

        // New game; by stage 0's door (its gate shut, so the test places the player) into stage 1 and on.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(() -> GameScreen.gameState == 8 && Level.player != null, 40000));
        Level.player.x = 690;
        Phone.hold(Phone.RIGHT, 15);
        assertTrue(Phone.waitFor(() -> Level.stageIndex == 1 && GameScreen.gameState == 8, 10000));
        // Stage 1 rains; its door 21 leads to stage 2, which snows, below that stage's door 20 (160, 32, exit side 3).
        assertEquals(1, GameScreen.effectFlags & 0x07);
        // Its camera zone (rows 15-23, trigger type 2) holds the view's height while the player walks down.
        Phone.frames(10);
        int cameraY = Level.cameraY;
        Phone.hold(Phone.DOWN, 10);
        assertTrue(Level.player.y > 260);
        assertEquals(cameraY, Level.cameraY);
        // Walking on down (the zone ends at y 384) and right to door 21 the view keeps the player.
        Phone.display().keyPressed(Phone.DOWN);
        assertTrue(Phone.waitFor(() -> Level.player.y > 440 || Level.player.hitBox[3] > Level.cameraY + 320, 10000));
        Phone.display().keyReleased(Phone.DOWN);
        assertTrue(Level.player.y > 440);
        Phone.display().keyPressed(Phone.RIGHT);
        assertTrue(Phone.waitFor(() -> GameScreen.nextStage == 2, 15000));
        Phone.display().keyReleased(Phone.RIGHT);
        // Stage 2's event 52 fades in its name (transition type 3, message 2 of /text), then play resumes.
        assertTrue(Phone.waitFor(() -> Level.stageIndex == 2 && Level.transitionType == 3, 10000));
        assertEquals(2, Level.messageId);
        assertTrue(Phone.waitFor(() -> !InputState.isCutscene() && GameScreen.gameState == 8, 5000));
        assertEquals(4, GameScreen.effectFlags & 0x07);
        assertEquals(160, Level.player.x);
        assertEquals(64, Level.player.y);
        Phone.hold(Phone.DOWN, 5);
        assertTrue(Level.player.y > 64);
        // The rain re-allocated the buffers the snow shares: the flakes are seeded again, spread out.
        Field won = GameEffects.class.getDeclaredField("won");
        won.setAccessible(true);
        assertTrue(Arrays.stream((int[]) won.get(null)).distinct().count() > 20);
    }
}
