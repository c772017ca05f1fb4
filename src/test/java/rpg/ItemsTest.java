package rpg;

import static org.junit.Assert.*;
import static rpg.Play.*;
import static rpg.TestHost.*;

import org.junit.Test;
import rpg.extend.game.Hero;
import rpg.extend.game.Session;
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

    /** A medicine heals the hurt hero and is counted down, the last one says so; battle-only items are refused; a book teaches its hero, or is refused when that hero is not in the team. */
    @Test
    public void medicinesAndBooks() throws Exception {
        newGame();
        Session s = Session.current();
        Hero h = s.getHero(0);
        h.heal(1 - h.getMaxHp());
        s.removeItem(0, s.countOf((byte) 0) - 2);
        s.addItem(15, 1);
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
}
