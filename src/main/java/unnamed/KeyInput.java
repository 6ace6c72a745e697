package unnamed;

/**
 * Key state shared by the game and purchase canvases. press/release come from the key callbacks;
 * update latches what was pressed since the previous frame.
 */
final class KeyInput {
   static final int UP = 1 << 12;
   static final int DOWN = 1 << 13;
   static final int LEFT = 1 << 14;
   static final int RIGHT = 1 << 15;
   static final int SOFT_LEFT = 65536;
   static final int SOFT_RIGHT = 131072;
   static final int FIRE = 1 << 18;
   private static int held;
   private static int pressed;
   private static int latched;

   /**
    * Digits 0-9 are bits 0-9, '*' bit 10 and '#' bit 11; keys 2, 8, 4, 6 and 5 also give the
    * directions and fire.
    */
   private static int mask(int keyCode) {
      switch(keyCode) {
      case -1:
         return UP;
      case -2:
         return DOWN;
      case -3:
         return LEFT;
      case -4:
         return RIGHT;
      case -5:
         return FIRE;
      case -6:
         return SOFT_LEFT;
      case -7:
         return SOFT_RIGHT;
      case 35:
         return 1 << 11;
      case 42:
         return 1 << 10;
      case 50:
         return 1 << 2 | UP;
      case 52:
         return 1 << 4 | LEFT;
      case 53:
         return 1 << 5 | FIRE;
      case 54:
         return 1 << 6 | RIGHT;
      case 56:
         return 1 << 8 | DOWN;
      default:
         return keyCode >= 48 && keyCode <= 57 ? 1 << keyCode - 48 : 0;
      }
   }

   static void press(int keyCode) {
      held |= mask(keyCode);
      pressed |= mask(keyCode);
   }

   static void release(int keyCode) {
      held &= ~mask(keyCode);
   }

   static void update() {
      latched = pressed;
      pressed = 0;
   }

   /**
    * True when the key was pressed before the last update.
    */
   static boolean isPressed(int mask) {
      return (latched & mask) != 0;
   }

   static boolean isHeld(int mask) {
      return (held & mask) != 0;
   }

   static void clear() {
      held = pressed = latched = 0;
   }
}
