package rpg;

import static org.junit.Assert.assertEquals;
import static rpg.Play.*;
import static rpg.TestHost.*;

import org.junit.Test;
import rpg.basic.scene.BaseScene;
import rpg.extend.game.GameData;
import rpg.extend.gameUtils.GameMenuPanel;

/** Job 5: the travel event's destination list: "返回" cancels; 黑木崖 loads scene 3 with the hero at 16,16. */
public class TravelTest extends Act {

    /** Event 4 (12,8): the list holds 黑木崖 and 返回; 返回 goes back to phase 0; 黑木崖 arrives at tile 16,16. */
    @Test
    public void cancelThenTravel() throws Exception {
        newGame();
        go(RIGHT, 2);
        go(UP, 2);
        press(FIRE);
        await(() -> phase() == 16);
        String[] items = (String[]) get(GameMenuPanel.instance, "textItems");
        assertEquals(GameData.placeNames[3], items[1]);
        assertEquals("返回", items[2]);
        press(DOWN);
        press(FIRE);
        await(() -> phase() == 0);
        press(FIRE);
        await(() -> phase() == 16);
        press(FIRE);
        await(() -> state() == 1 && stage().getSceneId() == 3);
        assertEquals(0, phase());
        assertEquals(BaseScene.tileToFixed(16), stage().getPlayer().posX);
        assertEquals(BaseScene.tileToFixed(16), stage().getPlayer().posY);
    }
}
