package app.ui;

/**
 * Sends the challenge request off the UI thread. The loading indicator is hidden before the result
 * is examined.
 */
final class FetchThread extends Thread {
	private ChallengeMenu task;

	FetchThread(final ChallengeMenu challengeMenu) {
		task = challengeMenu;
	}

	public final void run() {
		int selectedState = ChallengeMenu.getNextState(task);
		String userName = task.hoursField.text.trim();
		String maxBet = ChallengeMenu.label;
		String questionLevel = "0";
		Response r = Game.requestQuestions(selectedState, userName, maxBet,
				questionLevel);

		Game.hideLoading();

		if (r == null) {
			return;
		}

		if ("0".equals(r.code)) {
			Game.startQuestions();
			System.out.println("....................levelId:" + questionLevel);
		} else if ("3001".equals(r.code)) {
			ChallengeMenu.showPopup(task, r.message);
		} else {
			Game.showMessage(r.message);
		}
	}
}
