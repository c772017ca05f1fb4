package rpg;

import static org.junit.Assert.assertEquals;
import static rpg.Play.*;
import static rpg.TestHost.*;

import org.junit.Test;
import rpg.basic.scene.BaseScene;
import rpg.extend.game.GameScene;

/** Job 3: direction keys walk the hero a tile a step; the camera follows and stays inside the map. */
public class ExploreTest extends Act {

    /** Hero at 10,10: left/up/down steps move a tile; the camera follows and clamps at 0 on both axes. */
    @Test
    public void walkAndCamera() throws Exception {
        newGame();
        GameScene s = stage();
        assertEquals(BaseScene.tileToFixed(10), s.getPlayer().posX);
        assertEquals(48 << 10, s.cameraX);
        assertEquals(8 << 10, s.cameraY);
        go(LEFT, 1);
        await(() -> s.cameraX == 32 << 10);
        go(UP, 1);
        await(() -> s.cameraY == 0);
        go(LEFT, 3);
        await(() -> s.cameraX == 0);
        go(DOWN, 1);
        await(() -> s.cameraY == 8 << 10);
    }
}
