package rpg.extend.gameUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import rpg.basic.actor.Actor;
import rpg.basic.scene.BaseScene;
import rpg.extend.game.GameMain;
import rpg.extend.game.Session;

/**
 * The two save slots (record stores of RecordStorage) and the summary the slot panel shows. A
 * save is one record: level, scene, exp and money of the summary, the whole Session, then the
 * play time as two bytes (hours, minutes).
 */
public class SaveSlots {

    public static int[] slotLevels = new int[2];
    /** Scene ids (indexes of GameData.placeNames). */
    public static int[] slotScenes = new int[2];
    public static int[] slotExp = new int[2];
    public static int[] slotMoney = new int[2];
    public static String[] slotTimes = { "00:00", "00:00" };

    private static final RecordStorage storage = new RecordStorage();

    /** A new game's Session and a play time from zero. */
    public static void newGame() {
        Session.current().reset();
        GameMain.getInstance().loadPlayTime(new int[] { 0, 0 });
    }

    /**
     * Saves the game in play, the hero's tile becoming the place to return to. False, with the
     * slot summary unchanged, when the record store refused the write.
     */
    public static boolean save(int slot) {
        GameMain game = GameMain.getInstance();
        Session session = Session.current();
        Actor hero = game.getStage().getPlayer();
        session.setTravelTarget(session.getMapId(), (hero.posX >> 10) / BaseScene.TILE,
                (hero.posY >> 10) / BaseScene.TILE);
        int exp = session.getHero(0).getExp();
        byte[] time = game.getPlayTimeBytes();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(session.getLevel());
            out.writeInt(session.getMapId());
            out.writeInt(exp);
            out.writeInt(session.gold());
            session.write(out);
            out.write(time);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!storage.saveRecord(bytes.toByteArray(), slot)) {
            return false;
        }
        slotTimes[slot] = formatTime(time[0], time[1]);
        game.getWorld().saveSlotInfo(slot, session.getTeamFlags(), session.getLevel(),
                session.getMapId(), exp, session.gold());
        return true;
    }

    /** Updates the summary the slot panel shows (the team flags are not part of it). */
    public static void storeSlot(int slot, boolean[] teamFlags, int level, int scene, int exp,
            int money) {
        slotLevels[slot] = level;
        slotScenes[slot] = scene;
        slotExp[slot] = exp;
        slotMoney[slot] = money;
    }

    public static boolean exists(int slot) {
        return storage.getRecordCount(slot) > 0;
    }

    /** Reads a saved slot's summary and play time. */
    public static void loadSlotInfo(int slot) {
        byte[] data = storage.loadRecord(slot);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            storeSlot(slot, null, in.readInt(), in.readInt(), in.readInt(), in.readInt());
        } catch (IOException e) {
            e.printStackTrace();
        }
        slotTimes[slot] = formatTime(data[data.length - 2], data[data.length - 1]);
    }

    /** Restores the Session (its scene and tile pending for the next stage) and the play time. */
    public static void loadGame(int slot) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(storage.loadRecord(slot)));
        try {
            in.skipBytes(16);
            Session.current().read(in);
            GameMain.getInstance().loadPlayTime(new int[] { in.readByte(), in.readByte() });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A filled rounded box. */
    public static void drawBox(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRoundRect(x, y, w, h, 8, 8);
    }

    private static String formatTime(int hours, int minutes) {
        StringBuffer sb = new StringBuffer();
        if (hours < 10) sb.append('0');
        sb.append(hours).append(':');
        if (minutes < 10) sb.append('0');
        return sb.append(minutes).toString();
    }
}
