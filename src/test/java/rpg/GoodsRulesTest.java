package rpg;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import rpg.basic.db.DbRecord;
import rpg.extend.db.DataBase;
import rpg.extend.game.Hero;
import rpg.extend.game.Session;
import rpg.extend.gameUI.BuyList;

/** Rules under jobs 8 to 11: Session goods, medicines, learning, the shop cap, database parsing. */
public class GoodsRulesTest {

    private Session s;

    @Before
    public void newSession() throws Exception {
        Play.menu();
        s = Session.current();
        s.reset();
    }

    /** Adding to a held id merges into its row, new ids go in id order, rows leave at 0, counts stay within 0..99. */
    @Test
    public void goodsRows() {
        s.addItem(4, 2);
        s.addItem(4, 3);
        s.removeItem(1, 5);
        assertArrayEquals(new byte[][] {{0, 3}, {4, 5}}, s.getMedicines());
        assertEquals(2, s.itemCount());
        s.addItem(4, 200);
        assertEquals(99, s.heldCount(4));
        s.addGear(2, 1);
        s.addGear(2, 1);
        assertArrayEquals(new byte[][] {{2, 2}}, s.gearSlots());
        s.removeGear(2, 3);
        assertEquals(0, s.gearSlots().length);
    }

    /** useMedicine does nothing (and takes nothing) when nothing can rise; otherwise heals up to max and takes one. learnSkill adds a skill once. */
    @Test
    public void medicineAndLearning() {
        Hero h = s.getHero(0);
        int max = h.getMaxHp(), skills = h.getSkillIds().length;
        assertFalse(h.useMedicine(0));
        h.heal(-10);
        assertFalse(h.useMedicine(2));
        assertEquals(3, s.heldCount(0));
        assertTrue(h.useMedicine(0));
        assertEquals(max, h.getHp());
        assertEquals(2, s.heldCount(0));
        h.learnSkill(5);
        h.learnSkill(5);
        h.learnSkill(0);
        assertEquals(skills + 1, h.getSkillIds().length);
    }

    /** BuyList.maxBuyable: the lower of what the gold covers and the room left under 99. */
    @Test
    public void buyCap() {
        BuyList b = new BuyList();
        b.loadList(0);
        s.setGold(100000);
        assertEquals(96, b.maxBuyable(0));
        s.setGold(59);
        assertEquals(2, b.maxBuyable(0));
    }

    /** getInts splits a trimmed space list (empty gives none); db.bin tables and blank trailing lines. */
    @Test
    public void databaseParsing() {
        DbRecord r = new DbRecord(new String[] {" 3 4 5 ", "", "7"});
        assertArrayEquals(new int[] {3, 4, 5}, r.getInts(0));
        assertEquals(0, r.getInts(1).length);
        assertArrayEquals(new int[] {7}, r.getInts(2));
        DataBase db = DataBase.getInstance();
        assertArrayEquals(new int[] {0, 2, 3}, db.getRecord(0, 0).getInts(12));
        assertEquals(2, db.countOf(10));
        assertArrayEquals(new int[] {2, 3}, db.getRecord(10, 1).getInts(0));
        assertEquals(0, db.countOf(2));
        assertEquals("大还丹", db.getRecord(6, 1).getString(0));
        assertEquals(2, db.getRecord(6, 1).getInt(2));
    }
}
