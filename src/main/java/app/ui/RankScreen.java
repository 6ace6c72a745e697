/*
 * Shows two paged leaderboards under a two-tab bar. The overall ranking is fetched in the
 * constructor into static fields. The friend ranking is fetched on the first visit to the second
 * tab by LoadFriendsThread. Each row can carry a challenge link that opens ChallengeMenu through
 * canvas state 32. Paging rows change the page number and reload the list in a worker thread.
 * update sends keys to whichever of the tab bar and the two lists has focus.
 */
package app.ui;

import eb.MidletHelper;

import java.util.Vector;

public final class RankScreen extends BaseScreen {

    /**
     * The friend-ranking page to request next. onEvent moves it by one, and loadFriendData
     * replaces it with the page Game reports.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Both are filled by loadFriendData from Game.totalPages and Game.currentPage, and both feed
     * the friend list's paging controls.
     */
    private int friendTotalPages;
    private int friendPage;
    /**
     * The overall-ranking page to request. It is static, so it carries over to the next
     * RankScreen; onEvent changes it before each reload.
     */
    public static int currentPage = 1;
    private static int defaultPageSize = 10;
    public static int rankTotalPages;
    public static int rankPage;
    /**
     * The level id handed to ChallengeMenu with every challenge; this class only reads it.
     */
    public static String levelId;
    /**
     * Null until the first friend fetch. The tab handler treats null as not loaded, and
     * LoadFriendsThread sets it back to null before reloading.
     */
    public Vector friendList;
    /**
     * Static, so one fetched page of the overall ranking is shared by every RankScreen.
     */
    public static Vector rankList;
    public ListContainer rankView;
    public ListContainer friendView;
    private ListContainer tabBar;
    public static String defaultTitle;
    /**
     * The y where the next component goes. After the constructor it sits just below the tab bar,
     * and both list views use it as their top.
     */
    private int nextY = 0;
    private int tabHeight = 25;

    public RankScreen() {
        this.title = defaultTitle;
        this.titleStyle = 3;
        this.contentY = this.y;
        // Fetched on the constructing thread, before buildRankView reads rankList.
        loadRankData();
        this.font = Theme.smallFont;
        this.nextY = this.y;
        this.tabBar = createTabs("\u603B\u6392\u540D", "\u597D\u53CB\u6392\u540D", this.x, this.nextY, this.width, this.tabHeight, 0);
        this.tabBar.listener = this;
        // The tab bar starts with focus and the list without it; key 6 in update moves focus down
        // into the list.
        this.tabBar.focused = true;
        this.tabBar.selectFirst();
        this.nextY += this.tabHeight;
        buildRankView();
        addComponent(this.rankView);
        this.rankView.listener = this;
        this.rankView.focused = false;
    }

    private void buildFriendView() {
        this.friendView = new MenuList();
        this.friendView.setWidth(contentWidth);
        this.friendView.showScrollBar = true;
        this.friendView.focused = false;
        this.friendView.listener = this;
        // The list height leaves room for the tab bar, a further 25 pixels and 3 more. A screen
        // height of 300 gives 300 - 25 - 25 - 3 = 247.
        this.friendView.setBounds(this.contentX, this.nextY, contentWidth, this.height - this.tabHeight - 25 - 3);
        // friendList must already be loaded, because a null list fails here.
        int size = friendList.size();
        for (int i = 0; i < size; i++) {
            UserProfile rankItem = (UserProfile) this.friendList.elementAt(i);
            TextAreaItem area = new TextAreaItem();
            System.out.println(new StringBuffer("++++++++++++============").append(this.friendList.size()).toString());
            // Rows take rankView's inner width, so rankView must exist first. The constructor
            // always builds it.
            area.width = this.rankView.innerWidth;
            Form2 form = new Form2();
            form.lineSpacing = 5;
            form.rowPadding = 2;
            form.columnPadding = 2;
            form.font = Theme.smallFont;
            form.bordered = false;
            // A first layout on the empty form gives the area a starting height and bounds before
            // any text goes in.
            area.layout(form);
            // A missing or empty nickname is replaced with a fixed placeholder, and the
            // placeholder is written back into the profile.
            if (rankItem.nickname == null || rankItem.nickname.length() == 0) {
                rankItem.nickname = "\u6E38\u5BA2";
            }
            // The first line shows the rank, a dot and the nickname, so rank 3 gives a line that
            // starts "3.".
            form.addText(new StringBuffer(String.valueOf(rankItem.rank)).append(".").append(rankItem.nickname).toString(), 0);
            form.addComponent(new ImageItem(Utils.loadImage(rankItem.profilePictureUrl)));
            form.addText(new StringBuffer("  \u5206\u6570:").append(rankItem.score).toString(), 0);
            // The user's own row gets no challenge link. On other rows it becomes link 0, which
            // onEvent tests. openId must be non-null here.
            if (!rankItem.openId.equals(Game.currentUser.openId)) {
                form.addText("\u53D1\u8D77\u6311\u6218", 0x59A9DE);
                form.links.addElement(form.items.lastElement());
            }
            // layout is run again after addItem because the block's bounds come from the row's y
            // and height. Rerunning it places the block from the row's state at that point.
            area.layout(form);
            this.friendView.addItem(area);
            area.layout(form);
        }
        // An empty page gets a single text panel in place of rows and has no paging controls.
        if (size == 0) {
            this.friendView.addItem(Utils.createTextPanel(this.friendView.innerWidth, (byte) (this.width / 40)));
            return;
        }
        Utils.buildPagination(this.friendView, this.width, this.friendTotalPages, this.friendPage);
    }

    /**
     * Builds the overall list the same way buildFriendView builds the friend list, using the
     * static rankList and the rank page fields.
     */
    private void buildRankView() {
        this.rankView = new MenuList();
        this.rankView.setWidth(contentWidth);
        this.rankView.showScrollBar = true;
        this.rankView.focused = false;
        this.rankView.listener = this;
        this.rankView.setBounds(this.contentX, this.nextY, contentWidth, this.height - this.tabHeight - 25 - 3);
        int size = rankList.size();
        for (int i = 0; i < size; i++) {
            UserProfile rankItem = (UserProfile) rankList.elementAt(i);
            TextAreaItem area = new TextAreaItem();
            area.width = this.rankView.innerWidth;
            Form2 form = new Form2();
            form.lineSpacing = 5;
            form.rowPadding = 2;
            form.columnPadding = 2;
            form.font = Theme.smallFont;
            form.bordered = false;
            area.layout(form);
            if (rankItem.nickname == null || rankItem.nickname.length() == 0) {
                rankItem.nickname = "\u6E38\u5BA2";
            }
            form.addText(new StringBuffer(String.valueOf(rankItem.rank)).append(".").append(rankItem.nickname).toString(), 0);
            form.addComponent(new ImageItem(Utils.loadImage(rankItem.profilePictureUrl)));
            form.addText(new StringBuffer("  \u5206\u6570:").append(rankItem.score).toString(), 0);
            if (!rankItem.openId.equals(Game.currentUser.openId)) {
                form.addText("\u53D1\u8D77\u6311\u6218", 0x59A9DE);
                form.links.addElement(form.items.lastElement());
            }
            area.layout(form);
            this.rankView.addItem(area);
            area.layout(form);
        }
        if (size == 0) {
            this.rankView.addItem(Utils.createTextPanel(this.rankView.innerWidth, (byte) (this.width / 40)));
            return;
        }
        Utils.buildPagination(this.rankView, this.width, rankTotalPages, rankPage);
    }

    /**
     * Records the totals Game reports after the fetch. rankTotalPages is the total page count, while rankPage
     * and currentPage take the page Game reports.
     */
    private static void loadRankData() {
        // Requests currentPage with the fixed page size of 10.
        rankList = Game.fetchTotalRanking(currentPage, defaultPageSize);
        rankTotalPages = Game.totalPages;
        int pageInfo = Game.currentPage;
        rankPage = pageInfo;
        currentPage = pageInfo;
        System.out.println(new StringBuffer("TOP>SIZE+++++++").append(rankList.size()).toString());
    }

    public final void onEvent(Object view, int event) {
        // The base handler sees every event before this class acts on it.
        super.onEvent(view, event);
        if (view == this.tabBar) {
            // Tab 0 rebuilds the overall list from the cached rankList without fetching again. The
            // list is shown unfocused with no row selected, so focus stays on the tab bar.
            if (this.tabBar.selectedIndex == 0) {
                this.components.removeElement(this.friendView);
                this.components.removeElement(this.rankView);
                buildRankView();
                this.components.addElement(this.rankView);
                if (this.friendView != null) {
                    this.friendView.focused = false;
                }
                this.rankView.focused = false;
                this.rankView.select(-1);
                return;
            }
            if (this.tabBar.selectedIndex == 1) {
                // The first visit to tab 1 fetches in a worker thread, which builds and adds the
                // view itself. Later visits rebuild from the cached friendList.
                if (this.friendList == null) {
                    loadFriendPage();
                    return;
                }
                this.components.removeElement(this.rankView);
                this.components.removeElement(this.friendView);
                buildFriendView();
                this.components.addElement(this.friendView);
                this.friendView.focused = false;
                if (this.rankView != null) {
                    this.rankView.focused = false;
                }
                this.friendView.select(-1);
                return;
            }
        } else {
            if (view == this.friendView) {
                Component item = this.friendView.getFocused();
                // The focused row's type picks the action: 0 may open a challenge, and 1 turns the
                // page.
                switch (item.type) {
                    case 0: {
                        TextAreaItem area;
                        // Index 0 inside the row's form is the first link, which is the challenge
                        // link. Rows with no links do nothing.
                        if (item instanceof TextAreaItem && (area = (TextAreaItem) item).container.links.size() != 0 && area.container.selectedIndex == 0) {
                            // The list's selectedIndex indexes friendList directly, so list rows
                            // and list entries must stay in the same order.
                            UserProfile rankItem = (UserProfile) this.friendList.elementAt(this.friendView.selectedIndex);
                            // Screen 32 builds ChallengeMenu in PageLoadThread. The target's
                            // openId and the ranked level go with return state 12.
                            ChallengeMenu.returnState = 12;
                            ChallengeMenu.targetId = rankItem.openId;
                            ChallengeMenu.currentLevelId = levelId;
                            Game.canvas.state = 32;
                            return;
                        }
                        return;
                    }
                    case 1: {
                        if (item instanceof TextAreaItem) {
                            TextAreaItem area = (TextAreaItem) item;
                            // The selected link's text is compared with a fixed label: a match
                            // goes back one page, and any other link goes forward. From pageIndex
                            // 2 the request is for page 1 or 3, and loadFriendData then replaces
                            // that with the page Game reports.
                            if (((Component) area.container.links.elementAt(area.container.selectedIndex)).text.equals("\u4E0A\u4E00\u9875")) {
                                this.pageIndex--;
                                loadFriendPage();
                                return;
                            }
                            this.pageIndex++;
                            loadFriendPage();
                            return;
                        }
                    }
                        return;
                }
                return;
            }
            if (view == this.rankView) {
                Component item = this.rankView.getFocused();
                switch (item.type) {
                    case 0: {
                        TextAreaItem area;
                        if (item instanceof TextAreaItem) {
                            area = (TextAreaItem) item;
                            System.out.println(new StringBuffer("##################:").append(area.container.selectedIndex).toString());
                            if (area.container.links.size() != 0 && area.container.selectedIndex == 0) {
                                // The same lookup as for friends, indexed into the static
                                // rankList.
                                UserProfile rankItem = (UserProfile) rankList.elementAt(this.rankView.selectedIndex);
                                ChallengeMenu.returnState = 12;
                                ChallengeMenu.targetId = rankItem.openId;
                                ChallengeMenu.currentLevelId = levelId;
                                Game.canvas.state = 32;
                                return;
                            }
                            return;
                        }
                        return; 
                    }
                    case 1:
                        if (item instanceof TextAreaItem) {
                            TextAreaItem area = (TextAreaItem) item;
                            if (((Component) area.container.links.elementAt(area.container.selectedIndex)).text.equals("\u4E0A\u4E00\u9875")) {
                                // currentPage is changed before the reload starts, because
                                // loadRankData requests whatever currentPage holds.
                                currentPage -= 1;
                                loadRankPage();
                                return;
                            }
                            currentPage += 1;
                            loadRankPage();
                            return;
                        }
                        break;
                }
            }
        }
    }

    private void loadRankPage() {
        // Both loaders show the indicator here, and their worker threads are expected to hide it;
        // LoadFriendsThread does so at the end of run.
        Game.showLoading();
        new RankPageLoader(this).start();
    }

    private void loadFriendPage() {
        Game.showLoading();
        new LoadFriendsThread(this).start();
    }

    public final void update() {
        super.update();
        // Only one of the tab bar, rankView and friendView handles input in each call, checked in
        // that order.
        if (this.tabBar.focused) {
            this.tabBar.update();
            switch (MidletHelper.pressedKey) {
                // Key 6 hands focus from the tab bar to the selected tab's list, starting on its
                // first row.
                case 6:
                    if (this.tabBar.selectedIndex == 0) {
                        this.tabBar.focused = false;
                        this.rankView.focused = true;
                        this.rankView.selectFirst();
                        return;
                    }
                    if (this.tabBar.selectedIndex == 1) {
                        this.tabBar.focused = false;
                        this.friendView.focused = true;
                        this.friendView.selectFirst();
                    }
                    return;
            }
            return;
        }
        if (this.rankView != null && this.rankView.focused) {
            // Key 1 on the first row returns focus to the tab bar. The row's inner form also loses
            // focus and selection, so no link stays highlighted.
            if (MidletHelper.pressedKey == 1 && this.rankView.selectedIndex == 0) {
                if (this.rankView.getFocused() instanceof TextAreaItem) {
                    TextAreaItem area;
                    (area =
                            (TextAreaItem) this.rankView.getFocused()).container.focused = false;
                    area.container.select(-1);
                }
                this.tabBar.focused = true;
                this.rankView.focused = false;
                this.rankView.select(-1);
                return;
            }
            // Any other key goes to the list itself.
            this.rankView.update();
            return;
        }
        if (this.friendView != null && this.friendView.focused) {
            if (MidletHelper.pressedKey == 1 && this.friendView.selectedIndex == 0) {
                if (this.friendView.getFocused() instanceof TextAreaItem) {
                    TextAreaItem area;
                    (area =
                            (TextAreaItem) this.friendView.getFocused()).container.focused = false;
                    area.container.select(-1);
                }
                this.tabBar.focused = true;
                this.friendView.focused = false;
                this.friendView.select(-1);
                return;
            }
            this.friendView.update();
        }
    }

    public final void onShow() {
        super.onShow();
    }

    public final void onHide() {
        super.onHide();
    }

    public final void onBack() {
        if (Game.backToNews) {
            Game.canvas.state = 1;
            return;
        }
        Game.canvas.state = 0;
    }

    /**
     * These static helpers let worker threads such as LoadFriendsThread reach the private fetch
     * and build steps.
     */
    static void reloadRankData() {
        loadRankData();
    }

    static void refreshRankView(RankScreen screen) {
        screen.buildRankView();
    }

    static void loadFriendData(RankScreen screen) {
        // The fetch uses pageIndex and then stores Game's totals. pageIndex takes the reported
        // page, so the next page turn counts from the page actually loaded.
        screen.friendList = Game.fetchFriendRanking(screen.pageIndex, screen.pageSize);
        screen.friendTotalPages = Game.totalPages;
        screen.friendPage = Game.currentPage;
        screen.pageIndex = screen.friendPage;
    }

    static void refreshFriendView(RankScreen screen) {
        screen.buildFriendView();
    }
}
