package unnamed;

import app.ui.Game;

final class StartupTask implements Runnable {
   public final void run() {
      // Launches only while Game.ready is false.
      if (!Game.ready) {
         Game.launch();
      }

   }
}
