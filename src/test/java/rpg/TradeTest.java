package rpg;

import static org.junit.Assert.*;
import static rpg.Play.*;
import static rpg.TestHost.*;

import org.junit.Test;
import rpg.extend.game.Session;

/** Job 10: the shop event of scene 3 opens the trade dialog (buy and sell). */
public class TradeTest {

    /** Buying 2 小还丹 costs 2 x 20 and adds 2; the quantity stops at what the gold covers; selling one pays 10. */
    @Test
    public void buyAndSell() throws Exception {
        shop();
        Session s = Session.current();
        int gold = s.gold(), held = s.heldCount(0);
        press(FIRE);
        press(FIRE);
        press(UP);
        assertEquals(2, get(ui(6), "unitPrice"));
        press(FIRE);
        assertEquals(gold - 40, s.gold());
        assertEquals(held + 2, s.heldCount(0));

        int max = Math.min(s.gold() / 20, 97 - held);
        press(FIRE);
        for (int i = 0; i <= max; i++) {
            press(UP);
        }
        assertEquals(max, get(ui(6), "unitPrice"));
        press(RIGHT_SOFT);
        assertEquals(false, get(ui(6), "showDescription"));

        press(RIGHT_SOFT);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(gold - 30, s.gold());
        assertEquals(held + 1, s.heldCount(0));
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        assertEquals(0, phase());
        menu();
    }
}
