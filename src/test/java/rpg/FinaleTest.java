package rpg;

import static org.junit.Assert.*;
import static rpg.Play.*;
import static rpg.TestHost.*;

import org.junit.Test;
import rpg.extend.game.GameScene;
import rpg.extend.gameUtils.SaveSlots;

/** Job 18: the finale event (cmd 3 5 1) plays the binder sequence (phase 21); then its cmd 10 shows the credits. */
public class FinaleTest extends Act {

    /** Event 3 (10,8): phase 21 with a binder, back to phase 0, then the credits (screen 8) end on the
     * slot panel, where 是 on the saved slot loads it back into play on its tile. */
    @Test
    public void finaleThenCredits() throws Exception {
        menu();
        clearSlots();
        newGame();
        SaveSlots.save(0);
        go(UP, 2);
        press(FIRE);
        speech("任昊天");
        GameScene s = stage();
        await(() -> s.phase == 21 && s.finaleBinder != null);
        await(() -> s.phase == 0 && s.finaleBinder == null);
        await(() -> state() == 0 && screen() == 8);
        await(() -> screen() == 31);
        while (((Integer) get(game().world, "selectedOption")).intValue() != 0) {
            press(DOWN);
        }
        press(FIRE);
        press(FIRE);
        skipPrologue();
        assertArrayEquals(new int[] {10, 10}, tile());
        menu();
        clearSlots();
    }
}
