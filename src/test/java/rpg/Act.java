package rpg;

import static rpg.Play.*;
import static rpg.TestHost.*;

import org.junit.After;
import rpg.basic.actor.Actor;
import rpg.extend.game.GameContext;
import rpg.extend.gameUtils.MessageBox;

/** Base of the scene-0 tests (jobs 4 to 6, 18): exact walks, speeches, battles; ends at the main menu. */
abstract class Act {

    /** Leaves the game at the main menu for the next test class. */
    @After
    public void backToMenu() throws Exception {
        menu();
    }

    /** n steps with key k, each once play is idle, each waiting for the hero on the next tile. */
    static void go(int k, int n) throws Exception {
        Actor h = stage().getPlayer();
        for (int i = 0; i < n; i++) {
            await(() -> stage().isReady());
            final int x = h.posX + (k == LEFT ? -16384 : k == RIGHT ? 16384 : 0);
            final int y = h.posY + (k == UP ? -16384 : k == DOWN ? 16384 : 0);
            press(k);
            await(() -> h.posX == x && h.posY == y && stage().isReady());
        }
    }

    /** The scene's open MessageBox, or null. */
    static MessageBox box() throws Exception {
        return (MessageBox) get(stage(), "dialog");
    }

    /** The open MessageBox's mode, -1 when none is open. */
    static int mode() throws Exception {
        MessageBox b = box();
        return b == null ? -1 : b.mode;
    }

    /** Waits for this speaker's speech box (mode 0) to be drawn, then closes it with FIRE. */
    static void speech(String name) throws Exception {
        await(() -> {
            MessageBox b = box();
            return b != null && b.mode == 0 && name.equals(get(b, "speakerName"))
                    && ((Integer) get(b, "textProgress")).intValue() > 0;
        });
        press(FIRE);
    }

    /** Acts at the bandit event (8,8): its speech, then the battle of its cmd 7 (state 2). */
    static GameContext bandit() throws Exception {
        await(() -> stage().isReady());
        press(FIRE);
        speech("山贼");
        await(() -> state() == 2);
        return GameContext.getInstance();
    }

    /** FIRE (attack) on every command turn until the battle is over. */
    static void fight() throws Exception {
        GameContext c = GameContext.getInstance();
        long end = System.currentTimeMillis() + 60000;
        while (state() == 2 && System.currentTimeMillis() < end) {
            if (c.phase == 0) {
                press(FIRE);
            } else {
                Thread.sleep(20);
            }
        }
    }
}
