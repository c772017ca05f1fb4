package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import rpg.basic.gameUtil.GameHost;
import rpg.extend.game.GameMain;
import rpg.extend.game.GameMainScreen;
import rpg.extend.game.GameScene;
import rpg.extend.gameUtils.GameMenuPanel;
import rpg.extend.gameUtils.MenuRenderer;
import rpg.extend.gameUtils.SaveSlots;
import rpg.extend.gameUtils.TextUtil;

/**
 * Tab 4 of the in-game menu, the system entries 读档 / 存档 / 声音. state 0: the tabs have the
 * keys; 1: the entry list has them; 2: a sub-panel (the save slot choice or the volume) is open
 * and reads the keys itself.
 */
public class MainMenu implements GameScreen, GameHost {

    private static final String[] SLOTS = {"存档一", "存档二"};

    private int state;
    private int cursor;
    private GameMenuPanel panel;
    /** Result of the last entry, shown at the bottom. */
    private String message;

    public void reset() {
        cursor = 0;
        open();
    }

    /** Shows the entries with the keys on the tabs, closing any sub-panel. */
    public void open() {
        state = 0;
        panel = null;
        message = null;
    }

    public int getState() {
        return state;
    }

    public void draw(Graphics g) {
        MenuRenderer.drawPanel(g, 32, 56, 176, 208);
        MenuRenderer.drawFrame(g, 32, 56, UiManager.currentScreen, state == 0);
        MenuRenderer.drawInset(g, 36, 88, 168, 152, true);
        TextUtil.drawOptions(g, 120, 110, GameMainScreen.settingLabels, 30, state == 0 ? -1 : cursor,
                Graphics.HCENTER | Graphics.TOP);
        MenuRenderer.drawText(g, message, 40, 262, 160);
        if (panel != null) {
            panel.paint(g);
        }
    }

    public void update() {
        if (state == 2) {
            return;
        }
        int key = GameMain.getKeyCode();
        if (state == 0) {
            if (GameMain.isActionKey() || key == 8) {
                state = 1;
            } else {
                UiManager.onNavigate(key);
            }
        } else if (GameMain.isConfirmKey()) {
            state = 0;
        } else if (GameMain.isActionKey()) {
            choose();
        } else if (key == 4 || key == 8) {
            cursor = (cursor + (key == 4 ? 2 : 1)) % 3;
            MenuRenderer.onCursorMove();
        }
        GameMain.resetInput();
    }

    private void choose() {
        message = null;
        switch (cursor) {
            case 0:
                // The slot panel of the main screen, opened with its load entry chosen as the
                // other load paths do; choosing a slot there loads it.
                GameMain.getInstance().showScreen(31);
                GameMain.getInstance().getWorld().selectLoadEntry();
                break;
            case 1:
                if (!GameScene.getInstance().isSaveEnabled()) {
                    message = "现在不能存档";
                    break;
                }
                panel = GameMenuPanel.getInstance(this);
                panel.openOptionMenu("选择存档位置", SLOTS);
                state = 2;
                break;
            default:
                panel = GameMenuPanel.getInstance(this);
                panel.openVolume();
                state = 2;
                break;
        }
    }

    /** A slot was chosen (save) or the volume panel closed. */
    public void onSelect(int index) {
        if (panel.mode == 7) {
            message = SaveSlots.save(index) ? "已存档：" + SLOTS[index] : "存档失败";
        }
        onBack();
    }

    public void onBack() {
        panel = null;
        state = 1;
    }
}
