package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

/**
 * A full screen menu page.
 */
public interface GameScreen {
    /**
     * Update logic for this page.
     */
    void update();

    /**
     * Draw this page into the given graphics.
     */
    void draw(Graphics g);

    /**
     * Called when entering this page to reset cursor/state.
     */
    void reset();

}
