package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.ui.Utils;

/**
 * Text drawing. "[n]" in a text breaks the line. One paged text at a time: layoutText splits it
 * into pages of a box, drawText shows the current page and isPageEnd turns the pages.
 */
final class Draw {
   static final int white = 0xFFFFFF;
   static int bgColor = 0x203050;
   static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   private static String pagedText;
   private static String[] pageLines;
   private static int pageRows;
   private static int page;
   private static String[] messages;

   static void clear(Graphics g, int bg, int fg) {
      Painter.fillRect(g, bg, 0, 0, 240, 320);
      g.setColor(fg);
   }

   private static String[] wrap(String s, int w) {
      return Utils.wrapText(replace(s, "[n]", "\n"), font, w);
   }

   static void layoutText(String text, int w, int h) {
      pagedText = text;
      pageLines = wrap(text, w);
      pageRows = h / font.getHeight();
      page = 0;
   }

   /**
    * Shows the next page and gives false, or gives true when the last page shows. Another text
    * than the laid out one starts at its first page.
    */
   static boolean isPageEnd(String text, int w, int h) {
      if (!text.equals(pagedText)) {
         layoutText(text, w, h);
      }
      if ((page + 1) * pageRows >= pageLines.length) {
         return true;
      }
      page++;
      return false;
   }

   /**
    * The current page of s in the w x h box at x, y; gap is added between lines.
    */
   static void drawText(Graphics g, String s, int x, int y, int color, int gap, int anchor, int w, int h) {
      if (!s.equals(pagedText)) {
         layoutText(s, w, h);
      }
      g.setFont(font);
      g.setColor(color);
      for (int i = page * pageRows; i < pageLines.length && i < (page + 1) * pageRows; i++) {
         g.drawString(pageLines[i], x, y + (i - page * pageRows) * (font.getHeight() + gap), anchor);
      }
   }

   /**
    * A popup number: style 2 (heal) is green, others (damage) red.
    */
   static void drawText(Graphics g, String s, int x, int y, int anchor, int style, int extra) {
      drawShadowText(g, s, x, y, style == 2 ? 0x40FF40 : 0xFF4040, 0, anchor);
   }

   static void drawShadowText(Graphics g, String s, int x, int y, int color, int shadow, int anchor) {
      g.setFont(font);
      g.setColor(shadow);
      g.drawString(s, x + 1, y + 1, anchor);
      g.setColor(color);
      g.drawString(s, x, y, anchor);
   }

   /**
    * s wrapped to w in the current colour, as many lines as fit in h.
    */
   static void drawWrapped(Graphics g, String s, int x, int y, int gap, int w, int h, int anchor) {
      String[] lines = wrap(s, w);
      g.setFont(font);
      for (int i = 0; i < lines.length && (i + 1) * (font.getHeight() + gap) <= h + gap; i++) {
         g.drawString(lines[i], x, y + i * (font.getHeight() + gap), anchor);
      }
   }

   static void drawCentered(Graphics g, String s, int x, int y, int anchor, int maxW) {
      drawWrapped(g, s, x, y, 0, maxW, 320, anchor);
   }

   static void drawSoftKey(Graphics g, String label, int x, int y, int anchor) {
      g.setFont(font);
      g.drawString(label, x, y, anchor);
   }

   static String replace(String s, String from, String to) {
      StringBuffer out = new StringBuffer();
      int start = 0;
      for (int i = s.indexOf(from); i >= 0; i = s.indexOf(from, start)) {
         out.append(s.substring(start, i)).append(to);
         start = i + from.length();
      }
      return out.append(s.substring(start)).toString();
   }

   /**
    * Line id of the UTF-8 resource "/text".
    */
   static String getMessage(int id) {
      if (messages == null) {
         try {
            InputStream in = Draw.class.getResourceAsStream("/text");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
               bytes.write(b);
            }
            in.close();
            messages = Utils.splitString(new String(bytes.toByteArray(), "UTF-8"), "\n");
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      return messages[id];
   }
}
