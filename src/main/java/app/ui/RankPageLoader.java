package app.ui;

final class RankPageLoader extends Thread {

    private RankScreen owner;

    RankPageLoader(RankScreen owner) {
        this.owner = owner;
    }

    /**
     * Loads the total-ranking page and swaps in the rebuilt view with focus on its first row.
     */
    public final void run() {
        RankScreen.reloadRankData();
        owner.components.removeElement(owner.rankView);
        RankScreen.refreshRankView(owner);
        owner.addComponent(owner.rankView);
        owner.rankView.focused = true;
        owner.rankView.selectFirst();
        Game.hideLoading();
    }
}
