package rpg;

import static org.junit.Assert.assertEquals;
import static rpg.Play.*;
import static rpg.TestHost.*;

import org.junit.Test;
import rpg.basic.actor.Actor;
import rpg.basic.scene.BaseScene;
import rpg.extend.game.GameScene;
import rpg.extend.game.Hero;
import rpg.extend.game.Session;

/** Job 4: FIRE at scene 0's events runs speech, narration, message, actor walk, flash/wipe and rest. */
public class SceneEventsTest extends Act {

    /** Event 0 (12,10) speeches then narration and message; event 2 (10,12) walks the woodcutter; event 1 (8,10) flash, wipes, rest. */
    @Test
    public void eventsRunTheirScripts() throws Exception {
        newGame();
        go(RIGHT, 2);
        press(FIRE);
        speech("任昊天");
        speech("杨欣凝");
        await(() -> mode() == 4);
        await(() -> mode() == 1);

        go(LEFT, 2);
        go(DOWN, 2);
        press(FIRE);
        speech("任昊天");
        Actor w = stage().findActor(10);
        await(() -> w.posX == BaseScene.tileToFixed(11) && w.posY == BaseScene.tileToFixed(18));

        Hero h = Session.current().getHero(0);
        h.heal(1 - h.getHp());
        go(UP, 2);
        go(LEFT, 2);
        press(FIRE);
        GameScene s = stage();
        await(() -> s.flashEnabled);
        await(() -> !s.flashEnabled && wipe() == 1);
        await(() -> wipe() == 2);
        await(() -> wipe() == 3);
        assertEquals(h.getMaxHp(), h.getHp());
    }

    /** GameScene.wipeState (1 in, 2 hold, 3 out). */
    static int wipe() throws Exception {
        return ((Integer) get(stage(), "wipeState")).intValue();
    }
}
