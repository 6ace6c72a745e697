package unnamed;

/**
 * Whether a cutscene owns the screen; Level then stops the player and objects.
 */
final class InputState {
   private static boolean cutscene;

   static boolean isCutscene() {
      return cutscene;
   }

   static void setCutscene(boolean on) {
      cutscene = on;
   }

   static void clearInput() {
      KeyInput.clear();
   }

   static void resetInput() {
      cutscene = false;
      KeyInput.clear();
   }
}
