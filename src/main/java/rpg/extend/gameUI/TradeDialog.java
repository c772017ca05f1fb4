/*
 * Runs a trade dialog built on DialogBase. The field selected sets the phase. At 0 the dialog
 * draws a two-choice button panel and update calls buy(); at 1 it draws the trade list and update
 * calls sell(), and input is cleared after either. loadTrade copies the rows of the source
 * ItemList into group 0 of the name, price, icon and description arrays and passes them to the
 * pager. A quantity panel over the list shows the chosen quantity and its total price.
 */
package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import rpg.basic.other.ItemList;
import rpg.basic.util.BasicUtil;
import rpg.extend.game.GameMain;
import rpg.extend.game.GameScene;
import rpg.extend.gameUtils.MenuRenderer;

/**
 * 贸易对话框。
 * 处理玩家与商人之间的物品交易。
 */
public class TradeDialog extends DialogBase implements ListRenderer {

    private int dialogX;                                  // 对话框 X 坐标
    private int dialogY;                                  // 对话框 Y 坐标
    private int dialogWidth;                              // 对话框宽度
    private int dialogHeight;                             // 对话框高度
    private int listWidth;                                // 列表宽度
    private int listHeight;                               // 列表高度
    private int descriptionX;                                // 说明文字 X 坐标
    private int descriptionY;                                // 说明文字 Y 坐标
    /**
     * By usage, entries 0 and 1 label the two buttons, 3 captions the quantity and 2 captions the
     * total price.
     */
    private static final String[] LABELS = {"\u4e70", "\u5356", "\u4ef7\u94b1", "\u6570\u91cf"};

    /**
     * 构造函数，初始化贸易对话框。
     */
    public TradeDialog(ItemList buyList, ItemList sellList, int type) {
        // Sets up the dialog through DialogBase's openTrade with both lists and the trade type.
        openTrade(buyList, sellList, type);
    }

    /**
     * 初始化布局。
     */
    protected void layout() {
        pager = new Pager(this);
        dialogWidth = 176;
        dialogHeight = 208;
        // Centres a 176 by 208 dialog in a 240 by 320 area at (32, 56), with the list inset 3
        // pixels at (35, 59).
        dialogX = (240 - dialogWidth) / 2;
        dialogY = (320 - dialogHeight) / 2;
        listX = dialogX + 3;
        listY = dialogY + 3;
        listWidth = dialogWidth - 10;
        // The list leaves one line plus 20 pixels free at the bottom, and the description starts
        // one line and 2 pixels below the list.
        listHeight = dialogHeight - BasicUtil.lineHeight - 20;
        descriptionX = listX;
        descriptionY = listY + listHeight + BasicUtil.lineHeight + 2;
    }

    /**
     * 绘制贸易对话框。
     */
    public void draw(Graphics graphics) {
        // selected 0 shows the choice buttons and 1 shows the list; an overlay, when set, is drawn
        // over either.
        switch (selected) {
            case 0:
                drawButtons(graphics);
                break;
            case 1:
                drawDialog(graphics);
                break;
            default:
                break;
        }
        if (overlay != null) {
            overlay.draw(graphics);
        }
    }

    /**
     * 绘制买/卖按钮。
     */
    protected void drawButtons(Graphics graphics) {
        MenuRenderer.drawPanel(graphics, 60, 106, 120, 80);
        int x = 120;
        int y = 120;
        // The chosen label is drawn in 0xED6D6C with the marker frame beside its row, and the
        // other in 0x424B6B. The second label sits one line below the first.
        if (choice == 0) {
            MenuRenderer.sprites.drawFrame(graphics, x, y, 0x8000001A, Graphics.RIGHT | Graphics.TOP);
            graphics.setColor(0xED6D6C);
            graphics.drawString(LABELS[0], x, y, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(0x424B6B);
            graphics.drawString(LABELS[1], x, y + BasicUtil.lineHeight, Graphics.TOP | Graphics.HCENTER);
        } else {
            graphics.setColor(0xED6D6C);
            graphics.drawString(LABELS[1], x, y + BasicUtil.lineHeight, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(0x424B6B);
            graphics.drawString(LABELS[0], x, y, Graphics.TOP | Graphics.HCENTER);
            MenuRenderer.sprites.drawFrame(graphics, x, y + BasicUtil.lineHeight, 0x8000001A, Graphics.RIGHT | Graphics.TOP);
        }
    }

    /**
     * 绘制贸易列表。
     */
    protected void drawDialog(Graphics graphics) {
        MenuRenderer.drawPanel(graphics, dialogX, dialogY, dialogWidth, dialogHeight);
        MenuRenderer.drawHeader(graphics, dialogX, dialogY, dialogWidth, dialogHeight - 20);
        MenuRenderer.drawInset(graphics, dialogX, dialogY, dialogWidth, dialogHeight, true);
        MenuRenderer.drawListBox(graphics, listX, listY, listWidth, listHeight, pager.getPageNumber(), pager.getPageCount());
        // The clip goes back to the whole 240 by 320 area before the pager and the quantity panel
        // draw.
        graphics.setClip(0, 0, 240, 320);
        pager.draw(graphics);
        // The quantity panel needs both the open flag and a current selection.
        if (quantityPanelOpen && hasSelection()) {
            drawQuantity(graphics, dialogX + 10, dialogY + dialogHeight / 6, listWidth - 20, BasicUtil.lineHeight * 4);
        }
        MenuRenderer.drawInfo(graphics, listX + listWidth - 10, listY, listHeight, pager.getPageNumber(), pager.getPageCount());
        drawDescription(graphics);
    }

    /**
     * 绘制数量选择界面。
     */
    public void drawQuantity(Graphics graphics, int x, int y, int width, int height) {
        MenuRenderer.drawPanel(graphics, x, y, width, height);
        graphics.setColor(0);
        graphics.drawString(LABELS[3], x + BasicUtil.margin, y + BasicUtil.lineHeight, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(String.valueOf(quantity), x + width - BasicUtil.margin * 2, y + BasicUtil.lineHeight, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(LABELS[2], x + BasicUtil.margin, y + height - BasicUtil.lineHeight / 2, Graphics.LEFT | Graphics.BOTTOM);
        // prices[0][selectedRow] must hold a decimal integer string or parseInt throws. The total is
        // quantity times that number; 30 × 4 = 120.
        graphics.drawString(String.valueOf(quantity * Integer.parseInt(prices[0][selectedRow])), x + width - BasicUtil.margin, y + height - BasicUtil.lineHeight / 2, Graphics.RIGHT | Graphics.BOTTOM);
        // Both frames share the quantity's x, one drawn above its line and one below it.
        MenuRenderer.sprites.drawFrame(graphics, x + width - BasicUtil.margin * 2, y + BasicUtil.lineHeight - 7, 17, Graphics.TOP | Graphics.HCENTER);
        MenuRenderer.sprites.drawFrame(graphics, x + width - BasicUtil.margin * 2, y + BasicUtil.lineHeight * 2 + 4, 0x40000011, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * 绘制所选条目的说明。
     */
    public void drawDescription(Graphics graphics) {
        // A group with fewer descriptions than the selected index, such as an empty list, draws
        // nothing.
        if (pager.getSelectedIndex() < descriptions[pager.getGroup()].length) {
            MenuRenderer.drawText(graphics, descriptions[pager.getGroup()][pager.getSelectedIndex()], descriptionX, descriptionY, listWidth);
        }
    }

    /**
     * 重置贸易对话框状态。
     */
    public void reset() {
        // Returns to the button phase with the first choice, row 0 and the quantity panel closed.
        selected = 0;
        choice = 0;
        selectedRow = 0;
        quantityPanelOpen = false;
    }

    /**
     * 更新贸易对话框状态。
     */
    public void update() {
        switch (selected) {
            case 0:
                buy();
                break;
            case 1:
                sell();
                break;
            default:
                break;
        }
        // Input is cleared every frame so that one key press acts only once.
        GameMain.resetInput();
    }

    /**
     * 加载交易列表。
     */
    protected void loadTrade() {
        // Quantity restarts at 0, and the source list is reloaded for the current trade type
        // before its rows are copied.
        quantity = 0;
        source.loadList(tradeType);
        names[0] = new String[source.count()];
        prices[0] = new String[source.count()];
        icons[0] = new int[source.count()];
        descriptions[0] = new String[source.count()];
        for (int i = 0; i < names[0].length; i++) {
            // Element 0 of rowName(i) is the name, and element 1 is the price string that
            // drawQuantity parses.
            names[0][i] = source.rowName(i)[0];
            prices[0][i] = source.rowName(i)[1];
            icons[0][i] = source.rowIcon(i);
            descriptions[0][i] = source.rowDescription(i);
        }
        // The pager area starts 10 pixels below listY and is 10 pixels shorter than the list.
        pager.setGroupsWithValues(names, prices, icons, listX, listY + 10, listWidth, listHeight - 10);
    }

    /**
     * 检查当前键码是否为 0x40000 或 16。
     */
    protected boolean isBuyKey() {
        return GameMain.isActionKey();
    }

    /**
     * 检查当前键码是否为 0x80000。
     */
    protected boolean isSellKey() {
        return GameMain.isConfirmKey();
    }

    /**
     * 关闭贸易。
     */
    protected void closeTrade() {
        // Leaves the dialog by resetting the game scene state, as UiManager.returnToGame also
        // does.
        GameScene.getInstance().resetState();
    }

    /**
     * 绘制列表。
     */
    public void drawList(Graphics graphics, int x, int y, int width,
                         String[] labelsA, String[] labelsB, int[] iconsA, int selectedA, int highlight) {
        // Unlike PartyScreen, the bar is drawn whenever the pager has rows, in either phase.
        if (!pager.isEmpty()) {
            graphics.setColor(0x65D2BD);
            // Same highlight formula as PartyScreen: the row step and the bar height are both
            // itemHeight.
            graphics.fillRect(x + 1, y + pager.itemHeight * pager.getIndexInPage(), width, pager.itemHeight);
        }
        // Names start 23 pixels in, prices are right-aligned one margin from the right edge, and
        // icons are drawn 2 pixels in.
        MenuRenderer.drawColumn(graphics, x + 18 + 5, y, labelsA, selectedA, highlight, Graphics.TOP | Graphics.LEFT);
        MenuRenderer.drawColumn(graphics, x + width - BasicUtil.margin, y, labelsB, selectedA, highlight, Graphics.TOP | Graphics.RIGHT);
        MenuRenderer.drawIcons(graphics, x + 2, y + 1, selectedA, iconsA);
    }
}
