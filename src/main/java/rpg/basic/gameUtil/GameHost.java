package rpg.basic.gameUtil;

/**
 * Owner of a GameMenuPanel: receives the chosen entry or the cancel.
 */
public interface GameHost {
	/** An entry of the open panel was chosen. */
	void onSelect(int index);

	/** The open panel was cancelled. */
	void onBack();
}
