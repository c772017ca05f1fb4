/*
 * Drives a field enemy that roams a square patrol area around its home point, chases the player
 * while the player is inside that area, and can start a battle. Each update picks either chasing
 * or random bouncing, clamps the position to the area, then checks for an encounter. tick then
 * copies speed into the per-tick move and applies it to the position. While the scene reports
 * saving disabled, the actor is hidden and stands still. An encounter picks enemy ids from a
 * database pool, hands them and the rewards to the battle, and despawns this actor.
 */
package rpg.extend.game;

import javax.microedition.lcdui.Graphics;
import module.ekernel.animation.Animation;
import rpg.basic.actor.Actor;
import rpg.basic.util.BasicUtil;
import rpg.extend.db.DataBase;

/**
 * Wandering field enemy that follows the player.
 * Combines patrol boundaries with player chasing.
 */
public class WanderingActor extends Actor {

    private int[] pickedIds;
    private GameScene scene = GameScene.getInstance();

    public WanderingActor(int spriteIndex, Animation animation) {
        super(spriteIndex, animation);
    }

    @Override
    public void setPosition(int i, int j, int k) {
        super.setPosition(i, j, k);
    }

    @Override
    public void paint(Graphics g, int sub, int x, int y) {
        // Hidden entirely while the scene has saving disabled; update zeroes the speed under the
        // same condition.
        if (scene.isSaveEnabled())
            super.paint(g, sub, x, y);
    }

    /**
     * Combined movement update: chase player when in range,
     * otherwise bounce within patrol area, then check for
     * random encounters.
     */
    @Override
    public void update() {
        if (!scene.isSaveEnabled()) {
            speedX = 0;
            speedY = 0;
            return;
        }

        // Random bouncing happens only while the player is outside the patrol square.
        if (!tryChase()) {
            bounceX();
            bounceY();
        }
        // Clamping runs after either branch, so chasing cannot pull the actor outside its area.
        clampToBounds();
        startEncounter();
    }

    @Override
    public void tick() {
        updateFrame();
        // The face checks may overwrite speed before saveVelocity copies it, so they decide this
        // tick's movement.
        faceRight();
        faceUp();
        faceLeft();
        updateFacing();
        saveVelocity();
        posX += moveX;
        posY += moveY;
    }

    /**
     * Copies the current velocity into the movement applied this tick.
     */
    @Override
    public void saveVelocity() {
        moveX = speedX;  // Save X velocity
        moveY = speedY;  // Save Y velocity
    }

    /**
     * The switch has only a default branch, so the mode is always 2.
     */
    public int getBattleMode() {
        switch (game.mapType) {
            default:
                return 2;
        }
    }

    // ── Encounter ─────────────────────────────────────────────────────────────

    public void startEncounter() {
        if (!scene.getPlayer().isActive() || !scene.isSaveEnabled())
            return;
        if (!scene.isPopupClosed())
            return;

        // A battle starts only when isNearHero holds. The checks above already skip it while the
        // player is inactive, saving is disabled or a popup is open.
        if (!isNearHero())
            return;
        // Also skipped when screen data is ready and its first value is nonzero.
        if (GameMainScreen.isDataReady() && (GameMainScreen.values[0] != 0))
            return;

        int battleMode;
        int enemyCount = 1;

        int num = BasicUtil.random(100, true);
        // Enemy count depends on the session level and the roll num. Level 1 gives 1 when num <=
        // 50, else 2. Level 2 gives 2 up to 70, else 3. Level 3 gives 3 up to 70, 4 up to 85, 5 up
        // to 95, otherwise 6. Any other level gives 1. For example, level 3 with num 90 starts a
        // battle with 5 enemies.
        switch (Session.current().getLevel()) {
            case 1:
                if (num <= 50)
                    enemyCount = 1;
                else
                    enemyCount = 2;
                break;
            case 2:
                if (num <= 70)
                    enemyCount = 2;
                else
                    enemyCount = 3;
                break;
            case 3:
                if (num <= 70)
                    enemyCount = 3;
                else if (num > 70 && num <= 85)
                    enemyCount = 4;
                else if (num > 85 && num <= 95)
                    enemyCount = 5;
                else
                    enemyCount = 6;
                break;
            default:
                enemyCount = 1;
                break;
        }

        battleMode = getBattleMode();
        // Rewards are set on the GameContext after startBattle, and the actor despawns last, so it
        // cannot trigger the same encounter again.
        scene.startBattle(pickRandomIds(enemyCount), battleMode);

        // Assign gold and items to GameContext
        GameContext.getInstance().rewardGold = Rewards.getGold();
        GameContext.getInstance().setRewardItems(Rewards.getItems());

        despawn();
    }

    public int[] pickRandomIds(int count) {
        pickedIds = new int[count];
        int[] pool = loadPool(game.getEncounterId());
        int rawLength = pool.length;

        for (int i = 0; i < pickedIds.length; i++) {
            // Each pick is independent, so the same id can appear more than once.
            pickedIds[i] = pool[BasicUtil.random(rawLength, true)];
        }
        return pickedIds;
    }

    public int[] loadPool(int encounterId) {
        // The pool is the int list in field 0 of record encounterId in table 10.
        return DataBase.getInstance().getRecord(10, encounterId).getInts(0);
    }

    /** Clamp position to the creature's spawn patrol area (51200 half-size). */
    public void clampToBounds() {
        // The patrol area reaches 51200 units on each side of home. When a coordinate passes an
        // edge, it is pinned to that edge and the speed is turned back inward. For example, with
        // homeX 100000 and posX 160000, posX becomes 151200 and speedX becomes -3072.
        if (posX < homeX - 51200) {
            posX = homeX - 51200;
            speedX = 3072;
        } else if (posX > homeX + 51200) {
            posX = homeX + 51200;
            speedX = -3072;
        }
        if (posY < homeY - 51200) {
            posY = homeY - 51200;
            speedY = 3072;
        } else if (posY > homeY + 51200) {
            posY = homeY + 51200;
            speedY = -3072;
        }
    }

    /**
     * Starts moving along X when idle and occasionally
     * reverses the X direction.
     */
    public void bounceX() {
        // An idle axis starts moving in the positive direction. A roll above 88 flips X, while
        // bounceY flips Y only above 95, so Y changes direction less often.
        if (speedX == 0) speedX = 3072;
        if (BasicUtil.random(100, true) > 88)
            speedX = -speedX;
    }

    /**
     * Starts moving along Y when idle and occasionally
     * reverses the Y direction.
     */
    public void bounceY() {
        if (speedY == 0) speedY = 3072;
        if (BasicUtil.random(100, true) > 95)
            speedY = -speedY;
    }

    public boolean faceRight() {
        // Only the right, left and up checks are overridden; each one sets speed on its axis when
        // the inherited check succeeds.
        if (super.faceRight()) {
            speedX = 3072;
            return true;
        }
        return false;
    }

    public boolean faceLeft() {
        if (super.faceLeft()) {
            speedX = -3072;
            return true;
        }
        return false;
    }

    public boolean faceUp() {
        if (super.faceUp()) {
            speedY = -3072;
            return true;
        }
        return false;
    }

    // ── Player chasing ────────────────────────────────────────────────────────

    private boolean tryChase() {
        if (isTargetInRange()) {
            steerTowardTarget();
            return true;
        }
        return false;
    }

    /** True if the player is within the patrol area. */
    private boolean isTargetInRange() {
        int patrolX1 = homeX - 51200;
        int patrolX2 = homeX + 51200;
        int patrolY1 = homeY - 51200;
        int patrolY2 = homeY + 51200;

        int playerX = game.getPlayer().posX;
        int playerY = game.getPlayer().posY;

        // The edges are inclusive, matching the square that clampToBounds enforces.
        return playerX <= patrolX2 && playerX >= patrolX1
                && playerY <= patrolY2 && playerY >= patrolY1;
    }

    public void steerTowardTarget() {
        final Actor target = game.getPlayer();
        // When the coordinates are equal, that axis's speed is left unchanged, so the actor keeps
        // its previous motion along it.
        if (posX < target.posX)
            speedX = 3072;
        else if (posX > target.posX)
            speedX = -3072;

        if (posY < target.posY)
            speedY = 3072;
        else if (posY > target.posY)
            speedY = -3072;
    }
}
