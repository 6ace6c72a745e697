package app.ui;

import java.util.Vector;

/**
 * Page 1: the news list. A row opens the page its url names (111 article, 12 ranking, 2 help);
 * back on that page returns here.
 */
public final class NewsScreen extends BaseScreen {
    private Vector news = new Vector();
    ListContainer list;

    public NewsScreen() {
        this.title = "\u793e\u533a\u65b0\u95fb";
        Game.backToNews = false;
        this.list = new MenuList();
        this.list.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight);
        Vector rows = Game.request("news", "");
        for (int i = 0; i < rows.size(); i++) {
            String[] f = (String[]) rows.elementAt(i);
            Response r = new Response();
            r.title = f[0];
            r.author = f[1];
            r.summary = f[2];
            r.url = f[3];
            r.articleId = Integer.parseInt(f[4]);
            this.news.addElement(r);
            this.list.addItem(Utils.createTextPanelWithText(this.list.innerWidth, (byte) (this.width / 40),
                    r.title + "\n" + r.summary + "\uff08" + r.author + "\uff09"));
        }
        addComponent(this.list);
        this.list.focused = true;
        this.list.select(0);
    }

    public final void update() {
        super.update();
        this.list.update();
    }

    public final void onEvent(Object source, int index) {
        Response r = (Response) this.news.elementAt(index);
        PageScreen.article = r;
        // The ranking (url 12) shows the total ranking under the row's title.
        RankScreen.defaultTitle = r.title;
        RankScreen.levelId = "0";
        Game.backToNews = true;
        Game.canvas.state = Integer.parseInt(r.url);
    }
}
