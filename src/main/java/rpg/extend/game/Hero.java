package rpg.extend.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import rpg.basic.db.DbRecord;
import rpg.extend.db.DataBase;

/**
 * One hero of the party, built from its row of database table 0. Max stats grow with the level.
 */
public class Hero {

    private final int roleId;
    private final DbRecord base;
    int level = 1;
    int exp;
    int hp, maxHp, mp, maxMp;
    private int attack, defense;
    private int[] skills;
    public int faceId;

    public Hero(int roleId) {
        this.roleId = roleId;
        base = DataBase.getInstance().getRecord(0, roleId);
        faceId = base.getInt(11);
        skills = base.getInts(12);
        refreshStats();
        hp = maxHp;
        mp = maxMp;
    }

    public String getName() {
        return base.getString(0);
    }

    /** Also the hero's animation id. */
    public int getRoleId() {
        return roleId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** Experience gathered within the current level. */
    public int getExp() {
        return exp;
    }

    public int getAttack() {
        return attack;
    }

    public int getDefense() {
        return defense;
    }

    public int getMp() {
        return mp;
    }

    public int getSpeed() {
        return base.getInt(5);
    }

    /** Strength, agility, intellect, spirit, luck. */
    public int[] getBaseStats() {
        return new int[] { base.getInt(6), base.getInt(7), base.getInt(8), base.getInt(9),
                base.getInt(10) };
    }

    public int getPortraitFrame() {
        return faceId;
    }

    public int[] getSkillIds() {
        return skills;
    }

    public void learnSkill(int id) {
        for (int i = 0; i < skills.length; i++) {
            if (skills[i] == id) return;
        }
        int[] more = new int[skills.length + 1];
        System.arraycopy(skills, 0, more, 0, skills.length);
        more[skills.length] = id;
        skills = more;
    }

    /** True when the hero has the mp the skill costs (table 5 column 2). */
    public boolean canApply(DbRecord skill) {
        return mp >= skill.getInt(2);
    }

    /** Heals this hero by the skill's power; false when already at full hp. */
    public boolean applyTo(DbRecord skill) {
        if (hp >= maxHp) return false;
        heal(skill.getInt(1));
        return true;
    }

    /**
     * Uses one medicine of table 6 on this hero: restores hp (column 3) and mp (column 4) and takes
     * one from the Session's stock. False, with nothing taken, when neither can rise.
     */
    public boolean useMedicine(int itemId) {
        DbRecord item = DataBase.getInstance().getRecord(6, itemId);
        int addHp = item.getInt(3);
        int addMp = item.getInt(4);
        if (!(addHp > 0 && hp < maxHp) && !(addMp > 0 && mp < maxMp)) return false;
        heal(addHp);
        mp = Math.min(maxMp, mp + addMp);
        Session.current().removeItem(itemId, 1);
        return true;
    }

    public void heal(int n) {
        hp = Math.min(maxHp, hp + n);
    }

    /** Takes a skill's cost (table 5 column 2) from the mp. */
    public void spendMp(int n) {
        mp -= n;
    }

    /** Full recovery of hp and mp. */
    public void clearStatus() {
        hp = maxHp;
        mp = maxMp;
    }

    /** Recomputes the max stats from the level; hp and mp are kept within them. */
    public void refreshStats() {
        int up = level - 1;
        maxHp = base.getInt(1) + base.getInt(13) * up;
        maxMp = base.getInt(2) + 5 * up;
        attack = base.getInt(3) + 2 * up;
        defense = base.getInt(4) + up;
        hp = Math.min(hp, maxHp);
        mp = Math.min(mp, maxMp);
    }

    /** exp counts within the level; level * 100 of it makes a level. */
    public void gainExp(int n) {
        exp += n;
        while (exp >= level * 100) {
            exp -= level * 100;
            level++;
            refreshStats();
        }
    }

    void write(DataOutputStream out) throws IOException {
        out.writeInt(level);
        out.writeInt(exp);
        out.writeInt(hp);
        out.writeInt(mp);
        out.writeByte(skills.length);
        for (int i = 0; i < skills.length; i++) {
            out.writeByte(skills[i]);
        }
    }

    void read(DataInputStream in) throws IOException {
        level = in.readInt();
        exp = in.readInt();
        refreshStats();
        hp = in.readInt();
        mp = in.readInt();
        skills = new int[in.readByte()];
        for (int i = 0; i < skills.length; i++) {
            skills[i] = in.readByte();
        }
    }

    /** Current and max hp, shown in the menus' hero rows. */
    public int getHp() {
        return hp;
    }

    public int getMaxHp() {
        return maxHp;
    }
}
