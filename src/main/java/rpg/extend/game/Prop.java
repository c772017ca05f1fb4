package rpg.extend.game;

import module.ekernel.animation.Animation;
import rpg.basic.actor.Actor;

/** An object standing on a scene map (a chest, a sign); scripts can move it like a role. */
public class Prop extends Actor {

    public Prop(int id, Animation anim) {
        super(id, anim);
    }
}
