package app.ui;

/**
 * What a ConfirmPopup runs once answered: choice 1 = yes, 0 = no.
 */
public abstract class TimedStep {
    public int choice;

    public abstract void advance();
}
