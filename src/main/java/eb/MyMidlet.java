package eb;

import app.ui.Game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Base of the community MIDlet: owns the display and the frame loop (worker), which the subclass
 * starts.
 */
public class MyMidlet extends MIDlet {
    public static MyMidlet instance;
    public Display display;
    protected Runnable worker;

    public MyMidlet() {
        instance = this;
        this.display = Display.getDisplay(this);
        this.worker = new MidletHelper();
    }

    public void show(Displayable d) {
        this.display.setCurrent(d);
    }

    public void showCanvas() {
        this.display.setCurrent(Game.canvas);
        Game.canvas.setFullScreenMode(true);
    }

    protected void startApp() {
        showCanvas();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Ends the frame loop.
        Game.ready = false;
    }
}
