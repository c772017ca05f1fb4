/*
 * Draws the party status bar at the bottom of the 240x320 screen, with one portrait and one status
 * box per member for up to three members. addMember records each member's current and maximum HP,
 * experience and rage in barValues. Every paint then moves the shown values toward the live ones
 * before drawing, so changes animate instead of jumping. Focus highlighting comes from the
 * GameContext's current member and phase. The panel is a lazily created singleton that takes its
 * GameContext at construction.
 */
package rpg.extend.game;

import javax.microedition.lcdui.Graphics;
import rpg.extend.gameUtils.MenuRenderer;

class PartyPanel {


    private Member[] members;

    private Effect[] effects;

    private int count;

    /**
     * One row per slot: columns 0 to 2 hold the displayed HP, experience and rage, and columns 3
     * to 5 hold their maxima.
     */
    private int[][] barValues = new int[3][6];

    private int gap, startX, slotWidth, slotHeight;

    private int iconId;

    private int barX;
    private int barHeight;
    private int barY;
    private int barWidth;
    private static PartyPanel instance;
    GameContext game;


    public void initLayout() {
        this.barWidth = 240;
        this.barHeight = 55;
        this.barX = 0;
        // The bar fills the bottom 55 pixels, so barY is 265.
        this.barY = 320-barHeight ;

        this.gap = 4;
        // Three slots share four gaps: (240 - 16) / 3 = 74, so slot i starts at 4 + 78 * i, giving
        // x = 4, 82 and 160.
        this.slotWidth = ((240 - (gap * 4)) / 3);
        this.startX = barX + gap;
        this.slotHeight = barHeight;
        this.iconId = MenuRenderer.faceSprite.getFrame(0);
    }

    public final void paint(Graphics g) {
        animateBars();
        drawPlaceholder(g, barX, barY, barWidth, barHeight);

        for (int i = 0; i < count; i++) {
            int slotX = startX + (gap * i) + (slotWidth * i);
            // Portraits are bottom-anchored at barY + barHeight = 320, the screen's bottom edge,
            // and use each member's face id rather than iconId.
            drawIcon(g, slotX, barY+barHeight, members[i].profile.faceId);

        }
        for (int i = 0; i < count; i++) {
            int slotX = startX + (gap * i) + (slotWidth * i);
            // Status boxes start 30 pixels above the bottom edge, at y 290, and are drawn after
            // the portraits so they overlap them.
            drawSlot(g, slotX, 320-30, slotWidth, slotHeight, i);
        }

    }

    private final void drawIcon(Graphics g, int x, int y, int iconId) {

        MenuRenderer.faceSprite.drawFrame(g, x, y, iconId,  Graphics.BOTTOM | Graphics.LEFT);
    }

    private final void drawSlot(Graphics g, int x, int y, int width, int height, int slotIndex) {

        boolean isFocused = isMemberReady(slotIndex);
        Member mb = members[slotIndex];

        // The same barValues row is passed for both value arguments.
        MenuRenderer.drawStatusBox(g, x, y, width, height, barValues[slotIndex], barValues[slotIndex],
                mb.status.getName(), isFocused);

    }


    public boolean isMemberReady(int slotIndex) {
        // A slot is highlighted only while it is that slot's turn and the battle phase is 0.
        return game.currentMember == slotIndex
                && game.phase == 0;
    }


    public void drawPlaceholder(Graphics g, int x, int y, int width, int height) {
    }

    private final void animateBars() {
        // Each shown value moves at most 99 per frame toward its target and never overshoots. For
        // example, shown HP 100 with target 350 becomes 199, then 298, then 350.
        for (int i = 0; i < count; i++) {
            MemberView mb = members[i];
            //HP
            int target = mb.getHp();
            if (barValues[i][0] < target) {
                barValues[i][0] += 99;
                barValues[i][0] = Math.min(barValues[i][0], target);
            } else if (target < barValues[i][0]) {
                barValues[i][0] -= 99;
                barValues[i][0] = Math.max(barValues[i][0], target);
            }
            //EXP LEVEL
            target = mb.getExp();
            if (barValues[i][1] < target) {
                barValues[i][1] += 99;
                barValues[i][1] = Math.min(barValues[i][1], target);
            } else if (target < barValues[i][1]) {
                barValues[i][1] -= 99;
                barValues[i][1] = Math.max(barValues[i][1], target);
            }
            //NHP 怒气槽
            target = mb.getRage();
            if (barValues[i][2] < target) {
                barValues[i][2] += 99;
                barValues[i][2] = Math.min(barValues[i][2], target);
            } else if (target < barValues[i][2]) {
                barValues[i][2] -= 99;
                barValues[i][2] = Math.max(barValues[i][2], target);
            }
        }
    }


    /**
     * Refreshes only the maxima in columns 3 to 5; the shown current values go on animating.
     */
    public void snapshotStats() {
        for (int i = 0; i < count; i++) {
            MemberView mb = members[i];
            //HP
            barValues[i][3] = mb.getMaxHp();
            //EXP LEVEL
            barValues[i][4] = mb.getMaxExp();
            //NHP 怒气槽
            barValues[i][5] = mb.getMaxRage();
        }
    }


    public final void addMember(Member b) {
        // Fills the slot at count and then increments it, so slots fill in call order; the panel
        // has three slots.
        this.barValues[this.count][0] = b.getHp();
        this.barValues[this.count][1] = b.getExp();
        this.barValues[this.count][2] = b.getRage();

        this.barValues[this.count][3] = b.getMaxHp();
        this.barValues[this.count][4] = b.getMaxExp();
        this.barValues[this.count][5] = b.getMaxRage();
        this.members[this.count++] = b;

    }


    public final void clearMembers() {
        int n = this.members.length;
        for (int i = 0; i < n; i++) {
            if (this.members[i] != null) {
                // Members are released but their references stay in the array; resetting count is
                // what makes the slots reusable by addMember.
                this.members[i].release();
            }
        }

        n = this.effects.length;
        this.count = 0;

    }

    public static final PartyPanel getInstance() {
        if (instance == null) instance = new PartyPanel();
        return instance;
    }

    private PartyPanel() {

        this.members = new Member[3];
        this.effects = new Effect[6];
        game = GameContext.getInstance();
        initLayout();

    }
}
