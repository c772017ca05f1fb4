package rpg.basic.scene;

import rpg.basic.actor.Actor;
import rpg.extend.script.Script;

/**
 * An area of a scene (in tiles) whose scripts run when the hero acts inside it. The scripts
 * may walk actors (command 4); the event replays from their start tiles each time it runs.
 */
public class SceneEvent {

    /** Trigger kind of scene events: started by the action key. */
    private static final int ON_ACTION = 1;
    private static final int MOVE_ACTOR = 4;

    private final BaseScene scene;
    /** {trigger, x, y, w, h}. */
    private final int[] args;
    private final Script[] scripts;

    /** area: the scene line's {id, x, y, w, h}. */
    SceneEvent(BaseScene scene, int[] area, Script[] scripts) {
        this.scene = scene;
        this.scripts = scripts;
        args = new int[] { ON_ACTION, area[1], area[2], area[3], area[4] };
    }

    public int[] getArgs() {
        return args;
    }

    public Script[] getScripts() {
        return scripts;
    }

    /** True unless an actor this event walks is still on its way. */
    public boolean isActive() {
        for (int i = 0; scripts != null && i < scripts.length; i++) {
            if (scripts[i].type == MOVE_ACTOR) {
                Actor a = scene.findActor(scripts[i].args[0]);
                if (a != null && !a.isDone()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Puts the actors this event walks back at their start tiles. */
    public void reset() {
        for (int i = 0; scripts != null && i < scripts.length; i++) {
            if (scripts[i].type == MOVE_ACTOR) {
                scene.spawnActor(scripts[i].args[0]);
            }
        }
    }

    /** True when pixel (px, py) of the map lies in the area. */
    public boolean contains(int px, int py) {
        return px >= args[1] * BaseScene.TILE && px < (args[1] + args[3]) * BaseScene.TILE
                && py >= args[2] * BaseScene.TILE && py < (args[2] + args[4]) * BaseScene.TILE;
    }
}
