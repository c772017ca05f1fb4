/*
 * Shows the recruited party members, their stats and each member's skill list, and lets the player
 * cast a skill on one member or on all of them. reset builds the member, actor and icon arrays
 * from the session's team flags. It then loads each member's skills into the per-member arrays
 * names, skillLevels, skillIcons and descriptions and hands them to the Pager. update and draw
 * both branch on mode: 0 browses and passes other keys to UiManager, 10 moves through the selected
 * member's skills, and 2 picks a target after selectSkill accepts a skill, with applySkill doing
 * the work. Actor positions are given in fixed point, shifted left by 10 bits.
 */
package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import module.ekernel.animation.Animation;
import rpg.basic.actor.Actor;
import rpg.basic.db.DbRecord;
import rpg.extend.db.DataBase;
import rpg.extend.game.GameMain;
import rpg.extend.game.Hero;
import rpg.extend.game.Session;
import rpg.extend.gameUtils.MenuRenderer;

/**
 * 队伍界面。
 */
public class PartyScreen implements GameScreen, ListRenderer {

    private int mode;                           // 模式：0=浏览, 2=选择目标, 10=技能列表
    private int selectedIndex;                  // 当前选中的角色索引
    private int cursor;                         // 光标位置
    private Session session;                    // 玩家会话
    private Hero[] members;                     // 队伍成员
    private Actor[] actors;                     // 角色 Actor
    /**
     * The four per-member arrays below are indexed first by member, then by skill; initMembers
     * sizes them and loadSkills fills them.
     */
    String[][] descriptions;                    // 描述字符串
    String[][] names;                           // 名称字符串
    String[][] skillLevels;                     // 值字符串
    private int[][] skillIcons;
    private int[] icons;                        // 图标索引数组
    private int listY;                          // 列表 Y 坐标
    private int listX;                          // 列表 X 坐标
    private int panelX;                         // 面板 X 坐标
    private int panelY;                         // 面板 Y 坐标
    private int listWidth;                      // 列表宽度
    private int listHeight;                     // 列表高度
    private String selectedName;                // 选中的名称
    private String selectedLevel;               // 选中的等级值
    private String selectedStrength;            // 选中的力量
    private String selectedDefense;             // 选中的防御
    private int selectedPortraitFrame;
    private int panelWidth;                     // 面板宽度
    private int panelHeight;                    // 面板高度
    private boolean forAllMembers;              // 技能作用于全体
    private Pager menu = new Pager(this);       // 分页菜单

    public PartyScreen() {
        layout();
    }

    /**
     * 初始化布局。
     */
    private void layout() {
        panelWidth = 176;
        panelHeight = 208;
        // (240 - 176) / 2 = 32 and (320 - 208) / 2 = 56 centre the panel in a 240 by 320 area.
        panelX = (240 - panelWidth) / 2;
        panelY = (320 - panelHeight) / 2;
        // 32 + 13 = 45.
        listX = panelX + 13;
        // listY is 56 + 56 = 112 and listWidth is 176 - 42 = 134; reset hands these to the Pager.
        listY = panelY + 56;
        listWidth = panelWidth - 42;
        listHeight = 110;
    }

    /**
     * 绘制队伍界面。
     */
    public void draw(Graphics graphics) {
        MenuRenderer.drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);
        MenuRenderer.drawFrame(graphics, panelX, panelY, UiManager.currentScreen, mode == 0);
        MenuRenderer.drawInset(graphics, panelX + 4, panelY + 32, panelWidth - 8, panelHeight - 56, true);

        int rowY;

        switch (mode) {
            case 0:
            case 10:
                // Browse and skill-list modes share the portrait, stat box, list and page info.
                // The portrait is told whether the list is open (mode != 0) and whether it is
                // empty.
                MenuRenderer.drawPortrait(graphics, icons,
                        panelX + 1, panelY + 28,
                        selectedIndex, mode != 0, menu.isEmpty());
                MenuRenderer.drawStatBox(graphics, panelX + 10, panelY + 53, 156, 115);
                paintOverlay(graphics);
                MenuRenderer.drawInfo(graphics,
                        panelX + panelWidth - 20,
                        panelY + 53, 115, menu.getPageNumber(), menu.getPageCount());
                break;
            case 2:
                for (int row = 0; row < members.length; row++) {
                    // Rows are panelHeight / 5 = 41 pixels tall with 3 pixels between them, so row
                    // 1 starts at 56 + 37 + 44 = 137.
                    rowY = panelY + 37 + (panelHeight / 5) * row + 3 * row;
                    // Every row is highlighted when the skill targets all members; otherwise only
                    // the cursor row is.
                    MenuRenderer.drawRow(graphics, panelX + 28, rowY, panelWidth - 63,
                            panelHeight / 5, actors[row],
                            members[row], forAllMembers || row == cursor);
                }
                break;
            default:
                break;
        }
        // The description of the selected skill is drawn in every mode.
        paintDescription(graphics);
    }

    /**
     * 绘制覆盖层（技能列表）。
     */
    public void paintOverlay(Graphics graphics) {
        // 仅在模式不为 0 且列表不为空时绘制高亮
        if (mode != 0 && !menu.isEmpty()) {
            graphics.setColor(0x65D2BD);
            // The row step and the bar height are both itemHeight.
            graphics.fillRect(
                    panelX + 11,
                    panelY + 56 + menu.itemHeight * menu.getIndexInPage(),
                    154,
                    menu.itemHeight
            );
        }
        // 绘制页码信息
        graphics.setColor(0xA89C95);
        // The page label is drawn only when the Pager supplies one.
        if (menu.getPageLabel() != null) {
            graphics.drawString(menu.getPageLabel(),
                    panelX + 142, panelY + 36, Graphics.TOP | Graphics.LEFT);
        }
        menu.draw(graphics);
    }

    /**
     * 重置队伍界面状态。
     */
    public void reset() {
        // Order matters: initMembers sizes members and the per-member arrays that updateSelected
        // and loadSkills use, and the Pager gets the arrays only once they are filled.
        mode = 0;
        session = Session.current();
        initMembers();
        updateSelected();
        loadSkills();
        menu.setGroupsWithValues(names, skillLevels, skillIcons,
                listX, listY, listWidth, listHeight);
    }

    /**
     * 更新队伍界面状态。
     */
    public void update() {
        int key = GameMain.getKeyCode();
        switch (mode) {
            case 0:
                // Action or key 8 opens the selected member's skill list; other keys go to
                // UiManager for switching screens.
                if (GameMain.isActionKey() || key == 8) {
                    mode = 10;
                    // The key only opens the list; it must not also pick a skill there.
                    GameMain.resetInput();
                    break;
                }
                UiManager.onNavigate(key);
                break;
            case 2:
                // Confirm leaves targeting for the skill list and moves every actor to (panelX +
                // 40, panelY + 100) in fixed point, which is 72 << 10 = 73728 on x.
                if (GameMain.isConfirmKey()) {
                    mode = 10;
                    for (int i = 0; i < actors.length; i++) {
                        actors[i].moveTo((panelX + 40) << 10,
                                (panelY + 100) << 10);
                    }
                }
                if (GameMain.isActionKey()) {
                    // The confirm and action checks both run in the same frame, and action applies
                    // the skill to the current target or to all members.
                    applySkill();
                }
                // When targeting all members, cursor keys are ignored; the key is still used up so
                // that one press applies the skill once.
                if (forAllMembers) {
                    GameMain.resetInput();
                    return;
                }
                // Keys 4 and 8 move the target cursor with wrap-around; with three members, key 4
                // at cursor 0 goes to 2.
                switch (key) {
                    case 4:
                        cursor--;
                        if (cursor < 0) cursor = members.length - 1;
                        break;
                    case 8:
                        cursor++;
                        if (cursor > members.length - 1) cursor = 0;
                        break;
                    default:
                        break;
                }
                GameMain.resetInput();
                break;
            case 10:
                // Confirm closes the skill list and returns to browse mode.
                if (GameMain.isConfirmKey()) {
                    mode = 0;
                    GameMain.resetInput();
                    return;
                }
                if (GameMain.isActionKey()) {
                    // An accepted skill switches to mode 2 inside selectSkill; otherwise the list
                    // stays open.
                    selectSkill();
                    GameMain.resetInput();
                    return;
                }
                if (key == 8 || key == 4) {
                    MenuRenderer.onCursorMove();
                } else if (key == 2) {
                    // Key 2 moves to the next member and key 1 to the previous one, wrapping at
                    // both ends, and updateSelected refreshes the stat strings.
                    selectedIndex++;
                    if (selectedIndex > members.length - 1) selectedIndex = 0;
                    updateSelected();
                    MenuRenderer.onCursorMove();
                } else if (key == 1) {
                    selectedIndex--;
                    if (selectedIndex < 0) selectedIndex = members.length - 1;
                    updateSelected();
                    MenuRenderer.onCursorMove();
                }
                // The Pager gets the key in every case, after any member change above.
                menu.handleAction(key);
                GameMain.resetInput();
                break;
            default:
                break;
        }
    }

    /**
     * 绘制描述。
     */
    public void paintDescription(Graphics graphics) {
        // A member with fewer skills than the selected index, such as one with none, draws no
        // description.
        if (menu.getSelectedIndex() < descriptions[menu.getGroup()].length) {
            MenuRenderer.drawText(graphics,
                    descriptions[menu.getGroup()][menu.getSelectedIndex()],
                    panelX + 8, panelY + panelHeight - 2, 160);
        }
    }

    /**
     * 初始化队伍成员。
     */
    public void initMembers() {
        selectedIndex = 0;
        int count = 0;
        // Members are counted from the team flags first so the arrays get exact sizes, and a party
        // with no flags set still gets one slot.
        boolean[] recruited = Session.current().getTeamFlags();
        for (int i = 0; i < recruited.length; i++) {
            if (recruited[i]) {
                count++;
            }
        }
        if (count == 0) count = 1;
        actors = new Actor[count];
        members = new Hero[count];
        icons = new int[count];

        int filled = 0;
        for (int i = 0; i < recruited.length; i++) {
            if (recruited[i]) {
                // filled indexes the compact arrays while i walks all the flags, so hero i lands
                // in the next free slot.
                members[filled] = Session.current().getHero(i);
                actors[filled] = new Actor(
                        members[filled].getRoleId(),
                        Animation.load(members[filled].getRoleId())
                );
                actors[filled].prepare();
                icons[filled] = MenuRenderer.iconIds[members[filled].getRoleId()];
                // Actors start at (panelX + 44, panelY + 100), shifted left 10 bits for fixed
                // point, which is 76 << 10 = 77824 on x.
                actors[filled++].setPosition(
                        (panelX + 44) << 10,
                        (panelY + 100) << 10,
                        0
                );
            }
        }

        // With no recruited member, hero 0 fills the single slot and uses icon iconIds[0].
        if (filled == 0) {
            members[0] = Session.current().getHero(0);
            actors[0] = new Actor(members[0].getRoleId(),
                    Animation.load(members[0].getRoleId()));
            actors[0].prepare();
            icons[filled] = MenuRenderer.iconIds[0];
            actors[filled++].setPosition((panelX + 44) << 10,
                    (panelY + 100) << 10, 0);
        }

        // The outer skill arrays are sized by filled, which equals the member count here;
        // loadSkills fills the inner arrays.
        descriptions = new String[filled][];
        names = new String[filled][];
        skillLevels = new String[filled][];
        skillIcons = new int[filled][];
    }

    /**
     * 加载技能列表。
     */
    public void loadSkills() {
        DataBase db = DataBase.getInstance();
        for (int i = 0; i < members.length; i++) {
            int[] skillIds = members[i].getSkillIds();
            names[i] = new String[skillIds.length];
            skillLevels[i] = new String[skillIds.length];
            skillIcons[i] = new int[skillIds.length];
            descriptions[i] = new String[skillIds.length];
            for (int j = 0; j < skillIds.length; j++) {
                // Skill rows come from table 5: column 0 is the name, 12 the icon and 5 the
                // description. A member with no skills gets zero-length arrays.
                DbRecord skillRecord = db.getRecord(5, skillIds[j]);
                names[i][j] = skillRecord.getString(0);
                // The value shown is column 8, the same column selectSkill compares with the level.
                skillLevels[i][j] = String.valueOf(skillRecord.getInt(8));
                skillIcons[i][j] = skillRecord.getInt(12);
                descriptions[i][j] = skillRecord.getString(5);
            }
        }
    }

    /**
     * 更新选中成员信息。
     */
    public void updateSelected() {
        // Stats 2 and 3 of getBaseStats become the strength and defense strings. The level string
        // is parsed back as a number in selectSkill.
        int[] stats = members[selectedIndex].getBaseStats();
        selectedName = new StringBuffer().append("")
                .append(members[selectedIndex].getName()).toString();
        selectedLevel = new StringBuffer().append("")
                .append(members[selectedIndex].getLevel()).toString();
        selectedStrength = new StringBuffer().append("")
                .append(stats[2]).toString();
        selectedDefense = new StringBuffer().append("")
                .append(stats[3]).toString();
        selectedPortraitFrame = members[selectedIndex].getPortraitFrame();
    }

    /**
     * 检查所选技能，可用时进入目标选择。
     */
    public void selectSkill() {
        // A member with no skills has nothing to pick.
        if (menu.getSelectedIndex() >= members[selectedIndex].getSkillIds().length) return;
        DbRecord skillRecord = DataBase.getInstance()
                .getRecord(5, members[selectedIndex]
                        .getSkillIds()[menu.getSelectedIndex()]);
        // A skill is accepted only when column 4 is 10 and column 8 is at most the level. The
        // level is parsed back from selectedLevel, and column 7 equal to 2 means it applies to all
        // members.
        if (skillRecord.getInt(4) == 10
                && skillRecord.getInt(8) <= Integer.parseInt(selectedLevel)) {
            // Mode 2 with the cursor at 0 hands input to the target branch of update.
            forAllMembers = skillRecord.getInt(7) == 2;
            cursor = 0;
            mode = 2;
        }
    }

    /**
     * 对目标使用所选技能。
     */
    public void applySkill() {
        DbRecord skillRecord = DataBase.getInstance()
                .getRecord(5, members[selectedIndex]
                        .getSkillIds()[menu.getSelectedIndex()]);
        // The caster's level is saved so it can be restored when no target accepts the skill.
        int savedLevel = members[selectedIndex].getLevel();
        int applied = 0;
        // A false canApply returns before any target is tried and before updateSelected runs.
        if (!members[selectedIndex].canApply(skillRecord)) return;
        // When targeting all members, each one is tried and applied becomes 1 if any of them
        // accepts; otherwise only the cursor member is tried.
        if (forAllMembers) {
            for (int i = 0; i < members.length; i++) {
                if (members[i].applyTo(skillRecord)) {
                    applied = 1;
                }
            }
        } else if (members[cursor].applyTo(skillRecord)) {
            applied = 1;
        }
        if (applied == 0) {
            members[selectedIndex].setLevel(savedLevel);
        } else {
            // The MP cost in column 2 is spent once per cast, even when several members accept the
            // skill.
            members[selectedIndex].spendMp(skillRecord.getInt(2));
        }
        updateSelected();
    }

    /**
     * 绘制列表行。
     */
    public void drawList(Graphics graphics, int x, int y, int width,
                         String[] primary, String[] secondary, int[] icons, int selected, int highlight) {
        // Outside the skill-list mode, highlight becomes -1 so no row is highlighted.
        if (mode != 10) {
            highlight = -1;
        }
        // Names are left-aligned 19 pixels in, values are right-aligned at the right edge, and
        // icons are drawn at x.
        MenuRenderer.drawColumn(graphics,
                x + 19, y, primary,
                selected, highlight,
                Graphics.TOP | Graphics.LEFT);
        MenuRenderer.drawColumn(graphics,
                x + width, y, secondary,
                selected, highlight,
                Graphics.TOP | Graphics.RIGHT);
        MenuRenderer.drawIcons(graphics, x, y + 1, selected, icons);
    }
}
