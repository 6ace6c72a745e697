/*
 * Static helpers for a MIDP user interface: scaling, cropping and drawing images and frames,
 * geometry hit tests, splitting, wrapping and truncating text, storing string records in one
 * record store, and building text panels and pagination rows for Form2 and ListContainer. saveClip
 * and restoreClip share one static clip slot, and the three record methods share one store name.
 * Failures in image loading, record store access and sleeping are printed and swallowed, so
 * callers get null, a partial or empty map, or an early return instead of an exception.
 */
package app.ui;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class Utils {

    // Scales in two passes (horizontal, then vertical) using 16.16 fixed-point steps.
    public static Image scaleImage(Image source, int w, int h) {
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        Image image = Image.createImage(w, srcHeight);
        Graphics g = image.getGraphics();
        // Each step is the source span per output pixel in 16.16 fixed point, and the start is
        // half a step so each pixel samples its span's centre. For width 100 scaled to 50, fx is
        // 131072 (2.0) and srcX starts at 65536 (1.0), so output column 0 shows source column 1
        // and column 1 shows source column 3.
        int fx = ((srcWidth << 16) / w);
        int srcX = (fx / 2);

        for (int x = 0; x < w; ++x) {
            // The one-column clip keeps everything but the sampled source column off this output
            // column.
            g.setClip(x, 0, 1, srcHeight);
            g.drawImage(source, x - (srcX >> 16), 0,
                    Graphics.TOP | Graphics.LEFT);
            srcX += fx;
        }

        Image scaled = Image.createImage(w, h);
        g = scaled.getGraphics();
        int fy = ((srcHeight << 16) / h);
        int srcY = (fy / 2);

        for (int y = 0; y < h; ++y) {
            g.setClip(0, y, w, 1);
            g.drawImage(image, 0, y - (srcY >> 16), Graphics.TOP | Graphics.LEFT);
            srcY += fy;
        }

        return scaled;
    }
    /**
     * Tests whether the point (p1X, p1Y) lies strictly inside the rectangle at (p2X, p2Y) of size
     * p2W by p2H; a point on any edge, such as p1X equal to p2X, gives false.
     */
    public static boolean isRectOverlap(int p1X, int p1Y, int p2X, int p2Y,
                                        int p2W, int p2H) {
        if ((p1X < (p2X + p2W)) && (p2X < p1X) && (p1Y < (p2Y + p2H))
                && (p2Y < p1Y)) {
            return true;
        }

        return false;
    }

    /**
     * True when pX lies in the closed range from 0 to pY; with a negative pY no value passes.
     */
    public static boolean isInRange(int pX, int pY) {
        if (pX >= 0 && pX <= pY) {
            return true;
        }

        return false;
    }

    public static boolean isInCircle(int postionX, int postionY, int centerX, int centerY) {
        // The third and fourth arguments act as the centre. 225 is a fixed radius of 15 squared,
        // and points on the circle count.
        if (((postionX - centerX) * (postionX - centerX))
                + ((postionY - centerY) * (postionY - centerY)) <= 225) {
            return true;
        }

        return false;
    }
    /**
     * Treats both ranges as half-open, from low up to but not including low plus len, so touching
     * ranges don't overlap: (0, 5) and (5, 3) give false because 5 is not below 5.
     */
    public static final boolean isRangeOverlap(int p1Low, int p1Len, int p2Low,
                                               int p2Len) {
        if (p1Low < (p2Low + p2Len) && p2Low < (p1Low + p1Len)) {
            return true;
        }

        return false;
    }

    /**
     * One shared slot, so only the most recent saveClip can be restored.
     */
    private static int clipX, clipY, clipWidth, clipHeight;

    /**
     * Must run before restoreClip; a second save before the restore overwrites the first, so saves
     * don't nest.
     */
    public static final void saveClip(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    public static final void restoreClip(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Each edge stops one pixel short of both ends, leaving the four corner pixels unpainted.
     */
    public static final void drawCornerFrame(Graphics g, int color, int x, int y,
                                             int width, int height) {
        g.setColor(color);
        g.drawLine(x + 1, y, x + width - 2, y);
        g.drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);
        g.drawLine(x, y + 1, x, y + height - 2);
        g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);
    }

    public static final void drawFramedBox(Graphics g, int color, int x, int y,
                                           int width, int height) {
        g.setColor(0xffffff);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
        // drawCornerFrame leaves the frame color set, so the four single pixels drawn next, one
        // step in from each corner, take that color over the white fill.
        Utils.drawCornerFrame(g, color, x, y, width, height);
        g.fillRect(x + 1, y + 1, 1, 1);
        g.fillRect(x + 1, y + height - 2, 1, 1);
        g.fillRect(x + width - 2, y + 1, 1, 1);
        g.fillRect(x + width - 2, y + height - 2, 1, 1);
    }

    public static void drawCenteredString(Graphics g, String s, int x, int centerY) {
        // centerY is the vertical centre line. The text top is placed half a font height
        // above it.
        g.drawString(s, x, centerY - (g.getFont().getHeight() >> 1),
                Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Each found delimiter ends a piece and the search resumes after it; the tail after the last
     * delimiter is always added. With delimiter "," the text "a,,b" gives a, an empty string and
     * b, "a," gives a and an empty string, and text without the delimiter gives a one-element
     * array.
     */
    public static String[] splitString(String text, String delimter) {
        Vector result = new Vector();

        for (int i = text.indexOf(delimter); i >= 0;
                text = text.substring(i + delimter.length()),
                i = text.indexOf(delimter)) {
            result.addElement(text.substring(0, i));
        }

        result.addElement(text);

        String[] results = new String[result.size()];

        if (result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                results[i] = (String) result.elementAt(i);
            }

            return results;
        }

        return results;
    }

    /**
     * Breaks text into lines no wider than width by summing font.charWidth; a newline ends a line
     * and is dropped. Null text gives null, empty text an empty array, and each line is trimmed
     * only after breaking, so widths are measured with its spaces.
     */
    public static String[] wrapText(String text, Font font, int width) {
        String[] breakString = null;

        if (text != null) {
            Vector v = new Vector();
            int start = 0;
            int end = 0;
            int next = 0;

            while (start < text.length()) {
                int lineWidth = 0;
                end = next = 0;

                int i;

                for (i = start; i < text.length(); i++) {
                    char c = text.charAt(i);

                    if (c == '\n') {
                        end = i;
                        next = i + 1;

                        break;
                    } else {
                        lineWidth += font.charWidth(c);

                        // The overflowing character is not consumed. It starts the next line,
                        // unless it is the line's first: a line holds at least one character.
                        if (lineWidth > width && i > start) {
                            end = i;
                            next = i;

                            break;
                        }
                    }
                }

                // Reaching the end without a break takes the rest of the text as the last line.
                if (i == text.length()) {
                    end = next = i;
                }

                v.addElement(text.substring(start, end));

                // next is always beyond start, whether a newline, an overflow or the end stopped
                // the scan, so each pass advances.
                start = next;
            }

            breakString = new String[v.size()];

            for (int j = 0; j < v.size(); ++j) {
                String line = (String) v.elementAt(j);
                breakString[j] = line.trim();
            }

            return breakString;
        }

        return breakString;
    }

    /**
     * Returns null when the resource can't be read; the error is only printed.
     */
    public static final Image loadImage(String fileName) {
        Image image = null;

        try {
            image = Image.createImage(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return image;
    }

    public static Image cropImage(Image src, int x, int y, int width, int height) {
        Image image = null;

        try {
            // Transform 0 means no rotation or mirroring; a region outside src or any other
            // failure gives null.
            image = Image.createImage(src, x, y, width, height, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * An interrupt ends the sleep early and is only printed, not rethrown.
     */
    public static void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void printLog(String string) {
        System.out.println(string);
    }

    /**
     * Returns the text up to the first ASCII space: "ab cd" gives "ab", and a leading space gives
     * an empty string.
     */
    public static String firstWord(String text) {
        if ((text == null) || "".equals(text)) {
            return "";
        }

        if (text.indexOf(" ") < 0) {
            return text;
        }

        return text.substring(0, text.indexOf(" "));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" gives "MM-dd HH:mm".
     */
    public static String formatTime(String time) {
        // Needs at least 16 characters or substring throws; the characters at indexes 5 to 15 are
        // kept.
        return time.substring(5, 16);
    }

    /**
     * Wraps with Theme.smallFont and adds each resulting line to form in the same color.
     */
    public static void drawWrappedText(Form2 form, String string, int width, int color) {
        String[] lines = wrapText(string, Theme.smallFont, width);

        for (int i = 0, len = lines.length; i < len; i++) {
            form.addLine(lines[i], color);
        }
    }

    /**
     * Copies characters until the text reaches width w or a newline, which becomes one space and
     * ends the copy. For "ab\ncd" the copy is "ab ", 3 of 5 characters, so the space is dropped
     * and the result is "ab...".
     */
    public static String truncateText(String s, int w, Font f) {
        StringBuffer text = new StringBuffer();
        int len = s.length();

        for (int i = 0; i < len; ++i) {
            char c = s.charAt(i);

            if (c == '\n') {
                text.append(" ");

                break;
            }

            text.append(c);

            // The whole buffer is measured again after each character; the one that reaches w is
            // removed, so the kept text stays narrower than w.
            if (f.stringWidth(text.toString()) >= w) {
                text.deleteCharAt(text.length() - 1);

                break;
            }
        }

        // Anything was cut, so one more character, if any is left, is dropped to make room for
        // "...".
        if (text.length() < len) {
            text.setLength(Math.max(text.length() - 1, 0));
            text.append("...");
        }

        return text.toString();
    }

    // CJK ideographs count as three, everything else as one.
    public static int byteLength(String str) {
        int len = str.length();
        int result = 0;

        // For "a中" the sum is 1 + 3 = 4.
        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            boolean isCjk = ((c >= 0x4e00) && (c <= 0x9fa5));

            if (isCjk) {
                result += 3;
            } else {
                result += 1;
            }
        }

        return result;
    }
    /**
     * One store name is shared by saveRecord, deleteRecord and loadRecords.
     */
    private static String recordStoreName = "GameCommunity";

    /**
     * Appends the string's bytes, in the platform default encoding, as a new record, creating the
     * store if needed; the store is closed even when adding fails.
     */
    public static void saveRecord(String record) {
        RecordStore rs = null;
        byte data[] = record.getBytes();

        try {
            rs = RecordStore.openRecordStore(recordStoreName, true);
            rs.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * itemID is a record id, such as a value from the map that loadRecords returns; an unknown id
     * only prints an error.
     */
    public static void deleteRecord(int itemID) {
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore(recordStoreName, true);
            rs.deleteRecord(itemID);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps each record's content, read back as a string, to its record id. Records with equal
     * content keep only the id put last, and with no comparator the enumeration order is
     * unspecified.
     */
    public static Hashtable loadRecords() {
        RecordStore rs = null;
        RecordEnumeration re = null;
        Hashtable list = new Hashtable();

        try {
            rs = RecordStore.openRecordStore(recordStoreName, true);

            re = rs.enumerateRecords(null, null, true);
            
            System.out.println("rms size:" + re.numRecords());

            String msgId;

            while (re.hasNextElement()) {
            	System.out.println("........");
                Integer id = new Integer(re.nextRecordId());
                byte b[] = rs.getRecord(id.intValue());
                msgId = new String(b);
                System.out.println("get msgId:" + msgId + "      id:" + id);
                list.put(msgId, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (re != null) {
                    // The enumeration is destroyed before the store it reads from is closed.
                    re.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }
    /**
     * Appends one row of previous and next page links to container, or nothing when neither
     * applies. Pages count from 1: previous shows when currentPage is above 1, next unless
     * currentPage equals pageCount, so page 1 of 1 adds no row.
     */
    public static void buildPagination(ListContainer container, int width,
            int pageCount, int currentPage) {
        new StringBuffer("currentPage:").append(currentPage).append(" pageCount:")
                .append(pageCount).toString();

        boolean hasPrev = true;
        boolean hasNext = true;

        if (currentPage <= 1) {
            hasPrev = false;
        }

        if (pageCount == currentPage) {
            hasNext = false;
        }

        boolean[] hasPrevNext = new boolean[2];
        hasPrevNext[0] = hasPrev;
        hasPrevNext[1] = hasNext;

        boolean isPrev = hasPrevNext[0];
        boolean isNext = hasPrevNext[1];

        if (isPrev || isNext) {
            TextAreaItem pagination = new TextAreaItem();
            pagination.type = 1;
            pagination.width = container.innerWidth;

            Form2 form = new Form2();
            form.lineSpacing = (byte) (width / 40);
            form.columnPadding = 2;
            form.rowPadding = 2;
            form.font = Theme.smallFont;
            form.bordered = false;
            pagination.layout(form);
            form.addText("");

            // Without a previous page an empty left link still takes that place, but only real
            // links are appended to form.links.
            if (isPrev) {
                form.addLeftLink("上一页", 0x59a9de);
                form.links.addElement(form.items.lastElement());
            } else {
                form.addLeftLink("", 0x59a9de);
            }

            if (isNext) {
                form.addRightLink("下一页", 0x59a9de);
                form.links.addElement(form.items.lastElement());
            }

            pagination.layout(form);
            container.addItem(pagination);
            pagination.layout(form);
        }
    }

    /**
     * The finally block ends the MIDlet whenever Game.exitRequested is set, whether or not the
     * request threw.
     */
    public static void openPlatformUrl(MIDlet midlet, String url) {
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (Game.exitRequested) {
                midlet.notifyDestroyed();
            }
        }
    }

    public static String[] parseUrl(String url) {
        String prefix = "http://";

        if (!url.startsWith(prefix)) {
            return null;
        }

        url = url.substring(prefix.length());
        // A host alone asks for the root path.
        if (url.indexOf('/') < 0) {
            url += "/";
        }

        String hostname = url.substring(0, url.indexOf('/'));
        String path = url.substring(url.indexOf('/'));
        System.out.println(hostname);
        System.out.println(path);

        return new String[] { hostname, path };
    }

    /**
     * Removes trailing whitespace only: the leading A shields the start from trim and is cut off
     * afterwards, so "  ab  " becomes "  ab". Null or whitespace-only text gives an empty string.
     */
    public static String trim(String text) {
        if (text == null) {
            return "";
        }

        if (text.trim().equals("")) {
            return "";
        }

        return new StringBuffer().append("A").append(text)
                                 .toString()
                                 .trim()
                                 .substring(1);
    }
    public static boolean containsAmpersand(String message) {
        char[] specialChars = new char[] { '&' };

        for (int i = 0, len = specialChars.length; i < len; i++) {
            if (message.indexOf(specialChars[i]) != -1) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when message holds any listed character: the ASCII space, listed ASCII punctuation, the
     * ideographic space or listed full-width punctuation. Letters and digits never match.
     */
    public static boolean containsSpecialChar(String message) {
        char[] specialChars = new char[] {
                '\u3000', ' ', '&', '~', '!', '@', '#', '$', '%', '^', '&', '*',
                '(', ')', '_', '=', '+', '`', '-', '{', '}', '[', ']', ';',
                ':', '\"', '|', '>', '<', '.', '/', '?', '。', '！', '？', '，',
                '《', '》', '、', '：', '；', '‘', '“', '【', '】', '（', '）'
            };

        for (int i = 0, len = specialChars.length; i < len; i++) {
            if (message.indexOf(specialChars[i]) != -1) {
                return true;
            }
        }

        return false;
    }
    /**
     * Wrapped into every panel that createTextPanel builds.
     */
    private static String placeholderText = "暂无数据";

    /**
     * Builds a type-2 text item holding placeholderText wrapped to the form width in color 0.
     * form.width is read only after the first layout call, which comes before any line is added.
     */
    public static TextAreaItem createTextPanel(int width, byte lineSpacing) {
        TextAreaItem pagination = new TextAreaItem();
        pagination.type = 2;
        pagination.width = width;

        Form2 form = new Form2();
        form.lineSpacing = lineSpacing;
        form.columnPadding = 2;
        form.rowPadding = 2;
        form.font = Theme.smallFont;
        form.bordered = false;
        pagination.layout(form);
        Utils.drawWrappedText(form, placeholderText, form.width, 0);
        pagination.layout(form);

        return pagination;
    }

    /**
     * Same build as createTextPanel, but wraps the given titleText instead of the placeholder.
     */
    public static TextAreaItem createTextPanelWithText(int width, byte lineSpacing,
        String titleText) {
        TextAreaItem pagination = new TextAreaItem();
        pagination.type = 2;
        pagination.width = width;

        Form2 form = new Form2();
        form.lineSpacing = lineSpacing;
        form.columnPadding = 2;
        form.rowPadding = 2;
        form.font = Theme.smallFont;
        form.bordered = false;
        pagination.layout(form);
        Utils.drawWrappedText(form, titleText, form.width, 0);
        pagination.layout(form);

        return pagination;
    }
    /**
     * Returns a new image with alpha. The source is filled with black and a mutable image reads
     * back opaque, so each pixel starts as 0xff000000. Masking leaves 0x00000000, and adding
     * 0x88000000 gives black at alpha 0x88, about 53%.
     */
    public static Image createTransparentImage(int width, int height) {
        Image sourceImage = Image.createImage(width, height);
        Graphics g = sourceImage.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, width, height);

        int pixelCount = width * height;
        int[] pixelData = new int[pixelCount];
        sourceImage.getRGB(pixelData, 0, width, 0, 0, width, height);

        // Magenta becomes fully transparent, everything else semi-transparent.
        for (int i = pixelData.length - 1; i >= 0; i--) {
            if (pixelData[i] == 0xffff00ff) {
                pixelData[i] &= 0x00ffffff;
            } else {
                pixelData[i] &= 0x00ffffff;
                pixelData[i] |= 0x88000000;
            }
        }

        sourceImage = Image.createRGBImage(pixelData, width, height, true);

        return sourceImage;
    }

    /**
     * Paints a 3-pixel band just inside each edge, top, right, bottom then left, in a fixed color,
     * then restores the caller's color. With w or h below 3 the bands overlap.
     */
    public static void drawThickBorder(Graphics g, int x, int y, int w, int h) {
        int color = g.getColor();
        g.setColor(0x2e94d4);
        g.fillRect(x, y, w, 3);
        g.fillRect(x + w - 3, y, 3, h);
        g.fillRect(x, y + h - 3, w, 3);
        g.fillRect(x, y, 3, h);
        g.setColor(color);
    }
}
