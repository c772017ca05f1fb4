/*
 * Runs one map scene: it builds a scene step by step, updates and draws it each frame according to
 * the integer phase field, and routes input, dialogs, menus, shops, trades, battles, travel and
 * scripted events. updateState is the per-frame logic entry and render the per-frame drawing
 * entry; both switch on phase. Most openers store the old phase in savedState before setting a new
 * one. Scripts run on the shared ScriptEngine with a ScriptRunner built in reloadScene, and they
 * may only be started while the scene is idle. A timed ending sequence, a striped wipe and slide,
 * a full-screen flash and a Binder-driven finale are drawn in their own phases or on top of the
 * world.
 */
package rpg.extend.game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import module.ekernel.animation.Animation;
import module.ekernel.map.mutilayers.MultiLayerMap;
import module.extend.bind.Binder;
import module.utils.ResourceLoader;
import rpg.basic.actor.Actor;
import rpg.basic.gameUtil.GameContext;
import rpg.basic.gameUtil.GameHost;
import rpg.basic.scene.BaseScene;
import rpg.basic.scene.SceneEvent;
import rpg.basic.util.BasicUtil;
import rpg.extend.gameUI.BuyList;
import rpg.extend.gameUI.MainMenu;
import rpg.extend.gameUI.SellList;
import rpg.extend.gameUI.UiManager;
import rpg.extend.gameUtils.GameMenuPanel;
import rpg.extend.gameUtils.MenuRenderer;
import rpg.extend.gameUtils.MessageBox;
import rpg.extend.script.Script;
import rpg.extend.script.ScriptEngine;
import rpg.extend.script.ScriptHandler;
import rpg.extend.script.ScriptRunner;

/**
 * Serves as both GameContext and GameHost; the static instance holds the scene built by
 * advanceStage, so getInstance returns null until step 0 of that loader has run.
 */
public class GameScene extends BaseScene implements GameContext, GameHost {

    private int pendingId;

    /**
     * While flashEnabled is set by command 2, flashOn flips on every drawn frame, so the screen
     * fills black and white in turn.
     */
    public boolean flashEnabled = false;
    public boolean flashOn = false;
    public static GameScene instance = null;
    protected AnimCursor logo = new AnimCursor(0, Animation.load(81));
    private int mode;

    /**
     * Last mode passed to either startBattle overload.
     */
    private int battleMode;

    /**
     * Binds the shared GameMain and UiManager singletons; uiManager is static, so each new scene
     * writes the same singleton into it, and createScene then replaces game with the instance it
     * was handed.
     */
    public GameScene() {
        game = GameMain.getInstance();
        uiManager = UiManager.getInstance();
    }

    /**
     * Only stores the move; placement happens later in refresh while the session reports a pending
     * travel. Scene assets are reloaded only when the destination's kind differs from the current
     * scene's, and autoBattle is turned off unless the destination is special. Phase 1 and screen
     * 7 are set last.
     */
    public void travelTo(int destId, int targetX, int targetY) {
        if (GameData.getKind(getSceneId()) != GameData.getKind(destId)) {
            SceneAssets.load(GameData.getKind(destId));
        }
        if (!GameData.isSpecial(destId)) {
            Actor.autoBattle = false;
        }
        Session.current().setTravelTarget(destId, targetX, targetY);
        phase = 1;
        game.showScreen(7);
    }

    public void setCurrentView(Player view) {
        currentView = view;
    }

    public void updateScene() {
        super.updateScene();
    }

    /**
     * A non-null dialog or choiceBox counts as an open popup: renderDialogs paints it,
     * isPopupClosed tests it, and closeDialog, onBack and onSelect clear them.
     */
    private MessageBox dialog;
    private GameMenuPanel choiceBox;
    private static UiManager uiManager;
    private MainMenu menu;
    /**
     * Static, so the value is shared by every GameScene that createScene builds.
     */
    private static int scriptState;

    /**
     * Phase 18 only advances the slide; the empty case 21 falls through, so the finale phase runs
     * the same scene, script, camera and view updates as phases 0, 16 and 1. Phase 17 calls
     * showDestinations, which moves phase to 16, so the list opens once. Other phases do no world
     * update here. Input is read after the switch, so handleInput already sees any phase changed
     * above.
     */
    public final void updateState() {
        switch (phase) {
            case 18: {
                tickTransition();
                break;
            }
            case 21: {
            }
            case 0:
            case 16:
            case 1: {
                updateScene();
                updateScript();
                updateCamera();
                refreshView();
                break;
            }
            case 17: {
                updateCamera();
                showDestinations();
                break;
            }
        }
        handleInput();
    }

    public boolean isReady() {
        return isIdle();
    }

    /**
     * Idle means the core scene is ready, no message or choice box is open, and the shared script
     * engine is not running; checkEvents and handleInput both wait on it, so keys pressed during a
     * dialog or a script start no event or menu.
     */
    private final boolean isIdle() {
        if (!getCore().isReady()) {
            return false;
        }
        if (!isPopupClosed()) {
            return false;
        }
        return !ScriptEngine.getInstance().isRunning();
    }

    /**
     * In phase 20 the confirm key reopens the main menu when it reports state 2 and otherwise
     * returns to phase 0; in phases 0 and 1 the right soft key opens the main menu and the left
     * one the shop. Each handled key is cleared with resetInput so later checks do not see it
     * again.
     */
    private final void handleInput() {
        if (!isReady()) {
            return;
        }
        switch (phase) {
        case 20:
            if (GameMain.isConfirmKey()) {
                if (menu.getState() == 2) {
                    menu.open();
                } else {
                    resetState();
                }
                GameMain.resetInput();
            }
            break;
        case 1:
        case 0:
            if (GameMain.isRightSoftKey()) {
                openMainMenu();
                GameMain.resetInput();
            }
            if (GameMain.isLeftSoftKey()) {
                openShop();
                GameMain.resetInput();
            }
            break;
        }
    }

    /**
     * Steps the shared engine once per frame while it runs and records the result in scriptState:
     * 0 while a script runs, 1 once it has stopped. isSaveEnabled reads this value.
     */
    private final void updateScript() {
        ScriptEngine engine = ScriptEngine.getInstance();
        if (!engine.isRunning()) {
            if (scriptState != 1) {
                scriptState = 1;
            }
        } else {
            scriptState = 0;
            engine.update();
        }
    }

    /**
     * Phases 0 and 1 fall through their empty cases into the plain world drawing shared with 15,
     * 16 and 17. Phase 20 adds the main menu; 3 and 4 draw map, actors, place name and the UI
     * manager's screen with no event check; 18 draws only the slide stripes; 21 adds the finale.
     * The ending phase is both drawn and advanced here, since updateState does nothing for it.
     */
    public final void render(Graphics g) {
        switch (phase) {
            case 0: {
            }
            case 1: {
            }
            case 15:
            case 16:
            case 17: {
                renderWorld(g);
                break;
            }
            case 20:
                renderWorld(g);
                renderMenu(g);
                break;
            case 13: { // STATE_ENDING
                renderEnding(g);
                updateEnding();
                break;
            }
            case 7: {
                renderWorld(g);
                break;
            }
            case 3:
            case 4: {
                renderBackground(g);
                renderActors(g);
                renderLocation(g);
                renderUI(g);
                break;
            }
            case 18: // STATE_TRANS
                renderSlide(g);
                break;
            case 21: {
                renderWorld(g);
                renderFinale(g);
                break;
            }
        }
    }

    /**
     * Order sets the layering: actors over the map, the flash over both, then top bar and place
     * name, then the wipe stripes over those, with dialogs last so they stay visible during a
     * wipe. checkEvents runs inside this draw pass, so an event can start partway through the
     * frame.
     */
    private final void renderWorld(Graphics g) {
        updateFrame();
        renderBackground(g);
        renderActors(g);
        checkEvents(g);
        renderFlash(g);
        renderTopBar(g);
        renderLocation(g);
        renderWipe(g);
        renderDialogs(g);
    }



    /**
     * Each call fills the 240 by 320 screen with the colour opposite to the last one, black when
     * flashOn was true and white otherwise, so the world stays hidden under a flicker until the
     * flash is turned off.
     */
    public final void renderFlash(Graphics g) {
        if (flashEnabled) {
            if (flashOn) {
                BasicUtil.fillRect(g, 0, 0, 240, 320, 0);
                flashOn = false;
            } else {
                BasicUtil.fillRect(g, 0, 0, 240, 320, 0xFFFFFF);
                flashOn = true;
            }
        }
    }

    /**
     * Swaps sprite frames 113 and 114 between the bottom-right and bottom-left corners depending
     * on whether the platform left-key code equals 262144.
     */
    private final void renderTopBar(Graphics g) {
        if (GameMain.getPlatformLeftKeyCode() == 262144) {
            MenuRenderer.sprites.drawFrame(g, 240, 320, 114, Graphics.RIGHT | Graphics.BOTTOM);
            MenuRenderer.sprites.drawFrame(g, 0, 320, 113, Graphics.LEFT | Graphics.BOTTOM);
        } else {
            MenuRenderer.sprites.drawFrame(g, 240, 320, 113, Graphics.RIGHT | Graphics.BOTTOM);
            MenuRenderer.sprites.drawFrame(g, 0, 320, 114, Graphics.LEFT | Graphics.BOTTOM);
        }
    }
    /**
     * Phase held before the latest menu, shop, storage, trade or reset call; each of those
     * overwrites it.
     */
    private int savedState;
    /**
     * Enters phase 4 with the main menu on UI screen 4; handleInput reopens or leaves it from
     * phase 20.
     */
    private final void openMainMenu() {
        savedState = phase;
        phase = 4;
        menu = uiManager.getMainMenu();
        UiManager.switchTo(4);
        menu.open();
    }

    /**
     * Reached from onSelect when the purchase prompt's first option is chosen; unlike openShop it
     * also asks the shop screen to show.
     */
    private final void openStorage() {
        savedState = phase;
        phase = 4;
        UiManager.switchTo(5);
        uiManager.getShopScreen().show();
    }

    /**
     * Draws before updating, so a change made by update first appears on the next frame.
     */
    private final void renderMenu(Graphics g) {
        menu.draw(g);
        menu.update();
    }

    /**
     * Resets the base scene, deactivates every actor, resets cells and effects, reloads the
     * scene's actors, applies the one-time start values from GameMainScreen and the heal, then
     * either starts the ending for scene 0 or enters phase 0.
     */
    public void reloadScene() {
        resetScene();
        scriptRunner = null;
        // A fresh runner replaces the old one on every reload; runEvent hands it to the script
        // engine.
        scriptRunner = new ScriptRunner(GameMain.getGraphics(), this);
        /* 重置活动单位 */
        for (int i = 0; i < actors.length; i++) {
            // A null row is skipped by the loop condition, but every entry of a non-null row must
            // be non-null or the assignment throws.
            for (int j = 0; actors[i] != null && j < actors[i].length; j++) {
                actors[i][j].active = false;
            }
        }
        resetCells();
        /* 重置特效 */
        int len = effects.length;
        for (int i = 0; i < len; i++) {
            effects[i].reset();
        }
        // Each scene actor is loaded through loadCell with -1 before findActor looks it up. An
        // active actor of kind 115 is not spawned but set to animation 1; inactive ones are loaded
        // but left alone.
        for (int i = 0; i < sceneActorCount; i++) {
            loadCell(-1, sceneActorIds[i]);
            Actor a = findActor(sceneActorIds[i]);
            if (GameData.isActorActive(loadedScene, sceneActorIds[i])) {
                if (a.getKind() != 115) {
                    spawnActor(sceneActorIds[i]);
                } else {
                    a.setAnim(1);
                }
            }
        }
        // This block must run before the next one, because the next one sets isFinished and would
        // stop this item grant from happening.
        if (GameMainScreen.ready
                && !GameMainScreen.isFinished) {
            // Adds values[4] of item 0; zero or a negative value grants nothing.
            if (GameMainScreen.values[4] > 0) {
                Session.current().addItem(0, GameMainScreen.values[4]);
            }
        }
        // Runs once per ready GameMainScreen because it sets isFinished first. Gold is set to
        // values[7] times 100, party members 0 to 2 join, and the remainder of values[3] by 7
        // picks which unlocks apply.
        if (GameMainScreen.ready
                && !GameMainScreen.isFinished) {
            GameMainScreen.isFinished = true;
            // For example values[3] = 11 gives type 4, unlocking 0, 1 and 3; types 5 and 6 fall to
            // default, unlocking 0, 1 and 2. A negative values[3] gives a negative remainder,
            // which also lands in default.
            int type = GameMainScreen.values[3] % 7;
            Session session = Session.current();
            session.setGold(GameMainScreen.values[7] * 100);
            session.joinParty(0);
            session.joinParty(1);
            session.joinParty(2);
            switch (type) {
                case 0: {
                    session.unlock(0);
                    break;
                }
                case 1: {
                    session.unlock(1);
                    break;
                }
                case 2: {
                    session.unlock(2);
                    break;
                }
                case 3: {
                    session.unlock(3);
                    break;
                }
                case 4: {
                    session.unlock(0);
                    session.unlock(1);
                    session.unlock(3);
                    break;
                }
                default: {
                    session.unlock(0);
                    session.unlock(1);
                    session.unlock(2);
                    break;
                }
            }
        }
        // Unlike the blocks above, this does not check isFinished, so the heal is applied on every
        // reload while values[5] is positive. It assumes party slots 0 to 3 all exist.
        if (GameMainScreen.values != null
                && GameMainScreen.values[5] > 0) {
            Session.current().getHero(0).heal(GameMainScreen.values[5]);
            Session.current().getHero(1).heal(GameMainScreen.values[5]);
            Session.current().getHero(2).heal(GameMainScreen.values[5]);
            Session.current().getHero(3).heal(GameMainScreen.values[5]);
        }
        // Scene 0 opens with the ending sequence; every other scene enters phase 0 and plays its
        // own music.
        if (loadedScene == 0) {
            startEnding();
        } else {
            phase = 0;
            BasicUtil.playMusic(GameData.getMusic(getSceneId()), -1);
        }
    }

    /**
     * Places the view actor at the stored travel target when one is pending, centres the camera on
     * it, finds the map cell that holds the camera's pixel position and loads that cell's actors
     * before updating cells, scene and scripts. Camera coordinates carry 10 fractional bits, so
     * shifting right by 10 gives pixels.
     */
    public void refresh() {
        Session session = Session.current();
        if (session.isPending()) {
            currentView.placeAt(session.getTargetX(), session.getTargetY());
        }
        centerCamera(currentView, getMapWidth(),
                getCellSize());
        // 定点坐标转换为像素坐标
        int viewX = cameraX >> 10;
        int viewY = cameraY >> 10;
        /* 移动主界面 */
        map.setView(viewX, viewY);
        // Row-major index: the row is viewY / cellHeight, times the number of cells per map row,
        // plus the column viewX / cellSize. With a 480 px wide map, cellSize 240, cellHeight 320
        // and view (250, 330), the index is 1 * 2 + 1 = 3.
        int index = (viewY / cellHeight)
                * (map.getWidth() / cellSize)
                + viewX / cellSize;
        int i = 0;
        // A null entry means the cell has no actors to load.
        while (cellActorIds[index] != null
                && i < cellActorIds[index].length) {
            loadCell(-1, cellActorIds[index][i]);
            i++;
        }
        // checkEvents later reads this cell's event ids.
        cellIndex = index;
        /* 更新单元格 */
        updateCells();
        updateScene();
        updateScript();
        refreshView();
    }

    /**
     * Package-visible runner rebuilt by reloadScene and passed to the engine whenever an event
     * starts.
     */
    ScriptHandler scriptRunner;

    /**
     * Only an event whose first argument is 1 runs; any other value is ignored. getArgs must
     * return at least one element.
     */
    public void onEvent(SceneEvent e) {
        int param = e.getArgs()[0];
        switch (param) {
            case 1: {
                runEvent(e);
                break;
            }
        }
    }

    /**
     * Both overloads store the mode, hand the enemy ids to the shared battle data and open the
     * battle through GameMain; the short form passes normal false, enterStyle true and pauseBgm
     * false.
     */
    public void startBattle(int[] enemyIds, int battleMode, boolean normal,
            boolean enterStyle, boolean pauseBgm) {
        this.battleMode = battleMode;
        GameData.battle().start(enemyIds);
        openBattle(normal, enterStyle, pauseBgm);
    }

    public void startBattle(int[] enemyIds, int battleMode) {
        this.battleMode = battleMode;
        GameData.battle().start(enemyIds);
        openBattle(false, true, false);
    }

    private final void openBattle(boolean normal, boolean enterStyle,
            boolean pauseBgm) {
        game.openBattle(normal, enterStyle, pauseBgm);
    }

    public SceneEvent currentEvent;

    /**
     * The event is reset before its scripts are read. currentEvent changes only when scripts
     * exist, so an event without scripts leaves the earlier one recorded.
     */
    private final void runEvent(SceneEvent e) {
        e.reset();
        Script[] scripts = e.getScripts();
        if (scripts != null) {
            ScriptEngine.getInstance().start(scripts, scriptRunner);
            currentEvent = e;
        }
    }

    /**
     * Builds a scene one step per call using the static loadStep, returning true only once step 6
     * sees the world's phase at 100 or more. If a step throws, the trace is printed, false is
     * returned and loadStep keeps its value, so the same step is retried on the next call. Target
     * 0 is redirected to values[1] when GameMainScreen is ready, unfinished and that value is
     * positive; only a target still 0 after this runs step 5, initLogo.
     */
    public static boolean advanceStage(GameMain game, int targetScene) {
        if (targetScene == 0 && GameMainScreen.ready
                && !GameMainScreen.isFinished
                && GameMainScreen.values[1] > 0) {
            targetScene = GameMainScreen.values[1];
        }
        try {
            switch (loadStep) {
                case 0: {
                    instance = createScene(game, targetScene);
                    // loadedScene keeps the id after any redirect; reloadScene uses it to choose
                    // active actors and to decide whether to start the ending.
                    instance.loadedScene = targetScene;
                    loadStep = 1;
                    break;
                }
                case 1: {
                    instance.prepareScene();
                    loadStep = 2;
                    break;
                }
                case 2: {
                    instance.loadResources();
                    loadStep = 3;
                    break;
                }
                case 3: {
                    instance.enterScene();
                    loadStep = 4;
                    break;
                }
                case 4: {
                    instance.buildLayout();
                    instance.startScene();
                    if (targetScene == 0) {
                        loadStep = 5;
                    } else {
                        loadStep = 6;
                    }
                    break;
                }
                case 5: {
                    instance.initLogo();
                    loadStep = 6;
                    break;
                }
                case 6: {
                    if (game.getWorld().getPhase() >= 100) {
                        return true;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The tens of the id pick the resource file and the units the entry in it, so scene 23 reads
     * entry 3 of /res/scene2.bin. A load failure is only printed, leaving the earlier static
     * sceneData in place. Assets for the scene's kind are loaded here only if none are loaded yet.
     */
    public static GameScene createScene(GameMain game, int targetScene) {
        if (targetScene == 0 && GameMainScreen.ready
                && !GameMainScreen.isFinished
                && GameMainScreen.values[1] > 0) {
            targetScene = GameMainScreen.values[1];
        }
        GameScene scene = new GameScene();
        scene.map = new MultiLayerMap(240, 320);
        scene.game = game;
        int index = targetScene / 10;
        int subIndex = targetScene % 10;
        try {
            BaseScene.sceneData = ResourceLoader.loadScene("/res/scene"
                    + index + ".bin", subIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (SceneAssets.data == null) {
            SceneAssets.load(GameData
                    .getKind(targetScene));
        }
        return scene;
    }

    /**
     * Linear search of the first sceneActorCount entries of the static scene actor list.
     */
    public static boolean isActorInScene(int actorId) {
        for (int i = 0; i < sceneActorCount; i++) {
            if (actorId == sceneActorIds[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at events listed for the cell found by refresh. The first active, scripted event
     * whose area holds the view actor's pixel position goes to onEvent when the select key is down
     * and the scene is idle; input is cleared and the scan stops, so one key press starts at most
     * one event.
     */
    public void checkEvents(Graphics g) {
        if (cellEvents[cellIndex] == null) {
            return;
        }
        int[] eventIds = cellEvents[cellIndex];
        for (int eventId : eventIds) {
            SceneEvent e = getEvent(eventId);
            if (e.isActive() && e.getScripts() != null && isIdle()) {
                // The hero acts at an event by pressing FIRE inside its area.
                if (GameMain.isSelectKey() && e.contains(currentView.posX >> 10, currentView.posY >> 10)) {
                    GameMain.resetInput();
                    onEvent(e);
                    return;
                }
            }
        }
    }

    /**
     * Nothing is drawn in logo mode. Otherwise the actor list is sorted in place every frame,
     * event areas are drawn beneath, and each actor is painted against the camera's pixel position
     * with its label, the clip being reset to the full screen before each one.
     */
    public void renderActors(Graphics g) {
        if (logoMode) {
            return;
        }
        Actor[] list = actorList;
        int length = actorCount;
        sortActors(list, length);
        int currentX = cameraX >> 10;
        int currentY = cameraY >> 10;
        drawEventAreas(g); /* 渲染场景底层 */
        /* 渲染场景精灵 */
        for (int i = 0; i < length; i++) {
            g.setClip(0, 0, 240, 320);
            list[i].paint(g, viewLayer, currentX, currentY);
            list[i].drawLabel(g);
        }
    }

    /**
     * In logo mode the image is loaded once and drawn vertically centred on black: since >> binds
     * looser than -, y is (320 - height) >> 1, so a 200 px tall image lands at y 60. Otherwise the
     * screen is filled black and the map layer is painted.
     */
    public void renderBackground(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (logoMode) {
            if (backgroundImage == null) {
                try {
                    backgroundImage = ResourceLoader.loadImage("/res/image.bin", 3);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            BasicUtil.fillRect(g, 0, 0, 240, 320, 0);
            g.drawImage(backgroundImage, 0, 320 - backgroundImage.getHeight() >> 1,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            map.paint(g, viewLayer);
        }
    }


    /**
     * Selection sort of the first n entries by isDrawBefore: n(n-1)/2 comparisons and at most n-1
     * swaps, so 5 actors take 10 comparisons.
     */
    private final void selectionSort(Actor[] a, int n) {
        for (int i = 0; i < n - 1; i++) {
            int min = i;
            for (int j = i + 1; j < n; j++) {
                if (isDrawBefore(a[j], a[min])) {
                    min = j;
                }
            }
            if (i != min) {
                Actor tmp = a[i];
                a[i] = a[min];
                a[min] = tmp;
            }
        }
    }

    /**
     * 按渲染层级比较两个单位，层级相同时按顺序比较
     */
    private boolean isDrawBefore(Actor a1, Actor a2) {
        // A null on either side returns false, so nulls are never moved ahead by the sort. Lower
        // depth draws first; equal depth and equal order also return false, so the earlier index
        // keeps its place.
        if (a1 == null || a2 == null) {
            return false;
        }
        if (a1.getDepth() < a2.getDepth()) {
            return true;
        }
        if (a1.getDepth() > a2.getDepth()) {
            return false;
        }
        return a1.order < a2.order;
    }

    public final void sortActors(Actor[] a, int n) {
        selectionSort(a, n);
    }

    /**
     * The choice box is painted after the message box, so it is on top when both are open.
     */
    private final void renderDialogs(Graphics g) {
        if (dialog != null) {
            dialog.paint(g);
        }
        if (choiceBox != null) {
            choiceBox.paint(g);
        }
    }


    /**
     * Both showMessage and showDialog reuse this host's MessageBox instance; while dialog is
     * non-null the scene is not idle, until closeDialog clears it.
     */
    public final void showMessage(String text) {
        dialog = MessageBox.getInstance(this);
        dialog.showText(text, 20);
    }

    public final void showDialog(int portraitId, String name, String text,
            int action, int style) {
        dialog = MessageBox.getInstance(this);
        dialog.open(portraitId, name, text, action, style);
    }
    
    /**
     * Speaker -1 shows narration in a waiting box. Otherwise the tens are the character and the
     * units the value passed to showDialog as its action, so 12 means character 1 with action 2.
     * The text is split at the first full-width colon into name and content, and character 1
     * always gets a fixed name. Text without that colon makes substring throw, which is only
     * printed, so nothing is shown.
     */
    public void showSpeech(int speaker, String text, int flag, int y) {
        if (speaker == -1) {
            // 旁白
            dialog = MessageBox.getInstance(this);
            dialog.showWait(text);
        } else {
            int character = speaker / 10;
            int direction = speaker % 10;
            int index = text.indexOf("：");
            try {
                String name = text.substring(0, index);
                if (character == 1) {
                    name = "任昊天";
                }
                String content = text.substring(index + 1);
                showDialog(GameData.battle().getPortrait(character), name, content, direction, flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final boolean isPopupClosed() {
        return dialog == null && choiceBox == null;
    }

    public final void onMessage(String msg1, String msg2, String msg3) {

    }

    public final int getMode() {
        return mode;
    }

    public final void onEnter() {
    }

    public final void onPause() {

    }

    public final void onResume() {

    }

    /**
     * Each team slot whose flag is set must map through its member id to an actor that reports
     * done; unflagged slots are skipped and an empty flag array gives true. findActor must find
     * every flagged member.
     */
    public final boolean isAllActorsDone() {
        Session session = Session.current();
        boolean[] flags = session.getTeamFlags();
        int length = flags.length;
        for (int i = 0; i < length; i++) {
            if (flags[i]) {
                if (!findActor(
                        session.getMemberId(i)).isDone()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Saving needs scriptState to show that no script was running at the last updateScript. When
     * GameMainScreen data is ready, values[0] must also be 0; any other value blocks saving.
     */
    public boolean isSaveEnabled() {
        if (GameMainScreen.isDataReady()) {
            if (GameMainScreen.values[0] == 0) {
                return scriptState >= 1;
            }
            return false;
        }
        return scriptState >= 1;
    }

    /**
     * Opens only while game.ready is set; that flag then marks the choice box as this prompt, so
     * onSelect and onBack handle the answer first and clear it.
     */
    public void showPurchasePrompt() {
        if (game.ready) {
            choiceBox = GameMenuPanel.getInstance(this);
            choiceBox.openOptionMenu("已购买非永久性商品，是否存档",
                    new String[] { "存档", "不存档（商品将无法记录）" });
        }
    }

    public void closeDialog() {
        dialog = null;
    }

    /**
     * Clears the purchase flag and the choice box; from the destination list in phase 16 it also
     * returns to phase 0.
     */
    public void onBack() {
        game.ready = false;
        switch (phase) {
        case 16: {
            resetState();
            break;
        }
        }
        choiceBox = null;
    }

    /**
     * While game.ready is set the index answers the purchase prompt: 0 opens storage, anything
     * else just closes it. Otherwise, in phase 16, the index picks one of the session's
     * destinations.
     */
    public void onSelect(int index) {
        choiceBox = null;
        if (game.ready) {
            game.ready = false;
            if (index == 0) {
                openStorage();
            }
            return;
        }
        switch (phase) {
        case 16: {
            int destId = Session.current().getDestinationAt(index);
            // Each destination scene id has fixed arrival coordinates; other ids only reset the
            // state.
            switch (destId) {
            case 3: {
                travelTo(destId, 16, 16);
                break;
            }
            case 12: {
                travelTo(destId, 28, 13);
                break;
            }
            case 30: {
                travelTo(destId, 36, 39);
                break;
            }
            case 44: {
                travelTo(destId, 27, 41);
                break;
            }
            }
            // Runs after travelTo too, so phase ends at 0 instead of travelTo's 1, and savedState
            // takes that 1.
            resetState();
            break;
        }
        }
    }

    public void chooseOption(int index) {
        Session.current().selectDestination(index);
    }

    /**
     * The list holds a title, one place name per non-zero destination in their order, then a back
     * entry. For destinations {3, 0, 12}, count is 2 and the list is title, place 3, place 12,
     * back. Phase 16 makes onSelect and onBack handle the result.
     */
    public void showDestinations() {
        choiceBox = GameMenuPanel.getInstance(this);
        /* 选择要去的地点 */
        int count = 0;
        int[] destinations = Session.current().getDestinations();
        String[] names = new String[destinations.length + 1];
        names[0] = "选择要去的地点";
        for (int i = 0; i < destinations.length; i++) {
            if (destinations[i] != 0) {
                count++;
                names[count] = GameData.placeNames[destinations[i]];
            }

        }
        // names has one slot per destination plus the title, so copying count + 1 entries takes
        // the title and the filled names; texts adds one slot for the back entry.
        String[] texts = new String[count + 2];
        System.arraycopy(names, 0, texts, 0, count + 1);
        texts[texts.length - 1] = "返回";
        choiceBox.openTextList(texts, 1);
        phase = 16;
    }

    /**
     * Phase 17 makes the next updateState open the destination list.
     */
    public void setPendingTravel() {
        phase = 17;
    }

    /**
     * Phase 3 draws the world without event checks and the UI manager's screen on top.
     */
    public final void openTrade(int tradeType) {
        pendingId = tradeType;
        savedState = phase;
        phase = 3;
        uiManager.openTrade(new BuyList(),
                new SellList(), tradeType);
    }

    /**
     * The current scene's place name is drawn outlined and centred at the top, except in the
     * ending phase and in logo mode.
     */
    private final void renderLocation(Graphics g) {
        if (phase == 13 || logoMode) { // STATE_ENDING
            return;
        }
        BasicUtil.drawOutlinedString(g, GameData.placeNames[getSceneId()],
                120,
                3, Graphics.HCENTER | Graphics.TOP, 0xFF, 0xFFFFFF);
    }

    /**
     * Unlike openStorage it switches to UI screen 5 without asking the shop screen to show.
     */
    public final void openShop() {
        savedState = phase;
        phase = 4;
        UiManager.switchTo(5);
    }

    /**
     * The inventory screen is reset before its pager is set to tabIndex.
     */
    public void openMenu(int tabIndex) {
        savedState = phase;
        phase = 4;
        UiManager.switchTo(3);
        uiManager.getInventoryScreen().reset();
        uiManager.getInventoryScreen().pager
                .setGroup(tabIndex);
    }

    /**
     * savedState takes the phase being left, not the value an opener stored earlier.
     */
    public final void resetState() {
        savedState = phase;
        phase = 0;
    }

    private final void renderUI(Graphics g) {
        uiManager.paint(g);
    }

    /*--------------------- 视觉效果 ---------------------*/

    private int endingImageIndex;
    private int endingTextIndex;
    private String[] endingTexts;
    private Image[] logoImages;

    /**
     * Index -1 means nothing is drawn yet. Three images come from entries 14 to 16 of the logo
     * resource, and a failed load leaves that slot null. endingTexts slots 1 and 2 are empty
     * because renderEnding draws those steps as fixed two-line text.
     */
    public void initLogo() {
        endingImageIndex = -1;
        endingTextIndex = -1;
        endingTexts = new String[] { "自令狐冲任盈盈退出江湖", "", "", "18年后......" };
        logoImages = new Image[3];
        for (int i = 0; i < logoImages.length; i++) {
            try {
                logoImages[i] = ResourceLoader.loadImage(
                        "/res/gamelogo.bin", 14 + i);
            } catch (IOException e) {
            }
        }
    }

    /**
     * fadeState 1 moves fadeAlpha down from 100 by 10 per tick, 0 moves it up from 0 by 5, and 2
     * means the fade has ended.
     */
    private int fadeAlpha;
    private int fadeState;

    private final void fadeIn() {
        fadeState = 1;
        fadeAlpha = 100;
        BasicUtil.setFadeLevel(0, fadeAlpha);
    }

    private final void fadeOut() {
        fadeState = 0;
        fadeAlpha = 0;
        BasicUtil.setFadeLevel(0, fadeAlpha);
    }

    /**
     * Once fadeState is 2 the mask is no longer drawn, whichever end the level stopped at.
     */
    private final void renderFadeMask(Graphics g) {
        if (fadeState != 2) {
            BasicUtil.drawFade(g, 0, 0, 240, 320);
        }
    }

    /**
     * Fading in takes 11 steps (100, 90, ..., 0, then -10 is clamped) and fading out 21 steps (up
     * to 105, clamped); reaching exactly 0 or 100 does not yet end the fade.
     */
    private final void updateFade() {
        if (fadeState == 1) {
            fadeAlpha -= 10;
        } else if (fadeState == 0) {
            fadeAlpha += 5;
        }
        if (fadeAlpha > 100) {
            fadeAlpha = 100;
            fadeState = 2;
        } else if (fadeAlpha < 0) {
            fadeAlpha = 0;
            fadeState = 2;
        }
        BasicUtil.setFadeLevel(0, fadeAlpha);
    }

    /**
     * renderEnding and updateEnding rely on the images and texts set up by initLogo.
     */
    public final void startEnding() {
        phase = 13;
        endingTick = 0;
        BasicUtil.playMusic(5, -1);
    }

    /**
     * Top of the ending caption; a two-line caption puts its second line one lineHeight lower.
     */
    private int endingTextY = 220;

    /**
     * The current image is centred at y 40 and the caption chosen by endingTextIndex goes below
     * it; steps 1 and 2 use fixed two-line text and steps 0 and 3 come from endingTexts. The skip
     * label is drawn after the fade mask, so the mask never covers it, in the corner chosen by the
     * left soft-key code.
     */
    private final void renderEnding(Graphics g) {
        BasicUtil.fillRect(g, 0, 0, 240, 320, 0);
        if (endingImageIndex != -1) {
            g.drawImage(logoImages[endingImageIndex], 120,
                    40, Graphics.TOP | Graphics.HCENTER);
        }
        if (endingTextIndex != -1) {
            g.setColor(0xFFFFFF);
            if (endingTextIndex == 2) {
                g
                        .drawString("碎片洒落至黑木崖一", 120,
                                endingTextY, Graphics.TOP
                                        | Graphics.HCENTER);
                g
                        .drawString("无名小卒手中....", 120,
                                endingTextY + BasicUtil.lineHeight,
                                Graphics.TOP | Graphics.HCENTER);
            } else if (endingTextIndex == 1) {
                g.drawString("《葵花宝典》被令狐冲", 120,
                        endingTextY, Graphics.TOP | Graphics.HCENTER);
                g
                        .drawString("撕成碎片", 120,
                                endingTextY + BasicUtil.lineHeight,
                                Graphics.TOP | Graphics.HCENTER);
            } else {
                g
                        .drawString(endingTexts[endingTextIndex],
                                120, endingTextY,
                                Graphics.TOP | Graphics.HCENTER);
            }
        }
        renderFadeMask(g); /* 效果覆盖 */
        if (game.getLeftSoftKeyCode() == 262144) {
            BasicUtil.drawOutlinedString(g, "跳过",
                    240,
                    320,
                    Graphics.BOTTOM | Graphics.RIGHT, 0xFF, 0xFFFFFF);
        } else {
            BasicUtil.drawOutlinedString(g, "跳过",
                    0,
                    320,
                    Graphics.BOTTOM | Graphics.LEFT, 0xFF, 0xFFFFFF);
        }
    }

    private int endingTick;

    /**
     * Each image fades in, gets its caption 10 to 20 ticks later and fades out; the last caption
     * fades in alone at 210 and play returns to phase 0 at 250. Unlisted ticks only advance the
     * counter and the fade. From tick 50 to 69 the fade-out makes 20 steps of 5 and reaches
     * exactly 100 as tick 70 starts the next fade-in.
     */
    private final void updateEnding() {
        if (GameMain.isRightSoftKeyAlt()) {
            // The key is used up here, so play does not also read it as opening the menu.
            GameMain.resetInput();
            // Skipping drops the images and texts and restores the scene's music, as reaching tick
            // 250 does.
            phase = 0;
            logoImages = null;
            endingTexts = null;
            BasicUtil.playMusic(GameData.getMusic(getSceneId()), -1);
            return;
        }
        switch (endingTick) {
        case 0: {
            endingImageIndex = 0;
            fadeIn();
            break;
        }
        case 10: {
            endingTextIndex = 0;
            break;
        }
        case 50: {
            fadeOut();
            break;
        }
        case 70: {
            // Each finished image slot is set to null before the index moves on.
            logoImages[endingImageIndex] = null;
            endingTextIndex = -1;
            endingImageIndex = 1;
            fadeIn();
            break;
        }
        case 80: {
            endingTextIndex = 1;
            break;
        }
        case 120: {
            fadeOut();
            break;
        }
        case 140: {
            logoImages[endingImageIndex] = null;
            endingImageIndex = 2;
            endingTextIndex = -1;
            fadeIn();
            break;
        }
        case 160: {
            endingTextIndex = 2;
            break;
        }
        case 200: {
            fadeOut();
            break;
        }
        case 210: {
            logoImages[endingImageIndex] = null;
            endingImageIndex = -1;
            endingTextIndex = 3;
            fadeIn();
            break;
        }
        // Returns before the tick and fade advance, so no further fade step runs once the sequence
        // ends.
        case 250: {
            endingTextIndex = -1;
            phase = 0;
            logoImages = null;
            endingTexts = null;
            BasicUtil.playMusic(GameData.getMusic(getSceneId()), -1);
            return;
        }
        }
        endingTick++;
        updateFade();
    }

    /**
     * Command 2 turns the flash on for param 1 and off for param 2, leaving it as is otherwise; 3
     * starts the wipe-in for param 1 and otherwise the wipe-out; 4 holds a black screen for param
     * 1 and otherwise wipes out; 5 starts the finale only for param 1. Other commands are ignored.
     */
    public void onCommand(int command, int param) {
        switch (command) {
            case 2: {
                if (param == 1) {
                    flashEnabled = true;
                } else if (param == 2) {
                    flashEnabled = false;
                }
                break;
            }
            case 3: {
                if (param == 1) {
                    startWipe();
                } else {
                    startWipeOut();
                }
                break;
            }
            case 4: {
                if (param == 1) {
                    startHold();
                } else {
                    startWipeOut();
                }
                break;
            }
            case 5: {
                if (param == 1) {
                    startFinale();
                }
                break;
            }
        }
    }

    /**
     * Clears status and refreshes stats for members 0 to getMemberCount() - 1.
     */
    public void resetActors() {
        Session session = Session.current();
        for (int i = 0; i < session.getMemberCount(); i++) {
            session.getHero(i).clearStatus();
            session.getHero(i).refreshStats();
        }
    }

    private int transitionTick;
    // Stripes every 26 px from y = 13, as in renderStripes.
    private int stripeStep = 26;
    private int stripeBase = 13;

    /**
     * Grows the slide stripes by one pixel per update; after 13 updates each is 26 px tall, the
     * stripes meet, and phase returns to 0.
     */
    private void tickTransition() {
        transitionTick++;
        if (transitionTick >= stripeBase) {
            transitionTick = stripeBase;
            phase = 0;
        }
    }

    /**
     * Each stripe spans y - tick to y + tick, so at tick 13 the stripe at 13 covers 0 to 26 and
     * the screen is black.
     */
    private void renderSlide(Graphics g) {
        for (int y = stripeBase; y <= 320 + stripeBase; y += stripeStep) {
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(0, y - transitionTick, 240, transitionTick << 1);
        }
    }

    public boolean canLeave() {
        return false;
    }

    /**
     * True when getCore returns an object equal to this scene.
     */
    public final boolean isCurrentScene() {
        return equals(getCore());
    }

    /**
     * walkTo gets the actor's z in pixels and the target as (targetY, targetX) in that order.
     * actorId must name an existing Player, Role or Prop, since anything else reaches the Prop
     * cast.
     */
    public void walkActor(int actorId, int targetX, int targetY) {
        Actor o = findActor(actorId);
        if (o instanceof Player) {
            Player player = (Player) o;
            player.walkTo(player.posZ >> 10, targetY, targetX);
        } else if (o instanceof Role) {
            Role role = (Role) o;
            role.walkTo(role.posZ >> 10, targetY, targetX);
        } else {
            Prop prop = (Prop) o;
            prop.walkTo(prop.posZ >> 10, targetY, targetX);
        }
    }

    public static GameScene getInstance() {
        return instance;
    }

    /**
     * wipeState 0 draws nothing. The three final int fields are constant variables, which lets
     * renderWipe use them as case labels.
     */
    private int wipeState;
    public final int wipeIn = 1;
    public final int wipeHold = 2;
    public final int wipeOut = 3;

    private final void startWipe() {
        wipeState = wipeIn;
        resetStripes();
    }

    private final void startHold() {
        wipeState = wipeHold;
    }

    public void startWipeOut() {
        wipeState = wipeOut;
    }

    /**
     * Wipe-in grows the stripes until they cover the screen, hold fills it black, and wipe-out
     * shrinks them; the state stays at wipe-out afterwards, drawing zero-height stripes.
     */
    private final void renderWipe(Graphics g) {
        switch (wipeState) {
        case wipeIn:
            renderWipeIn(g);
            break;
        case wipeHold:
            BasicUtil.fillRect(g, 0, 0, 240, 320, 0);
            break;
        case wipeOut:
            renderWipeOut(g);
            break;
        }
    }

    private int wipeOffset;

    /**
     * Thirteen stripes at y = 13, 39, ..., 325, each reaching wipeOffset pixels above and below
     * its centre.
     */
    private final void renderStripes(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        for (int y = 13; y <= 333; y += 26) {
            g.fillRect(0, y - wipeOffset, 240, wipeOffset << 1);
        }
    }

    private final void resetStripes() {
        wipeOffset = 0;
    }

    /**
     * One pixel per drawn frame, up to 13, where the stripes meet.
     */
    private final void renderWipeIn(Graphics g) {
        wipeOffset++;
        if (wipeOffset > 13) {
            wipeOffset = 13;
        }
        renderStripes(g);
    }

    /**
     * Shrinks from the current offset, so a wipe-out after a hold starts from the size the last
     * wipe-in reached.
     */
    private final void renderWipeOut(Graphics g) {
        wipeOffset--;
        if (wipeOffset < 0) {
            wipeOffset = 0;
        }
        renderStripes(g);
    }

    Role cameraTarget;
    Role cameraFollower;
    public Binder finaleBinder;

    /**
     * Disables the player and sets its animation 18, builds a Binder from the player and its
     * bounds' y, then adds two disabled roles made from animations 1 and 75, the second hidden at
     * (-50, -50). Phase 21 keeps the world updating and drawing while renderFinale drives the
     * binder.
     */
    public void startFinale() {
        getPlayer().setEnabled(false);
        getPlayer().setAnim(18);
        finaleBinder = new Binder(getPlayer(), getPlayer().getBounds().y);
        cameraTarget = new Role(1, Animation.load(1));
        
        cameraFollower = new Role(75, Animation.load(75));
        
        cameraFollower.setAnim(0);
        cameraTarget.setEnabled(false);
        cameraTarget.setScene(this);
        cameraFollower.setEnabled(false);
        cameraFollower.setScene(this);
        
        cameraFollower.visible = false;
        cameraFollower.setPosition(-50, -50);
        
        finaleBinder.add(cameraTarget);
        finaleBinder.add(cameraFollower);
        
        phase = 21;
        finaleBinder.start();
    }

    /**
     * The binder is painted at the camera's pixel offset each frame; once paint returns true, the
     * binder and both roles are dropped and the phase returns to 0.
     */
    public void renderFinale(Graphics graphics) {
        if (finaleBinder.paint(graphics, cameraX >> 10, cameraY >> 10)) {
            cameraFollower = null;
            finaleBinder = null;
            cameraTarget = null;
            resetState();
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }
}
