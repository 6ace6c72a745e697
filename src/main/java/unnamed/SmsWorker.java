/*
 * Wraps SmsOrderCanvas.sendSms in a Runnable so a Thread can run it.
 */
package unnamed;

final class SmsWorker implements Runnable {
   public final void run() {
      SmsOrderCanvas.sendSms();
   }
}
