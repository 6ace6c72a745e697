package unnamed;

import app.ui.Game;

final class StartupTask implements Runnable {
   public final void run() {
      // Launches only while IntStack.isReady() returns false.
      if (!IntStack.isReady()) {
         Game.launch();
      }

   }
}
