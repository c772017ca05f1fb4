/*
 * Runs the game's top-level state machine: a singleton holding the main-screen object, the play
 * scene and the battle, with render dispatching each frame to whichever one the current state
 * names. Startup goes through create, then repeated loadAssets calls until one returns true. Area
 * changes go through repeated prepareStage calls, which end with finishPreparing switching to
 * play. Transitions through setState, showScreen and pause record the previous state so resume can
 * return to it, while openBattle writes the state directly. Key queries are static and all read
 * one shared KeyInput, and play time is tracked in whole seconds between markTime calls.
 */
package rpg.extend.game;

import javax.microedition.lcdui.Graphics;
import module.ekernel.animation.Animation;
import module.ekernel.container.Container;
import module.ekernel.container.MidletContainer;
import module.ekernel.input.InputSource;
import module.ekernel.input.KeyInput;
import module.ekernel.sptset.midp2image.SpriteSet;
import rpg.basic.info.GameInfo;
import rpg.basic.scene.BaseScene;
import rpg.basic.util.BasicUtil;
import rpg.extend.db.DataBase;
import rpg.extend.script.ScriptManager;

/**
 * State machine: 0 is the main screen, 1 is play, 2 is the battle, 5 is pause and 30 is the error
 * display.
 */
public class GameMain implements Container {

    /**
     * Set by create before initialize runs, because initialize works through this field rather
     * than through this.
     */
    private static GameMain instance;

    public GameMainScreen world;

    protected GameScene stage;
    public GameContext battle;
    protected static KeyInput keyInput;
    protected InputSource inputSource;

    /**
     * Current game state ID
     */
    private int state;

    /**
     * Previous game state ID (used for returning from pause)
     */
    private int prevState;


    private int initStep;               // Stage preparation step (0..2)
    private int currentStage;      // Stage ID to prepare

    private static Graphics graphics;
    public static RPGGameMidlet midlet;

    private boolean sceneReady = false;

    private final int errorState = 30;
    private String errorMessage;
    private int loadStep;


    private long lastTime;

    private long playSeconds;

    public int[] values = new int[11];
    public boolean ready = false;

    /**
     * The container argument is not stored here; create casts it to RPGGameMidlet and keeps it in
     * midlet.
     */
    protected GameMain(MidletContainer container) {
        super();
    }

    /**
     * Order matters: instance must be assigned before initialize, which dereferences it. Calling
     * create again replaces the singleton.
     */
    public static final GameMain create(MidletContainer container) {
        instance = new GameMain(container);
        instance.initialize();
        midlet = (RPGGameMidlet) container;
        return instance;
    }


    /**
     * Play logic advances here, since state 1 calls stage.update before rendering, so game updates
     * run at the paint rate.
     */
    public void render(Graphics g) {
        try {
            graphics = g;


            switch (this.state) {
                case 0: // main screen
                    this.world.paint(g);
                    break;


                case 1://play
                    stage.update();
                    stage.render(g);
                    break;


                case 2:    //battle
                    battle.paint(g);
                    break;

                case 5://pause game
                    drawPause(g);
                    break;

                case errorState://error show
                    drawError(g);
                    break;
            }
        } catch (Exception e) {
            // Any exception from a state's painting moves the machine to the error display. That
            // display keeps being drawn on later frames until something changes the state.
            setError(e);
            e.printStackTrace();
        }
    }


    private void setError(Exception e) {

        // Built before state is overwritten, so the message records the state that failed, e.g. a
        // suffix "_state:1" for a failure during play.
        errorMessage = e.toString() + "_state:" + state;
        state = errorState;

    }

    private void drawError(Graphics g) {
        // Resets the clip to the full 240x320 screen, since the failing painter may have left a
        // narrower clip that would hide the message.
        g.setClip(0, 0, 240, 320);
        g.setColor(0xff0000);
        g.drawString(errorMessage, 10, 10, Graphics.LEFT | Graphics.TOP);
    }




    public boolean isInBattle() {
        return 2 == this.state;
    }

    public void pause() {
        // The guard keeps a second pause from overwriting prevState with 5, which would make
        // resume return to the pause screen.
        if (state != 5) {
            prevState = state;
            state = 5;
            BasicUtil.pauseSound();
        }
    }


    private void drawPause(Graphics g) {
        // Draw background
        BasicUtil.fillRect(g, 0, 0, 240, 320, 0);

        // Draw "Paused" text
        BasicUtil.drawOutlinedString(g, "暂停游戏", 120, 160,
                Graphics.HCENTER | Graphics.TOP, 255, 0xffffff);

        // Draw "Back" soft key
        BasicUtil.drawOutlinedString(g, "返回", 230, 312,
                Graphics.RIGHT | Graphics.BOTTOM, 255, 0xffffff);

        // Resume game on the confirm key
        // Pause input is polled while drawing. Input is reset before resuming so the same key
        // press does not reach the resumed state.
        if (isConfirmKey()) {
            resetInput();
            resume();
        }
    }


    public void resume() {
        // Returns to the state saved by pause or by the last setState or showScreen transition.
        state = prevState;
        BasicUtil.resumeSound();
    }


    public static Graphics getGraphics() {
        return graphics;
    }


    protected void initialize() {
        instance.setState(0);
        instance.world = new GameMainScreen(instance);
        keyInput = KeyInput.getInstance();
    }


    protected void setState(int state) {
        // Every transition through here records the previous state. openBattle() bypasses this and
        // leaves prevState unchanged.
        this.prevState = this.state;
        this.state = state;
    }

    public final int getLeftSoftKeyCode() {
        // The switch is on the constant 0, so this always returns 262144.
        switch (0) {

            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return 262144;

            case 1:
                return 524288;
        }

        return 0;
    }

    /**
     * Needs a prepared stage, since stage is only assigned inside prepareStage; before that it is
     * null.
     */
    public final void startPlay() {
        stage.reset();
        stage.start();
        this.setState(1);
    }

    public final void showScreen(int screenId) {
        // prevState is captured first because the load/save choice below depends on it. From the
        // main screen (state 0), screens 31 and 25 open the load dialog; from any other state,
        // e.g. play, they open the save dialog.
        this.prevState = this.state;
        this.world.setScreen(screenId);
        if (screenId == 31) {
            if (this.prevState == 0) {
                this.world.prepareLoadDialog();
            } else {
                this.world.prepareSaveDialog();
            }
        }
        if (screenId == 10) {
            this.world.openHelpPage();
        } else if (screenId == 11) {
            this.world.openTextPage();
        } else if (screenId == 8) {
            BasicUtil.pauseSound();
        } else if (screenId == 24) {
            this.world.tick();
        } else if (screenId == 25) {
            if (this.prevState == 0) {
                this.world.prepareLoadDialog();
            } else {
                this.world.prepareSaveDialog();
            }
        }

        // Always ends in the main-screen state whichever screen was chosen, and prevState still
        // holds the state from before the call.
        this.setState(0);
    }


    public GameScene getStage() {
        return stage;
    }

    public GameContext getBattle() {
        return battle;
    }

    /**
     * Load game data progressively.
     * Each call loads one resource type using switch-case.
     *
     * @return true when all data is loaded, false if more steps remain
     */
    public boolean loadAssets() {
        // Each call runs one step and advances loadStep, so a loader loop calls this 17 times
        // (steps 0 to 16) before it returns true, spreading the work across frames.
        switch (loadStep) {
            case 0: {
                // Enable SPRITE cache
                Animation.setCacheSize(135);
                SpriteSet.setCacheSize(135);
                // Load music
                BasicUtil.loadSounds(GameData.musicFiles);
                loadStep++;
                break;
            }

            case 1: {
                world.reinitSlots();
                loadStep++;
                break;
            }

            case 2: {
                DataBase.load(11);


                // Loads animation ids 59 through 64; the bound 65 is exclusive.
                for (int i = 59; i < 65; i++) {

                    Animation.load("/res/ani.bin", i, 1);
                }
                loadStep++;
                break;
            }


            case 3: {
                Animation.load("/res/ani.bin", 0, 1);
                Animation.load("/res/ani.bin", 1, 1);
                Animation.load("/res/ani.bin", 2, 1);
                Animation.load("/res/ani.bin", 3, 1);

                Animation.load("/res/ani.bin", 81, 1);
                GameInfo.init();

                loadStep++;
                break;
            }


            case 4: {
                Animation.load("/res/ani.bin", 110, 1);
                Animation.load("/res/ani.bin", 102, 1);
                Animation.load("/res/ani.bin", 120, 1);
                Animation.load("/res/ani.bin", 104, 1);
                loadStep++;
                break;
            }


            case 5: {
                Animation.load("/res/ani.bin", 70, 1);
                Animation.load("/res/ani.bin", 71, 1);
                loadStep++;
                break;
            }

            case 6: {
                Animation.load("/res/ani.bin", 72, 1);
                Animation.load("/res/ani.bin", 73, 1);
                loadStep++;
                break;
            }


            case 7: {
                Animation.load("/res/ani.bin", 74, 1);
                Animation.load("/res/ani.bin", 75, 1);
                Animation.load("/res/ani.bin", 121, 1);
                Animation.load("/res/ani.bin", 108, 1);
                loadStep++;
                break;
            }

            case 8: {
                world.loadGameLogo();
                loadStep++;
                break;
            }

            case 9: {
                world.loadLogoRange(2, 4);
                loadStep++;
                break;
            }

            case 10: {
                world.loadLogoRange(4, 6);
                loadStep++;
                break;
            }

            case 11: {
                world.loadLogoRange(6, 8);
                loadStep++;
                break;
            }

            case 12: {
                world.loadLogoRange(8, 10);
                loadStep++;
                break;
            }

            case 13: {
                world.loadLogoRange(10, 12);
                loadStep++;
                break;
            }

            case 14: {
                world.loadLogoRange(12, 13);
                loadStep++;
                break;
            }

            case 15: {
                SpriteSet.load("/res/spt.bin", 119, 1);
                Animation.load("/res/ani.bin", 114, 1);

                loadStep++;
                break;
            }

            case 16: {
                SpriteSet.load("/res/spt.bin", 78, 1);
                SpriteSet.load("/res/spt.bin", 80, 1);
                SpriteSet.load("/res/spt.bin", 66, 1);
                SpriteSet.load("/res/spt.bin", 65, 1);
                SpriteSet.load("/res/spt.bin", 91, 1);

                // Starts the play-time baseline only once loading finishes, so loading time is not
                // counted. loadStep is not advanced here, so a later call reruns this step and
                // returns true again.
                markTime();
                return true;
            }
        }
        return false;
    }

    /**
     * Prepare stage data for next area.
     * Call this when the player needs to move to a new area.
     *
     * @return true if stage is ready, false if still preparing
     */
    protected boolean prepareStage() {
        // Spread over at least three calls; the caller keeps calling until this returns true.
        switch (initStep) {
            case 0: {
                currentStage = Session.current().getMapId();
                BaseScene.pageFlow = 0;

                // The old scripts and stage are torn down only after an earlier stage has finished
                // preparing; on the very first area there is nothing to release.
                if (sceneReady) {
                    // Clean up old resources
                    ScriptManager.getInstance().reset();
                    stage.onDestroy();
                    initStep = 1;
                } else {
                    initStep = 1;  // Skip cleanup on first prepare
                }
                break;
            }

            case 1: {
                // Initialize new stage
                if (GameScene.advanceStage(this, currentStage)) {
                    stage = GameScene.getInstance();
                    initStep = 2;
                }
                break;
            }

            case 2: {
                // Finalize stage setup
                finishPreparing();
                // Reset so the next area change starts again by reading the map id.
                initStep = 0;
                return true;  // Stage is ready!
            }
        }
        return false;
    }

    /**
     * Complete stage preparation after data is loaded.
     * Call this to activate the newly loaded stage.
     */
    protected void finishPreparing() {
        // Setting sceneReady makes the following prepareStage clean up this stage before loading
        // the next one; setState then switches to play.
        stage.reloadScene();
        stage.refresh();
        sceneReady = true;
        setState(1);  // Back to playing
    }


    /**
     * Open the battle
     */
    public void openBattle(boolean openLoad, boolean openSave, boolean showExtra) {
        battle = GameContext.getInstance();
        // Written directly instead of through setState, so prevState keeps whatever the last
        // recorded transition stored.
        this.state = 2;
        battle.open(openLoad, openSave, showExtra);
    }

    @Override
    public void setKeyInput(KeyInput input) {
        GameMain.keyInput = input;
    }

    @Override
    public void setInputSource(InputSource source) {
        this.inputSource = source;
    }

    /**
     * Hide the game container and pause it.
     */
    public void hideGame() {
        // onHide runs first, then pause, which records the current state as prevState for resume.
        onHide();
        pause();
    }

    /**
     * Called when container is hidden.
     */
    public void onHide() {
    }

    /**
     * Check if container is busy
     */
    public boolean isBusy() {
        return false;
    }


    /**
     * Get singleton instance
     */
    public static GameMain getInstance() {
        return instance;
    }


    /**
     * The switch on 0 always takes case 0, so this tests for 262144; isRightSoftKey likewise tests
     * for 524288.
     */
    public static final boolean isLeftSoftKey() {
        switch (0) {

            case 0:
            case 1:
            case 4:
            case 5:
                return (keyInput.getKeyCode() == 262144);

            case 2:
            case 3:
                return (keyInput.getKeyCode() == 524288);
        }
        return false;
    }


    public static final boolean isRightSoftKey() {
        switch (0) {

            case 0:
            case 1:
            case 4:
            case 5:
                return (keyInput.getKeyCode() == 524288);

            case 2:
            case 3:
                return (keyInput.getKeyCode() == 262144);
        }
        return false;
    }


    /**
     * True for the select code 16 or for 262144, the code isLeftSoftKeyAlt checks.
     */
    public static final boolean isActionKey() {
        return isSelectKey() || isLeftSoftKeyAlt();
    }

    /**
     * maps to right softkey
     */
    public static final boolean isConfirmKey() {
        // Resolves to key code 524288 through case 0 of isRightSoftKeyAlt; this is the key
        // drawPause uses to resume.
        return isRightSoftKeyAlt();
    }

    /**
     * maps to right softkey
     */
    public static boolean isRightSoftKeyAlt() {
        switch (0) {

            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
                return (keyInput.getKeyCode() == 524288);

            case 1:
                return (keyInput.getKeyCode() == 262144);
        }
        return false;
    }


    public static int getPlatformLeftKeyCode() {
        switch (0) {
            case 0:
            case 1:
            case 4:
            case 5:
                return 262144;

            case 2:
            case 3:
                return 524288;
        }
        return 0;

    }


    public static final boolean isSelectKey() {
        return (keyInput.getKeyCode() == 16);
    }

    public static final boolean isLeftSoftKeyAlt() {
        switch (0) {

            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
                return (keyInput.getKeyCode() == 262144);

            case 1:
                return (keyInput.getKeyCode() == 524288);
        }
        return false;
    }

    public static void resetInput() {
        // Clears the shared key state so a press already handled is not seen again by the next
        // state.
        keyInput.reset();
    }

    public static int getKeyCode() {
        return keyInput.getKeyCode();
    }


    public GameMainScreen getWorld() {
        return this.world;
    }

    public void quitGame() {
        try {
            midlet.exit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mark the current time for measuring elapsed time.
     */
    public void markTime() {
        // Whole seconds; the fraction left over is dropped when differences are taken.
        lastTime = System.currentTimeMillis() / 1000;
    }

    /**
     * Accumulate elapsed time since last mark.
     * Call markTime() after this to reset the baseline.
     */
    public void accumulatePlayTime() {
        // Adds the seconds since the last mark and restarts the baseline, so calling this twice
        // does not count the same interval twice.
        playSeconds += (System.currentTimeMillis() / 1000) - lastTime;
        markTime();
    }

    /**
     * Get play time as bytes for saving.
     * Format: [hours, minutes].
     */
    public byte[] getPlayTimeBytes() {
        byte[] times = new byte[]{0, 0};
        // Folds in time up to now before converting. Example: playSeconds 5430 gives hours 5430 /
        // 60 / 60 = 1 and minutes (5430 / 60) % 60 = 30, so {1, 30}; leftover seconds are not
        // stored.
        accumulatePlayTime();

        byte hour = (byte) (playSeconds / 60 / 60);
        byte min = (byte) ((playSeconds / 60) % 60);

        times[0] = hour;
        times[1] = min;
        return times;
    }

    /**
     * Load play time from saved data.
     */
    public void loadPlayTime(int[] readData) {
        // Expects hours at index 0 and minutes at index 1, the layout getPlayTimeBytes writes.
        // Example: {1, 30} gives (60 + 30) * 60 = 5400 seconds, and markTime then starts counting
        // from now.
        playSeconds = ((readData[0] * 60) + readData[1]) * 60;
        markTime();
    }


    public boolean isSpecialUnlocked() {
        // Only the value 1 at index 9 counts; any other value, including the default 0, does not.
        return values[9] == 1;
    }

    public int getGoldAmount() {
        // Gold rises in steps of 5000 per unit of values[4]; e.g. 3 gives 15000.
        return 5000 * values[4];
    }


}
