package rpg;

import static org.junit.Assert.*;
import static rpg.Play.*;
import static rpg.TestHost.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;
import rpg.extend.game.GameMainScreen;
import rpg.extend.game.Session;
import rpg.extend.gameUtils.SaveSlots;

/** Job 11: saving into a slot and loading it back. */
public class SaveLoadTest {

    private static byte[] bytes(Session s) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        s.write(new DataOutputStream(b));
        return b.toByteArray();
    }

    /** A new game with no save, one step right, then the system tab's 存档 into the slot; back in play. */
    private static void saveNewGame(int slot) throws Exception {
        menu();
        clearSlots();
        newGame();
        walk(RIGHT);
        press(RIGHT_SOFT);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        if (slot == 1) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(slot == 1 ? "已存档：存档二" : "已存档：存档一", get(ui(4), "message"));
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
    }

    /** Moves the slot panel's choice to slot 0. */
    private static void slot0(Object w) throws Exception {
        while (((Integer) get(w, "selectedOption")).intValue() != 0) {
            press(DOWN);
        }
    }

    /** Save to slot 1 from the system tab; after changes, main menu entry 1 loads it back; the empty slot 0 opens no prompt. */
    @Test
    public void saveThenLoadThroughMenus() throws Exception {
        saveNewGame(1);
        Session s = Session.current();
        int gold = s.gold();
        assertTrue(SaveSlots.exists(1));
        assertFalse(SaveSlots.exists(0));
        assertEquals(gold, SaveSlots.slotMoney[1]);
        assertEquals(0, SaveSlots.slotScenes[1]);
        assertEquals(1, SaveSlots.slotLevels[1]);
        byte[] saved = bytes(s);
        s.setGold(gold + 500);
        s.addItem(5, 3);
        s.joinParty(3);
        walk(DOWN);

        menu();
        entry(1);
        assertEquals(31, screen());
        Object w = game().world;
        slot0(w);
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

    /** In a game begun with no save: 存档 to 存档一, walk three tiles, then the in-game 读档 → 存档一 → 是 loads it back. */
    @Test
    public void inGameLoad() throws Exception {
        saveNewGame(0);
        Session s = Session.current();
        int gold = s.gold();
        s.setGold(gold + 500);
        walk(DOWN, DOWN, LEFT);

        press(RIGHT_SOFT);
        press(FIRE);
        press(FIRE);
        assertEquals(31, screen());
        Object w = game().world;
        slot0(w);
        press(FIRE);
        press(FIRE);
        skipPrologue();
        assertEquals(gold, s.gold());
        assertArrayEquals(new int[] {11, 10}, tile());
        menu();
        clearSlots();
    }

    /** With the record store full, 存档 says it failed and the slot stays empty. */
    @Test
    public void saveRefusedWhenFull() throws Exception {
        menu();
        clearSlots();
        newGame();
        Common emulator = (Common) MIDletBridge.getMicroEmulator();
        RecordStoreManager stores = emulator.getRecordStoreManager();
        emulator.setRecordStoreManager(new MemoryRecordStoreManager() {
            public int getSizeAvailable(RecordStoreImpl store) {
                return 0;
            }
        });
        try {
            press(RIGHT_SOFT);
            press(FIRE);
            press(DOWN);
            press(FIRE);
            press(FIRE);
            assertEquals("存档失败", get(ui(4), "message"));
        } finally {
            emulator.setRecordStoreManager(stores);
        }
        assertFalse(SaveSlots.exists(0));
        assertFalse(GameMainScreen.isSlotOccupied(0));
        menu();
    }
}
