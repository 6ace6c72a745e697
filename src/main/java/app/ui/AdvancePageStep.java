/*
 * When choice is 1, advance deletes FriendScreen.selectedFriend through the screen given at
 * construction; otherwise it does nothing.
 */
package app.ui;

final class AdvancePageStep extends TimedStep {

    private FriendScreen target;

    AdvancePageStep(FriendScreen target) {
        this.target = target;
    }

    public final void advance() {
        if (this.choice == 1) {
            FriendScreen.deleteFriend(this.target, FriendScreen.selectedFriend);
        }
    }
}
