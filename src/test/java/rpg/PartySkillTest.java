package rpg;

import static org.junit.Assert.*;
import static rpg.Play.*;
import static rpg.TestHost.*;

import java.lang.reflect.Field;
import org.junit.Test;
import rpg.extend.game.Hero;
import rpg.extend.game.Session;

/** Job 9: healing skills used from the party tab (PartyScreen). */
public class PartySkillTest {

    private static int mode() throws Exception {
        return ((Integer) get(ui(2), "mode")).intValue();
    }

    /** A skill above the level is refused; 回春术 costs nothing on a member at full hp and heals a
     * hurt one by 30 for 5 mp; 普济术 (column 7 = 2) heals every member for 10 mp once; without the
     * mp nothing happens. */
    @Test
    public void healOneAndAll() throws Exception {
        newGame();
        Session s = Session.current();
        Hero a = s.getHero(0), b = s.getHero(1);
        a.learnSkill(6);
        b.heal(-60);
        int hpA = a.getHp(), hpB = b.getHp(), mpA = a.getMp(), mpB = b.getMp();
        press(RIGHT_SOFT);
        press(LEFT);
        press(LEFT);
        press(FIRE);
        assertEquals(10, mode());
        press(UP);
        press(FIRE);
        assertEquals(10, mode());
        press(DOWN);
        press(FIRE);
        assertEquals(2, mode());
        press(FIRE);
        assertEquals(mpA, a.getMp());
        press(DOWN);
        press(FIRE);
        assertEquals(hpA, a.getHp());
        assertEquals(hpB + 30, b.getHp());
        assertEquals(mpA - 5, a.getMp());

        a.heal(-60);
        press(RIGHT_SOFT);
        press(RIGHT);
        press(FIRE);
        assertEquals(2, mode());
        press(FIRE);
        assertEquals(hpA - 40, a.getHp());
        assertEquals(hpB + 50, b.getHp());
        assertEquals(mpB - 10, b.getMp());
        b.spendMp(b.getMp() - 5);
        press(FIRE);
        assertEquals(hpA - 40, a.getHp());
        assertEquals(5, b.getMp());
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        assertEquals(0, phase());
        menu();
    }

    /** The action key in the skill list of a member with no skills picks nothing. */
    @Test
    public void memberWithoutSkills() throws Exception {
        newGame();
        Field skills = Hero.class.getDeclaredField("skills");
        skills.setAccessible(true);
        skills.set(Session.current().getHero(0), new int[0]);
        press(RIGHT_SOFT);
        press(LEFT);
        press(LEFT);
        press(FIRE);
        press(FIRE);
        assertEquals(10, mode());
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        assertEquals(0, phase());
        menu();
    }
}
