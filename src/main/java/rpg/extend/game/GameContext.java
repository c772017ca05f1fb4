/*
 * Runs a turn-based battle frame by frame from paint(). start() loads the enemies, party and
 * rewards, and open() resets the screen and hands out the first turn. nextTurn() then either opens
 * the command menu for a party member or schedules an enemy attack. The menu answers through
 * onSelect() and onBack(), and each action ends by setting a phase timer that paint() counts down
 * once per frame. Win, defeat or flight end in a 45-frame message before leave() switches the game
 * state.
 */
package rpg.extend.game;

import javax.microedition.lcdui.Graphics;

import module.ekernel.animation.Animation;
import rpg.basic.db.DbRecord;
import rpg.basic.gameUtil.GameHost;
import rpg.basic.util.BasicUtil;
import rpg.extend.db.DataBase;
import rpg.extend.gameUtils.GameMenuPanel;

/**
 * The battle screen (GameMain state 2). Turns go to the living party members in order, then to
 * the living enemies. A member chooses from the command list of GameMenuPanel: 0 attack, 1 skill,
 * 2 item, 3 rage special, 4 flee. Winning pays the gold, items and experience and returns to the
 * map; losing goes to the main menu.
 */
public class GameContext implements GameHost {

    /**
     * Created on the first getInstance() and reused for every battle; Rewards reads its enemies
     * through it.
     */
    private static GameContext instance;

    /** Party slot whose turn it is; phase 0 while it chooses a command. */
    public int currentMember;
    /** 0 choosing, 1 pause after an action, 2 enemy about to act, 3 battle over. */
    public int phase;
    public int rewardGold;
    /**
     * Drop item ids of table 6, added one each to the Session on a win.
     */
    private int[] rewardItems;

    DbRecord[] enemies = new DbRecord[0];
    /**
     * Current hp of each enemy, parallel to enemies; the full value stays in table 1 column 1.
     */
    private int[] enemyHp;
    /**
     * Battle members in team order; party slot i is also turn index i.
     */
    private Member[] party;
    /** 0..5 over the enemies, 6..8 over the party slots. */
    private final Effect[] effects = new Effect[9];
    private String[] lines;
    private GameMenuPanel menu;
    /** Ids of the skill or item list that is open. */
    private int[] listIds;
    /**
     * turn is the index of the actor now acting, party slots first and enemies after; timer counts
     * the frames left in phases 1 to 3; tick counts paint() calls for the enemy animations.
     */
    private int turn, timer, tick;
    private boolean lost;

    private GameContext() {
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new Effect();
        }
    }

    public static GameContext getInstance() {
        if (instance == null) instance = new GameContext();
        return instance;
    }

    /** Portrait animation of a script speaker (characters 1..6), -1 for none. */
    public int getPortrait(int character) {
        return character >= 1 && character <= 6 ? 58 + character : -1;
    }

    public void setRewardItems(int[] items) {
        rewardItems = items;
    }

    /** Sets up the enemies (table 1 ids) and the party (up to 3 team heroes). */
    public void start(int[] enemyIds) {
        DataBase db = DataBase.getInstance();
        enemies = new DbRecord[enemyIds.length];
        enemyHp = new int[enemyIds.length];
        for (int i = 0; i < enemyIds.length; i++) {
            // Enemy rows come from table 1; column 1 is the full hp that the bar is measured
            // against.
            enemies[i] = db.getRecord(1, enemyIds[i]);
            enemyHp[i] = enemies[i].getInt(1);
        }
        Session session = Session.current();
        boolean[] team = session.getTeamFlags();
        PartyPanel panel = PartyPanel.getInstance();
        panel.clearMembers();
        Member[] found = new Member[3];
        int n = 0;
        // Takes the first three flagged heroes in team order; n ends as the member count, 0 to 3.
        for (int i = 0; i < team.length && n < 3; i++) {
            if (team[i]) {
                found[n] = new Member(session.getHero(i));
                panel.addMember(found[n++]);
            }
        }
        party = new Member[n];
        System.arraycopy(found, 0, party, 0, n);
        // Rewards reads the enemies array through getInstance(), so these calls must come after
        // enemies is assigned above.
        rewardGold = Rewards.getGold();
        rewardItems = Rewards.getItems();
    }

    /** Begins the battle set up by start(); the flags of GameScene.startBattle are not used. */
    public void open(boolean normal, boolean enterStyle, boolean pauseBgm) {
        for (int i = 0; i < effects.length; i++) {
            effects[i].reset();
        }
        lines = null;
        lost = false;
        // -1 so that the first increment in nextTurn() lands on slot 0, the first member.
        turn = -1;
        nextTurn();
    }

    /** Draws the battle and advances it by one frame. */
    public void paint(Graphics g) {
        tick++;
        g.setClip(0, 0, 240, 320);
        g.setColor(0x2C4A34);
        g.fillRect(0, 0, 240, 320);
        for (int i = 0; i < enemies.length; i++) {
            if (enemyHp[i] > 0) {
                Animation a = Animation.load(enemies[i].getInt(6));
                // The frame advances once every 4 paint calls and wraps at the frame count.
                a.drawFrame(g, enemyX(i), enemyY(i), 0, (tick / 4) % a.getFrameCount(0), 0);
                g.setColor(0xD03020);
                // Bar scaled to 40 px: 30 hp left of 120 gives 40 * 30 / 120 = 10 px.
                g.fillRect(enemyX(i) - 20, enemyY(i) + 2, 40 * enemyHp[i] / enemies[i].getInt(1), 3);
            }
        }
        PartyPanel.getInstance().paint(g);
        for (int i = 0; i < effects.length; i++) {
            effects[i].paint(g);
        }
        if (lines != null) {
            // 18 px per line plus a 6 px margin: three lines give a 60 px box.
            int h = lines.length * 18 + 6;
            g.setColor(0x202020);
            g.fillRect(10, 4, 220, h);
            g.setColor(0xFFFFFF);
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], 120, 7 + i * 18, Graphics.HCENTER | Graphics.TOP);
            }
        }
        // Only phase 0 waits for input; phases 1 to 3 count timer down once per frame and then
        // move the battle on.
        switch (phase) {
        case 0:
            menu.paint(g);
            break;
        case 1:
            if (--timer <= 0) nextTurn();
            break;
        case 2:
            if (--timer <= 0) enemyAct();
            break;
        case 3:
            if (--timer <= 0) leave();
            break;
        }
    }

    private static int enemyX(int i) {
        // Three columns at x 40, 120 and 200, shared by enemies 0..2 and 3..5.
        return 40 + (i % 3) * 80;
    }

    /** Two rows, above and below the command ring GameMenuPanel draws around (120, 160). */
    private static int enemyY(int i) {
        return i < 3 ? 105 : 255;
    }

    private static int memberX(int slot) {
        // Party slots at x 41, 119 and 197, where the effects of slots 6..8 appear.
        return 41 + slot * 78;
    }

    private void say(String text) {
        lines = new String[] { text };
    }

    /**
     * Lowest-index living enemy, or -1 when all are down; attacks and single-target skills hit it.
     */
    private int firstEnemy() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemyHp[i] > 0) return i;
        }
        return -1;
    }

    private boolean canAct(int t) {
        // Turn t is party slot t below party.length, else enemy t - party.length: with 2 members
        // and 3 enemies, turn 3 is enemy 1.
        return t < party.length ? party[t].isAlive() : enemyHp[t - party.length] > 0;
    }

    private void nextTurn() {
        // Victory is checked first; defeat is checked only while an enemy still stands.
        if (firstEnemy() < 0) {
            win();
            return;
        }
        boolean alive = false;
        for (int i = 0; i < party.length; i++) {
            alive |= party[i].isAlive();
        }
        if (!alive) {
            lost = true;
            finish(new String[] { "战斗失败" });
            return;
        }
        int total = party.length + enemies.length;
        // Skips fallen actors and wraps to slot 0; it ends because a member and an enemy are both
        // alive at this point.
        do {
            turn = (turn + 1) % total;
        } while (!canAct(turn));
        if (turn < party.length) {
            currentMember = turn;
            phase = 0;
            GameMain.resetInput();
            menu = GameMenuPanel.getInstance(this);
            menu.openMainList();
        } else {
            // An enemy acts on its own after 15 frames.
            phase = 2;
            timer = 15;
        }
    }

    private void endAction() {
        phase = 1;
        // paint() counts 12 frames before nextTurn() picks the next actor.
        timer = 12;
    }

    private void finish(String[] text) {
        lines = text;
        phase = 3;
        // leave() runs after 45 frames and reads lost to choose the next screen.
        timer = 45;
    }

    /** Deals max(1, attack - defense / 2 + 0..4) to enemy e. */
    private void hitEnemy(int e, int attack) {
        // Example: attack 30 against defense 20 gives 30 - 10 + 0..4 = 20..24; any result below 1
        // becomes 1.
        int damage = Math.max(1, attack - enemies[e].getInt(3) / 2 + BasicUtil.random(5, true));
        enemyHp[e] = Math.max(0, enemyHp[e] - damage);
        effects[e].show(enemyX(e), enemyY(e) - 40, "-" + damage);
    }

    /** The command list and the skill, item and special screens answer here. */
    public void onSelect(int index) {
        // menu.mode tells which screen answered; in the lists, index is the row picked and listIds
        // maps it to an id.
        switch (menu.mode) {
        case 1:
            command(index);
            break;
        case 2:
            useSkill(listIds[index]);
            break;
        case 3:
            useItem(listIds[index]);
            break;
        case 5:
            Member m = party[currentMember];
            for (int e = 0; e < enemies.length; e++) {
                // The special hits every living enemy with triple attack; rage then restarts from
                // 0.
                if (enemyHp[e] > 0) hitEnemy(e, m.profile.getAttack() * 3);
            }
            m.rage = 0;
            say(m.profile.getName() + "：绝技！");
            endAction();
            break;
        }
    }

    /** Back from a list (or a missed special) returns to the command list. */
    public void onBack() {
        // Within the command list itself, back does nothing, so a member leaves it only by
        // choosing.
        if (menu.mode != 1) menu.openMainList();
    }

    private void command(int index) {
        Member m = party[currentMember];
        switch (index) {
        // Attack hits the first living enemy and adds 20 rage, so five attacks fill the gauge.
        case 0:
            hitEnemy(firstEnemy(), m.profile.getAttack());
            m.addRage(20);
            say(m.profile.getName() + "：攻击");
            endAction();
            break;
        case 1: {
            listIds = m.profile.getSkillIds();
            boolean[] usable = new boolean[listIds.length];
            for (int i = 0; i < listIds.length; i++) {
                usable[i] = m.profile.canApply(DataBase.getInstance().getRecord(5, listIds[i]));
            }
            menu.openItemList(listIds, null, usable, 2);
            break;
        }
        case 2: {
            byte[][] rows = Session.current().getMedicines();
            listIds = new int[rows.length];
            int[] counts = new int[rows.length];
            for (int i = 0; i < rows.length; i++) {
                listIds[i] = rows[i][0];
                counts[i] = rows[i][1];
            }
            menu.openItemList(listIds, counts, null, 3);
            break;
        }
        case 3:
            // Without full rage the message shows and phase stays 0, so the member chooses again.
            if (m.rage >= Member.MAX_RAGE) {
                menu.openAnimation();
            } else {
                say("怒气不足");
            }
            break;
        case 4:
            // Flight pays nothing and leaves lost false, so leave() returns to the map.
            finish(new String[] { "逃跑成功" });
            break;
        }
    }

    /** A type 10 skill heals the member (column 7 = 2: all members); others strike. */
    private void useSkill(int id) {
        DbRecord skill = DataBase.getInstance().getRecord(5, id);
        Member m = party[currentMember];
        m.profile.spendMp(skill.getInt(2));
        boolean all = skill.getInt(7) == 2;
        if (skill.getInt(4) == 10) {
            for (int i = 0; i < party.length; i++) {
                // Heals pass over fallen members, so a heal does not revive.
                if (party[i].isAlive() && (all || i == currentMember)) {
                    party[i].profile.heal(skill.getInt(1));
                    effects[6 + i].show(memberX(i), 262, "+" + skill.getInt(1));
                }
            }
        } else {
            int first = firstEnemy();
            for (int e = 0; e < enemies.length; e++) {
                if (enemyHp[e] > 0 && (all || e == first)) {
                    // Example: attack 30 plus power 15 against defense 20 deals 35..39 to each
                    // target.
                    hitEnemy(e, m.profile.getAttack() + skill.getInt(1));
                }
            }
        }
        say(m.profile.getName() + "：" + skill.getString(0));
        endAction();
    }

    /** Uses one medicine like the item menu does; refused when nobody needs it. */
    private void useItem(int id) {
        DbRecord item = DataBase.getInstance().getRecord(6, id);
        Session session = Session.current();
        boolean used = false;
        for (int i = 0; i < party.length; i++) {
            // Column 2 equal to 2 targets every living member; otherwise only the acting member is
            // targeted.
            boolean target = item.getInt(2) == 2 ? party[i].isAlive() : i == currentMember;
            if (target && party[i].profile.useMedicine(id)) {
                used = true;
                // For the all-member kind, restoreMedicine follows each successful use, and
                // removeMedicine runs once after the loop.
                if (item.getInt(2) == 2) session.restoreMedicine((byte) id);
                // The number shown is the hp amount in column 3, even when only mp rose.
                effects[6 + i].show(memberX(i), 262, "+" + item.getInt(3));
            }
        }
        // A refused item spends no turn: the command list reopens and phase stays 0.
        if (!used) {
            say("无需使用");
            menu.openMainList();
            return;
        }
        if (item.getInt(2) == 2) session.removeMedicine((byte) id);
        say(party[currentMember].profile.getName() + "：" + item.getString(0));
        endAction();
    }

    private void enemyAct() {
        int e = turn - party.length;
        int[] living = new int[party.length];
        int n = 0;
        for (int i = 0; i < party.length; i++) {
            if (party[i].isAlive()) living[n++] = i;
        }
        // random(n, true) gives 0..n-1 as in hitEnemy, so one living member is picked; n is at
        // least 1 because nextTurn() found one alive.
        int t = living[BasicUtil.random(n, true)];
        Hero hero = party[t].profile;
        // Enemy attack comes from table 1 column 2 and uses the same formula as hitEnemy, with the
        // hero's defense.
        int damage = Math.max(1,
                enemies[e].getInt(2) - hero.getDefense() / 2 + BasicUtil.random(5, true));
        hero.hp = Math.max(0, hero.hp - damage);
        party[t].addRage(10);
        effects[6 + t].show(memberX(t), 262, "-" + damage);
        say(enemies[e].getString(0) + "：攻击");
        endAction();
    }

    /** Pays the rewards: gold, drop items, and the enemies' experience to every team hero. */
    private void win() {
        Session session = Session.current();
        session.addGold(rewardGold);
        int exp = 0;
        for (int i = 0; i < enemies.length; i++) {
            exp += enemies[i].getInt(4);
        }
        boolean[] team = session.getTeamFlags();
        for (int i = 0; i < team.length; i++) {
            if (team[i]) session.getHero(i).gainExp(exp);
        }
        StringBuffer got = new StringBuffer("获得");
        for (int i = 0; i < rewardItems.length; i++) {
            session.addItem(rewardItems[i], 1);
            got.append(' ').append(DataBase.getInstance().getRecord(6, rewardItems[i]).getString(0));
        }
        PartyPanel.getInstance().snapshotStats();
        // The third line is empty when nothing dropped.
        finish(new String[] { "胜利", "金钱+" + rewardGold + " 经验+" + exp,
                rewardItems.length > 0 ? got.toString() : "" });
    }

    /** Back to the map, or after a defeat to the main menu. */
    private void leave() {
        GameMain game = GameMain.getInstance();
        GameMain.resetInput();
        // lost is set only by the defeat branch of nextTurn(), so wins and flight both return to
        // map state 1.
        if (lost) {
            game.setState(0);
            game.getWorld().setScreen(2);
        } else {
            game.setState(1);
        }
    }
}
