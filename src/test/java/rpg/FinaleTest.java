package rpg;

import static rpg.Play.*;
import static rpg.TestHost.*;

import org.junit.Test;
import rpg.extend.game.GameScene;

/** Job 18: the finale event (cmd 3 5 1) plays the binder sequence (phase 21); then play and walking return. */
public class FinaleTest extends Act {

    /** Event 3 (10,8): phase 21 with a binder, back to phase 0, and the hero takes a step again. */
    @Test
    public void finaleThenPlay() throws Exception {
        newGame();
        go(UP, 2);
        press(FIRE);
        speech("任昊天");
        GameScene s = stage();
        await(() -> s.phase == 21 && s.finaleBinder != null);
        await(() -> s.phase == 0 && s.finaleBinder == null);
        go(DOWN, 1);
    }
}
