package rpg;

import static org.junit.Assert.*;
import static rpg.Play.*;
import static rpg.TestHost.*;

import org.junit.Test;
import rpg.extend.game.Session;
import rpg.extend.gameUI.UiManager;

/** Job 7: the in-game tabbed menu (right soft) and the store screen 5 (left soft). */
public class GameMenuTest {

    /** Right soft opens the system tab; left/right walk all five tabs both ways; right soft returns; left soft opens the store, which refuses an unpaid purchase. */
    @Test
    public void tabsAndStore() throws Exception {
        newGame();
        press(RIGHT_SOFT);
        assertEquals(4, phase());
        assertEquals(4, UiManager.currentScreen);
        for (int tab : new int[] {0, 1, 2, 3, 4}) {
            press(RIGHT);
            assertEquals(tab, UiManager.currentScreen);
        }
        press(LEFT);
        assertEquals(3, UiManager.currentScreen);
        press(RIGHT);
        press(RIGHT_SOFT);
        assertEquals(0, phase());

        int gold = Session.current().gold();
        press(LEFT_SOFT);
        assertEquals(4, phase());
        assertEquals(5, UiManager.currentScreen);
        press(DOWN);
        assertEquals(1, get(ui(5), "cursor"));
        press(FIRE);
        assertEquals("购买失败：未付费", get(ui(5), "message"));
        assertEquals(gold, Session.current().gold());
        assertEquals(0, game().values[4]);
        press(RIGHT_SOFT);
        assertEquals(0, phase());
        walk(RIGHT);
        assertArrayEquals(new int[] {11, 10}, tile());
        menu();
    }
}
