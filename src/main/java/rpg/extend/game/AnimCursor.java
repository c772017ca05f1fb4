package rpg.extend.game;

import module.ekernel.animation.Animation;
import rpg.basic.actor.Actor;

/** An animated marker (a cursor or pointer) drawn from an animation. */
public class AnimCursor extends Actor {

    public AnimCursor(int id, Animation anim) {
        super(id, anim);
    }
}
