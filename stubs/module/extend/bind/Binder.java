// Stand-in for the engine library's Binder: a small scripted sequence of actors joining the hero.
package module.extend.bind;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import rpg.basic.actor.Actor;

/**
 * The added actors walk from where they stand toward the hero, one step per painted frame, and
 * are drawn relative to the camera. The sequence ends when all have arrived or after 90 frames.
 */
public class Binder {

    private static final int STEP = 2 << 10;
    private static final int NEAR = 16 << 10;
    private static final int MAX_FRAMES = 90;

    private final Actor hero;
    private final int targetY;
    private final Vector actors = new Vector();
    private int frames;

    /** {@code y}: the pixel row the actors walk to (the hero's bounds). */
    public Binder(Actor hero, int y) {
        this.hero = hero;
        this.targetY = y << 10;
    }

    public void add(Actor actor) {
        actors.addElement(actor);
    }

    public void start() {
        frames = 0;
    }

    /** Moves and draws the actors; true once the sequence is over. */
    public boolean paint(Graphics g, int camX, int camY) {
        boolean arrived = true;
        for (int i = 0; i < actors.size(); i++) {
            Actor a = (Actor) actors.elementAt(i);
            int dx = hero.posX - a.posX;
            int dy = targetY - a.posY;
            if (Math.abs(dx) > NEAR || Math.abs(dy) > NEAR) {
                arrived = false;
                a.posX += Math.max(-STEP, Math.min(STEP, dx));
                a.posY += Math.max(-STEP, Math.min(STEP, dy));
            }
            a.paint(g, 0, camX, camY);
        }
        frames++;
        return arrived || frames >= MAX_FRAMES;
    }
}
