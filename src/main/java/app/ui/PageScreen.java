package app.ui;

/**
 * Page placeholder.
 */
public final class PageScreen extends BaseScreen {
    public ListContainer previousList;
    public ListContainer currentList;

    public PageScreen() {
        this.title = "\u65b0\u95fb";
    }

    static void loadPageData(PageScreen screen) {
    }

    void buildCurrentList() {
    }
}
