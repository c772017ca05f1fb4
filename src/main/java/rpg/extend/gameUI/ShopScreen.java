package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import module.extend.pay.PayService;
import rpg.extend.game.GameMain;
import rpg.extend.game.GameScene;
import rpg.extend.game.Session;
import rpg.extend.gameUtils.MenuRenderer;
import rpg.extend.gameUtils.SaveSlots;
import rpg.extend.gameUtils.TextUtil;

/**
 * Screen 5: the store of paid goods, a pack of 5000 gold (GameMain.values[4] counts the packs)
 * and the special unlock (values[9]). Payment goes through the billing service; an unpaid answer
 * refuses the purchase with a message. The right soft key returns to play.
 */
public class ShopScreen implements GameScreen {

    private int cursor;
    /** Result of the last purchase, shown at the bottom. */
    private String message;

    public void reset() {
        cursor = 0;
        message = null;
    }

    /**
     * Reached when the player chose to save after buying gold (GameScene's purchase prompt): saves
     * to slot 0 so the gold is kept.
     */
    public void show() {
        reset();
        message = SaveSlots.save(0) ? "已存档：存档一" : "存档失败";
    }

    public void draw(Graphics g) {
        GameMain game = GameMain.getInstance();
        MenuRenderer.drawPanel(g, 32, 56, 176, 208);
        g.setColor(0);
        g.drawString("商城", 120, 64, Graphics.HCENTER | Graphics.TOP);
        MenuRenderer.drawStatBox(g, 42, 90, 156, 100);
        TextUtil.drawOptions(g, 120, 100, new String[] {"金币5000",
                game.isSpecialUnlocked() ? "特殊功能（已开通）" : "特殊功能"}, 30, cursor,
                Graphics.HCENTER | Graphics.TOP);
        g.setColor(0);
        g.drawString("已购金币 " + game.getGoldAmount(), 120, 196, Graphics.HCENTER | Graphics.TOP);
        MenuRenderer.drawText(g, message, 40, 262, 160);
    }

    public void update() {
        int key = GameMain.getKeyCode();
        if (GameMain.isConfirmKey()) {
            GameScene.getInstance().resetState();
        } else if (GameMain.isActionKey()) {
            buy();
        } else if (key == 4 || key == 8) {
            cursor = 1 - cursor;
            message = null;
            MenuRenderer.onCursorMove();
        }
        GameMain.resetInput();
    }

    private void buy() {
        GameMain game = GameMain.getInstance();
        if (cursor == 1 && game.isSpecialUnlocked()) {
            message = "已开通";
        } else if (!PayService.pay(cursor)) {
            message = "购买失败：未付费";
        } else if (cursor == 1) {
            game.values[9] = 1;
            message = "购买成功";
        } else {
            // Gold is not permanent: back in play, the purchase prompt offers to save.
            game.values[4]++;
            Session.current().addGold(5000);
            game.ready = true;
            GameScene.getInstance().resetState();
            GameScene.getInstance().showPurchasePrompt();
        }
    }
}
