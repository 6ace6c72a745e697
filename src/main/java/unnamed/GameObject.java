package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One object of a level script. A record is type, id, x, y, flags, then the type's own values:
 * 0 player; 1 door (bounds, exitSide, target stage, target door id); 2 camera zone (bounds,
 * triggerType, cameraAnchor); 3 scroll marker (triggerType); 4 enemy (HP, damage, speed); 5 gate
 * (bounds); 6 event (bounds, transition type, value, message id, frames); 7 decoration; 8 healing
 * item (HP); 9 shrine. x and y are the centre.
 */
final class GameObject {
   static int resetCounter;
   static Object anchor;
   static GameObject linkedTarget;
   static Object routeCache;
   static Object levelCache;
   static Object scriptCache;
   static Object pathCache;
   static Object targetCache;
   static boolean dirty;
   static boolean cameraCentered;
   static int updateTicks;
   static int scrollX;
   static int scrollY;
   static int offset;
   static int offsetTimer;
   int x;
   int y;
   int id;
   /** 0 player, 2 not drawn, 61 drawn behind the main tile layer, 1 the rest. */
   int layer = 1;
   int flags;
   int phase;
   int depth;
   GameObject partner;
   int slot;
   int triggerType;
   int exitSide;
   /** 0 up, 1 down, 2 right, 3 left. */
   int facing = 1;
   short[] bounds;
   int[] hitBox = new int[4];
   int[] cameraAnchor;
   /** The animation drawn: 0 idle, 1 walk, 2 attack, 3 hurt. */
   int action;
   int posZ;
   int velX;
   int velY;
   Object renderCache;
   int type;
   private TileSet sprite;
   private int hp;
   private int value;
   private int target;
   private int speed;
   private int kind;
   /** Player: frames a direction is held, or left of the knock-back; enemy: stun, or the wait after a strike; door: touched; gate: open; event: frames. */
   private int timer;
   /** Player: 0, 74 running, 15 knocked back. */
   private int state;

   GameObject(short[] r) {
      type = r[0];
      id = r[1];
      x = r[2];
      y = r[3];
      flags = r[4];
      if (GameData.spriteSlots[type] >= 0) {
         sprite = Level.sprites[GameData.spriteSlots[type]];
      }
      if (type == 1 || type == 2 || type == 5 || type == 6) {
         bounds = new short[]{r[5], r[6], r[7], r[8]};
      }
      switch (type) {
      case 0:
         layer = 0;
         GameScreen.maxHp = sprite.values[0];
         if (GameScreen.curHp <= 0) {
            GameScreen.curHp = GameScreen.maxHp;
         }
         sprite.setIndex(GameScreen.weaponLevel);
         break;
      case 1:
         layer = 2;
         exitSide = r[9];
         value = r[10];
         target = r[11];
         timer = 1;
         break;
      case 2:
         layer = 2;
         triggerType = r[9];
         cameraAnchor = new int[]{r[10], r[11], r[12], r[13]};
         break;
      case 3:
         layer = 2;
         triggerType = r[5];
         break;
      case 4:
         // a done stage keeps no enemies
         if (Level.isStageFlagSet()) {
            slot = -99;
         }
         hp = r[5];
         value = r[6];
         speed = r[7];
         break;
      case 6:
         layer = 2;
         kind = r[9];
         value = r[10];
         target = r[11];
         timer = r[12];
         break;
      case 7:
         layer = 61;
         break;
      case 8:
         value = r[5];
         break;
      default:
         break;
      }
      updateHitBox();
   }

   static void resetStatics() {
      resetCounter = updateTicks = scrollX = scrollY = offset = offsetTimer = 0;
      anchor = routeCache = levelCache = scriptCache = pathCache = targetCache = null;
      linkedTarget = null;
      dirty = cameraCentered = false;
   }

   static boolean isBusy(GameObject object) {
      return object != null && object.timer > 0;
   }

   boolean isVisible() {
      return sprite != null && x + 32 > Level.viewBounds[0] && x - 32 < Level.viewBounds[2] && y + 32 > Level.viewBounds[1] && y - 32 < Level.viewBounds[3];
   }

   void render(Graphics g) {
      if (sprite != null) {
         sprite.drawStep(g, action, x, y, facing == 3 ? 1 : 0, Level.cameraX, Level.cameraY, true);
      }
   }

   void release() {
      sprite = null;
   }

   void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   void updateHitBox() {
      hitBox[0] = x - 8;
      hitBox[1] = y - 12;
      hitBox[2] = x + 8;
      hitBox[3] = y + 12;
   }

   boolean checkState(int s) {
      return state == s;
   }

   void addFlags(int bits) {
      flags |= bits;
   }

   void setAction(int a) {
      action = a;
   }

   void update() {
      // the world stands still behind a message, the shrine animation and a door's grid
      if (GameScreen.dialogOpen || GameScreen.shrinePlaying || GameScreen.nextStage >= 0) {
         return;
      }
      GameObject player = Level.player;
      boolean touch = bounds != null ? player.x >= bounds[0] && player.x < bounds[2] && player.y >= bounds[1] && player.y < bounds[3]
            : Math.abs(player.x - x) < 14 && Math.abs(player.y - y) < 20;
      switch (type) {
      case 0:
         updatePlayer();
         break;
      case 1:
         if (touch && timer == 0) {
            Level.pendingObjectId = id;
            Level.pendingTargetId = target;
            GameScreen.changeStage(value);
         }
         timer = touch ? 1 : 0;
         break;
      case 2:
         if (touch) {
            Level.targetObject = this;
         } else if (Level.targetObject == this) {
            Level.targetObject = null;
         }
         break;
      case 4:
         if (timer > 0) {
            timer--;
         } else if (touch) {
            action = 2;
            player.hurt(value, this);
            timer = 20;
         } else if (Math.abs(player.x - x) < 200 && Math.abs(player.y - y) < 200) {
            action = 1;
            facing = player.x < x ? 3 : 2;
            move(Math.max(-speed, Math.min(speed, player.x - x)), Math.max(-speed, Math.min(speed, player.y - y)));
         }
         break;
      case 5:
         if (timer == 0 && Level.isStageFlagSet()) {
            Level.clearCollisionArea(bounds, id);
            flags |= 0x80;
            timer = 1;
         }
         break;
      case 6:
         if (touch && (GameScreen.usedIds & 1L << id) == 0) {
            GameScreen.usedIds |= 1L << id;
            if (kind == 0) {
               GameScreen.showMessage(Draw.getMessage(target));
            } else {
               GameScreen.startCutscene(kind, value, target, timer);
            }
         }
         break;
      case 8:
         if (touch) {
            GameScreen.curHp = Math.min(GameScreen.maxHp, GameScreen.curHp + value);
            Level.addPopupAt(3, value, x, y - 8, 0, null);
            Level.removeObject(this);
         }
         break;
      case 9:
         if (touch && (GameScreen.usedIds & 1L << id) == 0) {
            GameScreen.usedIds |= 1L << id;
            GameScreen.shrinePlaying = true;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Walks with the held arrows (running after 20 frames), attacks with fire, drifts back while
    * knocked back.
    */
   private void updatePlayer() {
      if (state == 15) {
         move(velX, velY);
         if (--timer <= 0) {
            state = 0;
         }
         return;
      }
      int dx = KeyInput.isHeld(KeyInput.LEFT) ? -1 : KeyInput.isHeld(KeyInput.RIGHT) ? 1 : 0;
      int dy = KeyInput.isHeld(KeyInput.UP) ? -1 : KeyInput.isHeld(KeyInput.DOWN) ? 1 : 0;
      if (dx == 0 && dy == 0) {
         timer = state = action = 0;
      } else {
         facing = dx > 0 ? 2 : dx < 0 ? 3 : dy < 0 ? 0 : 1;
         if (++timer >= 20) {
            state = 74;
         }
         action = 1;
      }
      velX = dx * (state == 74 ? 4 : 2);
      velY = dy * (state == 74 ? 4 : 2);
      move(velX, velY);
      if (KeyInput.isPressed(KeyInput.FIRE)) {
         action = 2;
         int ax = x + (facing == 2 ? 16 : facing == 3 ? -16 : 0);
         int ay = y + (facing == 1 ? 16 : facing == 0 ? -16 : 0);
         for (int i = 0; i < Level.objectCount; i++) {
            GameObject o = Level.objects[i];
            if (o != null && o.type == 4 && Math.abs(o.x - ax) < 16 && Math.abs(o.y - ay) < 20) {
               o.hit(sprite.values[1] * (GameScreen.weaponLevel + 1));
            }
         }
      }
   }

   /**
    * An enemy takes damage; the last one to die opens the stage's gates.
    */
   private void hit(int damage) {
      hp -= damage;
      Level.addPopupAt(1, damage, x, y - 16, 0, null);
      GameScreen.hits++;
      GameScreen.comboActive = true;
      GameScreen.comboTimer = 30;
      action = 3;
      timer = 6;
      if (hp <= 0) {
         Level.removeObject(this);
         if (--GameScreen.enemiesLeft == 0) {
            GameData.stageDone[Level.stageIndex] = true;
            GameScreen.showMessage(Draw.getMessage(5));
         }
      }
   }

   /**
    * The player loses HP and is knocked away from the enemy; at 0 HP the game returns to the title.
    */
   private void hurt(int damage, GameObject enemy) {
      if (state == 15) {
         return;
      }
      GameScreen.curHp -= damage;
      Level.addPopupAt(1, damage, x, y - 16, 0, null);
      Level.startShake(4, -1, true);
      state = 15;
      timer = 8;
      action = 3;
      velX = x < enemy.x ? -4 : 4;
      velY = 0;
      if (GameScreen.curHp <= 0) {
         GameScreen.curHp = 0;
         GameScreen.requestState(0);
      }
   }

   private void move(int dx, int dy) {
      if (free(x + dx, y)) {
         x += dx;
      }
      if (free(x, y + dy)) {
         y += dy;
      }
      updateHitBox();
   }

   /**
    * Whether a 12x12 box around px, py lies on free collision cells.
    */
   private static boolean free(int px, int py) {
      return Level.tileAt(px - 6 >> 4, py - 6 >> 4) == 0 && Level.tileAt(px + 5 >> 4, py - 6 >> 4) == 0
            && Level.tileAt(px - 6 >> 4, py + 5 >> 4) == 0 && Level.tileAt(px + 5 >> 4, py + 5 >> 4) == 0;
   }
}
