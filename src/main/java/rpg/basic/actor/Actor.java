package rpg.basic.actor;

import javax.microedition.lcdui.Graphics;

import module.ekernel.animation.Animation;
import rpg.basic.scene.BaseScene;
import rpg.basic.util.BasicUtil;
import rpg.extend.game.Session;

/**
 * A figure drawn from an animation: in a menu, or on a scene map where it can walk to a tile.
 * Positions and speeds are fixed point (pixels << 10); the position is the figure's feet.
 */
public class Actor {

    /** Facings; each is also the animation action that shows it. */
    protected static final int DOWN = 0, UP = 1, LEFT = 2, RIGHT = 3;
    /** Walking speed: 4 px a frame, so one tile takes 4 frames. */
    private static final int WALK_SPEED = 4 << 10;

    public static boolean autoBattle;

    public int id;
    /** Scene actor kind: 0 role, 1 prop, 2 wandering enemy, 115 special. */
    public int kind;
    /** Name drawn above the actor on the map, or null. */
    public String label;
    public int posX, posY, posZ;
    protected int speedX, speedY, moveX, moveY, homeX, homeY;
    public boolean visible = true;
    public boolean active;
    public int order;
    public BaseScene game;

    protected Animation anim;
    protected int facing;
    protected boolean enabled = true;
    private int action, frame;
    private int targetX, targetY;
    private boolean walking;
    private final Bounds bounds = new Bounds();

    /** The box an actor covers on the map, in pixels. */
    public static class Bounds {
        public int x, y, w, h;
    }

    public Actor(int id, Animation anim) {
        this.id = id;
        this.anim = anim;
    }

    /** Places the actor (fixed point); the place is also its home. */
    public void setPosition(int x, int y, int z) {
        posX = homeX = x;
        posY = homeY = y;
        posZ = z;
        walking = false;
    }

    /** Moves the actor at once (fixed point). */
    public void moveTo(int x, int y) {
        posX = x;
        posY = y;
    }

    /** Starts a walk to the centre of tile (x, y) at height z (pixels). */
    public void walkTo(int z, int y, int x) {
        posZ = z << 10;
        targetX = BaseScene.tileToFixed(x);
        targetY = BaseScene.tileToFixed(y);
        walking = targetX != posX || targetY != posY;
    }

    public boolean isDone() {
        return !walking;
    }

    /** Shows the first frame facing down, as menus draw it. */
    public void prepare() {
        facing = action = frame = 0;
    }

    public void setAnim(int action) {
        this.action = action;
        frame = 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isActive() {
        return active;
    }

    public int getKind() {
        return kind;
    }

    /** Draw order: lower on the map is drawn later. */
    public int getDepth() {
        return posY >> 10;
    }

    public Bounds getBounds() {
        bounds.w = anim.width;
        bounds.h = anim.height;
        bounds.x = (posX >> 10) - (bounds.w >> 1);
        bounds.y = (posY >> 10) - bounds.h;
        return bounds;
    }

    /** Draws the current frame with the view's top-left at (camX, camY); left facing is mirrored. */
    public void paint(Graphics g, int layer, int camX, int camY) {
        if (visible) {
            anim.drawFrame(g, (posX >> 10) - camX, (posY >> 10) - camY, action, frame,
                    facing == LEFT ? 0x80000000 : 0);
        }
    }

    /** Draws the actor's name above it on the map. */
    public void drawLabel(Graphics g) {
        if (label != null && visible) {
            BasicUtil.drawOutlinedString(g, label, (posX >> 10) - (game.cameraX >> 10),
                    (posY >> 10) - (game.cameraY >> 10) - anim.height - 1,
                    Graphics.BOTTOM | Graphics.HCENTER, 0, 0xFFFFFF);
        }
    }

    /** Per-frame behaviour; here only the animation runs. */
    public void update() {
        updateFrame();
    }

    /** Per-frame movement: a step of the current walk. */
    public void tick() {
        if (!walking || !enabled) {
            return;
        }
        speedX = clampStep(targetX - posX);
        speedY = speedX == 0 ? clampStep(targetY - posY) : 0;
        if (!faceRight() && !faceLeft() && !faceUp()) {
            facing = DOWN;
        }
        updateFacing();
        saveVelocity();
        posX += moveX;
        posY += moveY;
        walking = posX != targetX || posY != targetY;
    }

    private static int clampStep(int d) {
        return d > WALK_SPEED ? WALK_SPEED : d < -WALK_SPEED ? -WALK_SPEED : d;
    }

    /** Copies the speed into this tick's movement. */
    public void saveVelocity() {
        moveX = speedX;
        moveY = speedY;
    }

    public void updateFrame() {
        int n = anim.getFrameCount(action);
        frame = n > 0 ? (frame + 1) % n : 0;
    }

    /** Shows the facing: switches to its action. */
    public void updateFacing() {
        if (action != facing) {
            setAnim(facing);
        }
    }

    /** Faces right when moving right; true if it did. */
    public boolean faceRight() {
        if (speedX > 0) {
            facing = RIGHT;
            return true;
        }
        return false;
    }

    /** Faces left when moving left; true if it did. */
    public boolean faceLeft() {
        if (speedX < 0) {
            facing = LEFT;
            return true;
        }
        return false;
    }

    /** Faces up when moving up; true if it did. */
    public boolean faceUp() {
        if (speedY < 0) {
            facing = UP;
            return true;
        }
        return false;
    }

    /** True when this actor is in the hero's reach: less than a tile away on both axes. */
    public boolean isNearHero() {
        Actor hero = game.getPlayer();
        return hero != this && Math.abs(hero.posX - posX) < BaseScene.TILE << 10
                && Math.abs(hero.posY - posY) < BaseScene.TILE << 10;
    }

    /** Takes the actor out of its scene for good (recorded in the Session). */
    public void despawn() {
        active = false;
        visible = false;
        game.removeActor(this);
        Session.current().remove(game.getSceneId(), id);
    }
}
