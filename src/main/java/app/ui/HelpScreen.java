/*
 * Fixed help page: the constructor fills in the text through setText, update runs the base step
 * and then the first component, and back picks the page to return to from Game.backToNews.
 */
package app.ui;

/**
 * Page 2: the help text; up and down scroll it. Back returns to the news when it opened this page.
 */
public final class HelpScreen extends BaseScreen {
    public HelpScreen() {
        this.title = "\u5e2e\u52a9";
        setText("\u6392\u884c\u699c\uff1a\u67e5\u770b\u603b\u6392\u540d\u548c\u597d\u53cb\u6392\u540d\uff0c"
                + "\u53ef\u4ee5\u5411\u5176\u4ed6\u73a9\u5bb6\u53d1\u8d77\u6311\u6218\u3002\n"
                + "\u6211\u7684\u6d88\u606f\uff1a\u9605\u8bfb\u3001\u56de\u590d\u548c\u5220\u9664\u6d88\u606f\u3002\n"
                + "\u597d\u53cb\uff1a\u53d1\u6d88\u606f\u3001\u5220\u9664\u597d\u53cb\u3001"
                + "\u63a5\u53d7\u597d\u53cb\u8bf7\u6c42\u3002\n"
                + "\u4e2a\u4eba\u8d44\u6599\uff1a\u67e5\u770b\u81ea\u5df1\u7684\u8d44\u6599\u3002\n"
                + "\u4e2a\u4eba\u8bbe\u7f6e\uff1a\u4fee\u6539\u6635\u79f0\u3001\u59d3\u540d\u3001"
                + "\u57ce\u5e02\u3001\u7b7e\u540d\u548c\u7701\u4efd\u3002\n"
                + "\u793e\u533a\u65b0\u95fb\uff1a\u9605\u8bfb\u6700\u65b0\u7684\u793e\u533a\u65b0\u95fb\u3002\n"
                + "\u65b9\u5411\u952e\u9009\u62e9\uff0c\u786e\u8ba4\u952e\u6253\u5f00\uff0c"
                + "\u53f3\u8f6f\u952e\u8fd4\u56de\u3002");
    }

    public final void update() {
        // The base step runs first; elementAt(0) relies on setText in the constructor having added
        // at least one component.
        super.update();
        ((Component) this.components.elementAt(0)).update();
    }

    public final void onBack() {
        // Page 1 when NewsScreen set backToNews before opening this page, page 0 (the home menu)
        // otherwise; the frame loop opens the new page on its next pass.
        Game.canvas.state = Game.backToNews ? 1 : 0;
    }
}
