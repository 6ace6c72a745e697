/*
 * When choice is 1, advance sets the canvas state to 3. Otherwise it blocks the calling thread for
 * 600 ms.
 */
package app.ui;

final class DelayedStep extends TimedStep {

    public final void advance() {
        if (this.choice == 1) {
            Game.canvas.state = 3;
            return;
        }
        try {
            Thread.sleep(600);
            return;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
