package rpg.extend.game;

import module.ekernel.animation.Animation;
import rpg.basic.actor.Actor;

/** A person of a scene (a non-player character) that scripts can walk about. */
public class Role extends Actor {

    public Role(int id, Animation anim) {
        super(id, anim);
    }

    public void setScene(GameScene scene) {
        game = scene;
    }

    /** Places the role at pixel (x, y) of the map. */
    public void setPosition(int x, int y) {
        setPosition(x << 10, y << 10, posZ);
    }
}
