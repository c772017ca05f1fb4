package rpg.extend.game;

import rpg.basic.db.DbRecord;

/**
 * What the enemies of the current battle leave: their gold (table 1 column 5) and drop items
 * (column 7, -1 = none).
 */
public class Rewards {

    public static int getGold() {
        DbRecord[] enemies = GameContext.getInstance().enemies;
        int gold = 0;
        for (int i = 0; i < enemies.length; i++) {
            gold += enemies[i].getInt(5);
        }
        return gold;
    }

    public static int[] getItems() {
        DbRecord[] enemies = GameContext.getInstance().enemies;
        int n = 0;
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].getInt(7) >= 0) n++;
        }
        int[] items = new int[n];
        n = 0;
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].getInt(7) >= 0) items[n++] = enemies[i].getInt(7);
        }
        return items;
    }
}
