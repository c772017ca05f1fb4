package rpg;

import static org.junit.Assert.*;
import static rpg.Play.*;
import static rpg.TestHost.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import org.junit.Test;
import rpg.extend.game.Session;
import rpg.extend.gameUtils.SaveSlots;

/** Job 11: saving into a slot and loading it back. */
public class SaveLoadTest {

    private static byte[] bytes(Session s) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        s.write(new DataOutputStream(b));
        return b.toByteArray();
    }

    /** Save to slot 1 from the system tab; after changes, main menu entry 1 loads it back; the empty slot 0 opens no prompt. */
    @Test
    public void saveThenLoadThroughMenus() throws Exception {
        menu();
        clearSlots();
        newGame();
        Session s = Session.current();
        walk(RIGHT);
        int gold = s.gold();
        press(RIGHT_SOFT);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals("已存档：存档二", get(ui(4), "message"));
        assertTrue(SaveSlots.exists(1));
        assertFalse(SaveSlots.exists(0));
        assertEquals(gold, SaveSlots.slotMoney[1]);
        assertEquals(0, SaveSlots.slotScenes[1]);
        assertEquals(1, SaveSlots.slotLevels[1]);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        byte[] saved = bytes(s);
        s.setGold(gold + 500);
        s.addItem(5, 3);
        s.joinParty(3);
        walk(DOWN);

        menu();
        entry(1);
        assertEquals(31, screen());
        Object w = game().world;
        while (((Integer) get(w, "selectedOption")).intValue() != 0) {
            press(DOWN);
        }
        press(FIRE);
        assertNull(get(w, "dialog"));
        assertEquals(31, screen());
        press(DOWN);
        press(FIRE);
        assertNotNull(get(w, "dialog"));
        press(FIRE);
        skipPrologue();
        assertEquals(gold, s.gold());
        assertEquals(0, stage().getSceneId());
        assertArrayEquals(new int[] {11, 10}, tile());
        assertArrayEquals(saved, bytes(s));
        menu();
        clearSlots();
    }

    /** SaveSlots.save then loadGame restores the whole Session and the slot summary. */
    @Test
    public void roundTrip() throws Exception {
        newGame();
        menu();
        Session s = Session.current();
        s.setGold(4321);
        s.addItem(7, 9);
        s.addGear(3, 2);
        s.joinParty(2);
        s.getHero(0).gainExp(150);
        s.getHero(1).heal(-10);
        s.unlock(2);
        s.remove(3, 11);
        s.removeSkillBook((byte) 0);
        SaveSlots.save(0);
        byte[] saved = bytes(s);
        s.reset();
        SaveSlots.loadGame(0);
        assertArrayEquals(saved, bytes(s));
        assertEquals(4321, s.gold());
        assertTrue(s.isRemoved(3, 11));
        SaveSlots.slotMoney[0] = SaveSlots.slotExp[0] = SaveSlots.slotLevels[0] = 0;
        SaveSlots.loadSlotInfo(0);
        assertEquals(2, SaveSlots.slotLevels[0]);
        assertEquals(50, SaveSlots.slotExp[0]);
        assertEquals(4321, SaveSlots.slotMoney[0]);
        assertTrue(SaveSlots.slotTimes[0].matches("\\d\\d:\\d\\d"));
        clearSlots();
    }
}
