package rpg;

import static rpg.TestHost.*;

import rpg.basic.actor.Actor;
import rpg.extend.game.GameMain;
import rpg.extend.game.GameScene;
import rpg.extend.gameUI.GameScreen;

/** Steps shared by the play tests (jobs 7 to 11): main menu, new game, walking, scene 3's shop. */
final class Play {

    static GameMain game() {
        return GameMain.getInstance();
    }

    static GameScene stage() {
        return game().getStage();
    }

    static int state() throws Exception {
        return ((Integer) get(game(), "state")).intValue();
    }

    static int phase() {
        return stage().phase;
    }

    /** The i-th screen of UiManager (4 = system tab, 5 = store, 6 = trade). */
    static GameScreen ui(int i) throws Exception {
        return ((GameScreen[]) get(rpg.extend.gameUI.UiManager.class, "screens"))[i];
    }

    /** Starts the game if needed and brings it back to the main menu through showScreen(2). */
    static void menu() throws Exception {
        if (game() != null && get(GameMain.midlet, "loop") != null && (state() != 0 || screen() != 2)) {
            game().showScreen(2);
        }
        start();
        if (get(game().world, "dialog") != null) {
            press(RIGHT_SOFT);
        }
    }

    /** Deletes both save slots' record stores and lets the main screen see them empty. */
    static void clearSlots() throws Exception {
        for (String n : new String[] {"JiangHuWai", "JiangHuWai1"}) {
            try {
                javax.microedition.rms.RecordStore.deleteRecordStore(n);
            } catch (javax.microedition.rms.RecordStoreException e) {
                // not there
            }
        }
        game().world.reinitSlots();
    }

    /** Main menu entry i (left/right, then FIRE). */
    static void entry(int i) throws Exception {
        while (((Integer) get(game().world, "selected")).intValue() != i) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** Waits for scene 0's prologue and skips it with the right soft key. */
    static void skipPrologue() throws Exception {
        await(() -> state() == 1 && phase() == 13);
        press(RIGHT_SOFT);
        await(() -> phase() == 0);
    }

    /** A new game from main menu entry 0 ("否" when it offers a save), played from its first tile. */
    static void newGame() throws Exception {
        menu();
        entry(0);
        if (get(game().world, "dialog") != null) {
            press(DOWN);
            press(FIRE);
        }
        skipPrologue();
    }

    /** One tile per key, then waits until the hero stands. */
    static void walk(int... keys) throws Exception {
        for (int k : keys) {
            press(k);
        }
        await(() -> ((rpg.extend.game.Player) stage().getPlayer()).isReady());
    }

    static int[] tile() {
        Actor h = stage().getPlayer();
        return new int[] {(h.posX >> 10) / 16, (h.posY >> 10) / 16};
    }

    /** New game, then scene 0's event at 8,12 into scene 3 (16,16). */
    static void scene3() throws Exception {
        newGame();
        walk(LEFT, LEFT, DOWN, DOWN);
        press(FIRE);
        await(() -> state() == 1 && stage().getSceneId() == 3 && phase() == 0);
    }

    /** Scene 3, then its shop event (18,14) opens the trade. */
    static void shop() throws Exception {
        scene3();
        walk(RIGHT, RIGHT, UP, UP);
        press(FIRE);
        await(() -> get(stage(), "dialog") != null);
        press(FIRE);
        await(() -> phase() == 3);
    }
}
