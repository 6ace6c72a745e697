/*
 * Rank-level page: the static levelId, levelName and levelDetail are set before the page opens,
 * the constructor lays them out in one Form2-backed row ending in a link, and FIRE hands the level
 * to RankScreen and opens page 12.
 */
package app.ui;

/**
 * Page 11: a rank level's name and detail, with a link to its ranking (12).
 */
public final class MainMenuScreen extends BaseScreen {
    public static String levelId;
    public static String levelName;
    public static String levelDetail;
    private ListContainer list;

    public MainMenuScreen() {
        this.title = "\u6392\u884c";
        this.list = new MenuList();
        this.list.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight);
        TextAreaItem item = new TextAreaItem();
        item.width = this.list.innerWidth;
        Form2 form = new Form2();
        form.lineSpacing = (byte) (this.width / 40);
        form.columnPadding = 3;
        form.rowPadding = 3;
        form.font = Theme.smallFont;
        item.layout(form);
        form.addLine(levelName, 0x3296D4);
        Utils.drawWrappedText(form, levelDetail, form.innerWidth, 0);
        form.addText("\u67E5\u770B\u6392\u884C", 0x59A9DE);
        // Registers the item just added by addText as a link; onEvent does not look at which row
        // or link fired, since the list holds this one row.
        form.links.addElement(form.items.lastElement());
        item.layout(form);
        this.list.addItem(item);
        addComponent(this.list);
        this.list.focused = true;
        this.list.select(0);
    }

    public final void update() {
        super.update();
        this.list.update();
    }

    public final void onEvent(Object source, int index) {
        RankScreen.defaultTitle = levelName;
        RankScreen.levelId = levelId;
        Game.canvas.state = 12;
    }

    public final void onBack() {
        Game.canvas.state = 4;
    }
}
