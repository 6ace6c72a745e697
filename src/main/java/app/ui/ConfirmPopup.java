package app.ui;

import eb.MidletHelper;

import javax.microedition.lcdui.Graphics;

/**
 * Yes/no box in Game.overlays[1]. FIRE or the left soft key answers yes, the right soft key no.
 * Yes deletes MessageScreen's selected message; a TimedStep hears either answer.
 */
public final class ConfirmPopup extends BaseScreen {
    private MessageScreen owner;
    private TimedStep step;

    public ConfirmPopup(MessageScreen owner) {
        this.owner = owner;
        setStyle((byte) 1);
    }

    public ConfirmPopup(TimedStep step) {
        this.step = step;
        setStyle((byte) 1);
    }

    /**
     * Opens a yes/no box with text in Game.overlays[1]; step hears the answer.
     */
    static void ask(String text, TimedStep step) {
        ConfirmPopup popup = new ConfirmPopup(step);
        popup.setText(text);
        Game.overlays[1] = popup;
    }

    public final void update() {
        int key = MidletHelper.releasedKey;
        if (key != 8 && key != 98 && key != 99) {
            return;
        }
        Game.overlays[1] = null;
        if (this.step != null) {
            this.step.choice = key == 99 ? 0 : 1;
            this.step.advance();
        } else if (key != 99) {
            MessageScreen.deleteSelected(this.owner);
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
        int bottom = this.y + this.height - 2 - Theme.smallFont.getHeight();
        g.setColor(0x3296d4);
        g.drawString("\u662f", this.x + 6, bottom, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u5426", this.x + this.width - 6, bottom, Graphics.TOP | Graphics.RIGHT);
    }
}
