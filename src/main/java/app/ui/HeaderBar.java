/*
 * Draws a white panel with a black outline, topped by a 25-pixel header made of two blue bands and
 * a green line. The content area starts below that header. The panel closes itself by clearing
 * Game.overlays slot 1.
 */
package app.ui;

import eb.MidletHelper;

import javax.microedition.lcdui.Graphics;

public final class HeaderBar extends BaseScreen {

    public HeaderBar() {
        setStyle((byte) 1);
        this.contentX = this.x;
        // The content box starts 25 pixels down, which matches the 12 + 11 + 2 pixel bands that
        // paintHeader fills.
        this.contentY = this.y + 25;
        this.contentWidth = width;
        this.contentHeight = this.height - 25;
    }

    public final void paintHeader(Graphics graphics) {
        graphics.setFont(Theme.smallFont);
        graphics.setClip(this.x, this.y, this.width, this.height);

        graphics.setColor(0xffffff);
        graphics.fillRect(this.x, this.y, this.width, this.height);

        graphics.setColor(0);
        // Width and height minus one keep the one-pixel outline inside the filled rectangle.
        graphics.drawRect(this.x, this.y, this.width - 1, this.height - 1);

        int curY = this.y;
        graphics.setColor(0x59a9de);
        graphics.fillRect(this.x, curY, this.width, 12);
        curY += 12;
        graphics.setColor(0x3296d4);
        graphics.fillRect(this.x, curY, this.width, 11);
        curY += 11;
        graphics.setColor(0x3f770a);
        graphics.fillRect(this.x, curY, this.width, 2);
    }

    public final void update() {
        // Releasing key 8, 99 or 98 closes this overlay by clearing slot 1, as onHide does.
        if (MidletHelper.releasedKey == 8 || MidletHelper.releasedKey == 99 || MidletHelper.releasedKey == 98) {
            Game.overlays[1] = null;
        }
    }

    public final void onHide() {
        Game.overlays[1] = null;
    }

    public final void paintOverlay(Graphics graphics) {
        super.paintOverlay(graphics);
    }
}
