package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import rpg.basic.other.ItemList;
import rpg.extend.game.GameMain;
import rpg.extend.game.Session;
import rpg.extend.gameUtils.MenuRenderer;

/**
 * Buy/sell dialog logic. Stage 0 (selected == 0) chooses buy or sell; stage 1 pages the chosen
 * list, and FIRE opens a quantity panel (quantityPanelOpen) where quantity is chosen and
 * prices[0][selectedRow] holds the row's price text, so the panel shows quantity and total.
 */
public abstract class DialogBase implements GameScreen {

    protected Pager pager;
    protected int listX, listY;
    /** 0 = buy/sell buttons, 1 = list. */
    protected int selected;
    /** 0 = buy, 1 = sell. */
    protected int choice;
    protected int selectedRow;
    /** Quantity chosen in the quantity panel. */
    protected int quantity;
    protected int tradeType;
    /** The quantity panel is open. */
    protected boolean quantityPanelOpen;
    /** Gold and the last trade's result, drawn over the dialog. */
    protected Notice overlay;
    protected String[][] names = new String[1][];
    protected String[][] prices = new String[1][];
    protected String[][] descriptions = new String[1][];
    protected int[][] icons = new int[1][];
    protected ItemList source;

    private BuyList buyList;
    private SellList sellList;
    private int maxQuantity;

    protected abstract void layout();

    protected abstract void loadTrade();

    protected abstract boolean isBuyKey();

    protected abstract boolean isSellKey();

    protected abstract void closeTrade();

    protected boolean hasSelection() {
        return !pager.isEmpty();
    }

    protected void openTrade(ItemList buyList, ItemList sellList, int type) {
        this.buyList = (BuyList) buyList;
        this.sellList = (SellList) sellList;
        tradeType = type;
        layout();
    }

    /** Stage 0 input: up/down choose buy or sell, accept opens the list, back leaves. */
    protected void buy() {
        int key = GameMain.getKeyCode();
        if (key == 4 || key == 8) {
            choice = 1 - choice;
            MenuRenderer.onCursorMove();
        } else if (isBuyKey()) {
            source = choice == 0 ? buyList : sellList;
            loadTrade();
            overlay = new Notice(null);
            selected = 1;
        } else if (isSellKey()) {
            closeTrade();
        }
    }

    /** Stage 1 input: the list, then the quantity panel. */
    protected void sell() {
        int key = GameMain.getKeyCode();
        if (!quantityPanelOpen) {
            if (isSellKey()) {
                selected = 0;
                overlay = null;
            } else if (isBuyKey() && hasSelection()) {
                selectedRow = pager.getSelectedIndex();
                maxQuantity = choice == 0 ? buyList.maxBuyable(selectedRow) : sellList.getValue(selectedRow);
                if (maxQuantity > 0) {
                    quantity = 1;
                    quantityPanelOpen = true;
                } else {
                    overlay = new Notice(choice == 0 ? "金钱不足" : "数量不足");
                }
            } else {
                pager.handleAction(key);
            }
            return;
        }
        if (key == 4 && quantity < maxQuantity) {
            quantity++;
        } else if (key == 8 && quantity > 1) {
            quantity--;
        } else if (isBuyKey()) {
            String result = choice == 0 ? buyList.buyItems(tradeType, selectedRow, quantity)
                    : sellList.sellItems(tradeType, selectedRow, quantity);
            quantityPanelOpen = false;
            loadTrade();
            overlay = new Notice(result);
        } else if (isSellKey()) {
            quantityPanelOpen = false;
        }
    }

    /** A small panel at the top: the last result (if any) and the gold held. */
    protected class Notice {
        private final String text;

        Notice(String result) {
            String gold = "金钱 " + Session.current().gold();
            text = result == null ? gold : result + "  " + gold;
        }

        public void draw(Graphics g) {
            MenuRenderer.drawBox(g, 32, 20, 176, 28);
            g.setColor(0);
            g.drawString(text, 120, 26, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
