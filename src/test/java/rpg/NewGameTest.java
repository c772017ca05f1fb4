package rpg;

import static org.junit.Assert.assertEquals;
import static rpg.Play.*;
import static rpg.TestHost.*;

import org.junit.Test;
import rpg.extend.game.Session;
import rpg.extend.gameUtils.GameMenuPanel;

/** Job 2: main menu entry 0 starts a new game: fade, scene 0's prologue, skipped by the right soft key. */
public class NewGameTest extends Act {

    /** With or without saves ("否"), the fade loads scene 0 in phase 13; the right soft key skips to phase 0 without opening the menu. */
    @Test
    public void prologueThenPlay() throws Exception {
        menu();
        entry(0);
        if (get(game().world, "dialog") != null) {
            assertEquals("是否读取存档？", get(GameMenuPanel.instance, "title"));
            press(DOWN);
            press(FIRE);
        }
        await(() -> screen() == 4);
        await(() -> state() == 1);
        assertEquals(0, stage().getSceneId());
        assertEquals(13, phase());
        assertEquals(200, Session.current().gold());
        press(RIGHT_SOFT);
        assertEquals(0, phase());
        assertEquals(1, state());
    }
}
