/*
 * Copies packedCodes[index][0] into SmsOrderCanvas.flags[index], or 0 when that entry's second
 * value is 1, and counts every tick in flagsBackup[index]. A case for index 1 zeroes the flag and
 * calls GameScreen.initNewGame.
 */
package unnamed;

public final class StateTicker implements GameData, PurchaseText {
   private static boolean ready;
   private static int index;

   static void markReady() {
      ready = true;
   }

   public static void resetIndex(int unused) {
      index = 0;
      ready = true;
   }

   public static void tick() {
      if (packedCodes[index][1] == 1) {
         SmsOrderCanvas.flags[index] = 0;
      } else {
         SmsOrderCanvas.flags[index] = packedCodes[index][0];
      }

      switch(index) {
      case 1:
         SmsOrderCanvas.flags[index] = 0;
         GameScreen.initNewGame();
         break;
      default:
         break;
      }

      SmsOrderCanvas.flagsBackup[index]++;
   }
}
