/*
 * Builds and installs one screen off the calling thread. The constructor shows the loading
 * indicator and starts the thread itself. run maps the page code to a new screen, passes it to
 * Game.setScreen, and then hides the indicator.
 */
package app.ui;

final class PageLoadThread extends Thread {

    private byte pageType;
    private Game host;

    public PageLoadThread(Game host, byte pageType) {
        this.host = host;
        this.pageType = pageType;
        Game.showLoading();
        // The thread starts as soon as it is constructed, so callers must not call start again. A
        // second start throws IllegalThreadStateException.
        start();
    }

    public final void run() {
        try {
            // Unlisted codes, such as 9 or 10, build nothing, but the indicator is still hidden.
            switch (this.pageType) {
                case 0:
                    Game.setScreen(new HomeScreen());
                    break;
                case 1:
                    Game.setScreen(new NewsScreen());
                    break;
                case 2:
                    Game.setScreen(new HelpScreen());
                    break;
                case 3:
                    Game.setScreen(new FriendListScreen());
                    break;
                case 4:
                    Game.setScreen(new RankScreen2());
                    break;
                case 5:
                    Game.setScreen(new FriendScreen());
                    break;
                case 6:
                    Game.setScreen(new MessageScreen());
                    break;
                case 7:
                    Game.setScreen(new KeyInput());
                    break;
                case 8:
                    Game.setScreen(new PersonalSettingsScreen());
                    break;
                case 11:
                    Game.setScreen(new MainMenuScreen());
                    break;
                case 12:
                    Game.setScreen(new RankScreen());
                    break;
                case 32:
                    Game.setScreen(new ChallengeMenu());
                    break;
                case 53:
                    Game.setScreen(new ProfileScreen());
                    break;
                case 111:
                    Game.setScreen(new PageScreen());
                    break;
                case 112:
                    Game.setScreen(new BattleScreen());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // If a screen's constructor throws, setScreen is never reached, so the current screen
            // stays in place and a retry message appears.
            Game.showMessage("\u9875\u9762\u52a0\u8f7d\u5931\u8d25,\u8bf7\u91cd\u8bd5");
            e.printStackTrace();
        }
        // Runs after success and after a caught Exception alike, so the indicator shown in the
        // constructor gets hidden in both cases.
        Game.hideLoading();
    }
}
