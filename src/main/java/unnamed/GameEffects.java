/*
 * Draws per-frame visual effects on a 240x320 screen: bobbing translucent gradient bands, rain,
 * drifting white particles and full-screen wipe transitions. loadImages must run before
 * drawBobbingIcons, which takes each image's vertical position from a per-frame table. setScreen
 * must supply the Graphics before updateTransition, because the transitions draw only through that
 * stored reference. drawDrops and drawSparkles share the fxCnt countdown and the 120-slot particle
 * arrays, and either one can allocate them. startTransition arms the square-grid wipe (transCnt
 * 6), updateTransition advances the mode held in transCnt until it drops to 0, and resetEffects
 * cancels it.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameEffects implements GameData, MainMenuScreen {
   /**
    * Set by setScreen and used by updateTransition and drawTransitionFrame; calling those before
    * setScreen throws a NullPointerException.
    */
   private static Graphics g;
   // per-layer vertical offsets indexed by frame; a negative entry hides the layer for that frame
   private static short[][] arr = new short[][]{{84, 85, -1, 87, 88, 89, -1, 91, -1, 91, 90, 89, -1, 87, 86, -1}, {42, 39, 36, 33, 30, 27, 24, 21, 18, 21, 24, 27, 30, 33, 36, 39, 42, 45, 48, 45}, {45, 44, 43, 42, 41, 40, 39, 38, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46}, {40, 44, 48, 52, 56, 60, 56, 52, 52, 44, 40, 36, 32, 28, 24, 20, 16, 12, 8, 12, 16, 20, 24, 28, 32, 36}};
   /**
    * Six slots filled by loadImages; drawBobbingIcons reads only slots 0 to 3, one per row of arr.
    */
   private static Image[] imgs;
   /**
    * Drop positions and per-drop speeds, 60 slots each, allocated on drawDrops' first call, or
    * earlier by drawSparkles.
    */
   private static int[] rainX;
   private static int[] rainY;
   private static byte[] rainType;
   private static byte[] rainFallSpeed;
   private static byte[] rainDriftSpeed;
   private static boolean rainInited = false;
   /**
    * Number of drops moved and drawn each frame; it is re-rolled in drawDrops and must stay at or
    * below 60, the drop buffer length.
    */
   private static int rainCnt = 20;
   private static TileSet rainSprites;
   /**
    * 0 when idle; 1 and 2 select the two overlay colours of a storm flash, and a value of 3 paints
    * with colour 0.
    */
   private static int flashStep;
   /**
    * Countdown shared by drawDrops and drawSparkles; each decrements it, so calling both in one
    * frame runs it down twice as fast.
    */
   private static int fxCnt;
   /**
    * Particle x (won) and y (wonY) for drawSparkles, stored with the offsets added; drawDrops also
    * writes its storm splash y into wonY and splash x into wonTY.
    */
   private static int[] won;
   private static int[] wonY;
   private static int[] wonTY;
   private static int[] flakeDrift;
   private static byte[] flakeKind;
   private static boolean wonInited = false;
   /**
    * Horizontal wind added to every particle each frame in drawSparkles.
    */
   private static int windFx;
   public static int transFX;
   /**
    * Selects the transition mode in updateTransition; 0 means idle, and any value other than 3, 4,
    * 5 or 6 draws nothing.
    */
   public static int transCnt;
   private static int transDirection;
   private static int transColor;
   private static int transStep;
   /**
    * Edge length per growth step of a grid cell, indexed by progress - delay in the range 0 to 9.
    */
   private static int[] squareSizes = new int[]{2, 4, 6, 8, 10, 12, 14, 16, 18, 20};
   /**
    * Copy of the direction passed to startTransition; it picks the diagonal order of the grid
    * wipe.
    */
   private static int transType = 0;

   static void setScreen(Graphics graphics) {
      g = graphics;
   }

   /**
    * Each layer draws at x 0 and at the y that its table gives for this frame. Example: frameCount
    * 18 gives layer 0 index 2 (value -1, hidden) and layer 1 index 18, drawn at y 48.
    */
   static void drawBobbingIcons(Graphics graphics) {
      for (int layer = 0; layer < arr.length; layer++) {
         int frame = GameScreen.frameCount % arr[layer].length;
         short offsetY;
         if ((offsetY = arr[layer][frame]) >= 0) {
            graphics.drawImage(imgs[layer], 0, offsetY, 0);
         }
      }

      // the first entry of the last layer scrolls on its own and wraps around
      arr[3][0]++;
      // Layer 3 reads index 0 only once every 26 frames, so it shows a jumping position there;
      // after 90 it restarts at -50 and stays hidden until it climbs back to 0.
      if (arr[3][0] > 90) {
         arr[3][0] = -50;
      }

   }

   /**
    * Each image is a gradient band drawn into a zeroed int buffer of width times height. Pixels
    * that fillGradient leaves alone stay 0, which createRGBImage with processAlpha true treats as
    * fully transparent.
    */
   static void loadImages() {
      imgs = new Image[6];
      int[] pixels = new int[1496];
      // Slanted band 44 across and 24 down, 10 px thick, so it needs 24 + 10 = 34 rows; the alpha
      // fades from 180 to 0.
      fillGradient(0, 0, 44, 24, 180, 0, 10, pixels, 44);
      imgs[0] = Image.createRGBImage(pixels, 44, 34, true);
      pixels = new int[9951];
      fillGradient(0, 0, 107, 53, 85, 0, 40, pixels, 107);
      imgs[1] = Image.createRGBImage(pixels, 107, 93, true);
      pixels = new int[3536];
      fillGradient(0, 0, 68, 32, 120, 0, 20, pixels, 68);
      imgs[2] = Image.createRGBImage(pixels, 68, 52, true);
      // Layer 3 reuses the image of layer 1 with its own bobbing pattern.
      imgs[3] = imgs[1];
      pixels = new int[676];
      // With dx equal to dy and thickness 1, the error term moves down one row on every column,
      // giving the one-pixel diagonal (0,0) to (25,25).
      fillGradient(0, 0, 26, 26, 0, 250, 1, pixels, 26);
      imgs[4] = Image.createRGBImage(pixels, 26, 26, true);
      pixels = new int[1152];
      // dx 0 selects the vertical branch: 71 rows, 16 px wide, with the alpha rising from 0 to
      // 250.
      fillGradient(0, 0, 0, 71, 0, 250, 16, pixels, 16);
      imgs[5] = Image.createRGBImage(pixels, 16, 72, true);
   }

   /**
    * Alpha is held in 8.8 fixed point, so (alpha & 0xff00) << 16 moves its integer part into the
    * top byte of the ARGB pixel. Example: startAlpha 180 gives 46080, masked to 0xB400 and shifted
    * to 0xB4000000. Painting always starts at pixels[0].
    */
   private static void fillGradient(int x, int y, int dx, int dy, int startAlpha, int endAlpha, int thickness, int[] pixels, int scanLength) {
      int width = dx;
      int height = dy;
      if (width == 0) {
         // vertical band: one row per step, both edges faded over four pixels
         int rowStart = scanLength * 0;
         int alpha = startAlpha << 8;
         // When dx is 0, dy must be nonzero, or this division throws ArithmeticException.
         int alphaStep = ((endAlpha << 8) - alpha) / height;
         for (int row = 0; row < height; row++) {
            int pos = rowStart;
            int col;
            for (col = 0; col < 4; col++) {
               // The first four columns get 1/5 to 4/5 of the row alpha. Example: alpha 250 << 8 =
               // 64000 gives 12800 at column 0, which is alpha 50.
               pixels[pos] = (alpha / 5 * (col + 1) & 0xff00) << 16 | 0xffffff;
               pos++;
            }
            int solid = (alpha & 0xff00) << 16 | 0xffffff;
            // With thickness 16 the solid run covers columns 4 to 11.
            for (; col < thickness - 4; col++) {
               pixels[pos] = solid;
               pos++;
            }
            for (; col < thickness; col++) {
               // The last four columns fade back down through 4/5, 3/5, 2/5 and 1/5.
               pixels[pos] = (alpha / 5 * (thickness - col) & 0xff00) << 16 | 0xffffff;
               pos++;
            }
            alpha += alphaStep;
            rowStart += scanLength;
         }
      } else {
         // slanted band traced with a Bresenham-style error term
         int error = width > 0 ? -width : width;
         int stepX = width > 0 ? 1 : -1;
         int start = scanLength * 0;
         int alpha = startAlpha << 8;
         int alphaStep = ((endAlpha << 8) - alpha) / width;
         for (int step = 0; step < width; step++) {
            int pos = start;
            int color = (alpha & 0xff00) << 16 | 0xdbdab2;
            // Each column gets a vertical run of thickness pixels at one alpha, one scanline
            // apart.
            for (int k = 0; k < thickness; k++) {
               pixels[pos] = color;
               pos += scanLength;
            }
            alpha += alphaStep;
            start += stepX;
            if ((error += height << 1) >= 0) {
               start += scanLength;
               error -= width << 1;
            }
         }
      }
   }

   public static void drawDrops(Graphics graphics, boolean storm) {
      if (rainSprites == null) {
         // Loaded once and reused on every later call.
         rainSprites = Painter.loadSet("/sr");
         rainSprites.setRange(0, 0, -1, -1);
         rainSprites.prepare();
      }

      if (fxCnt > 1) {
         fxCnt--;
      } else {
         // The current rain density holds for about 200 to 500 calls before the next re-roll.
         fxCnt = 200 + Painter.randomInt(0, 300);
         rainCnt = Painter.randomInt(5, 60);
      }

      // brief white lightning flash during heavy rain
      if (storm && rainCnt > 20 && fxCnt % 2 == 0 && fxCnt % 100 < 6) {
         // fxCnt values such as 304, 302 and 300 pass both tests, so a heavy storm gets three
         // white frames in each hundred-count stretch.
         Painter.fillRect(graphics, Draw.white, 0, 0, 240, 320);
      }

      // Drop speeds are fixed by the storm flag of this first call, and nothing here clears
      // rainInited. The 120-slot buffers are shared with drawSparkles, which then seeds its flakes
      // again.
      if (!rainInited) {
         rainX = new int[60];
         rainY = new int[60];
         rainType = new byte[60];

         for (int i = 0; i < 60; i++) {
            rainType[i] = (byte)Painter.randomInt(1, 3);
         }

         rainFallSpeed = new byte[60];
         rainDriftSpeed = new byte[60];
         won = new int[120];
         wonY = new int[120];
         wonTY = new int[120];
         flakeDrift = new int[120];
         flakeKind = new byte[120];
         wonInited = false;

         for (int i = 0; i < 60; i++) {
            // Drops start 8 px apart, from x 0 to 472; the wrap loops below bring x back on screen
            // on the first move.
            rainX[i] = i << 3;
            // Start height is a percentage of the 320 px screen, from 0 to 320.
            rainY[i] = Painter.randomInt(0, 100) * 320 / 100;
            if (storm) {
               rainFallSpeed[i] = (byte)(10 + Painter.randomInt(0, 8));
               rainDriftSpeed[i] = (byte)(7 + Painter.randomInt(0, 6));
            } else {
               rainFallSpeed[i] = (byte)(1 + Painter.randomInt(0, 5));
               rainDriftSpeed[i] = (byte)(1 + Painter.randomInt(0, 3));
            }
         }

         rainInited = true;
      }

      graphics.setColor(-2368549);
      int phase = GameScreen.frameCount % 3;

      // Only the first rainCnt drops move and draw; the rest keep their positions until the count
      // grows again.
      for (int i = 0; i < rainCnt; i++) {
         rainY[i] += rainFallSpeed[i];
         rainX[i] -= rainDriftSpeed[i];

         // Loops rather than single subtractions, so a start x of 472 still wraps fully, to 232.
         while (rainY[i] < 0) {
            rainY[i] += 320;
         }

         while (rainY[i] > 320) {
            rainY[i] -= 320;
         }

         while (rainX[i] > 240) {
            rainX[i] -= 240;
         }

         while (rainX[i] < 0) {
            rainX[i] += 240;
         }

         if (storm) {
            // The storm streak runs 7 px left and 13 px down from the drop.
            graphics.drawLine(rainX[i], rainY[i], rainX[i] - 7, rainY[i] + 13);
         } else {
            rainSprites.drawStep(graphics, rainType[i], rainX[i], rainY[i], 0, 0, 0, true);
         }

         // a third of the splash positions is re-rolled each frame
         if (phase == i % 3) {
            wonTY[i] = Painter.randomInt(0, 100) * 240 / 100;
            wonY[i] = Painter.randomInt(0, 100) * 320 / 100;
         }

         if (storm && i % 2 == 0) {
            rainSprites.drawAnimFrame(graphics, 0, GameScreen.frameCount % 3, wonTY[i], wonY[i], 0, 0, 0);
         }
      }

      // Besides the white frames, heavy storms start a flash on roughly 2 of every 200 calls. It
      // steps through the two overlay colours and ends once flashStep reaches a random 2 or 3.
      if (storm && rainCnt > 30) {
         if (flashStep > 0) {
            int color = 0;
            if (flashStep == 1) {
               color = 1879048191;
            } else if (flashStep == 2) {
               color = -805306369;
            }

            Painter.fillAlphaRect(graphics, color, 0, 0, 240, 320);
            if (++flashStep >= Painter.randomInt(2, 3)) {
               flashStep = 0;
            }
         } else if (Painter.randomInt(0, 200) < 2) {
            flashStep = 1;
         }
      }

   }

   /**
    * Positions are stored as screen position plus offset and drawn with the current offset
    * subtracted. Example: won 50 drawn at screen x 40 with offsetX 10 moves to 30 if the next call
    * passes offsetX 20.
    */
   static void drawSparkles(Graphics graphics, int kind, int offsetX, int offsetY) {
      Random random = new Random();
      if (!wonInited) {
         // This path leaves rainInited false, so the first drawDrops call still allocates fresh
         // buffers and resets wonInited.
         if (won == null) {
            rainX = new int[60];
            rainY = new int[60];
            rainType = new byte[60];

            for (int i = 0; i < 60; i++) {
               rainType[i] = (byte)Painter.randomInt(1, 3);
            }

            rainFallSpeed = new byte[60];
            rainDriftSpeed = new byte[60];
            won = new int[120];
            wonY = new int[120];
            wonTY = new int[120];
            flakeDrift = new int[120];
            flakeKind = new byte[120];
         }

         for (int i = 0; i < 120; i++) {
            // nextInt() % 100 lies between -99 and 99, so the start x ranges from -237 to 237
            // around offsetX.
            won[i] = random.nextInt() % 100 * 240 / 100 + offsetX;
            wonY[i] = random.nextInt() % 100 * 320 / 100 + offsetY;
            // nextInt() % n keeps the sign, so flakeDrift and flakeKind are -1, 0 or 1, and start
            // positions can be negative.
            flakeDrift[i] = random.nextInt() % 2;
            flakeKind[i] = (byte)(random.nextInt() % 2);
         }

         wonInited = true;
      }

      graphics.setColor(Draw.white);
      // wind gusts ease back to calm one step at a time
      if (fxCnt > 1) {
         fxCnt--;
      } else if (windFx != 0) {
         windFx -= windFx > 0 ? 1 : -1;
         fxCnt = 3;
         if (windFx == 0) {
            fxCnt = 80 + random.nextInt() % 30;
         }
      } else {
         fxCnt = 80 + random.nextInt() % 30;
         windFx = Painter.randomInt(-7, 7);
      }

      for (int i = 0; i < 120; i++) {
         won[i] += flakeDrift[i] + windFx;
         wonY[i]++;
         // Points with flakeKind 0 fall 2 px per frame and are drawn as 2x2 squares; the others
         // fall 1 px as single pixels.
         if (flakeKind[i] == 0) {
            wonY[i]++;
         }

         // Adding 240 before % keeps the result in 0 to 239 as long as the screen x stays above
         // -240. The start is at least -237 and each frame adds at most 8, so one wrap per frame
         // is enough.
         won[i] = (won[i] - offsetX + 240) % 240 + offsetX;
         wonY[i] = (wonY[i] - offsetY + 320) % 320 + offsetY;
         if (flakeKind[i] != 0) {
            // A zero-length drawLine plots one pixel, while drawRect with width and height 1
            // outlines a 2x2 square.
            graphics.drawLine(won[i] - offsetX, wonY[i] - offsetY, won[i] - offsetX, wonY[i] - offsetY);
         } else {
            graphics.drawRect(won[i] - offsetX, wonY[i] - offsetY, 1, 1);
         }
      }

   }

   /**
    * Sets transCnt to 6, which selects the square-grid wipe in updateTransition, and picks the
    * wipe colour at random from GameData.transitionColors.
    */
   public static void startTransition(int kind, int direction, int unused) {
      transCnt = 6;
      transDirection = direction;
      int index = Painter.randomInt(0, GameData.transitionColors.length);
      transColor = GameData.transitionColors[index];
      transStep = 0;
      transType = direction;
      GameScreen.redrawNeeded = true;
   }

   /**
    * Meant to run once per frame. Modes 3 and 4 add 3 per call and stop after transStep passes 20
    * (7 calls). Modes 5 and 6 add 2 and stop at 38 (19 calls).
    */
   public static void updateTransition() {
      switch(transCnt) {
      case 0:
         return;
      case 3:
         g.setClip(0, 0, 240, 320);
         drawTransitionFrame(transStep += 3, transColor, transDirection, false);
         if (transStep > 20) {
            transCnt = 0;
         }
         break;
      case 4:
         g.setClip(0, 0, 240, 320);
         drawTransitionFrame(transStep += 3, transColor, transDirection, true);
         if (transStep > 20) {
            transCnt = 0;
         }
         break;
      case 5:
      case 6: {
         int progress = transStep += 2;
         Graphics graphics = g;
         graphics.setClip(0, 0, 240, 320);

         // grid of squares that grow in one after another along a diagonal
         for (int col = 0; col < 12; ++col) {
            for (int row = 0; row < 16; ++row) {
               int delay = 0;
               // Types 0 and 1 fill the grid from the top-left corner and type 2 from the
               // bottom-left. Any other type leaves every delay at 0, so all cells grow together.
               if (transType == 0) {
                  delay = col + row;
               } else if (transType == 1) {
                  delay = col + row;
               } else if (transType == 2) {
                  delay = col + 16 - row;
               }

               // A cell grows once progress reaches its delay and is full 10 steps later. The
               // largest delay is 27, so by progress 38 every cell is full. The grid uses g's
               // current colour, not transColor.
               if (progress >= delay) {
                  if (progress >= delay + 10) {
                     int size = squareSizes[9];
                     graphics.fillRect(col * 20 + 10 - size / 2, row * 20 + 10 - size / 2, size, size);
                  } else {
                     // Example: progress 10 and cell (2, 3) with delay 5 give index 5, a 12 px
                     // square; its centre is (50, 70), so it is filled at (44, 64).
                     int size = squareSizes[progress - delay];
                     graphics.fillRect(col * 20 + 10 - size / 2, row * 20 + 10 - size / 2, size, size);
                  }
               }
            }
         }

         if (transStep >= 38) {
            transCnt = 0;
         }
         break;
      }
      default:
         break;
      }

   }

   /**
    * Paints step + 1 bands, each 16 px deep, entering from the top (1), bottom (0), left (2) or
    * right (3). Band i lies (step - i) * 16 px from that edge and is 16 + 32i long, so the band at
    * the edge is the longest. Example, direction 1 at step 3: rows 48, 32, 16 and 0 with widths
    * 16, 48, 80 and 112. The split variant paints everything outside that wedge and fills the area
    * beyond the bands solid.
    */
   private static void drawTransitionFrame(int step, int color, int direction, boolean split) {
      if (direction == 1) {
         if (split) {
            for (int i = 0; i <= step; ++i) {
               Painter.fillRect(g, color, 0, step - i << 4, 120 - ((i << 4 << 1) + 16) / 2, 16);
               Painter.fillRect(g, color, 120 + ((i << 4 << 1) + 16) / 2, step - i << 4, 120 - ((i << 4 << 1) + 16) / 2, 16);
            }

            Painter.fillRect(g, color, 0, step + 1 << 4, 240, 320 - (step + 1 << 4));
         } else {
            for (int i = 0; i <= step; ++i) {
               Painter.fillRect(g, color, (240 - (i << 4 << 1) - 16) / 2, step - i << 4, (i << 4 << 1) + 16, 16);
            }
         }
      } else if (direction == 0) {
         if (split) {
            for (int i = 0; i <= step; ++i) {
               Painter.fillRect(g, color, 0, 320 - (step - i << 4), 120 - ((i << 4 << 1) + 16) / 2, 16);
               Painter.fillRect(g, color, 120 + ((i << 4 << 1) + 16) / 2, 320 - (step - i << 4), 120 - ((i << 4 << 1) + 16) / 2, 16);
            }

            Painter.fillRect(g, color, 0, 0, 240, 320 - (step << 4));
         } else {
            for (int i = 0; i <= step; ++i) {
               Painter.fillRect(g, color, (240 - (i << 4 << 1) - 16) / 2, 320 - 16 * (step - i), (i << 4 << 1) + 16, 16);
            }
         }
      } else if (direction == 3) {
         if (split) {
            for (int i = 0; i <= step; ++i) {
               Painter.fillRect(g, color, 240 - (step - i << 4), 0, 16, 160 - ((i << 4 << 1) + 16) / 2);
               Painter.fillRect(g, color, 240 - (step - i << 4), 160 + ((i << 4 << 1) + 16) / 2, 16, 160 - ((i << 4 << 1) + 16) / 2);
            }

            Painter.fillRect(g, color, 0, 0, 240 - (step << 4), 320);
         } else {
            for (int i = 0; i <= step; ++i) {
               Painter.fillRect(g, color, 240 - (step - i << 4), (320 - ((i << 4 << 1) + 16)) / 2, 16, (i << 4 << 1) + 16);
            }
         }
      } else if (direction == 2) {
         if (split) {
            for (int i = 0; i <= step; ++i) {
               Painter.fillRect(g, color, step - i << 4, 0, 16, 160 - ((i << 4 << 1) + 16) / 2);
               Painter.fillRect(g, color, step - i << 4, 160 + ((i << 4 << 1) + 16) / 2, 16, 160 - ((i << 4 << 1) + 16) / 2);
            }

            Painter.fillRect(g, color, step + 1 << 4, 0, 240 - (step + 1 << 4), 320);
         } else {
            for (int i = 0; i <= step; ++i) {
               Painter.fillRect(g, color, step - i << 4, (320 - ((i << 4 << 1) + 16)) / 2, 16, (i << 4 << 1) + 16);
            }
         }
      }

   }

   static void resetEffects() {
      // At 0, updateTransition returns at once.
      transCnt = 0;
      transFX = transCnt;
   }
}
