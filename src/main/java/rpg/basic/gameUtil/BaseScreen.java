package rpg.basic.gameUtil;

import rpg.extend.game.GameMain;

/**
 * Base of a modal panel: forwards the choice or the cancel to its host.
 */
public abstract class BaseScreen {

	private GameHost host;

	public void setHost(GameHost host) {
		this.host = host;
	}

	protected void select(int index) {
		host.onSelect(index);
	}

	protected void cancel() {
		host.onBack();
	}

	/**
	 * Consumes the pending key, so the key that opened the panel or was just read is not seen
	 * again in the next frame.
	 */
	protected void refresh() {
		GameMain.resetInput();
	}
}
