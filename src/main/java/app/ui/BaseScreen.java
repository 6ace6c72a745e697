package app.ui;

import eb.MidletHelper;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A page of the community: a 25-pixel title bar, the content and a 25-pixel bar for the soft key
 * at the bottom. Style 1 is a popup box in the middle of the screen.
 */
public class BaseScreen implements ScreenListener {
    public String title;
    public int titleStyle;
    public int x;
    public int y = 25;
    public int width;
    public int height;
    public int contentX;
    public int contentY = 25;
    public int contentWidth;
    public int contentHeight;
    public Font font;
    public Vector components = new Vector();
    /**
     * Label of the left soft key in the bottom bar, or null.
     */
    public String leftKey;

    public BaseScreen() {
        this.width = MidletHelper.instance.getWidth();
        this.height = MidletHelper.instance.getHeight() - this.y;
        this.contentWidth = this.width;
        this.contentHeight = this.height - 25;
    }

    public void setStyle(byte style) {
        this.titleStyle = style;
        if (style == 1) {
            this.x = 10;
            this.width -= 20;
            this.y = this.height / 3;
            this.height /= 3;
            this.contentX = this.x;
            this.contentY = this.y + 25;
            this.contentWidth = this.width;
            this.contentHeight = this.height - 25 - 20;
        }
    }

    /**
     * Fills the content area with a text box.
     */
    public void setText(String text) {
        TextItem item = new TextItem(this.contentWidth, this.contentHeight);
        item.x = this.contentX;
        item.y = this.contentY;
        item.setText(text);
        addComponent(item);
    }

    /**
     * Components without a listener report to this screen.
     */
    public void addComponent(Component c) {
        if (c.listener == null) {
            c.listener = this;
        }
        this.components.addElement(c);
    }

    public ListContainer createTabs(String label0, String label1, int x, int y, int w, int h, int style) {
        SelectionList tabs = new SelectionList();
        tabs.setBounds(x, y, w, h);
        String[] labels = { label0, label1 };
        for (int i = 0; i < 2; i++) {
            // Side by side; LabelItem paints inset by width / 50 + 2 inside its half.
            LabelItem tab = new LabelItem(this, labels[i], this.font);
            tabs.addItem(tab);
            tab.x = i * w / 2;
            tab.y = 0;
            tab.width = w / 2 - 2 * (this.width / 50 + 2);
            tab.height = h;
        }
        tabs.focused = true;
        tabs.select(0);
        addComponent(tabs);
        return tabs;
    }

    /**
     * The right soft key calls onBack. Screens drive their own components after super.update().
     */
    public void update() {
        if (MidletHelper.releasedKey == 99) {
            onBack();
        }
    }

    public void onEvent(Object source, int value) {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onBack() {
        Game.canvas.state = 0;
    }

    public void paint(Graphics g) {
        paintHeader(g);
        int w = MidletHelper.instance.getWidth();
        int h = MidletHelper.instance.getHeight();
        for (int i = 0; i < this.components.size(); i++) {
            g.setClip(0, 0, w, h);
            ((Component) this.components.elementAt(i)).paint(g);
        }
        g.setClip(0, 0, w, h);
    }

    /**
     * Title band and soft-key bar, or for style 1 a framed box with a band.
     */
    public void paintHeader(Graphics g) {
        g.setFont(Theme.smallFont);
        int fontHeight = Theme.smallFont.getHeight();
        if (this.titleStyle == 1) {
            g.setColor(0xffffff);
            g.fillRect(this.x, this.y, this.width, this.height);
            g.setColor(0);
            g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
            g.setColor(0x3296d4);
            g.fillRect(this.x, this.y, this.width, 25);
            return;
        }
        g.setColor(0x3296d4);
        g.fillRect(0, 0, this.width, this.y);
        g.fillRect(0, this.y + this.height - 25, this.width, 25);
        g.setColor(0xffffff);
        if (this.title != null) {
            g.drawString(this.title, this.width / 2, (this.y - fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
        }
        int keyY = this.y + this.height - 25 + (25 - fontHeight) / 2;
        g.drawString("\u8fd4\u56de", this.width - 4, keyY, Graphics.TOP | Graphics.RIGHT);
        if (this.leftKey != null) {
            g.drawString(this.leftKey, 4, keyY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Paints the screen as an overlay over the current page.
     */
    public void paintOverlay(Graphics g) {
        paint(g);
    }
}
