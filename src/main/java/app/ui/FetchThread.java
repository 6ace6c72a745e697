/*
 * Requests questions off the UI thread from the menu's difficulty, trimmed declaration text and
 * the shared target id, then hides loading and acts on the response code.
 */
package app.ui;

final class FetchThread extends Thread {
	private ChallengeMenu menu;

	FetchThread(final ChallengeMenu challengeMenu) {
		menu = challengeMenu;
	}

	public final void run() {
		int difficulty = ChallengeMenu.getDifficulty(menu);
		String declaration = menu.declarationField.text.trim();
		String target = ChallengeMenu.targetId;
		String questionLevel = "0";
		Response r = Game.requestQuestions(difficulty, declaration, target,
				questionLevel);

		// Loading is hidden before the null check, so it is dismissed even when no response
		// arrives.
		Game.hideLoading();

		if (r == null) {
			return;
		}

		if ("0".equals(r.code)) {
			Game.startQuestions();
			System.out.println("....................levelId:" + questionLevel);
		} else if ("3001".equals(r.code)) {
			ChallengeMenu.showPopup(menu, r.message);
		} else {
			Game.showMessage(r.message);
		}
	}
}
