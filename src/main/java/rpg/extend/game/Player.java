package rpg.extend.game;

import module.ekernel.animation.Animation;
import rpg.basic.actor.Actor;
import rpg.basic.scene.BaseScene;

/**
 * The hero on the scene map. A direction key (1 left, 2 right, 4 up, 8 down) starts a one-tile
 * step that way, kept inside the map; holding the key repeats it.
 */
public class Player extends Actor {

    public Player(int id, Animation anim) {
        super(id, anim);
    }

    /** Stands the hero on tile (tileX, tileY). */
    public void placeAt(int tileX, int tileY) {
        setPosition(BaseScene.tileToFixed(tileX), BaseScene.tileToFixed(tileY), posZ);
    }

    /** True when the hero stands on a tile, ready for the next step. */
    public boolean isReady() {
        return isDone();
    }

    public void update() {
        super.update();
        if (enabled && isDone() && game.isReady()) {
            walkByKey();
        }
    }

    private void walkByKey() {
        int dx = 0, dy = 0;
        switch (GameMain.getKeyCode()) {
        case 1:
            dx = -1;
            facing = LEFT;
            break;
        case 2:
            dx = 1;
            facing = RIGHT;
            break;
        case 4:
            dy = -1;
            facing = UP;
            break;
        case 8:
            dy = 1;
            facing = DOWN;
            break;
        default:
            return;
        }
        GameMain.resetInput();
        updateFacing();
        int x = (posX >> 10) / BaseScene.TILE + dx, y = (posY >> 10) / BaseScene.TILE + dy;
        if (x >= 0 && y >= 0 && x < game.getMapWidth() / BaseScene.TILE
                && y < game.map.getHeight() / BaseScene.TILE) {
            walkTo(posZ >> 10, y, x);
        }
    }
}
