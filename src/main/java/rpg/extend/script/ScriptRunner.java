package rpg.extend.script;

import javax.microedition.lcdui.Graphics;

import rpg.basic.actor.Actor;
import rpg.extend.game.GameMain;
import rpg.extend.game.GameScene;

/**
 * Carries out script commands on a GameScene: 0 speech, 1 message, 2 narration, 3 screen
 * command, 4 walk an actor, 5 trade, 6 travel, 7 battle, 8 enter a scene, 9 reset the party,
 * 10 the credits.
 * A command waits while a message or choice box is open, the finale plays or an actor walks.
 */
public class ScriptRunner implements ScriptHandler {

    private static final int FINALE = 21;

    private final GameScene scene;
    private Actor walker;

    public ScriptRunner(Graphics g, GameScene scene) {
        this.scene = scene;
    }

    public boolean isBusy() {
        return !scene.isPopupClosed() || scene.phase == FINALE
                || walker != null && !walker.isDone();
    }

    public void execute(Script s) {
        int[] a = s.args;
        switch (s.type) {
        case 0:
            scene.showSpeech(a[0], s.text, a[1], a[2]);
            break;
        case 1:
            scene.showMessage(s.text);
            break;
        case 2:
            scene.showSpeech(-1, s.text, 0, 0);
            break;
        case 3:
            scene.onCommand(a[0], a[1]);
            break;
        case 4:
            scene.walkActor(a[0], a[1], a[2]);
            walker = scene.findActor(a[0]);
            break;
        case 5:
            scene.openTrade(a[0]);
            break;
        case 6:
            scene.setPendingTravel();
            break;
        case 7:
            int[] ids = new int[a.length - 1];
            System.arraycopy(a, 1, ids, 0, ids.length);
            scene.startBattle(ids, a[0], false, true, false);
            break;
        case 8:
            scene.travelTo(a[0], a[1], a[2]);
            break;
        case 9:
            scene.resetActors();
            break;
        case 10:
            GameMain.getInstance().showScreen(8);
            break;
        }
    }
}
