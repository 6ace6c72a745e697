package eb;

import app.ui.BaseScreen;
import app.ui.Component;
import app.ui.Game;
import app.ui.ListContainer;
import app.ui.TextAreaItem;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

import standin.BillingServer;
import standin.CommunityServer;

/** Test harness: runs one MIDlet of program.jad in MicroEmulator (headless) against the stand-ins on free loopback ports. */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static CommunityServer community;
    public static BillingServer billing;

    private Phone() {
    }

    /** Starts the stand-ins and the MIDlet (e.g. "unnamed.MainMidlet"); returns once it has started. */
    public static void start(String midlet) throws Exception {
        System.setProperty("java.awt.headless", "true");
        community = CommunityServer.start(0);
        billing = BillingServer.start(0);
        String jad = new String(Files.readAllBytes(Paths.get("program.jad")), StandardCharsets.UTF_8)
                .replace("127.0.0.1:18080", "127.0.0.1:" + community.port())
                .replace("127.0.0.1:18081", "127.0.0.1:" + billing.port());
        Files.createDirectories(Paths.get("target"));
        try (Writer w = new OutputStreamWriter(new FileOutputStream("target/test.jad"), StandardCharsets.UTF_8)) {
            w.write(jad);
        }
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "--device",
                "org/microemu/device/large/device.xml", "--propertiesjad", "target/test.jad", midlet});
        waitFor(() -> display() != null && display().getCurrent() != null, 10000);
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Lets the program run for n frames of about 50 ms. */
    public static void frames(int n) throws InterruptedException {
        Thread.sleep(60L * n);
    }

    /** Presses and releases each key in turn, giving the frame loop time to see each half. */
    public static void press(int... keyCodes) throws InterruptedException {
        for (int keyCode : keyCodes) {
            display().keyPressed(keyCode);
            frames(3);
            display().keyReleased(keyCode);
            frames(3);
        }
    }

    /** Waits until the community shows a page of class c, loaded; returns it. */
    public static BaseScreen page(Class<?> c) throws InterruptedException {
        if (!waitFor(() -> c.isInstance(Game.screen) && !Game.loading, 10000)) {
            throw new AssertionError(c.getSimpleName() + " not shown");
        }
        return Game.screen;
    }

    /** The text of row i of a list of text panels. */
    public static String row(ListContainer list, int i) {
        StringBuilder sb = new StringBuilder();
        for (Object c : ((TextAreaItem) list.items.elementAt(i)).container.items) {
            sb.append(((Component) c).text);
        }
        return sb.toString();
    }

    /** Holds a key down for n frames. */
    public static void hold(int keyCode, int n) throws InterruptedException {
        display().keyPressed(keyCode);
        frames(n);
        display().keyReleased(keyCode);
        frames(2);
    }

    /** Types text into the shown TextBox or form field (InfoEditor) and answers its OK command. */
    public static void type(String text) throws InterruptedException {
        if (!waitFor(() -> current() instanceof TextBox || current() instanceof Form, 5000)) {
            throw new AssertionError("no text box shown");
        }
        Displayable box = current();
        if (box instanceof TextBox) {
            ((TextBox) box).setString(text);
        } else {
            ((TextField) ((Form) box).get(0)).setString(text);
        }
        for (Object c : display().getCurrentUI().getCommandsUI()) {
            if (((CommandUI) c).getCommand().getCommandType() == Command.OK) {
                display().commandAction(((CommandUI) c).getCommand(), box);
            }
        }
        waitFor(() -> current() != box, 5000);
    }

    /** Waits until the condition holds; returns false after ms milliseconds. */
    public static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.getAsBoolean()) {
                    return true;
                }
            } catch (RuntimeException ignored) {
                // not ready yet
            }
            Thread.sleep(20);
        }
        return false;
    }
}
