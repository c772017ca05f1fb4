package rpg.extend.game;

/**
 * A hero taking part in a battle: the hero's hp and exp plus a rage gauge that fills as it
 * fights and is spent on the special attack.
 */
class Member implements MemberView {

    static final int MAX_RAGE = 100;

    /** The hero (its faceId and name are shown by PartyPanel). */
    public Hero profile;
    public Hero status;
    int rage;

    Member(Hero hero) {
        profile = hero;
        status = hero;
    }

    boolean isAlive() {
        return profile.hp > 0;
    }

    void addRage(int n) {
        rage = Math.min(MAX_RAGE, rage + n);
    }

    public int getHp() {
        return profile.hp;
    }

    public int getExp() {
        return profile.exp;
    }

    public int getRage() {
        return rage;
    }

    public int getMaxHp() {
        return profile.maxHp;
    }

    public int getMaxExp() {
        return profile.level * 100;
    }

    public int getMaxRage() {
        return MAX_RAGE;
    }

    /** Drops the hero when the battle's panel is cleared. */
    public void release() {
        profile = null;
        status = null;
    }
}
