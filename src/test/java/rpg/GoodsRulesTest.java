package rpg;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import rpg.extend.game.Session;
import rpg.extend.gameUI.BuyList;

/** Rules under job 10: the shop's quantity cap. */
public class GoodsRulesTest {

    private Session s;

    @Before
    public void newSession() throws Exception {
        Play.menu();
        s = Session.current();
        s.reset();
    }

    /** BuyList.maxBuyable: the lower of what the gold covers and the room left under 99, counted
     * in medicines for medicine rows and in gear for gear rows. */
    @Test
    public void buyCap() {
        BuyList b = new BuyList();
        b.loadList(0);
        s.setGold(100000);
        s.addGear(0, 40);
        assertEquals(96, b.maxBuyable(0));
        s.setGold(59);
        assertEquals(2, b.maxBuyable(0));
        b.loadList(2);
        s.setGold(100000);
        assertEquals(59, b.maxBuyable(0));
    }
}
