package rpg;

import static org.junit.Assert.*;
import static rpg.Play.*;
import static rpg.TestHost.*;

import org.junit.Test;
import rpg.extend.game.Session;
import rpg.extend.gameUI.SellList;

/** Job 10: the shop events of scene 3 open the trade dialog (buy and sell). */
public class TradeTest {

    /** Buying 2 小还丹 costs 2 x 20 and adds 2; the quantity stops at what the gold covers; selling one pays 10. */
    @Test
    public void buyAndSell() throws Exception {
        shop();
        Session s = Session.current();
        int gold = s.gold(), held = s.countOf((byte) 0);
        press(FIRE);
        press(FIRE);
        press(UP);
        assertEquals(2, get(ui(6), "quantity"));
        press(FIRE);
        assertEquals(gold - 40, s.gold());
        assertEquals(held + 2, s.countOf((byte) 0));

        int max = Math.min(s.gold() / 20, 97 - held);
        press(FIRE);
        for (int i = 0; i <= max; i++) {
            press(UP);
        }
        assertEquals(max, get(ui(6), "quantity"));
        press(RIGHT_SOFT);
        assertEquals(false, get(ui(6), "quantityPanelOpen"));

        press(RIGHT_SOFT);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(gold - 30, s.gold());
        assertEquals(held + 1, s.countOf((byte) 0));
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        assertEquals(0, phase());
        menu();
    }

    /** The smith (14,14) trades gear: buying 2 铁剑 costs 2 x 50 and the sell list holds 2 of it, medicines unchanged; selling one pays 25. */
    @Test
    public void gearShop() throws Exception {
        scene3();
        Session s = Session.current();
        walk(LEFT, LEFT, UP, UP);
        press(FIRE);
        await(() -> phase() == 3);
        int gold = s.gold(), pills = s.countOf((byte) 0);
        press(FIRE);
        press(FIRE);
        press(UP);
        press(FIRE);
        assertEquals(gold - 100, s.gold());
        assertEquals(2, s.heldCount(0));
        assertEquals(pills, s.countOf((byte) 0));

        press(RIGHT_SOFT);
        press(DOWN);
        press(FIRE);
        assertEquals(2, ((SellList) get(ui(6), "sellList")).getValue(0));
        press(FIRE);
        press(FIRE);
        assertEquals(gold - 75, s.gold());
        assertEquals(1, s.heldCount(0));
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        menu();
    }
}
