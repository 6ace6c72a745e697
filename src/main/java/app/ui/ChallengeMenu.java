package app.ui;

/**
 * Page placeholder.
 */
public final class ChallengeMenu extends BaseScreen {
    public static int selectedStage;
    public static String label;
    public static String currentLevelId;
    public TextItem hoursField;

    public ChallengeMenu() {
        this.title = "\u6311\u6218";
    }

    static int getNextState(ChallengeMenu menu) {
        return 0;
    }

    static void showPopup(ChallengeMenu menu, String text) {
    }
}
