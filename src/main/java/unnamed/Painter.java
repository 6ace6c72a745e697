package unnamed;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Resource packs and drawing helpers. A pack is "short count; int length[count]; bytes", big-endian;
 * one pack is open at a time.
 */
final class Painter {
   private static String packPath;
   private static byte[] packData;
   private static int[] entryStart;
   private static int cursor;
   private static Random random = new Random();
   static int[] fadeColors = new int[]{0x20000000, 0x40000000, 0x60000000, 0x7F000000, 0x7F000000, 0x7F000000, 0x7F000000, 0x7F000000, 0x7F000000, 0x7F000000, 0x7F000000, 0x7F000000, 0x7F000000, 0x60000000, 0x40000000, 0x20000000};
   static int[] overlayColors = new int[]{0x20000000, 0x40000000, 0x80000000, 0xB0000000, 0xE0000000};

   /**
    * Opening the pack that is already open does nothing.
    */
   static void loadPack(String path) {
      if (path.equals(packPath)) {
         return;
      }
      endLoad();
      try {
         DataInputStream data = new DataInputStream(Painter.class.getResourceAsStream(path));
         int count = data.readShort();
         entryStart = new int[count + 1];
         for (int i = 0; i < count; i++) {
            entryStart[i + 1] = entryStart[i] + data.readInt();
         }
         packData = new byte[entryStart[count]];
         data.readFully(packData);
         data.close();
         packPath = path;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   static byte[] readBytes(int entry) {
      byte[] bytes = new byte[entryStart[entry + 1] - entryStart[entry]];
      System.arraycopy(packData, entryStart[entry], bytes, 0, bytes.length);
      return bytes;
   }

   static void seekEntry(int entry) {
      cursor = entryStart[entry];
   }

   static int readInt() {
      cursor += 4;
      return (packData[cursor - 4] & 0xFF) << 24 | (packData[cursor - 3] & 0xFF) << 16 | (packData[cursor - 2] & 0xFF) << 8 | packData[cursor - 1] & 0xFF;
   }

   static void endLoad() {
      packPath = null;
      packData = null;
      entryStart = null;
   }

   /**
    * An empty entry gives null.
    */
   static TileSet loadSetById(int id) {
      byte[] bytes = readBytes(id);
      return bytes.length == 0 ? null : new TileSet(bytes);
   }

   /**
    * A standalone set is a pack whose entry 0 is the set; the pack is closed afterwards.
    */
   static TileSet loadSet(String path) {
      loadPack(path);
      TileSet set = loadSetById(0);
      endLoad();
      return set;
   }

   static int randomInt(int lo, int hi) {
      return lo + (random.nextInt() >>> 1) % (hi - lo);
   }

   static void fillRect(Graphics g, int rgb, int x, int y, int w, int h) {
      g.setColor(rgb);
      g.fillRect(x, y, w, h);
   }

   /**
    * Blends through an RGB image, since the emulator's drawRGB copies pixels without blending.
    */
   static void fillAlphaRect(Graphics g, int argb, int x, int y, int w, int h) {
      int[] pixels = new int[w * h];
      for (int i = 0; i < pixels.length; i++) {
         pixels[i] = argb;
      }
      g.drawImage(Image.createRGBImage(pixels, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
   }
}
