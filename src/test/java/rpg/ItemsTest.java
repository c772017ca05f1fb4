package rpg;

import static org.junit.Assert.*;
import static rpg.Play.*;
import static rpg.TestHost.*;

import javax.microedition.lcdui.Graphics;
import org.junit.Test;
import rpg.extend.game.Hero;
import rpg.extend.game.Session;
import rpg.extend.gameUI.ListRenderer;
import rpg.extend.gameUI.Pager;
import rpg.extend.gameUtils.MessageBox;

/** Job 8: the item tab (ItemMenu) uses medicines and skill books. */
public class ItemsTest {

    /** The message the item tab has just shown, once it has closed (it swallows keys while open). */
    private static Object shown() throws Exception {
        await(() -> get(ui(3), "popup") != null);
        Object m = get(MessageBox.instance, "message");
        await(() -> get(ui(3), "popup") == null);
        return m;
    }

    /** A medicine heals the hurt hero and is counted down, the last one says so; battle-only items are refused, 定神香 (id 20) is not; a book teaches its hero, or is refused when that hero is not in the team. */
    @Test
    public void medicinesAndBooks() throws Exception {
        newGame();
        Session s = Session.current();
        Hero h = s.getHero(0);
        h.heal(1 - h.getMaxHp());
        s.removeItem(0, s.countOf((byte) 0) - 2);
        s.addItem(15, 1);
        s.addItem(20, 1);
        int mp = h.getMp();
        h.spendMp(mp - 5);
        press(RIGHT_SOFT);
        press(LEFT);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(51, h.getHp());
        assertEquals(1, s.countOf((byte) 0));
        press(FIRE);
        assertEquals("该药品已使用完", shown());
        assertEquals(101, h.getHp());
        assertEquals(0, s.countOf((byte) 0));

        press(DOWN);
        press(FIRE);
        assertEquals("战斗中才可用", shown());
        assertEquals(1, s.countOf((byte) 15));
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertEquals("该药品已使用完", shown());
        assertEquals(mp, h.getMp());
        assertEquals(0, s.countOf((byte) 20));

        press(RIGHT);
        int known = h.getSkillIds().length;
        press(FIRE);
        assertEquals("使用技能书获得技能：剑气谱", shown());
        assertEquals(known + 1, h.getSkillIds().length);
        assertEquals(5, h.getSkillIds()[known]);
        press(FIRE);
        assertEquals("有缘之人还未出现！", shown());
        assertArrayEquals(new byte[] {1}, s.getSkillBooks());
        menu();
    }

    /** A cursor restored to entry 8 of 13 (6 a page) draws on page 2, row 2, and the next page starts at entry 12. */
    @Test
    public void pagerRestoredCursor() throws Exception {
        menu();
        final int[] drawn = new int[2];
        Pager p = new Pager(new ListRenderer() {
            public void drawList(Graphics g, int x, int y, int w, String[] names, String[] texts, int[] icons, int n, int cursor) {
                drawn[0] = Integer.parseInt(names[0]);
                drawn[1] = cursor;
            }
        });
        String[] names = new String[13];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(i);
        }
        p.setGroups(new String[][] {names}, 0, 0, 135, 108, 18);
        p.setSelectedIndex(8);
        p.draw(null);
        assertArrayEquals(new int[] {6, 2}, drawn);
        p.handleAction(256);
        assertEquals(12, p.getSelectedIndex());
    }
}
