package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from a PNG strip (one row of the strip per frame set) and animations as frame lists.
 * Data: short frameWidth, short frameHeight, byte animCount, per animation byte length and that
 * many frame bytes, then the PNG. Frames are drawn centred on their position.
 */
final class TileSet {
   Image[][] frames;
   int frameSet;
   int[] values = new int[8];
   private byte[] png;
   private int frameWidth;
   private int frameHeight;
   private byte[][] anims;
   private int[] steps;
   private TileSet source;

   TileSet(byte[] data) {
      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
         frameWidth = in.readShort();
         frameHeight = in.readShort();
         anims = new byte[in.readUnsignedByte()][];
         for (int i = 0; i < anims.length; i++) {
            anims[i] = new byte[in.readUnsignedByte()];
            in.readFully(anims[i]);
         }
         png = new byte[in.available()];
         in.readFully(png);
      } catch (IOException e) {
         e.printStackTrace();
      }
      steps = new int[anims.length];
   }

   void setFrameSet(int set) {
      frameSet = set;
   }

   /**
    * Selects the frame set of a weapon level; levels beyond the strip use its last row.
    */
   void setIndex(int index) {
      frameSet = Math.min(index, frames.length - 1);
   }

   void setValue(int slot, int value) {
      values[slot] = value;
   }

   /**
    * Callers always pass 0, 0, -1, -1: the whole set from its own data.
    */
   void setRange(int a, int b, int c, int d) {
      source = null;
   }

   /**
    * Like setRange; prepare then appends src's frames and animations after this set's own.
    */
   void setRangeFrom(int a, int b, int c, TileSet src) {
      source = src;
   }

   void prepare() {
      if (png != null) {
         Image strip = Image.createImage(png, 0, png.length);
         frames = new Image[strip.getHeight() / frameHeight][strip.getWidth() / frameWidth];
         for (int row = 0; row < frames.length; row++) {
            for (int col = 0; col < frames[row].length; col++) {
               frames[row][col] = Image.createImage(strip, col * frameWidth, row * frameHeight, frameWidth, frameHeight, 0);
            }
         }
         png = null;
      }
      if (source != null) {
         source.prepare();
         int own = frames[0].length;
         for (int row = 0; row < frames.length; row++) {
            Image[] extra = source.frames[Math.min(row, source.frames.length - 1)];
            Image[] joined = new Image[own + extra.length];
            System.arraycopy(frames[row], 0, joined, 0, own);
            System.arraycopy(extra, 0, joined, own, extra.length);
            frames[row] = joined;
         }
         byte[][] joinedAnims = new byte[anims.length + source.anims.length][];
         System.arraycopy(anims, 0, joinedAnims, 0, anims.length);
         for (int i = 0; i < source.anims.length; i++) {
            byte[] anim = new byte[source.anims[i].length];
            for (int k = 0; k < anim.length; k++) {
               anim[k] = (byte)(source.anims[i][k] + own);
            }
            joinedAnims[anims.length + i] = anim;
         }
         anims = joinedAnims;
         steps = new int[anims.length];
         source = null;
      }
   }

   void draw(Graphics g, int frame, int x, int y, int flip, int camX, int camY) {
      prepare();
      g.drawRegion(frames[frameSet][frame], 0, 0, frames[frameSet][frame].getWidth(), frames[frameSet][frame].getHeight(), flip == 0 ? 0 : 2, x - camX, y - camY, Graphics.HCENTER | Graphics.VCENTER);
   }

   void drawAnimFrame(Graphics g, int anim, int frame, int x, int y, int flip, int camX, int camY) {
      draw(g, anims[anim][frame] & 0xFF, x, y, flip, camX, camY);
   }

   /**
    * Draws the animation's current frame and, with advance, moves on; true when the last frame
    * was drawn (the animation then starts over).
    */
   boolean drawStep(Graphics g, int anim, int x, int y, int flip, int camX, int camY, boolean advance) {
      drawAnimFrame(g, anim, steps[anim], x, y, flip, camX, camY);
      if (advance && ++steps[anim] >= anims[anim].length) {
         steps[anim] = 0;
         return true;
      }
      return false;
   }

   /**
    * Draws the 16x16 tile at its top left corner, mirrored when flip bit 0 is set.
    */
   void drawTile(Graphics g, int tile, int x, int y, int flip) {
      draw(g, tile, x + 8, y + 8, flip & 1, 0, 0);
   }
}
