/*
 * Static fields carry the game between paint, the frame loop and the level objects. Paint runs on
 * the display's thread, reads the keys and draws by gameState. It changes state through request,
 * applied at the start of the next paint, and hands blocking work to run() through task. A door or
 * the continue item sets nextStage. The loop then turns it into a stage load, which paint performs
 * step by step in state 1. Saves are four ints in record 1 of the record store "save".
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import app.ui.Game;
import app.ui.Utils;

/**
 * The game canvas and its state machine (gameState): 0 title, 1 loading, 8 play, 10 cutscene,
 * 21 message box, 37 element gained, 99 game menu, 102 back to the title?, 128 status. run() is
 * the frame loop; what blocks (purchase, community, stage change) runs there, not in paint.
 */
public final class GameScreen extends Canvas implements Runnable, MainMenuScreen {
   static int frameCount;
   static boolean redrawNeeded;
   static boolean fxEnabled;
   static boolean hudVisible;
   static boolean shrinePlaying;
   static TileSet effectSpriteA;
   static TileSet effectSpriteB;
   static TileSet effectSpriteC;
   static int gameState;
   static int curHp;
   static int maxHp;
   static boolean fadeFlag;
   static int weaponLevel;
   /** Set: the next level puts the player at the saved x (savedX) and y (savedY). */
   static boolean restoreSavedPosition;
   static int savedX;
   static int savedY;
   static boolean audioOn;
   static boolean dialogOpen;
   static int checkSaveExistsValue;
   static boolean comboActive;
   /** Frames left of the hit counter. */
   static int comboTimer;
   /** Frames left of the stage name. */
   static int stageNameTimer;
   static int effectFlags;
   static int enemiesLeft;
   static int hits;
   /** Events and shrines already used, one bit per id. */
   static long usedIds;
   /** Stage a door leads to, -1 for none. */
   static int nextStage = -1;
   /**
    * Set by startCutscene; paint counts cutsceneTimer down only while Level's transitionType is -1
    * or 5.
    */
   private static int cutsceneType;
   private static int cutsceneTimer;
   private static String message;
   /**
    * Menu codes with the -1 entries already removed by setMenu; menuIndex is the highlighted one.
    */
   private static int[] menu;
   private static int menuIndex;
   /**
    * -1 means none; set by requestState and startStage and consumed once at the top of paint.
    */
   private static int request = -1;
   /** For the loop: 1 purchase, 2 community, 3 stage change, 4 exit. */
   private static int task;
   private static boolean paused;
   /**
    * A loadStep of 0 makes the next state-1 frame unload the old level and select loadStage first.
    */
   private static int loadStage;
   private static int loadStep;
   /**
    * Graphics of the paint in progress; the static draw helpers below use it, so they only work
    * from inside paint.
    */
   private static Graphics g;

   /**
    * openState(0) comes last because building the title menu reads the purchase flag and the save.
    */
   GameScreen(GameDoMidlet midlet) {
      setFullScreenMode(true);
      Game.midlet = midlet;
      Level.sprites = new TileSet[48];
      Level.clearUndoBuffer();
      Level.resetTransition();
      Level.messageId = -1;
      SmsOrderCanvas.loadRecords();
      loadEffects();
      openState(0);
   }

   public void run() {
      // One pass is a frame of about 50 ms: a pass that took 30 ms sleeps 20, and one that took 70
      // ms still sleeps 1.
      while (true) {
         long start = System.currentTimeMillis();
         if (!paused) {
            frameCount++;
            repaint();
            serviceRepaints();
         }
         // Read and cleared so each task runs once; serviceRepaints has returned, so a task set by
         // this frame's paint is already visible here.
         int t = task;
         task = 0;
         if (t == 2) {
            new Thread(new StartupTask()).start();
         } else if (t == 4) {
            GameDoMidlet.instance.notifyDestroyed();
            return;
         } else if (t == 3 && nextStage < 0) {
            t = 0;
         }
         // A purchase, or a stage change to any stage other than 0, first shows the order screen
         // while SmsOrderCanvas flag 0 is unset.
         if ((t == 1 || t == 3 && nextStage != 0) && !SmsOrderCanvas.hasFlag(0)) {
            SmsOrderCanvas.show(GameDoMidlet.instance, this, 0);
            // Keys pressed on the order screen must not act in the game.
            KeyInput.clear();
            // The title and game menus are rebuilt because their items depend on flag 0, which the
            // order screen may have set.
            if (gameState == 0 || gameState == 99) {
               openState(gameState);
            }
         }
         // Only stage 0 loads without flag 0; otherwise the continue or door data is discarded.
         // Clearing nextStage also lets GameObject.update run again.
         if (t == 3) {
            if (nextStage == 0 || SmsOrderCanvas.hasFlag(0)) {
               startStage(nextStage);
            } else {
               restoreSavedPosition = false;
               Level.pendingObjectId = Level.pendingTargetId = -1;
            }
            nextStage = -1;
         }
         Utils.sleepMillis(Math.max(1, 50 - (System.currentTimeMillis() - start)));
      }
   }

   static void pause() {
      // Stops repaints until showNotify, but the loop keeps running tasks.
      paused = true;
   }

   protected void showNotify() {
      paused = false;
   }

   protected void keyPressed(int keyCode) {
      KeyInput.press(keyCode);
   }

   protected void keyReleased(int keyCode) {
      KeyInput.release(keyCode);
   }

   protected void paint(Graphics graphics) {
      g = graphics;
      // Polled first so every isPressed check in this frame sees the same key state.
      KeyInput.update();
      Level.setScreenGraphics(graphics);
      GameEffects.setScreen(graphics);
      int r = request;
      request = -1;
      if (r >= 0) {
         openState(r);
      }
      switch (gameState) {
      case 0:
         Painter.fillRect(g, 0x101828, 0, 0, 240, 320);
         GameEffects.drawBobbingIcons(g);
         GameEffects.drawSparkles(g, 0, 0, 0);
         act(choose(150));
         break;
      case 1:
         // The first state-1 frame unloads the old level and selects the new stage.
         if (loadStep == 0) {
            Level.unloadLevel();
            Level.setStageIndex(loadStage);
         }
         // Up to eight load steps per frame, stopping once the last one switches to play. The bar
         // fills as 160 * loadStep / loadStepCount, so step 10 of 40 draws 40 px.
         for (int i = 0; i < 8 && gameState == 1; i++) {
            if (Level.loadStep(++loadStep)) {
               Level.enterLevel();
               openState(8);
            }
         }
         Painter.fillRect(g, 0, 0, 0, 240, 320);
         Painter.fillRect(g, 0x808080, 40, 200, 160, 8);
         Painter.fillRect(g, Draw.white, 40, 200, 160 * Math.min(loadStep, Level.loadStepCount) / Level.loadStepCount, 8);
         break;
      case 99:
      case 102:
      case 128:
         // The overlay states render the level without updating it, so the world stays still
         // behind them.
         Level.render();
         Painter.fillAlphaRect(g, 0xC0000000, 20, 70, 200, 170);
         if (gameState == 128) {
            Draw.drawShadowText(g, Draw.getMessage(GameData.stages[Level.stageIndex]), 120, 90, Draw.white, 0, 17);
            Draw.drawShadowText(g, "生命 " + curHp + "/" + maxHp, 120, 130, Draw.white, 0, 17);
            Draw.drawShadowText(g, "武器等级 " + weaponLevel, 120, 160, Draw.white, 0, 17);
            if (KeyInput.isPressed(KeyInput.FIRE | KeyInput.SOFT_LEFT | KeyInput.SOFT_RIGHT | 2048)) {
               openState(8);
            }
         } else {
            if (gameState == 102) {
               Draw.drawShadowText(g, "回到标题画面？", 120, 90, Draw.white, 0, 17);
            }
            // The confirm items start lower, below the question at y 90; the right soft key
            // returns to play from either menu.
            act(choose(gameState == 102 ? 130 : 90));
            if (KeyInput.isPressed(KeyInput.SOFT_RIGHT)) {
               openState(8);
            }
         }
         break;
      default:
         Level.update();
         if (InputState.isCutscene()) {
            // a cutscene ends once Level's transition is over and its own frames have run out
            if (cutsceneTimer > 0) {
               // After the cutscene's frames run out, type 1 hands over to transition 2 with value
               // 36, and any other type resets the transition. The cutscene ends once the
               // transition is back at -1.
               if ((Level.transitionType == -1 || Level.transitionType == 5) && --cutsceneTimer == 0) {
                  if (cutsceneType == 1) {
                     Level.startTransition(2, 36);
                  } else {
                     Level.resetTransition();
                  }
               }
            } else if (Level.transitionType == -1) {
               InputState.setCutscene(false);
            }
         }
         // Set on every frame until the loop clears nextStage, so the stage change waits for
         // GameEffects to finish its transition.
         if (nextStage >= 0 && GameEffects.transCnt == 0) {
            task = 3;
         }
         // The state follows the cutscene and message flags unless a request is pending; state 37
         // stays until its message box is closed.
         if (request < 0 && (gameState != 37 || !dialogOpen)) {
            gameState = InputState.isCutscene() ? 10 : dialogOpen ? 21 : 8;
         }
      }
   }

   /**
    * Enters a state; the menu states build their items (menu codes: 0-4 titleMenu, 5-9 gameMenu,
    * 10-11 confirmMenu).
    */
   private static void openState(int state) {
      gameState = state;
      menuIndex = 0;
      boolean paid = SmsOrderCanvas.hasFlag(0);
      if (state == 0) {
         // Code 1 shows only when a save exists, and code 2 only while flag 0 is unset; -1 marks a
         // hidden item.
         setMenu(new int[]{0, readSaveValue(0) >= 0 ? 1 : -1, paid ? -1 : 2, 3, 4});
      } else if (state == 99) {
         setMenu(new int[]{5, 6, paid ? -1 : 7, 8, 9});
      } else if (state == 102) {
         setMenu(new int[]{10, 11});
      } else if (state == 37) {
         // Entering state 37 raises the weapon level, switches the player's sprite set (slot 0) to
         // it, and shows message 6.
         weaponLevel++;
         Level.sprites[0].setIndex(weaponLevel);
         showMessage(Draw.getMessage(6));
      }
   }

   /**
    * Compacts in place, then copies: {0, -1, 2, 3, 4} gives the menu {0, 2, 3, 4}.
    */
   private static void setMenu(int[] codes) {
      int n = 0;
      for (int i = 0; i < codes.length; i++) {
         if (codes[i] >= 0) {
            codes[n++] = codes[i];
         }
      }
      menu = new int[n];
      System.arraycopy(codes, 0, menu, 0, n);
   }

   /**
    * Draws the menu from y on and moves through it; the chosen code, or -1.
    */
   private static int choose(int y) {
      for (int i = 0; i < menu.length; i++) {
         // The code range picks the label array: 0-4, 5-9 and 10-11, each offset to its own start.
         String label = menu[i] < 5 ? titleMenu[menu[i]] : menu[i] < 10 ? gameMenu[menu[i] - 5] : confirmMenu[menu[i] - 10];
         Draw.drawShadowText(g, label, 120, y + i * 28, i == menuIndex ? 0xFFE040 : Draw.white, 0, 17);
      }
      if (KeyInput.isPressed(KeyInput.UP)) {
         // Wraps around: with four items, up from 0 goes to 3.
         menuIndex = (menuIndex + menu.length - 1) % menu.length;
      } else if (KeyInput.isPressed(KeyInput.DOWN)) {
         menuIndex = (menuIndex + 1) % menu.length;
      } else if (KeyInput.isPressed(KeyInput.FIRE | KeyInput.SOFT_LEFT)) {
         return menu[menuIndex];
      }
      return -1;
   }

   private static void act(int code) {
      if (code == 0) {
         initNewGame();
      } else if (code == 1) {
         // Continue loads the saved stage, position and HP, then hands the stage change to the
         // loop.
         restoreSavedPosition = true;
         savedX = readSaveValue(1);
         savedY = readSaveValue(2);
         curHp = readSaveValue(3);
         nextStage = readSaveValue(0);
         task = 3;
      } else if (code == 2 || code == 7) {
         task = 1;
      } else if (code == 3 || code == 8) {
         task = 2;
      } else if (code == 4) {
         task = 4;
      } else if (code == 5 || code == 11) {
         openState(8);
      } else if (code == 6) {
         saveGame();
         openState(8);
         showMessage("进度已保存。");
      } else if (code == 9 || code == 10) {
         openState(0);
      }
   }

   /**
    * Loads a stage in state 1; the purchase check is the caller's.
    */
   static void startStage(int stage) {
      loadStage = stage;
      loadStep = 0;
      request = 1;
   }

   static void initNewGame() {
      // An HP of 0 makes the player object fill HP to its maximum when the level creates it.
      weaponLevel = 0;
      curHp = 0;
      usedIds = 0;
      for (int i = 0; i < GameData.stageDone.length; i++) {
         GameData.stageDone[i] = false;
      }
      // Stage 0 with task 3 loads without the order screen.
      nextStage = 0;
      task = 3;
   }

   /**
    * The saved value under key (0 stage, 1 x, 2 y, 3 HP), or -1 when no game is saved.
    */
   static int readSaveValue(int key) {
      // Stays -1 if the store does not exist (it is opened with create set to false) or the read
      // fails.
      int value = -1;
      try {
         RecordStore rs = RecordStore.openRecordStore("save", false);
         try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            // Four bytes per int, so key 2 skips 8 bytes.
            in.skip(key << 2);
            value = in.readInt();
         } finally {
            rs.closeRecordStore();
         }
      } catch (Exception e) {
      }
      return value;
   }

   private static void saveGame() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         // The order here must match readSaveValue's keys: stage, x, y, HP.
         out.writeInt(Level.stageIndex);
         out.writeInt(Level.player.x);
         out.writeInt(Level.player.y);
         out.writeInt(curHp);
         byte[] data = bytes.toByteArray();
         RecordStore rs = RecordStore.openRecordStore("save", true);
         // The first record added to a new store gets id 1, which is the id later reads and
         // overwrites use.
         if (rs.getNumRecords() == 0) {
            rs.addRecord(data, 0, data.length);
         } else {
            rs.setRecord(1, data, 0, data.length);
         }
         rs.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Records a state; the next frame enters it.
    */
   static void requestState(int state) {
      request = state;
   }

   /**
    * Opens the message box; the key that led here does not close it.
    */
   static void showMessage(String text) {
      message = text;
      dialogOpen = true;
      KeyInput.clear();
   }

   /**
    * A door was touched: the grid covers the screen, then the loop changes the stage.
    */
   static void changeStage(int stage) {
      nextStage = stage;
      // While nextStage is 0 or more, objects stop updating, and paint hands the change to the
      // loop once the transition count reaches 0.
      GameEffects.startTransition(0, 0, 0);
   }

   /**
    * An event's cutscene: Level's transition type with its value and message; type 1 (letterbox)
    * also plays Level's effect and gives way to type 2 after frames frames.
    */
   static void startCutscene(int type, int value, int messageId, int frames) {
      InputState.setCutscene(true);
      Level.messageId = messageId;
      Level.startTransition(type, value);
      if (type == 1) {
         Level.resetEffects();
      }
      cutsceneType = type;
      cutsceneTimer = frames;
   }

   static void loadUiSprites() {
      // Loaded once; later calls reuse the three sets.
      if (effectSpriteA == null) {
         effectSpriteA = Painter.loadSet("/ua");
         effectSpriteB = Painter.loadSet("/ub");
         effectSpriteC = Painter.loadSet("/uc");
      }
   }

   static TileSet loadSprite(int kind, int index) {
      // The pack path is the kind number, so kind 47 reads "/47".
      Painter.loadPack("/" + kind);
      return Painter.loadSetById(index);
   }

   static void loadEffects() {
      GameEffects.loadImages();
   }

   /**
    * under: the light rays below the actors; otherwise rain or snow over them.
    */
   static void drawBattleEffects(boolean under) {
      if (under) {
         // Bits as in GameData.levelFlags: 0x08 for rays; 0x01 for rain, drawn heavier with 0x02;
         // 0x04 for snow.
         if ((effectFlags & 0x08) != 0) {
            GameEffects.drawBobbingIcons(g);
         }
         return;
      }
      if ((effectFlags & 0x01) != 0) {
         GameEffects.drawDrops(g, (effectFlags & 0x02) != 0);
      }
      if ((effectFlags & 0x04) != 0) {
         GameEffects.drawSparkles(g, 0, Level.cameraX, Level.cameraY);
      }
      // the grid transition drawn after this uses the current colour
      g.setColor(0);
   }

   static void tickEffect() {
      // Thirty frames after the last hit, the counter hides and the hit count starts from 0 again.
      if (comboTimer > 0 && --comboTimer == 0) {
         comboActive = false;
         hits = 0;
      }
      // Decremented before the test, so a timer of n shows the name for n - 1 frames.
      if (stageNameTimer > 0 && --stageNameTimer > 0) {
         Draw.drawShadowText(g, Draw.getMessage(GameData.stages[Level.stageIndex]), 120, 74, Draw.white, 0, 17);
      }
   }

   static void drawHitCounter() {
      if (comboActive) {
         // Anchor 24 is TOP | RIGHT, so the text ends at x 232.
         Draw.drawShadowText(g, hits + "连击", 232, 60, 0xFFE040, 0, 24);
      }
   }

   static void updateMsgBox() {
      if (dialogOpen) {
         Painter.fillAlphaRect(g, 0xC0000000, 10, 200, 220, 90);
         g.setColor(Draw.white);
         // Wrapped to 200 px; only the lines that fit in 74 px are drawn.
         Draw.drawWrapped(g, message, 20, 208, 4, 200, 74, 20);
         if (KeyInput.isPressed(KeyInput.FIRE)) {
            dialogOpen = false;
         }
      }
   }

   static void drawStatusBar() {
      Painter.fillRect(g, 0x402020, 8, 8, 102, 10);
      // Red below 30 %, checked without division: HP 29 of 100 gives 2900 < 3000. The bar is 100 *
      // curHp / maxHp pixels wide.
      Painter.fillRect(g, curHp * 100 < maxHp * 30 ? 0xFF4040 : 0x40C040, 9, 9, 100 * curHp / maxHp, 8);
      Draw.drawShadowText(g, "HP " + curHp, 114, 4, Draw.white, 0, 20);
   }

   static void drawSoftKeys() {
      g.setColor(Draw.white);
      // Anchors 36 and 40 are BOTTOM | LEFT and BOTTOM | RIGHT, pinning the labels to the lower
      // corners.
      Draw.drawSoftKey(g, "菜单", 0, 320, 36);
      Draw.drawSoftKey(g, "返回", 240, 320, 40);
   }

   static void clearEffects() {
      hits = 0;
      cutsceneTimer = 0;
   }

   /**
    * Counts the living enemies of the level just entered.
    */
   static void countEnemies() {
      // Counts every type 4 object present after entering; hit() ends the stage when this count
      // reaches 0.
      enemiesLeft = 0;
      for (int i = 0; i < Level.objectCount; i++) {
         if (Level.objects[i] != null && Level.objects[i].type == 4) {
            enemiesLeft++;
         }
      }
   }
}
