/*
 * Paged article view: loadPageData fetches one page of lines for the static article and reads back
 * Game's total and current page, buildCurrentList turns the lines into rows plus a pager row, and
 * FIRE on the pager moves by one page and reloads on a PageSwitchThread behind the loading
 * overlay.
 */
package app.ui;

import java.util.Vector;

/**
 * Page 111: the news article, one page at a time; the pager row at the end turns the pages
 * through PageSwitchThread.
 */
public final class PageScreen extends BaseScreen {
    /**
     * Set by NewsScreen.onEvent before page 111 opens; the constructor reads its title and
     * articleId.
     */
    static Response article;
    public ListContainer previousList;
    public ListContainer currentList;
    int page = 1;
    private int total;
    private Vector lines;

    public PageScreen() {
        this.title = article.title;
        loadPageData(this);
        buildCurrentList();
        addComponent(this.currentList);
        this.currentList.focused = true;
        this.currentList.selectFirst();
    }

    static void loadPageData(PageScreen screen) {
        screen.lines = Game.request("page", "&id=" + article.articleId + "&page=" + screen.page);
        screen.total = Game.totalPages;
        // The requested page is replaced by Game.currentPage, so the page shown is the one the
        // request reports.
        screen.page = Game.currentPage;
    }

    void buildCurrentList() {
        this.previousList = this.currentList;
        this.currentList = new MenuList();
        this.currentList.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight);
        for (int i = 0; i < this.lines.size(); i++) {
            this.currentList.addItem(Utils.createTextPanelWithText(this.currentList.innerWidth, (byte) (this.width / 40),
                    ((String[]) this.lines.elementAt(i))[0]));
        }
        Utils.buildPagination(this.currentList, this.width, this.total, this.page);
    }

    public final void update() {
        super.update();
        this.currentList.update();
    }

    public final void onEvent(Object source, int index) {
        Component row = this.currentList.getFocused();
        // Only the pager row (type 1) reacts; a chosen link whose text equals the fixed string
        // steps back one page, any other link steps forward.
        if (row.type == 1) {
            Form2 pager = ((TextAreaItem) row).container;
            this.page += "\u4e0a\u4e00\u9875".equals(((Component) pager.links.elementAt(pager.selectedIndex)).text) ? -1 : 1;
            Game.showLoading();
            new PageSwitchThread(this).start();
        }
    }

    public final void onBack() {
        Game.canvas.state = 1;
    }
}
