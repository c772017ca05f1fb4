package rpg.basic.gameUtil;

import rpg.extend.game.GameMain;

/**
 * Base of a message dialog: tells its context when it closes.
 */
public abstract class BaseDialog {

	private GameContext context;

	public void setContext(GameContext context) {
		this.context = context;
	}

	/** Closes the dialog and consumes the closing key, so it does not act on the scene. */
	protected void close() {
		GameMain.resetInput();
		context.closeDialog();
	}

	/** Consumes the pending key (the one that opened the dialog or was just read). */
	protected void refresh() {
		GameMain.resetInput();
	}
}
