/*
 * A singleton that owns the menu screens and routes drawing and input to the current one. The
 * constructor fills slots 0 to 5, and slot 6 stays empty until openTrade puts a new TradeDialog
 * there. currentScreen and screens are static and shared with the screens themselves, which call
 * onNavigate and read currentScreen. Each paint call draws the current screen, then runs its
 * update, then draws the soft-key labels.
 */
package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import rpg.basic.other.ItemList;
import rpg.basic.util.BasicUtil;
import rpg.extend.game.GameMain;
import rpg.extend.game.GameScene;
import rpg.extend.gameUtils.MenuRenderer;

/**
 * 游戏UI管理器。
 * 负责管理所有游戏界面的切换和渲染。
 */
public class UiManager {

    private int state;                          // 当前状态
    public static int currentScreen;            // 当前屏幕索引
    private static GameScreen[] screens;        // 屏幕数组
    public boolean active;                      // 激活标志
    private static UiManager instance;          // 单例实例

    /**
     * 重置到默认状态。
     */
    private final void resetToDefault() {
        state = 0;
        active = true;
        // Every call of getInstance lands here, so each one reopens screen 5 and resets it.
        currentScreen = 5;
        screens[5].reset();
        BasicUtil.pause(0, 30);
    }

    /**
     * 打开交易对话框。
     *
     * @param buyList  购买列表
     * @param sellList 出售列表
     * @param type     交易类型
     */
    public void openTrade(ItemList buyList, ItemList sellList, int type) {
        state = 0;
        active = true;
        currentScreen = 6;
        // A new dialog is built for each trade and replaces any earlier one in slot 6.
        screens[6] = new TradeDialog(buyList, sellList, type);
        screens[6].reset();
    }

    /**
     * 获取主菜单实例。
     */
    public MainMenu getMainMenu() {
        // The casts depend on the fixed slots the constructor fills: 3, 4 and 5.
        return (MainMenu) screens[4];
    }

    /**
     * 获取物品菜单实例。
     */
    public ItemMenu getInventoryScreen() {
        return (ItemMenu) screens[3];
    }

    /**
     * 获取商店界面实例。
     */
    public ShopScreen getShopScreen() {
        return (ShopScreen) screens[5];
    }

    /**
     * 切换到指定屏幕。
     *
     * @param screenId 屏幕 ID
     */
    public static final void switchTo(int screenId) {
        currentScreen = screenId;
        // An empty slot, such as 6 before any trade, falls back to screen 0 and prints a notice
        // without resetting anything.
        if (screens[currentScreen] == null) {
            currentScreen = 0;
            System.out.print("\u8be5\u754c\u9762\u6b63\u5728\u5236\u4f5c");
            return;
        }
        screens[currentScreen].reset();
    }

    /**
     * 绘制 UI。
     */
    public final void paint(Graphics graphics) {
        switch (state) {
            case 0:
                paintCurrent(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * 绘制当前屏幕。
     */
    private final void paintCurrent(Graphics graphics) {
        screens[currentScreen].draw(graphics);
        // update runs after draw, so input shows up in the next frame's picture.
        screens[currentScreen].update();

        // When the left soft key code is 262144, the two soft-key frames swap sides.
        if (GameMain.getInstance().getLeftSoftKeyCode() == 262144) {
            MenuRenderer.drawSoftKeys(graphics, 35, 34);
        } else {
            MenuRenderer.drawSoftKeys(graphics, 34, 35);
        }
    }

    /**
     * 获取单例实例。
     */
    public static final UiManager getInstance() {
        if (instance == null) {
            instance = new UiManager();
        }
        // This reset runs on every call, not just the first.
        instance.resetToDefault();
        return instance;
    }

    /**
     * 导航到下一个/上一个屏幕。
     *
     * @param key 导航键码
     */
    public static void onNavigate(int key) {
        // Confirm returns to the game, and the key is still handled below.
        if (GameMain.isConfirmKey()) {
            returnToGame();
        }
        switch (key) {
            case 1:
                // Keys 1 and 2 step through the screenIds range with wrap-around, and switchTo
                // resets the new screen; with five ids, key 1 on screen 0 goes to 4.
                if (currentScreen > 0) {
                    currentScreen--;
                } else {
                    currentScreen = MenuRenderer.screenIds.length - 1;
                }
                switchTo(currentScreen);
                break;
            case 2:
                if (currentScreen < MenuRenderer.screenIds.length - 1) {
                    currentScreen++;
                } else {
                    currentScreen = 0;
                }
                switchTo(currentScreen);
                break;
            default:
                break;
        }
        GameMain.resetInput();
    }

    /**
     * 返回游戏。
     */
    static final void returnToGame() {
        GameScene.getInstance().resetState();
        currentScreen = 0;
    }

    private UiManager() {
        // Seven slots: six screens are built here, and slot 6 is kept for the trade dialog.
        screens = new GameScreen[7];
        screens[0] = new HeroStatusPanel();
        screens[1] = new SkillScreen();
        screens[2] = new PartyScreen();
        screens[3] = new ItemMenu();
        screens[4] = new MainMenu();
        screens[5] = new ShopScreen();
    }
}
