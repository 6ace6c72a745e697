/*
 * Full-screen purchase canvas whose paint method runs a state machine. State 2 pages through the
 * purchase details, 3 through the notice, 50 waits on the network, 51 reports success, 54 reports
 * failure and 101 asks whether to leave. Callers go through show, which makes the canvas current
 * and repaints on the calling thread until running turns false, then restores the caller's screen
 * and returns result. fetchStatus leaves serverCode and statusCode for state 50 to read, and
 * sendSms moves the flow to 51 or 54 from its own thread. Eight flag bytes and eight backup bytes
 * persist in a record store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsOrderCanvas
        extends Canvas
        implements Runnable, PurchaseText {
    /**
     * Holds the state before the last real change, so the exit prompt (101) can return to the
     * screen that opened it.
     */
    private static int previousState;
    private static String pendingText;
    // 当前页面状态
    private static int state;
    private static String pendingTitle;
    private static Graphics graphics;
    /**
     * show loops while this is true; states 100 and 101 clear it to end the flow.
     */
    private static boolean running = true;
    private static HttpConnection connection = null;
    /**
     * Returned by show: reset to -1 on entry and set to 0 only in the charged-success branch of
     * state 50.
     */
    private static int result;
    private static boolean sending;
    private static String message;
    private static int exitMode;
    private static String smsAddress;
    private static String smsPayload;
    private static String[] buttonLabels = new String[]{
            "确认", "返回", "取消", "是", "否"};
    /**
     * Decremented by each message sendSms sends, and reset to 1 when sendSms ends in state 51.
     */
    private static int remainingSends = 1;
    /**
     * 短信发送线程是否正在运行
     */
    private static boolean busy = false;
    private static long startTime;
    /**
     * Starts non-zero, so state 3 starts a WorkerThread; state 50 treats 0 as success and any
     * other value as failure.
     */
    private static int serverCode = 6;
    private static int statusCode;//业务流程状态码
    /**
     * 计费网关地址，JAD 属性 Billing-Url，缺省为固定网关
     */
    private static String billingUrl = "http://10.0.0.172:80/";
    private static String text;
    private static SmsOrderCanvas instance;
    /**
     * Read by hasFlag, loaded by loadRecords and written by saveRecords, which follows it with
     * flagsBackup.
     */
    static int[] flags = new int[8];
    static int[] flagsBackup = new int[8];

    public SmsOrderCanvas() {
        setFullScreenMode(true);
        init();
    }

    /**
     * Reloads the persisted flags, clears the pending strings, joins the purchase details into
     * text and enters state 2. layoutText gets the same 220 by 100 box that drawText and isPageEnd
     * use later, so paging stays consistent.
     */
    private static void init() {
        SmsOrderCanvas.loadRecords();
        text = "";
        sending = false;
        pendingText = "";
        pendingTitle = "";
        smsPayload = "";
        smsAddress = "";
        new StringBuffer();
        text = join(PurchaseText.purchaseDetails);
        SmsOrderCanvas.setState(2);
        Draw.layoutText(SmsOrderCanvas.text, 220, 100);
    }

    /**
     * A tap in the 30 by 30 square at the bottom-left or bottom-right of the 240 by 320 layout
     * becomes key code -6 or -7, so touch input follows the same KeyInput path as keys.
     */
    protected final void pointerPressed(int pointerX, int pointerY) {
        if (app.ui.Utils.isRectOverlap(pointerX, pointerY, 0, 290, 30, 30)) {
            KeyInput.press(-6);
            return;
        }
        if (app.ui.Utils.isRectOverlap(pointerX, pointerY, 210, 290, 30, 30)) {
            KeyInput.press(-7);
            return;
        }
    }

    public final void run() {
    }

    /**
     * The old state is recorded only on a real change. Repeated calls with the current state
     * therefore keep previousState pointing at the last different screen.
     */
    private static void setState(int s) {
        if (state == s) {
            return;
        }
        previousState = state;
        state = s;
    }

    protected final void keyPressed(int keyCode) {
        KeyInput.press(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        KeyInput.release(keyCode);
    }

    /**
     * Called once per repaint from show's loop. It updates KeyInput, clears the screen, draws the
     * current state and handles that frame's key presses, so most state changes happen here on the
     * painting thread.
     */
    public final void paint(Graphics x2) {
        graphics = x2;
        KeyInput.update();
        Painter.fillRect(x2, 0, 0, 0, 240, 320);
        final int height1 = 100;
        Draw.clear(x2, Draw.bgColor, 16777215);
        switch (state) {
            default:
                return;
            case 2:
                Draw.clear(graphics, Draw.bgColor, Draw.white);
                Draw.drawText(graphics, text, 10, 20, 16777215,
                        0, 20, 220, 100);
                drawButtons(graphics, 0, 1);

                // Confirm moves on only after isPageEnd reports the end of text in the 220 by 100
                // box.
                if (KeyInput.isPressed(65536)) {
                    if (Draw.isPageEnd(text, 220, 100)) {
                        text = join(PurchaseText.purchaseNotice);
                        setState(3);
                    }
                } else if (KeyInput.isPressed(131072)) {
                    setState(101); // 询问是否退出计费页面
                }
                break;
            case 3:
                Draw.clear(graphics, Draw.bgColor, Draw.white);
                Draw.drawText(graphics, text, 10, 20, 16777215,
                        0, 20, 220, height1);
                drawButtons(graphics, 0, 1);
                if (KeyInput.isPressed(65536)) {
                    if (Draw.isPageEnd(text, 220, height1)) {
                        // Entering 50 records startTime for the wait timer. The worker is started
                        // only while serverCode is not already 0.
                        setState(50);
                        startTime = System.currentTimeMillis();
                        if (serverCode != 0) {
                            new WorkerThread().start();
                        }
                    }
                } else if (KeyInput.isPressed(131072)) {
                    text = join(PurchaseText.purchaseDetails);
                    setState(2);
                }
                break;
            case 50:
                Draw.drawCentered(graphics, "正在联网...", 120, 160, Graphics.TOP | Graphics.HCENTER,
                        230);
                // The wait is a fixed 15 seconds however early the request ends. Then serverCode 0
                // means success, and any other value, including -1 after a failed request, means
                // failure. A statusCode of 1301 leaves result at the -1 that show set.
                if (System.currentTimeMillis() - startTime > 15000L) {
                    if (serverCode == 0) {
                        setState(51);
                        if (statusCode == 1301) {
                            message = "激活成功！本次激活不扣费"
                                    + "，感谢您的支持，祝您游戏愉快！(状态码:" + statusCode + ")";
                        } else {
                            message = "激活成功！扣费金额6元"
                                    + "，感谢您的支持，祝您游戏愉快！(状态码:" + statusCode + ")";
                            result = 0;
                        }
                    } else {
                        setState(54);
                        message = "激活失败...请重试(状态码:" + statusCode + ")";
                        result = -1;
                    }
                }
                break;
            case 51:
                Draw.drawCentered(graphics, message, 120, 160, Graphics.TOP | Graphics.HCENTER,
                        230);
                drawButtons(graphics, 0, -1);
                if (KeyInput.isPressed(65536)) {
                    // Confirm ends the flow: state 100 clears running on the next frame, and the
                    // flags are saved at once.
                    setState(100);
                    StateTicker.tick();
                    SmsOrderCanvas.saveRecords();
                }
                break;
            case 52:
                break;
            case 53:
                Draw.clear(graphics, Draw.bgColor, Draw.white);
                Draw.drawText(graphics, message, 10, 20, 16777215,
                        0, 20, 220, height1);
                drawButtons(graphics, 0, 1);
                if (KeyInput.isPressed(65536)) {
                    if (Draw.isPageEnd(message, 220, height1)) {
                        setState(50);
                        // busy is set after the SmsWorker thread starts, and sendSms clears it
                        // when it reaches 51 or 54.
                        new Thread(new SmsWorker()).start();
                        busy = true;
                    }
                } else if (KeyInput.isPressed(131072)) {
                    setState(101);
                }
                break;
            case 54:
                Draw.drawCentered(graphics, message, 120, 160, Graphics.TOP | Graphics.HCENTER,
                        230);
                drawButtons(graphics, 0, 1);
                if (KeyInput.isPressed(65536)) {
                    setState(2);
                } else if (KeyInput.isPressed(131072)) {
                    setState(2);
                }
                break;
            case 55:
                break;
            case 100:
                // Clearing running lets show leave its loop and return result.
                running = false;
                break;
            case 101:
                if (running) {
                    Draw.drawCentered(graphics, "是否退出计费页面？", 120, 160, Graphics.TOP | Graphics.HCENTER,
                            230);
                    SmsOrderCanvas.drawLabels(graphics, "是", "否");
                    if (KeyInput.isPressed(65536)) {
                        running = false;
                        if (exitMode == 0) {
                            break;
                        }
                    } else if (KeyInput.isPressed(131072)) {
                        // Declining lays out the current text again and returns to the screen that
                        // opened the prompt.
                        Draw.layoutText(text, 220, height1);
                        setState(previousState);
                    }
                }
                break;
            case 102:
                break;
        }
    }

    /**
     * Blocks its caller until the flow ends. It takes the gateway from the Billing-Url application
     * property when one is present. It reuses the single instance, running init again for a fresh
     * flow, or creates it on first use. Exceptions thrown while painting are swallowed so the loop
     * keeps going.
     */
    public static int show(MIDlet midlet, Displayable target, int n) {
        result = -1;
        exitMode = n;
        if (midlet.getAppProperty("Billing-Url") != null) {
            billingUrl = midlet.getAppProperty("Billing-Url");
        }
        Display display = Display.getDisplay(midlet);
        if (instance == null) {
            instance = new SmsOrderCanvas();
        } else {
            init();
        }
        display.setCurrent(instance);
        // Set after the canvas is current, because a previous flow left running false.
        running = true;
        while (running) {
            try {
                instance.serviceRepaints();
                instance.repaint();
            } catch (Exception ignored) {
            }
        }
        display.setCurrent(target);
        return result;
    }

    /**
     * Both codes start at -1, so a non-200 reply or any exception leaves them at -1. On a 200
     * reply it scans each line for hret= (matched case-insensitively) and status=, and keeps the
     * text after the first '='. For example, the lines hret=0 and status=1301 give serverCode 0
     * and statusCode 1301. If either line is missing, parseInt throws and the catch sets both back
     * to -1.
     */
    public static void fetchStatus() {
        serverCode = -1;
        statusCode = -1;
        try {
            int attempts = 1;
            StringBuffer urlBuf = new StringBuffer();
            urlBuf.append(billingUrl);
            urlBuf.append("bizcontrol/OrderSingleGame?sender=");
            urlBuf.append("202");
            urlBuf.append("&cpId=");
            urlBuf.append("CP_ID");
            urlBuf.append("&cpServiceId=");
            urlBuf.append("CP_SERVICE_ID");
            urlBuf.append("&channelId=");
            urlBuf.append("1000");
            String url = urlBuf.toString();
            HttpConnection http = (HttpConnection) Connector
                    .open(url, Connector.READ_WRITE, true);
            // The connection goes to billingUrl, and the target host is passed in this header.
            http.setRequestProperty("X-Online-Host", "gmp.i139.cn:80");
            http.setRequestProperty("Accept", "*/*");
            connection = http;
            int code = http
                    .getResponseCode();
            if (code == 200) {
                DataInputStream stream = connection
                        .openDataInputStream();
                String str;
                String[] split = new String[2];
                while ((str = readLine(stream)) != null) {
                    if (str.toLowerCase().indexOf("hret=") != -1) {
                        split[0] = str.substring(str.indexOf("=") + 1,
                                str.length());
                    }
                    if (str.indexOf("status=") >= 0) {
                        split[1] = str.substring(str.indexOf("=") + 1,
                                str.length());
                    }
                }
                stream.close();
                serverCode = Integer.parseInt(split[0]);
                statusCode = Integer.parseInt(split[1]);
            }
        } catch (Exception localException) {
            serverCode = -1;
            statusCode = -1;
        } finally {
            // Closes and nulls the shared connection field whether the request succeeded or not.
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Reads bytes up to a carriage return (13) or the end of the stream, casting each byte to a
     * char. For example, the bytes a, b, 13 give "ab". A first byte of 13 gives "" (a blank line),
     * and reading nothing before the end gives null, which stops fetchStatus's loop.
     */
    private static String readLine(DataInputStream inputStream)
            throws IOException {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        int b;
        if ((b = inputStream.read()) == 13) {
            return "";
        }
        while ((b != 13) && (b != -1)) {
            sb.append((char) b);
            i++;
            b = inputStream.read();
        }
        String str = sb.toString();
        if (i > 0) {
            sb.delete(0, sb.length());
        }
        if (i == 0) {
            return null;
        }
        return str;
    }

    /**
     * Indexes into buttonLabels (0 is the confirm label, 1 the back label). An index of -1 leaves
     * that side empty. The left label is drawn at x 0 and the right at x 240, both on the bottom
     * edge.
     */
    public static void drawButtons(Graphics g, int leftIdx, int rightIdx) {
        g.setClip(0, 0, 240, 320);
        g.setColor(16777215);
        if (leftIdx != -1) {
            Draw.drawSoftKey(g, buttonLabels[leftIdx], 0, 320, 36);
        }
        if (rightIdx != -1) {
            Draw.drawSoftKey(g, buttonLabels[rightIdx], 240, 320, 40);
        }
    }

    public static void drawLabels(Graphics graphics, String left, String right) {
        Draw.drawSoftKey(graphics, left, 0, 320, 36);
        Draw.drawSoftKey(graphics, right, 240, 320, 40);
    }

    /**
     * Returns true when the first stored flag byte is positive.
     */
    public static boolean hasFlag(int index) {
        if (SmsOrderCanvas.flags[0] > 0) {
            return true;
        }
        return false;
    }

    public static void sendSms() {
        try {
            long h1 = System.currentTimeMillis();
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + smsAddress);
            TextMessage message = (TextMessage) connection.newMessage("text");
            message.setPayloadText(smsPayload);
            connection.send(message);
            remainingSends--;
            connection.close();
            long h2 = System.currentTimeMillis();
            if (remainingSends <= 0) {
                setState(51);
            } else {
                setState(54);
            }
        } catch (NumberFormatException e) {
            if (remainingSends <= 0) {
                setState(51);
            }
        }
        catch (Exception e) {
            setState(54);
        }

        // Ending in 51 or 54 clears busy so isBusy reports the thread finished. After success,
        // remainingSends goes back to 1 for the next purchase.
        if (state == 51) {
            busy = false;
            remainingSends = 1;
        } else if (state == 54) {
            busy = false;
        }
    }
    /**
     * Reads record 1 as 8 flag bytes followed by 8 backup bytes, with the buffer sized from the
     * store's total size. An empty store leaves both arrays unchanged, and errors are printed and
     * ignored.
     */
    static void loadRecords() {
        try {
            RecordStore rs = RecordStore.openRecordStore("smsrs_gjqt", true);
            if (rs.getNumRecords() > 0) {
                byte[] b = new byte[rs.getSize()];
                rs.getRecord(1, b, 0);
                rs.closeRecordStore();
                ByteArrayInputStream bais = new ByteArrayInputStream(b);
                DataInputStream dis = new DataInputStream(bais);
                for (int i = 0; i < 8; i++) {
                    flags[i] = dis.readByte();
                }
                for (int i = 0; i < 8; i++) {
                    flagsBackup[i] = dis.readByte();
                }
                bais.close();
                dis.close();
            } else {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes and recreates the store so the 16 bytes always land in a fresh single record, which
     * loadRecords reads back as record 1.
     */
    private static void saveRecords() {
        try {
            RecordStore rs = RecordStore.openRecordStore("smsrs_gjqt", true);
            rs.closeRecordStore();
            RecordStore.deleteRecordStore("smsrs_gjqt");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < 8; i++) {
                dos.writeByte(flags[i]);
            }
            for (int i = 0; i < 8; i++) {
                dos.writeByte(flagsBackup[i]);
            }
            rs = RecordStore.openRecordStore("smsrs_gjqt", true);
            byte[] b = baos.toByteArray();
            int recordId = rs.addRecord(b, 0, b.length);
            System.out.println("recordId:" + recordId);
            rs.closeRecordStore();
            baos.close();
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the strings with the [n] marker between them and none after the last, so {"a","b"}
     * becomes "a[n]b". The result then goes through Draw.replace with "x" and "6".
     */
    private static String join(String[] strs) {
        String str = "";
        for (int i = 0; i < strs.length; i++) {
            str += strs[i];
            if (i < strs.length - 1) {
                str += "[n]";
            }
        }
        return Draw.replace(str, "x", "6");
    }

    /**
     * 短信发送线程是否正在运行
     */
    static boolean isBusy() {
        return SmsOrderCanvas.busy;
    }

}
