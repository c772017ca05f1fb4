package rpg.basic.gameUtil;

/**
 * Owner of a MessageBox: shows short messages and is told when the box closes.
 */
public interface GameContext {
	/** Shows a short message box. */
	void showMessage(String text);

	/** The message box closed. */
	void closeDialog();
}
