/*
 * Builds one pager group of skill names, levels and icons per hero whose team flag is set, reading
 * each skill from table 5 of the database, and keeps the descriptions alongside for the text under
 * the list. Groups follow team-slot order with unflagged slots skipped. draw reads heroNames and
 * descriptions, which only reset fills, so reset must run before the first draw. update sends keys
 * either to the tab row through UiManager or to the pager, which paints each page through
 * drawList.
 */
package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import rpg.basic.db.DbRecord;
import rpg.extend.db.DataBase;
import rpg.extend.game.GameMain;
import rpg.extend.game.Hero;
import rpg.extend.game.Session;
import rpg.extend.gameUtils.MenuRenderer;

/**
 * Tab 1 of the in-game menu: the skills of each hero in the team, read only. One pager group
 * per hero; in the list, left/right change hero and up/down move.
 */
public class SkillScreen implements GameScreen, ListRenderer {

    private static final int X = 32, Y = 56, W = 176, H = 208;

    private final Pager pager = new Pager(this);
    private String[] heroNames;
    private String[][] descriptions;
    /** The list has the keys (else the tabs). */
    private boolean inList;

    public void reset() {
        inList = false;
        boolean[] team = Session.current().getTeamFlags();
        // The first pass sizes every array to the party: flags {true, true, false, false} give two
        // groups, for heroes 0 and 1.
        int count = 0;
        for (int i = 0; i < team.length; i++) {
            if (team[i]) {
                count++;
            }
        }
        heroNames = new String[count];
        descriptions = new String[count][];
        String[][] names = new String[count][];
        String[][] levels = new String[count][];
        int[][] icons = new int[count][];
        int group = 0;
        for (int i = 0; i < team.length; i++) {
            if (!team[i]) {
                continue;
            }
            Hero hero = Session.current().getHero(i);
            int[] ids = hero.getSkillIds();
            heroNames[group] = hero.getName();
            names[group] = new String[ids.length];
            levels[group] = new String[ids.length];
            icons[group] = new int[ids.length];
            descriptions[group] = new String[ids.length];
            for (int j = 0; j < ids.length; j++) {
                // Record fields used: 0 is the name, 8 the level, 12 the icon frame and 5 the
                // description.
                DbRecord skill = DataBase.getInstance().getRecord(5, ids[j]);
                names[group][j] = skill.getString(0);
                levels[group][j] = "Lv" + skill.getInt(8);
                icons[group][j] = skill.getInt(12);
                descriptions[group][j] = skill.getString(5);
            }
            group++;
        }
        // The list area sits inside the panel at x 45, y 112, 134 wide and 110 high.
        pager.setGroupsWithValues(names, levels, icons, X + 13, Y + 56, W - 42, 110);
    }

    public void draw(Graphics g) {
        MenuRenderer.drawPanel(g, X, Y, W, H);
        MenuRenderer.drawFrame(g, X, Y, UiManager.currentScreen, !inList);
        MenuRenderer.drawInset(g, X + 4, Y + 32, W - 8, H - 56, true);
        MenuRenderer.drawStatBox(g, X + 10, Y + 53, 156, 115);
        g.setColor(0);
        g.drawString(heroNames[pager.getGroup()], X + 12, Y + 35, Graphics.LEFT | Graphics.TOP);
        g.drawString(pager.getPageLabel(), X + W - 12, Y + 35, Graphics.RIGHT | Graphics.TOP);
        pager.draw(g);
        MenuRenderer.drawInfo(g, X + W - 20, Y + 53, 115, pager.getPageNumber(), pager.getPageCount());
        String[] texts = descriptions[pager.getGroup()];
        // Skips the text when the selected index lies past this group's descriptions, as for a
        // hero with no skills.
        if (pager.getSelectedIndex() < texts.length) {
            MenuRenderer.drawText(g, texts[pager.getSelectedIndex()], X + 8, Y + H - 2, 160);
        }
    }

    public void update() {
        int key = GameMain.getKeyCode();
        if (!inList) {
            // The action key or key 8 hands the keys to the list; any other key goes to tab
            // navigation.
            if (GameMain.isActionKey() || key == 8) {
                inList = true;
            } else {
                UiManager.onNavigate(key);
            }
        } else if (GameMain.isConfirmKey()) {
            inList = false;
        } else {
            pager.handleAction(key);
        }
        // Input is cleared after every branch, whichever part took the key.
        GameMain.resetInput();
    }

    public void drawList(Graphics g, int x, int y, int w, String[] names, String[] levels, int[] icons, int gap,
            int highlight) {
        // While the tabs have the keys no row is lit, since -1 matches no row in drawColumn.
        if (!inList) {
            highlight = -1;
        }
        // Names start 19 px right of the icon column; levels are right-aligned at the list's right
        // edge.
        MenuRenderer.drawColumn(g, x + 19, y, names, gap, highlight, Graphics.TOP | Graphics.LEFT);
        MenuRenderer.drawColumn(g, x + w, y, levels, gap, highlight, Graphics.TOP | Graphics.RIGHT);
        MenuRenderer.drawIcons(g, x, y + 1, gap, icons);
    }
}
