package app.ui;

import javax.microedition.lcdui.Graphics;

public final class TextAreaItem extends Component {

    public Form2 container; // 多行文本显示
    public int leftPadding = 9;
    public int gap = 4;
    public int margin = 3;

    /**
     * Item height is the block's content height plus margin above and below; e.g. content 30 with
     * margin 3 gives 36. The block sits at x = leftPadding and its width loses leftPadding and gap.
     */
    public final void layout(Form2 block) {
        container = block;
        int contentHeight = 0;
        Form2 form = this.container;
        if (form != null) {
            contentHeight = form.contentHeight;
        }
        int itemHeight = contentHeight + this.margin + this.margin;
        int baseX = this.leftPadding;
        this.height = itemHeight;
        block.setHeight(this.height);
        block.setBounds(baseX, y + (height - block.height >> 1), width - baseX - this.gap, height);
    }

    public final void paintItem(Graphics graphics) {
        super.paintItem(graphics);
        // Recomputed on every paint so the block stays vertically centred on the item's current y.
        container.top = y + (height - container.height >> 1);
        container.paint(graphics);
    }

    public final void onPressed() {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerPressed>>>>>>>>>>>");
        if (container != null) {
            container.onPressed();
        }
    }

    public final void onReleased() {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerReleased>>>>>>>>>>>");
        if (container != null) {
            container.onReleased();
        }
    }
}
