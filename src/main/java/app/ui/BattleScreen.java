package app.ui;

/**
 * Page 112: the questions of the started challenge (Game.questions rows
 * id|question|answer1|answer2|answer3), one at a time. FIRE on an answer sends it with
 * challenge/answer and shows the verdict; after the last one the page goes back.
 */
public final class BattleScreen extends BaseScreen {
    private int index;
    private TextItem question;
    private ListContainer answers;

    public BattleScreen() {
        this.question = new TextItem(this.contentWidth, this.contentHeight / 3);
        this.question.x = this.contentX;
        this.question.y = this.contentY;
        addComponent(this.question);
        showQuestion();
    }

    private void showQuestion() {
        String[] q = (String[]) Game.questions.elementAt(this.index);
        this.title = "\u6311\u6218 " + (this.index + 1) + "/" + Game.questions.size();
        this.question.setText(q[1]);
        this.components.removeElement(this.answers);
        this.answers = new MenuList();
        this.answers.setBounds(this.contentX, this.contentY + this.question.height, this.contentWidth,
                this.contentHeight - this.question.height);
        for (int i = 2; i < q.length; i++) {
            this.answers.addItem(Utils.createTextPanelWithText(this.answers.innerWidth, (byte) (this.width / 40),
                    (i - 1) + ". " + q[i]));
        }
        addComponent(this.answers);
        this.answers.focused = true;
        this.answers.select(0);
    }

    public final void update() {
        super.update();
        this.answers.update();
    }

    /**
     * A failed request has shown its message already; the question stays.
     */
    public final void onEvent(Object source, int answer) {
        String[] q = (String[]) Game.questions.elementAt(this.index);
        Game.request("challenge/answer", "&id=" + Game.encode(q[0]) + "&answer=" + (answer + 1));
        if (Game.message == null) {
            return;
        }
        Game.showMessage(Game.message);
        this.index++;
        if (this.index < Game.questions.size()) {
            showQuestion();
        } else {
            onBack();
        }
    }

    public final void onBack() {
        Game.canvas.state = ChallengeMenu.returnState;
    }
}
