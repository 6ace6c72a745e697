/*
 * Holds one level's state in static fields and runs it. A stepped loader reads the map layers, the
 * sprites and a level script, and builds a GameObject from each script record. Each update call
 * advances either a cutscene transition or the player and objects, then renders the frame and
 * moves the camera. render draws the optional front tile layer, the layer-61 objects, the back
 * tiles, the remaining objects sorted by depth and y, and then popups and overlays. loadStep must
 * be called with rising steps from 1 until it returns true; then enterLevel places the player and
 * camera, and unloadLevel later drops the level's objects, maps and non-base sprites.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The per-stage tables stageDone, tileSetIds, mapPaths, effectFrames and levelFlags, and also
 * spriteSlots and initialStats, are used unqualified and come through the GameData supertype.
 */
public final class Level implements GameData
{
  private static Graphics screenGraphics;
  /**
   * render copies screenGraphics here on entry and writes it back before drawing the transition
   * overlays.
   */
  private static Graphics savedGraphics;
  /**
   * Indexes the per-stage tables. tileSetIds holds two ids per stage: the back set at 2*stageIndex
   * and the front set at 2*stageIndex+1.
   */
  public static int stageIndex = 0;
  /**
   * The id of the last back tile set loaded. Starting at -1 forces the first load, and loadStep
   * skips the reload when the next stage uses the same id.
   */
  private static int lastBackTileSetId = -1;
  private static int lastFrontTileSetId = -1;
  /**
   * The row of StageData.stageTable that isSectionComplete checks.
   */
  static int currentSection = 0;
  private static boolean bannerActive;
  private static int bannerTimer;
  private static int bannerY;
  private static TileSet effectSprite;
  /**
   * Stage counter for drawEffect's sequence, running from 0 up to 50 before it resets to 0.
   */
  private static int effectPhase;
  private static int effectTimer = -1;
  private static String[] quoteLines = new String[] {
      "\u5c81\u6708\u5982\u957f\u6cb3\u65e0\u5c3d","\u6ca7\u6d77\u4e5f\u53d8\u6210\u6851\u7530","\u6216\u8bb8\u53ea\u6709\u6211","\u72ec\u81ea\u9057\u843d\u5728\u65f6\u95f4\u7f45\u9699","\u6c38\u65e0\u5f52\u9014"
  };
  /**
   * How many extra sprite frames drawEffect draws per call during phases 30 to 34, kept between 0
   * and 6.
   */
  private static int effectCount;
  /**
   * Frames left for render to draw the flash frame from sprites[26]; it counts down once per
   * render.
   */
  public static int flashTimer;
  /**
   * Meaning depends on transitionType: an overlay colour index for type 5, a frame limit for types
   * 4 and 6, and the height of the top and bottom bars for types 1 and 2.
   */
  private static int transitionValue;
  /**
   * Message drawn during the black middle part of a type 3 transition; -1 draws no text.
   */
  static int messageId;
  
  /**
   * Cleared when a type 1 transition starts; while it is false, update clears input on each type 1
   * frame.
   */
  static boolean transitionRunning;
  private static int transitionTimer;
  /**
   * -1 means no transition. update ends a transition by calling resetTransition, which restores
   * -1.
   */
  static int transitionType;
  /**
   * The last type passed to startTransition. resetTransition does not clear it, so after a type 1
   * transition ends, render keeps choosing the bar branch until another type starts.
   */
  private static int pendingTransitionType;
  /**
   * Width and height in tiles. loadTileLayer overwrites both on every call, so they end up holding
   * the dimensions of the last layer loaded, which is the back layer.
   */
  private static int mapWidth;
  private static int mapHeight;
  /**
   * The map size in pixels, mapWidth * 16; updateCamera keeps cameraX inside it.
   */
  public static int mapPixelWidth;
  private static int mapPixelHeight;
  /**
   * One byte per cell; the value 255 marks an empty cell that is not drawn.
   */
  private static byte[] backTiles;
  /**
   * Two flip bits per cell, packed four cells to a byte, with the first cell in the highest two
   * bits.
   */
  private static byte[] backTileFlags;
  /**
   * Per-cell collision values read by tileAt; clearCollisionArea zeroes cells and restoreTiles
   * puts them back.
   */
  private static byte[] collisionMap;
  private static byte[] frontTiles;
  private static byte[] frontTileFlags;
  /**
   * Copied right after the front layer is read, because the later loadTileLayer calls overwrite
   * mapWidth and mapHeight.
   */
  private static int frontMapWidth;
  private static int frontMapHeight;
  /**
   * Undo records for clearCollisionArea, three shorts per slot for 300 slots: original tile, map index and
   * owner. An owner of -1 marks a free slot.
   */
  private static short[] deferredTiles = new short[900];
  /**
   * The number of occupied undo slots; restoreTiles stops scanning once it reaches zero.
   */
  private static int deferredCount;
  private static TileSet backTileSet;
  private static TileSet frontTileSet;
  /**
   * Indexed by sprite number 0 to 47 in the loaders here. A slot whose frames were merged into
   * another sprite is set back to null.
   */
  public static TileSet[] sprites;
  /**
   * The first layer-0 object built from the level script. It is kept outside objects and is
   * updated and drawn separately.
   */
  public static GameObject player;
  /**
   * Holds up to 450 objects. Null entries are freed slots that addObject reuses through freeSlots.
   */
  public static GameObject[] objects = new GameObject[450];
  /**
   * The high-water mark of used slots. Every loop walks 0 to objectCount-1 and skips null entries,
   * and removeObject never lowers it.
   */
  public static int objectCount;
  /**
   * Rebuilt twice per render. addToDrawList keeps it sorted so that later entries are drawn on
   * top.
   */
  private static GameObject[] drawList = new GameObject[450];
  private static int drawCount;
  /**
   * A stack of indexes freed by removeObject; addObject pops the most recently freed one first.
   */
  private static int[] freeSlots = new int[450];
  private static int freeSlotCount = 0;
  /**
   * Popups are stored in parallel arrays, with at most 20 live at once. Each popup's popupOffsetY
   * grows by 6 per render until the oldest one is retired.
   */
  private static int popupCount;
  private static int[] popupValues = new int[20];
  private static int[] popupX = new int[20];
  private static int[] popupY = new int[20];
  private static int[] popupOffsetY = new int[20];
  private static int[] popupKinds = new int[20];
  private static String[] popupTexts = new String[20];
  /**
   * render sets this to 61 each frame. Objects on that layer are drawn in a first pass between the
   * front layer and the back tiles, and the second pass leaves them out.
   */
  private static int currentLayer;
  /**
   * During a cutscene, this object is left out of the normal passes and drawn alone over a black
   * screen at the view centre; -1 means no such object.
   */
  private static int focusObjectId = -1;
  /**
   * Its triggerType, together with cameraAnchor or bounds, steers or clamps the camera target in
   * updateCamera.
   */
  public static GameObject targetObject;
  /**
   * Raw script bytes read at load step 8, scanned at scriptScanStep and turned into objects at
   * finalLoadStep.
   */
  private static byte[] levelScript;
  private static int spriteLoadIndex;
  /**
   * Each row loads the sprite in column 0. If column 3 is not -1, that second sprite is merged
   * into the first with setRangeFrom and its own slot is cleared. These rows are also the base set
   * that unloadLevel keeps.
   */
  private static int[][] loadTable = new int[][] {
      {
          0, 0, -1, -1
      }, 
      {
          14, 0, -1, 15
      }, 
      {
          24, 0, -1, 25
      }, 
      {
          26, 0, -1, 27
      }, 
      {
          28, 0, -1, -1
      }, 
      {
          29, 0, -1, 30
      }, 
      {
          34, 0, -1, -1
      }, 
      {
          38, 0, -1, -1
      }, 
      {
          32, 0, -1, 33
      }, 
      {
          31, 0, -1, -1
      }, 
      {
          46, 0, -1, -1
      }, 
      {
          43, 0, -1, -1
      }, 
      {
          39, 0, -1, -1
      }, 
      {
          44, 0, -1, 45
      }, 
      {
          47, 0, -1, -1
      }
  };
  /**
   * Read by the static initializer below. This works because field initializers and static blocks
   * run in source order, so loadTable already has its 15 rows at that point.
   */
  private static int loadTableLength = loadTable.length;
  
  private static int spriteLoadEndStep;
  
  private static int scriptScanStep;
  
  private static int firstExtraSpriteStep;
  private static int extraSpriteEndStep;
  
  static final int finalLoadStep;
  
  static final int loadStepCount;
  /**
   * One flag per sprite number. It is set at scriptScanStep for each sprite a script record refers
   * to and read by the extra sprite steps.
   */
  private static int[] spriteNeeded = new int[48];
  private static int[] flagsA = {
      0, 0
  };
  private static int[] flagsB = {
      0, 0
  };
  /**
   * When set to anything other than -1 or -2, enterLevel places the player next to the object with
   * id pendingTargetId and then resets both ids to -1.
   */
  public static int pendingObjectId = -1; 
  public static int pendingTargetId = -1; 
  
  /**
   * X range between the nearest type 10 and type 11 trigger objects around the player, set by
   * enterLevel. render uses it to scale the front layer's horizontal scroll.
   */
  private static int cameraMinX;
  
  private static int cameraMaxX;
  public static int cameraX;
  public static int cameraY;
  public static int cameraTargetX;
  public static int cameraTargetY;
  /**
   * The per-frame step toward the camera target, limited to cameraLag pixels in either direction.
   */
  private static int cameraVelX;
  private static int cameraVelY;
  private static int cameraBlendX;
  private static int cameraBlendY;
  /**
   * Extra clamps applied after the map clamp. A value of 0 disables a side, and a snap (mode bit
   * 2) clears all four.
   */
  public static int cameraLimitLeft;
  public static int cameraLimitRight;
  public static int cameraLimitTop;
  public static int cameraLimitBottom;
  /**
   * Maximum camera speed in pixels per frame. It is 20 normally and 40 while the player is in
   * state 15, and it climbs by 1 per frame (up to 40) while the followed object's posZ keeps
   * changing.
   */
  private static int cameraLag;
  private static int lastFollowZ;
  private static boolean cameraLocked;
  /**
   * Left, top, right and bottom of the 240x320 view in world pixels, refreshed at the end of every
   * updateCamera.
   */
  public static short[] viewBounds = new short[4];

  
  /**
   * Consecutive frames in centred mode (mode bit 4) in which neither axis moved; it drives
   * cameraState.
   */
  private static int cameraStuckFrames;
  private static int shakeAmount;
  private static int shakeFrames;
  private static boolean shakeVertical;
  /**
   * State of centred mode: 0 means waiting, 1 means the followed object's action was switched, and
   * 2 means control is about to return to the player on the next settled frame.
   */
  static int cameraState;
  private static boolean cameraFlag = false;
  
  public static GameObject cameraFollow;
  public static GameObject cameraFollowAlt;
  /**
   * The offset applied by the last alternating shake frame, or 0 when no shake is active. render
   * subtracts it from the front layer's vertical scroll.
   */
  private static int shakeOffsetCurrent;
  /**
   * Bit flags read by updateCamera: bit 2 snaps to the player and bit 4 centres on cameraFollow.
   * update passes this value every frame.
   */
  public static int cameraMode;
  static int frameCounter;
  
  
  static
  {
    // the loading sequence: map data, base sprites, script scan, extra sprites, object creation
    finalLoadStep = (extraSpriteEndStep = (firstExtraSpriteStep = (scriptScanStep = (spriteLoadEndStep = 9 + loadTableLength + 5) + 1) + 1) + 48) + 1;
    // With 15 table rows, spriteLoadEndStep = 9 + 15 + 5 = 29, scriptScanStep is 30, firstExtraSpriteStep is 31,
    // extraSpriteEndStep is 31 + 48 = 79, finalLoadStep is 80 and loadStepCount is 81. Step 81 is the
    // first step for which loadStep returns true. Adding rows to loadTable moves every later step.
    loadStepCount = finalLoadStep + 1;
  }
  
  /**
   * The argument is ignored; constructing an instance only resets the static stageIndex to 0.
   */
  Level(int value)
  {
    stageIndex = 0;
  }
  
  static void setStageIndex(int index)
  {
    stageIndex = index;
  }
  
  static boolean isStageFlagSet()
  {
    return stageDone[stageIndex];
  }
  
  static void setScreenGraphics(Graphics graphics)
  {
    screenGraphics = graphics;
  }
  
  /**
   * Sets effectTimer to 0 rather than -1, so drawEffect starts its sequence at phase 0 on its next
   * call.
   */
  static void resetEffects()
  {
    effectTimer = effectPhase = effectCount = 0;
    return;
  }
  
  /**
   * An effectTimer of -1 means nothing to draw; resetEffects starts the sequence at phase 0.
   * Phases 0 to 2 fade in, stepping on even frameCount values, and phases 3 to 29 each hold the
   * dim overlay for one frame.
   */
  private static void drawEffect(Graphics graphics)
  {
    if (effectTimer == -1) {
      return;
    }
    // The two sets are loaded once per sequence, with the second merged into the first.
    // effectSprite is nulled again when the sequence ends, so the next run reloads them.
    if (effectSprite == null)
    {
      effectSprite = Painter.loadSet("/so");
      TileSet extraSet = Painter.loadSet("/so2");
      effectSprite.setRangeFrom(0, 0, -1, extraSet);
    }
    if (effectPhase < 30)
    {
      // The increment comes before the fill. For example, when phase 2 advances on an even frame,
      // fadeColors[3] is drawn; fadeColors[0] is drawn only on an odd frame at phase 0.
      if (effectPhase < 3)
      {
        if (GameScreen.frameCount % 2 == 0) {
          effectPhase += 1;
        }
        Painter.fillAlphaRect(graphics, Painter.fadeColors[effectPhase], 0, 0, 240, 320);
        return;
      }
      Painter.fillAlphaRect(graphics, 2130706432, 0, 0, 240, 320);
      effectPhase += 1;
      return;
    }
    if (effectPhase >= 35)
    {
      // Only phases 48 to 50 draw, using fadeColors[13] to [15]. Phases 35 to 47 advance one per
      // call with nothing drawn.
      if ((50 - effectPhase < 0) || (50 - effectPhase >= 3))
      {
        effectPhase += 1;
        return;
      }
      Painter.fillAlphaRect(graphics, Painter.fadeColors[(effectPhase - 35)], 0, 0, 240, 320);
      if (GameScreen.frameCount % 2 == 0)
      {
        effectPhase += 1;
        // the sequence ends after the fade's last phase
        if (effectPhase > 50)
        {
          effectPhase = 0;
          effectSprite = null;
          effectTimer = -1;
        }
        return;
      }
    }
    else
    {
      // Phases 30 to 34. effectTimer rises by 2 per call in the first three stages, so effectCount
      // grows for 12 calls, holds at 6 for 12, shrinks for 12 and holds at 0 for 6. On the 43rd
      // call the timer resets and the phase advances.
      Painter.fillAlphaRect(graphics, 2130706432, 0, 0, 240, 320);
      effectTimer += 1;
      // Frame effectPhase-30 is drawn once, and frame 5+effectPhase-30 is drawn once for each unit
      // of effectCount, all at the screen centre.
      if (effectCount > 0)
      {
        effectSprite.draw(graphics, 0 + effectPhase - 30, 120, 120, 0, 0, 0);
        for (int i = 0; i < effectCount; i++)
        {
          effectSprite.draw(graphics, 5 + effectPhase - 30, 120, 120, 0, 0, 0);
        }
      }
      if (effectTimer < 24)
      {
        effectTimer += 1;
        if ((GameScreen.frameCount % 3 == 0) && (effectCount < 6)) {
          effectCount += 1;
          return;
        }
      }
      else
      {
        if (effectTimer < 48)
        {
          effectTimer += 1;
          effectCount = 6;
          return;
        }
        if (effectTimer < 72)
        {
          effectTimer += 1;
          if ((GameScreen.frameCount % 3 == 0) && (effectCount > 0)) {
            effectCount -= 1;
            return;
          }
        }
        else
        {
          if (effectTimer < 84)
          {
            effectTimer += 1;
            effectCount = 0;
            return;
          }
          effectTimer = 0;
          effectPhase += 1;
          effectCount = 0;
        }
      }
    }
  }
  
  /**
   * Ends any transition. It also clears the cutscene focus object and turns fxEnabled back on,
   * which type 6 turns off while it runs.
   */
  static void resetTransition()
  {
    transitionTimer = 0;
    transitionType = -1;
    focusObjectId = -1;
    GameScreen.fxEnabled = true;
  }
  
  /**
   * True when the saved value stored under the key in column 0 of the current section's row equals
   * stageIndex, and column 3 of that row is not -1.
   */
  static boolean isSectionComplete()
  {
    if ((GameScreen.readSaveValue(StageData.stageTable[currentSection][0]) == stageIndex) && (StageData.stageTable[currentSection][3] != -1)) {
      return true;
    }
    return false;
  }
  
  /**
   * The meaning of value depends on type, as described at transitionValue. The timer always
   * restarts at 0.
   */
  static void startTransition(int type, int value)
  {
    transitionTimer = 0;
    transitionValue = value;
    
    transitionType = type;
    pendingTransitionType = type;
    if (type == 1) {
      transitionRunning = false;
    }
  }
  
  static void render()
  {
    savedGraphics = screenGraphics;
    // In a cutscene with transition type 6, or while hudVisible is set, the map is blacked out and
    // both tile layers and the layer-61 pass are skipped.
    if ((InputState.isCutscene()) && (transitionType == 6))
    {
      Painter.fillRect(screenGraphics, 0, 0, 0, 240, 320);
    }
    else if (GameScreen.hudVisible)
    {
      screenGraphics.setColor(0);
      screenGraphics.fillRect(0, 0, 240, 320);
    }
    else
    {
      Graphics layerGraphics = screenGraphics;
      // The front layer is drawn only when the stage has a front tile set id.
      if (tileSetIds[((stageIndex << 1) + 1)] != -1)
      {
        // the front layer scrolls at its own rate between the level bounds
        int scrollX = (cameraX - cameraMinX) * (frontMapWidth - 16) / ((cameraMaxX - cameraMinX) / 16 - 16);
        // Scales the camera's vertical position to the front layer's height. For example, cameraY
        // 160 with frontMapHeight 25 and mapHeight 41 gives 160 * 4 / 20 = 32.
        int scrollY = cameraY * (frontMapHeight - 21) / (mapHeight - 21);
        if (shakeOffsetCurrent != 0) {
          scrollY -= shakeOffsetCurrent;
        }
        // Java division truncates toward zero, so a negative scroll is shifted by 16 before the
        // row is computed and restored afterwards. For scrollY -5, firstRow becomes -21/16 = -1
        // and drawY becomes -16 + 5 = -11, which leaves no gap at the top.
        if (scrollY < 0) {
          scrollY -= 16;
        }
        int firstColumn = scrollX / 16;
        if (scrollX < 0)
        {
          scrollX = 0;
          firstColumn = 0;
        }
        int firstRow = scrollY / 16;
        int lastColumn = (scrollX + 240 - 1) / 16;
        int lastRow = (scrollY + 320 - 1) / 16;
        layerGraphics.setClip(0, 0, 240, 320);
        if (scrollY < 0) {
          scrollY += 16;
        }
        int drawX = (firstColumn << 4) - scrollX;
        for (int column = firstColumn; column <= lastColumn; column++)
        {
          int drawY = (firstRow << 4) - scrollY;
          for (int row = firstRow; row <= lastRow; row++)
          {
            int index = column + row * frontMapWidth;
            // Cells outside the array and cells holding 255 are skipped.
            if ((frontTiles != null) && (index >= 0) && (index < frontTiles.length) && ((frontTiles[index] & 0xFF) != 255))
            {
              int transform = 0;
              int tile = frontTiles[index] & 0xFF;
              // Picks this cell's two flip bits. For index 6, that is byte 1 shifted right by (3 -
              // 2) * 2 = 2 and masked with 3.
              int tileFlags = (frontTileFlags[(index >> 2)] & 0xFF) >> (3 - (index & 0x3) << 1) & 0x3;
              if (tileFlags != 0)
              {
                // In MIDP drawRegion, transform 2 mirrors horizontally and 1 is a mirror rotated
                // 180 degrees (a vertical flip), so both bits together give 3, a 180 degree
                // rotation. Anchor 20 is TOP|LEFT.
                if ((tileFlags & 0x1) != 0) {
                  transform = 2;
                }
                if ((tileFlags & 0x2) != 0) {
                  transform |= 0x1;
                }
              }
              layerGraphics.drawRegion(frontTileSet.frames[frontTileSet.frameSet][tile], 0, 0, 16, 16, transform, drawX, drawY, 20);
            }
            drawY += 16;
          }
          drawX += 16;
        }
      }
      // From here on, the front-layer branch and the normal view share the same drawing: layer-61
      // objects first, then the back tiles on top of them.
      currentLayer = 61;
      int layer = currentLayer;
      layerGraphics.setClip(0, 0, 240, 320);
      drawCount = 0;
      for (int i = 0; i < objectCount; i++)
      {
        GameObject object;
        // An object is drawn if it is visible, or if it has flag 0x10 or 0x100. Layer 2 objects
        // and objects with flag 0x80 are never drawn here.
        if ((objects[i] != null) && ((object = objects[i]).layer == layer) && ((object.isVisible()) || ((object.flags & 0x10) != 0) || ((object.flags & 0x100) != 0)) && 
          (object.layer != 2) && ((object.flags & 0x80) == 0))
        {
          addToDrawList(object);
          if ((object.partner != null) && (object.partner.isVisible()) && ((object.partner.flags & 0x80) == 0)) {
            addToDrawList(object.partner);
          }
        }
      }
      for (int i = 0; i < drawCount; i++)
      {
        drawList[i].render(layerGraphics);
      }
      int viewX = cameraX;
      int viewY = cameraY;
      // The clamp applies only to the tile rows drawn here; cameraY itself is left unchanged.
      if (viewY < 0) {
        viewY = 0;
      }
      int firstColumn = viewX / 16;
      int firstRow = viewY / 16;
      int lastColumn = (viewX + 240 - 1) / 16;
      int lastRow = (viewY + 320 - 1) / 16;
      layerGraphics.setClip(0, 0, 240, 320);
      int drawX = (firstColumn << 4) - viewX;
      for (int column = firstColumn; column <= lastColumn; column++)
      {
        int drawY = (firstRow << 4) - viewY;
        for (int row = firstRow; row <= lastRow; row++)
        {
          if ((row < mapHeight) && (row >= 0))
          {
            int index = column + row * mapWidth;
            if ((index >= 0) && (index < backTiles.length) && ((backTiles[index] & 0xFF) != 255))
            {
              int transform = 0;
              int tile = backTiles[index] & 0xFF;
              int tileFlags = (backTileFlags[(index >> 2)] & 0xFF) >> (3 - (index & 0x3) << 1) & 0x3;
              // When the tile set has no per-tile images, drawTile receives the flip bits in the
              // opposite order from the drawRegion path.
              if (backTileSet.frames == null)
              {
                if (tileFlags != 0)
                {
                  if ((tileFlags & 0x1) != 0) {
                    transform = 1;
                  }
                  if ((tileFlags & 0x2) != 0) {
                    transform |= 2;
                  }
                }
                backTileSet.drawTile(layerGraphics, tile, drawX, drawY, transform);
              }
              else
              {
                if (tileFlags != 0)
                {
                  if ((tileFlags & 0x1) != 0) {
                    transform = 2;
                  }
                  if ((tileFlags & 0x2) != 0) {
                    transform |= 0x1;
                  }
                }
                layerGraphics.drawRegion(backTileSet.frames[backTileSet.frameSet][tile], 0, 0, 16, 16, transform, drawX, drawY, 20);
              }
            }
            drawY += 16;
          }
        }
        drawX += 16;
      }
    }
    // drawBattleEffects runs with true before the object pass and with false after the HUD.
    GameScreen.drawBattleEffects(true);
    
    Graphics objectGraphics = screenGraphics;
    objectGraphics.setClip(0, 0, 240, 320);
    drawCount = 0;
    for (int i = 0; i < objectCount; i++) {
      if (objects[i] != null)
      {
        GameObject object = objects[i];
        // The second pass covers every drawable object except the layer-61 objects already drawn
        // and the cutscene focus object, which is drawn on its own later.
        if ((currentLayer != object.layer) && ((focusObjectId < 0) || (focusObjectId != object.id)) && 
          ((object.isVisible()) || ((object.flags & 0x10) != 0) || ((object.flags & 0x100) != 0)) && 
          (object.layer != 2) && ((object.flags & 0x80) == 0))
        {
          addToDrawList(object);
          if ((object.partner != null) && (object.partner.isVisible()) && ((object.partner.flags & 0x80) == 0)) {
            addToDrawList(object.partner);
          }
        }
      }
    }
    if ((player.flags & 0x80) == 0)
    {
      if (InputState.isCutscene())
      {
        // skip the player when an entry with its id is already queued
        int found = -1;
        int playerId = player.id;
        if (playerId != -1) {
          for (int i = 0; i < drawCount; i++) {
            if ((drawList[i] != null) && (drawList[i].id == playerId)) {
              found = i;
              break;
            }
          }
        }
        if (found == -1) {
          addToDrawList(player);
        }
      }
      else
      {
        addToDrawList(player);
      }
    }
    if ((player.partner != null) && (player.partner.isVisible()) && ((player.partner.flags & 0x80) == 0))
    {
      addToDrawList(player.partner);
    }
    for (int i = 0; i < drawCount; i++)
    {
      drawList[i].render(objectGraphics);
    }
    // Stage 0 always adds two fixed steps of sprites[16] at the top of the screen.
    if ((stageIndex == 0) && (sprites[16] != null))
    {
      sprites[16].drawStep(screenGraphics, 22, 0, 0, 0, 0, 0, true);
      sprites[16].drawStep(screenGraphics, 38, 120, 0, 0, 0, 0, true);
    }
    // While the shrine effect plays, it is drawn at the player. When step 1 reports it has
    // finished, state 37 is requested. The early return skips popups, HUD, transitions, the
    // screenGraphics restore and the resetCounter decrement for that frame.
    if (GameScreen.shrinePlaying)
    {
      GameScreen.effectSpriteA.drawStep(screenGraphics, 0, player.x, player.y, 0, cameraX, cameraY, true);
      if (GameScreen.effectSpriteA.drawStep(screenGraphics, 1, player.x, player.y, 0, cameraX, cameraY, true))
      {
        GameScreen.shrinePlaying = false;
        GameScreen.requestState(37);
      }
      if ((3 == stageIndex) || (4 == stageIndex))
      {
        Painter.fillAlphaRect(screenGraphics, 2130706432, 0, 0, 240, 320);
      }
      return;
    }
    if ((InputState.isCutscene()) && (focusObjectId >= 0))
    {
      Painter.fillRect(screenGraphics, 0, 0, 0, 240, 320);
      screenGraphics.setClip(0, 0, 240, 320);
      
      GameObject focusObject;
      if ((focusObject = findObjectById(focusObjectId)) != null)
      {
        // The focus object's position is overwritten so that it sits at the centre of the view.
        focusObject.setPosition(cameraX + 120, cameraY + 160);
        focusObject.render(screenGraphics);
      }
    }
    Graphics popupGraphics = screenGraphics;
    if (popupCount > 0)
    {
      for (int k = 0; k < popupCount; k++)
      {
        // Kind 8 is drawn at the right edge near the bottom, kinds 1 to 3 at their world position
        // minus the camera, and any other kind above the player. Each popup rises 6 pixels per
        // render.
        if (popupKinds[k] == 8)
        {
          Draw.drawShadowText(popupGraphics, popupTexts[k] + popupValues[k], 230, 320 - popupOffsetY[k], Draw.white, 9515533, 24);
        }
        else if (popupKinds[k] == 1)
        {
          Draw.drawText(popupGraphics, "-" + popupValues[k], popupX[k] - cameraX, popupY[k] - popupOffsetY[k] - cameraY, 17, 0, 0);
        }
        else if (popupKinds[k] == 2)
        {
          GameScreen.effectSpriteC.draw(popupGraphics, 111, popupX[k] - cameraX, popupY[k] - popupOffsetY[k] - cameraY, 0, 0, 0);
          Draw.drawText(popupGraphics, "-" + popupValues[k], popupX[k] - cameraX, popupY[k] - popupOffsetY[k] - cameraY, 17, 0, 0);
        }
        else if (popupKinds[k] == 3)
        {
          Draw.drawText(popupGraphics, "+" + popupValues[k], popupX[k] - cameraX, popupY[k] - popupOffsetY[k] - cameraY, 17, 2, 0);
        }
        else
        {
          Draw.drawShadowText(popupGraphics, popupTexts[k] + popupValues[k], player.x - cameraX, player.y - cameraY - popupOffsetY[k], Draw.white, 9515533, 17);
        }
        popupOffsetY[k] += 6;
      }
      // Only the oldest popup is checked, and at most one is retired per frame. A popup added with
      // offset 0 is drawn at offsets 0 to 114 over 20 frames, and then the rest shift down one
      // place.
      if (popupOffsetY[0] >= 120)
      {
        popupOffsetY[0] = 0;
        popupValues[0] = 0;
        for (int k = 0; k < popupCount - 1; k++)
        {
          popupValues[k] = popupValues[(k + 1)];
          popupX[k] = popupX[(k + 1)];
          popupY[k] = popupY[(k + 1)];
          popupOffsetY[k] = popupOffsetY[(k + 1)];
          popupKinds[k] = popupKinds[(k + 1)];
          popupTexts[k] = popupTexts[(k + 1)];
        }
        popupCount -= 1;
      }
    }
    
    GameScreen.tickEffect();
    
    GameScreen.drawHitCounter();
    if (flashTimer > 0)
    {
      flashTimer -= 1;
      sprites[26].drawAnimFrame(screenGraphics, 0, 0, 120, 160, 0, 0, 0);
    }
    GameScreen.updateMsgBox();
    GameScreen.drawBattleEffects(false);
    
    screenGraphics = savedGraphics;
    // Decremented once per full render, so frames that take the shrine early return do not count.
    GameObject.resetCounter -= 1;
    if (InputState.isCutscene())
    {
      if ((transitionType != 1) && (transitionType != 2) && (pendingTransitionType != 1))
      {
        if (transitionType == 5)
        {
          // Type 5 dims the screen with overlayColors[transitionValue], which stays fixed for the
          // whole transition.
          Painter.fillAlphaRect(screenGraphics, Painter.overlayColors[transitionValue], 0, 0, 240, 320);
        }
        else if (transitionType == 4)
        {
          // Type 4 alternates two full-screen fills on even and odd timer values until update ends
          // it after transitionValue frames.
          if (transitionTimer % 2 == 0) {
            Painter.fillRect(screenGraphics, 0, 0, 0, 240, 320);
          } else {
            Painter.fillRect(screenGraphics, 16711680, 0, 0, 240, 320);
          }
        }
        else if (transitionType == 3)
        {
          // Type 3 lasts 31 frames. Timer 0 draws overlayColors[0], timers 1 to 15 draw black with
          // the message, and timers 16 to 30 draw overlayColors[(30 - t) / 3], falling from index
          // 4 at t = 16 to 0 at t = 30.
          if (transitionTimer <= 0)
          {
            Painter.fillAlphaRect(screenGraphics, Painter.overlayColors[transitionTimer], 0, 0, 240, 320);
          }
          else if (transitionTimer <= 15)
          {
            Painter.fillRect(screenGraphics, 0, 0, 0, 240, 320);
            if (messageId != -1)
            {
              screenGraphics.setColor(Draw.white);
              Draw.drawWrapped(screenGraphics, Draw.getMessage(messageId), 30, 160, 6, 180, 100, 0);
            }
          }
          else
          {
            Painter.fillAlphaRect(screenGraphics, Painter.overlayColors[((30 - transitionTimer) / 3)], 0, 0, 240, 320);
          }
        }
      }
      else
      {
        // Types 1 and 2 (and any frame after a type 1 transition, through pendingTransitionType)
        // draw bars transitionValue pixels tall at the top and bottom, then the drawEffect
        // sequence.
        if (transitionValue > 0)
        {
          Painter.fillRect(screenGraphics, 0, 0, 0, 240, transitionValue);
          Painter.fillRect(screenGraphics, 0, 0, 320 - transitionValue, 240, transitionValue);
        }
        drawEffect(screenGraphics);
      }
    }
    else
    {
      if ((GameScreen.gameState != 10) && (GameEffects.transCnt == 0))
      {
        if (GameScreen.gameState != 21)
        {
          GameScreen.drawStatusBar();
        }
        // The warning is shown in state 8 when health is below 30 percent of the maximum, for
        // example below 60 when maxHp is 200, or when fadeFlag is set.
        if ((GameScreen.gameState == 8) && ((GameScreen.curHp < GameScreen.maxHp * 30 / 100) || (GameScreen.fadeFlag)))
        {
          sprites[26].drawStep(screenGraphics, 1, 120, 160, 0, 0, 0, true);
        }
      }
      
      // The stage banner uses frame effectFrames[stageIndex] and is skipped for stages whose entry
      // is -1.
      if ((bannerActive) && (GameEffects.transCnt == 0) && (bannerTimer < 72) && (effectFrames[stageIndex] != -1))
      {
        GameScreen.effectSpriteB.draw(screenGraphics, 0 + effectFrames[stageIndex], 120, bannerY, 0, 0, 0);
      }
    }
    
    if (GameEffects.transCnt != 0) {
      GameEffects.updateTransition();
    }
  }
  
  static void update()
  {
    if (InputState.isCutscene())
    {
      // Input is cleared while a cutscene has no transition or a type 6 transition. Type 6 also
      // turns fxEnabled off and ends after transitionValue frames.
      if ((transitionType == -1) || (transitionType == 6))
      {
        InputState.clearInput();
        if (transitionType == 6)
        {
          GameScreen.fxEnabled = false;
          transitionTimer += 1;
          if (transitionTimer > transitionValue) {
            resetTransition();
          }
        }
      }
      else if (transitionType == 3)
      {
        transitionTimer += 1;
        if (transitionTimer > 30) {
          resetTransition();
        }
      }
      else if (transitionType == 4)
      {
        transitionTimer += 1;
        if (transitionTimer > transitionValue) {
          resetTransition();
        }
      }
      else if (transitionType == 1)
      {
        // The bars grow by 2 per frame. Starting from 0 they reach 36 after 18 calls, and the next
        // call ends the transition.
        if (transitionValue <= 35) {
          transitionValue += 2;
        } else {
          resetTransition();
        }
        if (!transitionRunning) {
          InputState.clearInput();
        }
      }
      else if (transitionType == 2)
      {
        // The bars shrink by 2 per frame. From 36 they pass 0 to -2, and the following call ends
        // the transition.
        if (transitionValue >= 0) {
          transitionValue -= 2;
        } else {
          resetTransition();
        }
      }
    }
    else
    {
      player.update();
      if (player.partner != null) {
        player.partner.update();
      }
      for (int i = 0; i < objectCount; i++) {
        if ((objects[i] != null) && ((objects[i].flags & 0x100) == 0))
        {
          // An object is updated if its phase is below 2 and it lacks flag 0x20, or
          // unconditionally if it has flag 0x10. Flag 0x100 excludes it entirely.
          if (((objects[i].phase < 2) && ((objects[i].flags & 0x20) == 0)) || ((objects[i].flags & 0x10) != 0))
          {
            objects[i].update();
            // The slot is read again after update, so a slot emptied during the update is not
            // dereferenced.
            if ((objects[i] != null) && (objects[i].partner != null)) {
              objects[i].partner.update();
            }
          }
        }
      }
      if ((bannerActive) && (GameEffects.transCnt == 0))
      {
        // The offset climbs 3 per frame until it reaches 54 (18 steps) and holds through frame 47.
        // It then drops 9 per frame for 24 frames, down to -162. render draws it only while
        // bannerTimer is below 72.
        bannerTimer += 1;
        if (bannerTimer < 72)
        {
          if (bannerTimer < 24)
          {
            if (bannerY < 53) {
              bannerY += 3;
            }
          }
          else if ((bannerTimer >= 48) && 
            (bannerTimer < 72)) {
            bannerY -= 9;
          }
        }
        else
        {
          bannerActive = false;
        }
      }
    }
    // The frame is drawn before the camera moves, so this frame's updateCamera result shows on the
    // next render.
    render();
    if (!InputState.isCutscene())
    {
      GameScreen.drawSoftKeys();
      // The soft keys and key code 2048 request states 99, 102 and 128, but only outside
      // cutscenes.
      if (KeyInput.isPressed(KeyInput.SOFT_LEFT))
      {
        GameScreen.requestState(99);
      }
      else if (KeyInput.isPressed(KeyInput.SOFT_RIGHT))
      {
        GameScreen.requestState(102);
      }
      else if (KeyInput.isPressed(2048))
      {
        GameScreen.requestState(128);
      }
    }
    updateCamera(cameraMode);
  }
  
  /**
   * Reads a layer's bytes from the open pack at entry. It then seeks to entry + 1 to read that
   * layer's width and height, replacing mapWidth and mapHeight as a side effect.
   */
  private static byte[] loadTileLayer(int entry)
  {
    byte[] data = Painter.readBytes(entry);
    Painter.seekEntry(entry + 1);
    
    mapWidth = Painter.readInt();
    mapHeight = Painter.readInt();
    return data;
  }
  
  /**
   * Cells off the map on any side return 0. The stored byte is returned signed, so values above
   * 127 come back negative.
   */
  public static int tileAt(int column, int row)
  {
    if ((column < 0) || (column >= mapWidth) || (row >= mapHeight)) {
      return 0;
    }
    if (row < 0) {
      return 0;
    }
    return collisionMap[(column + row * mapWidth)];
  }
  
  /**
   * area holds a pixel rectangle as left, top, right, bottom. Columns run to lastColumn inclusive
   * and rows stop before rowEnd. For {40, 20, 70, 50}, columns 2 to 4 and rows 1 to 2 are cleared,
   * six cells in all.
   */
  public static void clearCollisionArea(short[] area, int owner)
  {
    if (area[0] == area[2]) {
      return;
    }
    if (area[1] == area[3]) {
      return;
    }
    int firstColumn = area[0] / 16;
    int firstRow = area[1] / 16;
    int lastColumn = area[2] / 16;
    int rowEnd;
    if ((rowEnd = area[3] / 16) <= firstRow) {
      rowEnd = firstRow + 1;
    }
    if (lastColumn <= firstColumn) {
      lastColumn = firstColumn + 1;
    }
    for (int column = firstColumn; column <= lastColumn; column++)
    {
      for (int row = firstRow; row < rowEnd; row++)
      {
        int index;
        // Each cleared cell's value is recorded in the first free undo slot. When all 300 slots
        // are taken, the cell is still zeroed but gets no record, so restoreTiles cannot bring it
        // back.
        if ((index = column + row * mapWidth) < collisionMap.length)
        {
          // remember the original tile so it can be restored later
          for (int slot = 0; slot < 300; slot++)
          {
            if (deferredTiles[(slot * 3 + 2)] == -1)
            {
              deferredTiles[(slot * 3)] = collisionMap[index];
              deferredTiles[(slot * 3 + 1)] = ((short)index);
              deferredTiles[(slot * 3 + 2)] = ((short)owner);
              deferredCount += 1;
              break;
            }
          }
          collisionMap[index] = 0;
        }
      }
    }
  }
  
  /**
   * The array starts as zeros, so until this runs no slot has owner -1 and clearCollisionArea finds no free
   * slot to record into.
   */
  static void clearUndoBuffer()
  {
    for (int i = 0; i < 300; i++)
    {
      deferredTiles[(i * 3)] = -1;
      deferredTiles[(i * 3 + 1)] = -1;
      deferredTiles[(i * 3 + 2)] = -1;
    }
    deferredCount = 0;
  }
  
  /**
   * An owner of -1 restores every recorded cell; any other value restores only that owner's cells.
   * Each restored slot is freed, and the scan stops as soon as deferredCount reaches zero.
   */
  static void restoreTiles(int owner)
  {
    if (deferredCount <= 0) {
      return;
    }
    if (owner == -1) {
      for (int i = 0; i < 300; i++) {
        if (deferredTiles[(i * 3 + 2)] != -1)
        {
          collisionMap[deferredTiles[(i * 3 + 1)]] = ((byte)deferredTiles[(i * 3)]);
          deferredTiles[(i * 3)] = -1;
          deferredTiles[(i * 3 + 1)] = -1;
          deferredTiles[(i * 3 + 2)] = -1;
          deferredCount -= 1;
          if (deferredCount == 0) {
            return;
          }
        }
      }
    } else {
      for (int j = 0; j < 300; j++) {
        if (deferredTiles[(j * 3 + 2)] == owner)
        {
          collisionMap[deferredTiles[(j * 3 + 1)]] = ((byte)deferredTiles[(j * 3)]);
          deferredTiles[(j * 3)] = -1;
          deferredTiles[(j * 3 + 1)] = -1;
          deferredTiles[(j * 3 + 2)] = -1;
          deferredCount -= 1;
          if (deferredCount == 0) {
            return;
          }
        }
      }
    }
  }
  
  public static TileSet getSprite(int index)
  {
    return sprites[index];
  }
  
  /**
   * Replaces the arrays rather than clearing them, so no stale popup text survives into the next
   * level.
   */
  private static void resetPopups()
  {
    popupCount = 0;
    popupValues = new int[20];
    popupX = new int[20];
    popupY = new int[20];
    popupOffsetY = new int[20];
    popupKinds = new int[20];
    popupTexts = new String[20];
  }
  
  static void addPopup(int kind, int value, int offsetY, String text)
  {
    // The position is 0,0 because kind 8 and the default kind are drawn at fixed screen or player
    // positions and ignore popupX and popupY.
    addPopupAt(kind, value, 0, 0, offsetY, text);
  }
  
  static void addPopupAt(int kind, int value, int x, int y, int offsetY, String text)
  {
    // When 20 popups are live, new ones are dropped.
    if (popupCount < 20)
    {
      popupKinds[popupCount] = kind;
      popupValues[popupCount] = value;
      popupX[popupCount] = x;
      popupY[popupCount] = y;
      popupOffsetY[popupCount] = offsetY;
      popupTexts[popupCount] = text;
      // keep popups of the same kind from overlapping
      if ((popupCount > 0) && (popupKinds[(popupCount - 1)] == popupKinds[popupCount]))
      {
        int currentTop = popupY[popupCount] - popupOffsetY[popupCount];
        int previousTop = popupY[(popupCount - 1)] - popupOffsetY[(popupCount - 1)];
        if (Math.abs(currentTop - previousTop) < 25) {
          if (currentTop >= previousTop) {
            popupOffsetY[popupCount] += 25;
          } else {
            popupOffsetY[popupCount] -= 25;
          }
        }
      }
      popupCount += 1;
    }
  }
  
  /**
   * Insertion sort: the object goes before the first entry with a greater depth, or with the same
   * depth and a y at least as large. A new object therefore lands ahead of existing equal entries.
   * There is no bound check against the 450-slot array.
   */
  private static void addToDrawList(GameObject object)
  {
    // insert sorted by depth, then by y
    int i = 0;
    while ((i < drawCount) && (
      (drawList[i].depth < object.depth) || ((drawList[i].depth == object.depth) && (drawList[i].y < object.y)))) {
      i++;
    }
    for (int j = drawCount; j > i; j--) {
      drawList[j] = drawList[(j - 1)];
    }
    drawList[i] = object;
    drawCount += 1;
  }
  
  /**
   * The slot marker -98 is set before placement. An object is dropped silently when no slot is
   * free and 450 slots are already in use.
   */
  public static void addObject(GameObject object)
  {
    object.slot = -98;
    if (freeSlotCount > 0) {
      objects[freeSlots[(--freeSlotCount)]] = object;
      return;
    }
    if (objectCount >= 450) {
      return;
    }
    objects[(objectCount++)] = object;
  }
  
  /**
   * Only objects in the objects array are found, never the player. A second call for the same
   * object finds nothing, so its index is not pushed twice.
   */
  public static void removeObject(GameObject object)
  {
    if (object == null) {
      return;
    }
    for (int i = 0; i < objectCount; i++) {
      if (objects[i] == object)
      {
        objects[i].release();
        objects[i] = null;
        freeSlots[(freeSlotCount++)] = i;
        return;
      }
    }
  }
  
  /**
   * The player is checked before the objects. If several objects share an id, the one in the
   * lowest slot is returned.
   */
  public static GameObject findObjectById(int id)
  {
    if (id == -1) {
      return null;
    }
    if ((player != null) && (player.id == id)) {
      return player;
    }
    for (int i = 0; i < objectCount; i++) {
      if ((objects[i] != null) && (objects[i].id == id)) {
        return objects[i];
      }
    }
    return null;
  }
  
  /**
   * Performs one slice of level loading per call and returns true only for steps past
   * finalLoadStep. Any exception is swallowed and reported as not finished.
   */
  static boolean loadStep(int step)
  {
    try
    {
      if (step == 1)
      {
        GameScreen.loadUiSprites();
        return false;
      }
      if (step == 2) {
        return false;
      }
      if (step == 3)
      {
        // The map pack's entries are read in this order: 6 and 7 for the front layer, 8 for front
        // flags, 1 and 2 for collision, 3 and 4 for the back layer, and 5 for back flags. The
        // front size is saved before the next two reads overwrite it.
        Painter.loadPack(mapPaths[stageIndex]);
        frontTiles = loadTileLayer(6);
        
        frontTileFlags = Painter.readBytes(8);
        frontMapWidth = mapWidth;
        frontMapHeight = mapHeight;
        collisionMap = loadTileLayer(1);
        backTiles = loadTileLayer(3);
        
        backTileFlags = Painter.readBytes(5);
        Painter.endLoad();
        mapPixelWidth = (mapWidth << 4);
        mapPixelHeight = (mapHeight << 4);
        return false;
      }
      // Steps 4 and 5 share the open "/47" pack, which is closed only at step 5. Steps 6 and 7 do
      // nothing.
      if (step < 8)
      {
        int part = step - 4;
        if (part == 0)
        {
          Painter.loadPack("/47");
          if (lastBackTileSetId != tileSetIds[(stageIndex << 1)])
          {
            lastBackTileSetId = tileSetIds[(stageIndex << 1)];
            if ((backTileSet = Painter.loadSetById(tileSetIds[(stageIndex << 1)])) != null)
            {
              backTileSet.setFrameSet(0);
              backTileSet.setRange(0, 0, -1, -1);
              backTileSet.prepare();
              return false;
            }
          }
          return false;
        }
        if (part == 1)
        {
          // Without a front set, the id check fails but the pack is still closed.
          if ((tileSetIds[((stageIndex << 1) + 1)] != -1) && (lastFrontTileSetId != tileSetIds[((stageIndex << 1) + 1)]))
          {
            lastFrontTileSetId = tileSetIds[((stageIndex << 1) + 1)];
            if ((frontTileSet = Painter.loadSetById(tileSetIds[((stageIndex << 1) + 1)])) != null)
            {
              frontTileSet.setFrameSet(0);
              frontTileSet.setRange(0, 0, -1, -1);
              frontTileSet.prepare();
            }
          }
          Painter.endLoad();
        }
        return false;
      }
      if (step == 8)
      {
        // The script bytes from entry 0 are kept until the object-creation step and unloadLevel.
        Painter.loadPack(mapPaths[stageIndex]);
        byte[] script = Painter.readBytes(0);
        Painter.readBytes(9);
        Painter.endLoad();
        levelScript = script;
        return false;
      }
      if (step == 9)
      {
        spriteLoadIndex = 0;
        return false;
      }
      // Each of these steps advances spriteLoadIndex by one: one step per loadTable row, then
      // stats, two empty steps and a garbage collection. With 15 rows that is steps 10 to 28,
      // exactly the 19 steps before spriteLoadEndStep.
      if (step < spriteLoadEndStep)
      {
        // If a load throws, spriteLoadIndex is not advanced and the next step retries the same
        // row. Because the step count is fixed, the rows at the end of this range may then never
        // run.
        try
        {
          if (spriteLoadIndex == -1)
          {
            spriteLoadIndex += 1;
            return false;
          }
          if ((spriteLoadIndex >= 0) && (spriteLoadIndex < loadTable.length))
          {
            // Sprites that are already loaded, such as base sprites kept across levels, are
            // skipped.
            if ((loadTable[spriteLoadIndex][0] != -1) && (sprites[loadTable[spriteLoadIndex][0]] == null))
            {
              sprites[loadTable[spriteLoadIndex][0]] = GameScreen.loadSprite(1, loadTable[spriteLoadIndex][0]);
              if (loadTable[spriteLoadIndex][3] != -1)
              {
                if (sprites[loadTable[spriteLoadIndex][3]] == null) {
                  sprites[loadTable[spriteLoadIndex][3]] = GameScreen.loadSprite(1, loadTable[spriteLoadIndex][3]);
                }
                sprites[loadTable[spriteLoadIndex][0]].setRangeFrom(0, 0, -1, sprites[loadTable[spriteLoadIndex][3]]);
                sprites[loadTable[spriteLoadIndex][3]] = null;
                sprites[loadTable[spriteLoadIndex][0]].prepare();
              }
              else
              {
                sprites[loadTable[spriteLoadIndex][0]].setRange(0, 0, -1, -1);
                sprites[loadTable[spriteLoadIndex][0]].prepare();
              }
            }
            spriteLoadIndex += 1;
            return false;
          }
          // After the rows, the initial stats are written into sprites[0] and its index is set
          // from the weapon level.
          if (spriteLoadIndex == loadTable.length)
          {
            for (int k = 0; k < initialStats.length; k++) {
              sprites[0].setValue(k, initialStats[k]);
            }
            sprites[0].setIndex(GameScreen.weaponLevel);
            spriteLoadIndex += 1;
            return false;
          }
          if (spriteLoadIndex == loadTable.length + 1)
          {
            spriteLoadIndex += 1;
            return false;
          }
          if (spriteLoadIndex == loadTable.length + 2)
          {
            spriteLoadIndex += 1;
            return false;
          }
          if (spriteLoadIndex == loadTable.length + 3)
          {
            System.gc();
            spriteLoadIndex += 1;
          }
          return false;
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return false;
        }
      }
      if (step == spriteLoadEndStep)
      {
        return false;
      }
      // Each script record is a count byte followed by that many little-endian 16-bit values. Only
      // the first value is used here, mapped through spriteSlots to a sprite index. A count above
      // 24 would overrun record.
      if (step == scriptScanStep)
      {
        for (int i = 0; i < 48; i++) {
          spriteNeeded[i] = 0;
        }
        for (int i = 0; i < flagsA.length; i++) {
          flagsA[i] = 0;
        }
        for (int i = 0; i < flagsB.length; i++) {
          flagsB[i] = 0;
        }
        // mark every sprite the level script refers to
        short[] record = new short[24];
        int position = 0;
        while (position < levelScript.length)
        {
          int count = levelScript[(position++)];
          for (int m = 0; m < count; m++) {
            record[m] = ((short)((levelScript[(position++)] & 0xFF) + (levelScript[(position++)] << 8)));
          }
          if ((record[0] < spriteSlots.length) && (spriteSlots[record[0]] != -1)) {
            spriteNeeded[spriteSlots[record[0]]] = 1;
          }
        }
        return false;
      }
      // Steps firstExtraSpriteStep to extraSpriteEndStep - 1 (31 to 78) map to sprite indexes 0 to 47, one per
      // spriteNeeded entry. Index 0 is skipped because the base table loads it.
      if (step < extraSpriteEndStep)
      {
        int index = step - firstExtraSpriteStep;
        if ((spriteNeeded[index] == 1) && (sprites[index] == null) && (index != 0))
        {
          sprites[index] = GameScreen.loadSprite(1, index);
          if (sprites[index] != null)
          {
            // Sprites 35, 44 and 14 merge their partner sprite (36, 45 or 15) into themselves.
            // Sprite 14 reaches this branch only when the base table row for 14 has left its slot
            // empty. Sprite 4 is prepared and also loads sprite 5 with 6 merged into it.
            if (index == 35)
            {
              sprites[36] = GameScreen.loadSprite(1, 36);
              sprites[35].setRangeFrom(0, 0, -1, sprites[36]);
              sprites[36] = null;
              sprites[35].prepare();
            }
            else if (index == 44)
            {
              sprites[45] = GameScreen.loadSprite(1, 45);
              sprites[44].setRangeFrom(0, 0, -1, sprites[45]);
              sprites[45] = null;
              sprites[44].prepare();
            }
            else if (index == 14)
            {
              sprites[15] = GameScreen.loadSprite(1, 15);
              sprites[14].setRangeFrom(0, 0, -1, sprites[15]);
              sprites[15] = null;
              sprites[14].prepare();
            }
            else if (index == 4)
            {
              sprites[4].setRange(0, 0, -1, -1);
              sprites[4].prepare();
              sprites[5] = GameScreen.loadSprite(1, 5);
              sprites[6] = GameScreen.loadSprite(1, 6);
              sprites[5].setRangeFrom(0, 0, -1, sprites[6]);
              sprites[6] = null;
              sprites[5].prepare();
            }
            else
            {
              sprites[index].setRange(0, 0, -1, -1);
            }
            sprites[index].prepare();
            return false;
          }
        }
        return false;
      }
      if (step == extraSpriteEndStep)
      {
        Painter.endLoad();
        System.gc();
        return false;
      }
      // Creates one GameObject per script record, using the same record format scanned at
      // scriptScanStep. A constructor that leaves slot at -99 rejects the record. The first layer-0
      // object becomes the player and is kept out of objects; later layer-0 objects are not added.
      if (step == finalLoadStep)
      {
        short[] record = new short[24];
        int position = 0;
        // slot counts every accepted record, the player included, so each object's slot is its
        // position among the accepted records.
        GameObject.resetStatics();
        int slot = 0;
        while (position < levelScript.length)
        {
          int count = levelScript[(position++)];
          for (int n = 0; n < count; n++) {
            record[n] = ((short)((levelScript[(position++)] & 0xFF) + (levelScript[(position++)] << 8)));
          }
          GameObject object;
          if ((object = new GameObject(record)).slot != -99)
          {
            object.slot = (slot++);
            if (object.layer == 0)
            {
              // player is null only on a first load or after unloadLevel. Otherwise every layer-0
              // record is skipped.
              if (player == null)
              {
                player = object;
                if (GameScreen.restoreSavedPosition)
                {
                  player.x = GameScreen.savedX;
                  player.y = GameScreen.savedY;
                  GameScreen.restoreSavedPosition = false;
                }
              }
              continue;
            }
            addObject(object);
            // addObject sets slot to -98, so the record's position is written back here.
            objects[(objectCount - 1)].slot = (slot - 1);
          }
        }
        return false;
      }
      // Step 0, and any step not matched above, counts as not finished.
      if (step <= finalLoadStep) {
        return false;
      }
      return true;
    }
    catch (Exception e) {}
    return false;
  }
  
  public static void unloadLevel()
  {
    GameObject.anchor = null;
    for (int i = 0; i < objectCount; i++) {
      if (objects[i] != null) {
        objects[i].release();
        objects[i] = null;
      }
    }
    objectCount = 0;
    freeSlotCount = 0;
    player = null;
    targetObject = null;
    // All cleared collision cells are restored before collisionMap is dropped, because
    // restoreTiles writes into that array.
    restoreTiles(-1);
    
    InputState.resetInput();
    levelScript = null;
    GameObject.resetStatics();
    
    System.gc();
    backTiles = null;
    backTileFlags = null;
    collisionMap = null;
    frontTiles = null;
    frontTileFlags = null;
    
    // keep only the sprites listed in the base load table
    for (int i = 0; i < 48; i++) {
      if (sprites[i] != null)
      {
        int listed = 0;
        if (i != -1) {
          for (int m = 0; m < loadTable.length; m++) {
            if (i == loadTable[m][0])
            {
              listed = 1;
              break;
            }
          }
        }
        if (listed == 0) {
          sprites[i] = null;
        }
      }
    }
    effectSprite = null;
    effectTimer = -1;
    effectCount = 0;
    // Each drawList entry's renderCache is released, and the whole 450-slot list is cleared, not
    // just the first drawCount entries.
    for (int i = 0; i < 450; i++) {
      if (drawList[i] != null)
      {
        drawList[i].renderCache = null;
        drawList[i] = null;
      }
    }
    if (cameraFollow != null) {
      cameraFollow.renderCache = null;
    }
    cameraFollow = null;
    GameObject.linkedTarget = null;
    GameObject.routeCache = null;
    System.gc();
    GameObject.levelCache = null;
    GameObject.scriptCache = null;
    GameObject.pathCache = null;
    GameObject.targetCache = null;
    GameObject.dirty = false;
    resetPopups();
  }
  
  /**
   * Must run after loadStep has finished, because it reads player and the objects.
   */
  public static void enterLevel()
  {
    GameEffects.resetEffects();
    
    if ((pendingObjectId != -1) && (pendingObjectId != -2))
    {
      GameObject entrance;
      if ((entrance = findObjectById(pendingTargetId)) != null)
      {
        // The player starts at the centre of the entrance's bounds and is moved 32 pixels out on
        // the side given by exitSide (1 left, 2 right, 3 down, 4 up), facing away from the
        // entrance. Other exitSide values leave the player at the centre.
        player.x = ((entrance.bounds[0] + entrance.bounds[2]) / 2);
        player.y = ((entrance.bounds[1] + entrance.bounds[3]) / 2);
        if (entrance.exitSide == 1)
        {
          player.x -= 32;
          player.facing = 3;
        }
        else if (entrance.exitSide == 2)
        {
          player.x += 32;
          player.facing = 2;
        }
        else if (entrance.exitSide == 3)
        {
          player.y += 32;
          player.facing = 1;
        }
        else if (entrance.exitSide == 4)
        {
          player.y -= 32;
          player.facing = 0;
        }
      }
      pendingObjectId = -1;
      pendingTargetId = -1;
    }
    cameraY = 0;
    cameraX = 0;
    cameraTargetY = 0;
    cameraTargetX = 0;
    cameraVelY = 0;
    cameraVelX = 0;
    cameraLocked = false;
    cameraLag = 0;
    // Mode 2 snaps the camera straight onto the player. Mode 1 then lets it follow smoothly.
    updateCamera(2);
    setCameraMode(1);
    GameScreen.clearEffects();
    GameObject.updateTicks = 0;
    GameScreen.audioOn = false;
    GameScreen.dialogOpen = false;
    GameScreen.shrinePlaying = false;
    GameScreen.checkSaveExistsValue = -1;
    GameScreen.hudVisible = false;
    GameScreen.fadeFlag = false;
    
    // For example, with the player at x 500 and type 10 objects at 100 and 300, the one at 300 is
    // chosen and cameraMinX becomes 284.
    GameObject leftBound = findNearestTarget(true);
    GameObject rightBound = findNearestTarget(false);
    
    if (leftBound == null)
    {
      cameraMinX = 0;
    }
    else
    {
      cameraMinX = (leftBound.x - 16);
    }
    if (rightBound == null)
    {
      cameraMaxX = (mapWidth << 4);
    }
    else
    {
      cameraMaxX = (rightBound.x + 16);
    }
    popupCount = 0;
    GameScreen.countEnemies();
    GameScreen.comboActive = false;
    GameScreen.comboTimer = 100;
    GameScreen.stageNameTimer = 100;
    GameObject.scrollX = 0;
    GameObject.scrollY = 0;
    // The stage's levelFlags entry is kept in GameScreen.effectFlags, and bit 0x10 also loads the
    // stage effects.
    if (((GameScreen.effectFlags = levelFlags[stageIndex]) & 0x10) != 0) {
      GameScreen.loadEffects();
    }
    GameObject.levelCache = null;
    GameObject.scriptCache = null;
    GameObject.pathCache = null;
    GameObject.targetCache = null;
    GameObject.linkedTarget = null;
    GameObject.offset = 0;
    GameObject.routeCache = null;
    GameObject.dirty = false;
    GameObject.offsetTimer = 0;
    GameScreen.redrawNeeded = false;
    resetPopups();
    
    bannerActive = true;
    bannerTimer = 0;
    bannerY = 0;
  }
  
  /**
   * Scans only layer 2 objects: triggerType 10 to the left of the player when leftSide is true,
   * and 11 to the right otherwise. The map pixel width is the starting best x, so a candidate must
   * lie closer to the player than that x.
   */
  private static GameObject findNearestTarget(boolean leftSide)
  {
    GameObject nearest = null;
    int nearestX = mapWidth << 4;
    for (int j = 0; j < objectCount; j++) {
      if ((objects[j] != null) && (objects[j].layer == 2)) {
        if ((leftSide) && (objects[j].triggerType == 10) && (objects[j].x < player.x))
        {
          if (Math.abs(objects[j].x - player.x) < Math.abs(nearestX - player.x)) {
            nearestX = objects[j].x;
            nearest = objects[j];
          }
        }
        else if ((!leftSide) && (objects[j].triggerType == 11) && (objects[j].x > player.x) && (Math.abs(objects[j].x - player.x) < Math.abs(nearestX - player.x)))
        {
          nearestX = objects[j].x;
          nearest = objects[j];
        }
      }
    }
    return nearest;
  }
  
  static void setCameraPosition(int x, int y)
  {
    cameraX = x;
    cameraY = y;
  }
  
  public static void setCameraFollow(GameObject object)
  {
    cameraFollow = object;
  }
  
  public static void setCameraMode(int mode)
  {
    cameraMode = mode;
    cameraState = 0;
    cameraStuckFrames = 0;
  }
  
  /**
   * Each call picks a target, moves toward it at most cameraLag pixels per axis, clamps to the map
   * and the limits, applies any shake, and then refreshes viewBounds.
   */
  private static void updateCamera(int mode)
  {
    // bit 2 snaps the camera to the player, bit 4 centres it on the followed object
    if ((mode & 2) != 0)
    {
      player.updateHitBox();
      cameraFollow = player;
      // Mode 3 snaps to the player but keeps cameraFollowAlt and targetObject.
      if (mode != 3)
      {
        cameraFollowAlt = null;
        targetObject = null;
      }
      cameraBlendY = 0;
      cameraBlendX = 0;
    }
    boolean lockX = false;
    boolean lockY = false;
    boolean lockAll = false;
    if ((targetObject != null) && (targetObject.cameraAnchor != null))
    {
      // Trigger type 0 offsets the target by the anchor's distance from the trigger object and
      // locks both axes. Type 2 does the same per axis when the offset is above 1, locks the axis
      // without moving it when the offset is exactly 1, and leaves the axis free when it is 0 or
      // less.
      switch (targetObject.triggerType)
      {
        case 0:
          cameraTargetX = cameraFollow.x - (targetObject.cameraAnchor[2] - targetObject.x);
          cameraTargetY = cameraFollow.y - (targetObject.cameraAnchor[3] - targetObject.y);
          lockAll = true;
          lockY = true;
          lockX = true;
          break;
        case 2:
          {
            int offsetX = targetObject.cameraAnchor[2] - targetObject.x;
            int offsetY = targetObject.cameraAnchor[3] - targetObject.y;
            if (offsetX == 1) {
              lockX = true;
            } else if (offsetX > 1) {
              cameraTargetX = cameraFollow.x - offsetX;
              lockX = true;
            }
            if (offsetY == 1) {
              lockY = true;
              break;
            }
            if (offsetY > 1) {
              cameraTargetY = cameraFollow.y - offsetY;
              lockY = true;
            }
            break;
          }
        default:
          break;
      }
    }
    if ((mode & 4) != 0)
    {
      GameObject.cameraCentered = true;
      if (cameraFollow.bounds != null) {
        cameraTargetX = (cameraFollow.bounds[0] + cameraFollow.bounds[2]) / 2 - 120;
      } else {
        cameraTargetX = cameraFollow.x - 120;
      }
    }
    else if (!lockX)
    {
      // A layer-0 follower in state 74 gets a 48-pixel look-ahead in the direction of its
      // horizontal velocity. With zero velocity, the previous target is kept.
      if ((cameraFollow.layer == 0) && (cameraFollow.checkState(74)))
      {
        if (cameraFollow.velX > 0) {
          cameraTargetX = cameraFollow.x - 120 - 48;
        } else if (cameraFollow.velX < 0) {
          cameraTargetX = cameraFollow.x - 120 + 48;
        }
      }
      else
      {
        cameraTargetX = cameraFollow.x - 120;
      }
    }
    if (cameraTargetX < 0) {
      cameraTargetX = 0;
    }
    if ((mode & 4) != 0)
    {
      if (cameraFollow.bounds != null) {
        cameraTargetY = (cameraFollow.bounds[1] + cameraFollow.bounds[3]) / 2 - 160;
      } else {
        cameraTargetY = cameraFollow.y - 160;
      }
    }
    else if (!lockY)
    {
      // The target centres the follower, then is pulled so that its hit box stays 32 pixels inside
      // the view. For y 400 and a hit box top of 260, the target 240 becomes 228, because 260 is
      // less than 272.
      cameraTargetY = cameraFollow.y - 160;
      if (cameraFollow.hitBox[1] < cameraTargetY + 32) {
        cameraTargetY = cameraFollow.hitBox[1] - 32;
      } else if (cameraFollow.hitBox[3] > cameraTargetY + 320 - 32) {
        cameraTargetY = cameraFollow.hitBox[3] + 32 - 320;
      }
    }
    // A type 1 trigger clamps the target inside its bounds rectangle, preferring the left and top
    // edges when the rectangle is smaller than the view.
    if ((targetObject != null) && (targetObject.bounds != null) && (targetObject.triggerType == 1))
    {
      short left = targetObject.bounds[0];
      short top = targetObject.bounds[1];
      short right = targetObject.bounds[2];
      short bottom = targetObject.bounds[3];
      if (cameraTargetX < left) {
        cameraTargetX = left;
      } else if (cameraTargetX + 240 > right) {
        cameraTargetX = right - 240;
      }
      if (cameraTargetY < top) {
        cameraTargetY = top;
      } else if (cameraTargetY + 320 > bottom) {
        cameraTargetY = bottom - 320;
      }
    }
    if (player.checkState(15)) {
      cameraLag = 40;
    } else if (Math.abs(lastFollowZ - cameraFollow.posZ) != 0) {
      if (cameraLag < 40) {
        cameraLag += 1;
      }
    } else {
      cameraLag = 20;
    }
    lastFollowZ = cameraFollow.posZ;
    if (cameraTargetX < 0) {
      cameraTargetX = 0;
    }
    if (cameraTargetY < 0) {
      cameraTargetY = 0;
    }
    if ((mode & 2) != 0)
    {
      cameraX = cameraTargetX;
      cameraY = cameraTargetY;
      cameraVelX = 0;
      cameraVelY = 0;
      cameraLimitBottom = 0;
      cameraLimitRight = 0;
      cameraLimitTop = 0;
      cameraLimitLeft = 0;
    }
    else
    {
      // Outside centred mode, an axis moves only while the follower has velocity on that axis (or,
      // for x, while a type 0 trigger locks the view). The camera can therefore stop short of its
      // target when the follower stops.
      if ((cameraFollow.velX == 0) && ((mode & 4) == 0) && (!lockAll)) {
        cameraVelX = 0;
      } else {
        cameraVelX = clampCameraDelta(cameraTargetX - cameraX, cameraLag);
      }
      if ((cameraFollow.velY == 0) && ((mode & 4) == 0)) {
        cameraVelY = 0;
      } else {
        cameraVelY = clampCameraDelta(cameraTargetY - cameraY, cameraLag);
      }
      cameraX += cameraVelX;
      cameraY += cameraVelY;
    }
    boolean settledX = cameraVelX == 0;
    boolean settledY = cameraVelY == 0;
    // Reaching a map edge counts as settled. Maps narrower than 240 or shorter than 320 pixels pin
    // the camera at 0.
    if (cameraX < 0)
    {
      cameraX = 0;
      settledX = true;
    }
    else if (cameraX > mapPixelWidth - 240)
    {
      if (mapPixelWidth < 240) {
        cameraX = 0;
      } else {
        cameraX = mapPixelWidth - 240;
      }
      settledX = true;
    }
    if (cameraY < 0)
    {
      cameraY = 0;
      settledY = true;
    }
    else if (cameraY > mapPixelHeight - 320)
    {
      if (mapPixelHeight < 320) {
        cameraY = 0;
      } else {
        cameraY = mapPixelHeight - 320;
      }
      settledY = true;
    }
    // In centred mode, two settled frames add flags 32 and 128 to the follower and switch its
    // action (13 to 15, 16 to 14, 17 to 19, 20 to 18, 4 to 3). In state 2, the next settled frame
    // returns the camera to mode 1.
    if (((mode & 4) != 0) && (settledX) && (settledY))
    {
      cameraStuckFrames += 1;
      if (cameraState == 0)
      {
        if (cameraStuckFrames == 2)
        {
          cameraFollow.addFlags(32);
          cameraFollow.addFlags(128);
          if (cameraFollow.action == 13) {
            cameraFollow.setAction(15);
          } else if (cameraFollow.action == 16) {
            cameraFollow.setAction(14);
          } else if (cameraFollow.action == 17) {
            cameraFollow.setAction(19);
          } else if (cameraFollow.action == 20) {
            cameraFollow.setAction(18);
          } else if (cameraFollow.action == 4) {
            cameraFollow.setAction(3);
          }
          cameraState = 1;
        }
        else if ((cameraStuckFrames > 4) && (!GameObject.isBusy(GameObject.linkedTarget)))
        {
          cameraFollow = player;
          cameraStuckFrames = 0;
          cameraState = 2;
        }
      }
      else if (cameraState == 2)
      {
        setCameraMode(1);
        GameScreen.redrawNeeded = false;
        cameraStuckFrames = 0;
      }
    }
    if ((cameraLimitLeft > 0) && (cameraX < cameraLimitLeft)) {
      cameraX = cameraLimitLeft;
    } else if ((cameraLimitRight > 0) && (cameraX > cameraLimitRight - 240)) {
      cameraX = cameraLimitRight - 240;
    }
    if ((cameraLimitTop > 0) && (cameraY < cameraLimitTop)) {
      cameraY = cameraLimitTop;
    } else if ((cameraLimitBottom > 0) && (cameraY > cameraLimitBottom - 320)) {
      cameraY = cameraLimitBottom - 320;
    }
    // An alternating shake adds offsets that cancel out over the run: an amount of 4 gives +4, -4,
    // +2, -2. A counted shake adds shakeAmount every frame, alternating direction by frame parity
    // only when vertical. A frames value of 0 decrements to -1, and the alternating branch runs on
    // later frames.
    if (shakeAmount > 0)
    {
      if (shakeFrames == -1)
      {
        int amount = shakeAmount;
        if (shakeAmount % 2 != 0) {
          amount = -(amount + 1);
        }
        if (shakeVertical) {
          cameraY += amount;
        } else {
          cameraX += amount;
        }
        shakeOffsetCurrent = amount;
        shakeAmount -= 1;
      }
      else
      {
        if (shakeVertical)
        {
          if (shakeFrames % 2 == 1) {
            cameraY += shakeAmount;
          } else {
            cameraY -= shakeAmount;
          }
        }
        else
        {
          cameraX += shakeAmount;
        }
        if (--shakeFrames == 0) {
          shakeAmount = 0;
        }
      }
    }
    else
    {
      shakeOffsetCurrent = 0;
    }
    // The coordinates are cast to short, so they are limited to the short range.
    viewBounds[0] = ((short)cameraX);
    viewBounds[1] = ((short)cameraY);
    viewBounds[2] = ((short)(cameraX + 240));
    viewBounds[3] = ((short)(cameraY + 320));
    frameCounter += 1;
  }
  
  /**
   * Limits the step to plus or minus limit. For example, with limit 20, a delta of 75 becomes 20
   * and -75 becomes -20.
   */
  private static int clampCameraDelta(int delta, int limit)
  {
    if (delta > limit) {
      delta = limit;
    } else if (delta < -limit) {
      delta = -limit;
    }
    return delta;
  }
  
  /**
   * Ignored while a shake is still running. A negative amount is used as its magnitude. A frames value of
   * -1 selects the alternating shake, and a positive value selects the counted one.
   */
  static void startShake(int amount, int frames, boolean vertical)
  {
    if (shakeAmount == 0) {
      if (amount > 0) {
        shakeAmount = amount;
      } else {
        shakeAmount = (-amount);
      }
      shakeVertical = vertical;
      shakeFrames = frames;
    }
  }
}
