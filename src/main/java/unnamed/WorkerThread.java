/*
 * Runs SmsOrderCanvas.fetchStatus on its own thread and prints any exception's stack trace.
 */
package unnamed;

final class WorkerThread extends Thread {
   public final void run() {
      try {
         SmsOrderCanvas.fetchStatus();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
