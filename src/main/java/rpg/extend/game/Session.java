package rpg.extend.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The state of one game: gold, heroes and party, goods, travel target and destinations, removed
 * scene actors. Written whole into a save and read back from it.
 */
public class Session {

    private static final int[] PLACES = { 3, 12, 30, 44 };

    private static Session instance;

    private int gold;
    private Hero[] heroes;
    private boolean[] team;
    /** Count held per table 6 id (medicines) and per table 7 id (gear). */
    private byte[] items, gear;
    private byte[] skillBooks, materials;
    private int[] storyState;
    private int mapId, targetX, targetY;
    private boolean pending;
    private boolean[] unlocked;
    /** scene * 1000 + actor id of the actors taken off their scenes. */
    private Vector removed;

    public static Session current() {
        if (instance == null) {
            instance = new Session();
            instance.reset();
        }
        return instance;
    }

    /** The state of a new game. */
    public void reset() {
        gold = 200;
        heroes = new Hero[4];
        for (int i = 0; i < 4; i++) {
            heroes[i] = new Hero(i);
        }
        team = new boolean[] { true, true, false, false };
        items = new byte[128];
        gear = new byte[128];
        items[0] = 3;
        items[1] = 2;
        skillBooks = new byte[] { 0, 1 };
        materials = new byte[] { 0 };
        storyState = new int[1];
        mapId = 0;
        pending = false;
        unlocked = new boolean[] { true, false, false, false };
        removed = new Vector();
    }

    public int gold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void addGold(int n) {
        gold += n;
    }

    public void spendGold(int n) {
        gold -= n;
    }

    /** Adds to the count of a table 6 id, at most 99 held. */
    public void addItem(int id, int n) {
        items[id] = (byte) Math.min(99, items[id] + n);
    }

    /** At 0 the id's row leaves getMedicines(). */
    public void removeItem(int id, int n) {
        items[id] = (byte) Math.max(0, items[id] - n);
    }

    public void addGear(int id, int n) {
        gear[id] = (byte) Math.min(99, gear[id] + n);
    }

    public void removeGear(int id, int n) {
        gear[id] = (byte) Math.max(0, gear[id] - n);
    }

    /** Count held of a table 6 id. */
    public int countOf(byte id) {
        return items[id];
    }

    /** Count held of a table 7 id. */
    public int heldCount(int id) {
        return gear[id];
    }

    public int itemCount() {
        return rowCount(items);
    }

    public int gearCount() {
        return rowCount(gear);
    }

    /** A fresh snapshot of the held medicines, rows {id, count} in id order. */
    public byte[][] getMedicines() {
        return rows(items);
    }

    public byte[][] gearSlots() {
        return rows(gear);
    }

    private static int rowCount(byte[] counts) {
        int n = 0;
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) n++;
        }
        return n;
    }

    private static byte[][] rows(byte[] counts) {
        byte[][] out = new byte[rowCount(counts)][];
        int k = 0;
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) out[k++] = new byte[] { (byte) i, counts[i] };
        }
        return out;
    }

    public byte[] getSkillBooks() {
        return skillBooks;
    }

    public byte[] getMaterials() {
        return materials;
    }

    /**
     * Gives back the medicine a hero took in Hero.useMedicine, so that one item shared by all the
     * party (ItemMenu) costs one, taken by removeMedicine.
     */
    public void restoreMedicine(byte id) {
        addItem(id, 1);
    }

    public void removeMedicine(byte id) {
        removeItem(id, 1);
    }

    public void removeSkillBook(byte id) {
        for (int i = 0; i < skillBooks.length; i++) {
            if (skillBooks[i] == id) {
                byte[] rest = new byte[skillBooks.length - 1];
                System.arraycopy(skillBooks, 0, rest, 0, i);
                System.arraycopy(skillBooks, i + 1, rest, i, rest.length - i);
                skillBooks = rest;
                return;
            }
        }
    }

    /** Party flags by hero slot. */
    public boolean[] getTeamFlags() {
        return team;
    }

    public void joinParty(int i) {
        team[i] = true;
    }

    public Hero getHero(int i) {
        return heroes[i];
    }

    public int getMemberCount() {
        return heroes.length;
    }

    public int getMemberId(int i) {
        return heroes[i].getRoleId();
    }

    /** Hero 0's level. */
    public int getLevel() {
        return heroes[0].getLevel();
    }

    public int[] getStoryState() {
        return storyState;
    }

    public int getMapId() {
        return mapId;
    }

    /** Sets the scene to load and the hero's arrival tile there. */
    public void setTravelTarget(int scene, int x, int y) {
        mapId = scene;
        targetX = x;
        targetY = y;
        pending = true;
    }

    public boolean isPending() {
        return pending;
    }

    public int getTargetX() {
        return targetX;
    }

    public int getTargetY() {
        return targetY;
    }

    public void unlock(int i) {
        unlocked[i] = true;
    }

    /** The travel scene ids, 0 where still locked. */
    public int[] getDestinations() {
        int[] out = new int[4];
        for (int i = 0; i < 4; i++) {
            if (unlocked[i]) out[i] = PLACES[i];
        }
        return out;
    }

    /** The index-th unlocked destination. */
    public int getDestinationAt(int index) {
        int[] d = getDestinations();
        for (int i = 0; i < d.length; i++) {
            if (d[i] != 0 && index-- == 0) return d[i];
        }
        return 0;
    }

    /** Makes the index-th unlocked destination the scene to load. */
    public void selectDestination(int index) {
        mapId = getDestinationAt(index);
    }

    public boolean isRemoved(int scene, int actorId) {
        return removed.contains(new Integer(scene * 1000 + actorId));
    }

    public void remove(int scene, int actorId) {
        if (!isRemoved(scene, actorId)) removed.addElement(new Integer(scene * 1000 + actorId));
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(gold);
        for (int i = 0; i < 4; i++) {
            heroes[i].write(out);
            out.writeBoolean(team[i]);
            out.writeBoolean(unlocked[i]);
        }
        out.write(items);
        out.write(gear);
        out.writeByte(skillBooks.length);
        out.write(skillBooks);
        out.writeByte(materials.length);
        out.write(materials);
        out.writeInt(storyState[0]);
        out.writeInt(mapId);
        out.writeInt(targetX);
        out.writeInt(targetY);
        out.writeBoolean(pending);
        out.writeShort(removed.size());
        for (int i = 0; i < removed.size(); i++) {
            out.writeInt(((Integer) removed.elementAt(i)).intValue());
        }
    }

    public void read(DataInputStream in) throws IOException {
        reset();
        gold = in.readInt();
        for (int i = 0; i < 4; i++) {
            heroes[i].read(in);
            team[i] = in.readBoolean();
            unlocked[i] = in.readBoolean();
        }
        in.readFully(items);
        in.readFully(gear);
        skillBooks = new byte[in.readByte()];
        in.readFully(skillBooks);
        materials = new byte[in.readByte()];
        in.readFully(materials);
        storyState[0] = in.readInt();
        mapId = in.readInt();
        targetX = in.readInt();
        targetY = in.readInt();
        pending = in.readBoolean();
        for (int n = in.readShort(); n > 0; n--) {
            removed.addElement(new Integer(in.readInt()));
        }
    }
}
