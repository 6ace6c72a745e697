/*
 * Lifecycle entry that builds a Game and keeps a static reference to itself. On the first startApp
 * it creates one GameScreen, makes it current and runs it on its own thread; pauseApp tells the
 * platform it is paused and then pauses GameScreen.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.ui.Game;

public class GameDoMidlet extends MIDlet {

    static GameDoMidlet instance;

    static GameScreen gameScreen = null;
    static Display display = null;
    private Game engine;


    /** 构造函数 */
    public GameDoMidlet() {
        instance = this;
        engine = new Game();
    }

    public void startApp() {
        if (display == null)
            display = Display.getDisplay(this);
        // Both null checks let a later startApp, such as a resume after pauseApp, reuse the
        // existing display and screen instead of starting a second game thread.
        if (gameScreen == null) {
            gameScreen = new GameScreen(instance);
            display.setCurrent(gameScreen);
            Thread t = new Thread(gameScreen);
            t.start();
        }
    }

    public void pauseApp() {
        this.notifyPaused();
        GameScreen.pause();
    }

    public void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }


}
