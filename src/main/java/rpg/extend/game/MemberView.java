package rpg.extend.game;

/**
 * The values the party panel shows for one battle member.
 */
interface MemberView {

    int getHp();

    int getExp();

    int getRage();

    int getMaxHp();

    int getMaxExp();

    int getMaxRage();
}
