/*
 * Canvas and frame loop for the community pages. Key callbacks store actions in pending fields.
 * Each pass of run opens a newly requested page through Game.changePage, publishes the pending
 * keys for one update of the topmost overlay or the screen, clears them and repaints. paint draws
 * the screen, then the overlays, then the loading box over everything.
 */
package eb;

import app.ui.BaseScreen;
import app.ui.Game;
import app.ui.Theme;
import app.ui.Utils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The community canvas and its frame loop. Keys are latched as game actions (soft keys -6/-7 as
 * 98/99) and hold for one frame.
 */
public class MidletHelper extends Canvas implements Runnable {
    /**
     * The single canvas; attach creates it on first use and shares it as Game.canvas.
     */
    public static MidletHelper instance;
    public static int pressedKey;
    public static int releasedKey;
    public int screenWidth;
    public int pointerX;
    public int pointerY;
    /**
     * The requested page; the loop opens it when it changes.
     */
    public int state;
    /**
     * -1 matches no page, so the first pass always opens the requested page.
     */
    private int shownState = -1;
    private int nextPressed;
    private int nextReleased;
    /**
     * The key held down on this canvas; a release of a key pressed elsewhere (the game) is ignored.
     */
    private int heldKey;

    public MidletHelper() {
        instance = this;
        setFullScreenMode(true);
        this.screenWidth = getWidth();
    }

    public static void attach(Game game) {
        if (instance == null) {
            new MidletHelper();
        }
        Game.canvas = instance;
    }

    /**
     * About 20 frames a second while Game.ready. Keys pressed while a page loads are dropped.
     */
    public void run() {
        while (Game.ready) {
            long start = System.currentTimeMillis();
            try {
                // A page opens once per change, e.g. state 6 set during an update opens on the
                // next pass.
                if (this.state != this.shownState) {
                    this.shownState = this.state;
                    Game.changePage(this.state);
                }
                // Pending keys are taken and cleared first, so keys arriving during the update
                // wait for the next frame; while loading they are taken but reach no update.
                pressedKey = this.nextPressed;
                releasedKey = this.nextReleased;
                this.nextPressed = 0;
                this.nextReleased = 0;
                if (!Game.loading) {
                    BaseScreen top = Game.screen;
                    // The last non-null overlay wins, so only the top one gets the keys.
                    for (int i = 0; i < Game.overlays.length; i++) {
                        if (Game.overlays[i] != null) {
                            top = Game.overlays[i];
                        }
                    }
                    if (top != null) {
                        top.update();
                    }
                }
                // Cleared so each key holds for exactly this one update.
                pressedKey = 0;
                releasedKey = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            repaint();
            // 50 ms per frame: a pass taking 20 ms sleeps 30, and one taking 50 ms or more does
            // not sleep.
            long wait = 50 - (System.currentTimeMillis() - start);
            if (wait > 0) {
                Utils.sleepMillis(wait);
            }
        }
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);
        if (Game.screen != null) {
            Game.screen.paint(g);
        }
        for (int i = 0; i < Game.overlays.length; i++) {
            BaseScreen overlay = Game.overlays[i];
            if (overlay != null) {
                // The clip is reset to the whole screen before each overlay and before the loading
                // box.
                g.setClip(0, 0, w, h);
                overlay.paintOverlay(g);
            }
        }
        if (Game.loading) {
            g.setClip(0, 0, w, h);
            g.setFont(Theme.smallFont);
            g.setColor(0x3296d4);
            g.fillRect(w / 4, h / 2 - 15, w / 2, 30);
            g.setColor(0xffffff);
            Utils.drawCenteredString(g, "\u52a0\u8f7d\u4e2d...", w / 2, h / 2);
        }
    }

    protected void keyPressed(int keyCode) {
        this.heldKey = keyCode;
        this.nextPressed = toAction(keyCode);
    }

    protected void keyReleased(int keyCode) {
        // A release counts only for the key pressed on this canvas, and any release clears
        // heldKey.
        if (keyCode == this.heldKey) {
            this.nextReleased = toAction(keyCode);
        }
        this.heldKey = 0;
    }

    private int toAction(int keyCode) {
        // The left soft key -6 becomes 98 and the right soft key -7 becomes 99; other codes go
        // through getGameAction, and a code it rejects gives 0, no action.
        if (keyCode == -6) {
            return 98;
        }
        if (keyCode == -7) {
            return 99;
        }
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
