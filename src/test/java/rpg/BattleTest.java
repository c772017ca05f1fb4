package rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static rpg.Play.*;
import static rpg.TestHost.*;

import org.junit.Test;
import rpg.basic.db.DbRecord;
import rpg.extend.db.DataBase;
import rpg.extend.game.GameContext;
import rpg.extend.game.Session;
import rpg.extend.gameUtils.GameMenuPanel;
import rpg.extend.gameUtils.MenuRenderer;

/** Job 6: scene 0's bandit event (cmd 7, two enemies 0) opens a battle played with the keys. */
public class BattleTest extends Act {

    /** Attack, skill and item by keys; heroes 0 and 1 act, then the enemy; the win pays 30 gold, 2 drops, 20 exp. */
    @Test
    public void battleWon() throws Exception {
        newGame();
        go(LEFT, 2);
        go(UP, 2);
        Session s = Session.current();
        int gold = s.gold(), pills = s.countOf((byte) 0);
        GameContext c = bandit();
        int[] hp = (int[]) get(c, "enemyHp");
        assertEquals(0, c.currentMember);
        assertEquals(0, c.phase);
        press(FIRE);
        assertTrue(hp[0] >= 18 && hp[0] <= 22);
        await(() -> c.phase == 0 && c.currentMember == 1);
        press(UP);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals(47, s.getHero(1).getMp());
        assertEquals(0, hp[0]);
        await(() -> c.phase == 2);
        await(() -> c.phase == 0 && c.currentMember == 0);
        press(UP);
        press(UP);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals(1, s.countOf((byte) 1));
        fight();
        assertEquals(1, state());
        assertEquals(gold + 30, s.gold());
        assertEquals(pills + 2, s.countOf((byte) 0));
        assertEquals(20, s.getHero(0).getExp());
    }

    /** The x offset at which the command ring draws the lit command, right of its top if above 0. */
    static int ringX() throws Exception {
        int cursor = ((Integer) get(GameMenuPanel.instance, "mainCursor")).intValue();
        return ((int[]) get(MenuRenderer.class, "RING_X"))[cursor];
    }

    /** Rules: left and right light the command on their side; fleeing pays nothing and returns to play; a party at 1 hp falls and the main menu shows. */
    @Test
    public void fleeThenDefeat() throws Exception {
        newGame();
        go(LEFT, 2);
        go(UP, 2);
        Session s = Session.current();
        bandit();
        press(LEFT);
        assertTrue(ringX() < 0);
        press(RIGHT);
        press(RIGHT);
        assertTrue(ringX() > 0);
        press(FIRE);
        await(() -> state() == 1);
        assertEquals(200, s.gold());
        assertEquals(3, s.countOf((byte) 0));
        assertEquals(0, s.getHero(0).getExp());
        for (int i = 0; i < 2; i++) {
            s.getHero(i).heal(1 - s.getHero(i).getHp());
        }
        bandit();
        fight();
        assertEquals(0, state());
        // The battle sets state 0 a statement before it shows screen 2.
        await(() -> screen() == 2);
        assertEquals(200, s.gold());
    }
    /** A wandering enemy chases the hero inside its patrol box and starts a battle from its pool, then leaves the scene. */
    @Test
    public void wandererChasesAndFights() throws Exception {
        newGame();
        rpg.basic.actor.Actor wolf = stage().findActor(12);
        go(RIGHT, 6);
        go(DOWN, 3);
        await(() -> state() == 2);
        DbRecord[] foes = (DbRecord[]) get(GameContext.getInstance(), "enemies");
        int[] pool = DataBase.getInstance().getRecord(10, 0).getInts(0);
        for (int i = 0; i < foes.length; i++) {
            boolean inPool = false;
            for (int j = 0; j < pool.length; j++) {
                inPool |= foes[i] == DataBase.getInstance().getRecord(1, pool[j]);
            }
            assertTrue(inPool);
        }
        assertTrue(Session.current().isRemoved(0, 12));
        assertTrue(!wolf.active);
        fight();
        assertEquals(1, state());
    }
}
