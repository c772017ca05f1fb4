/*
 * Drives the game from a MIDlet. The first startApp() builds GameMain with its canvas and key
 * input, and each start then runs a thread that repaints the canvas and waits out the rest of a 66
 * ms frame. The loop field names the one thread allowed to run, so pausing, destroying or exiting
 * stops the loop by clearing it. Keys reach the game through KeyInput as game key codes, and the
 * canvas paints by calling GameMain.render().
 */
package rpg.extend.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import module.ekernel.container.MidletContainer;
import module.ekernel.input.InputSource;
import module.ekernel.input.KeyInput;

/**
 * The MIDlet the host starts: it creates the game, shows it on a full-screen canvas, paints it
 * about 15 times a second and turns key presses into the game's key codes.
 */
public class RPGGameMidlet extends MIDlet implements MidletContainer, Runnable {

    private static final int FRAME_MILLIS = 66;

    private GameCanvas canvas;
    /**
     * Volatile so that the loop thread sees a null or newer thread written by the MIDlet's other
     * calls.
     */
    private volatile Thread loop;

    protected void startApp() {
        // Only the first start builds the game; a start after pauseApp() reuses it.
        if (canvas == null) {
            GameMain.create(this);
            canvas = new GameCanvas();
            GameMain.getInstance().setInputSource(canvas);
            GameMain.getInstance().setKeyInput(KeyInput.getInstance());
        }
        Display.getDisplay(this).setCurrent(canvas);
        // Each start makes a new thread; any older loop thread ends at its next check, since loop
        // no longer names it.
        loop = new Thread(this);
        loop.start();
    }

    protected void pauseApp() {
        GameMain.getInstance().hideGame();
        loop = null;
    }

    protected void destroyApp(boolean unconditional) {
        loop = null;
    }

    public void exit() {
        loop = null;
        notifyDestroyed();
    }

    /** The frame loop: runs while it is the current loop thread. */
    public void run() {
        Thread self = Thread.currentThread();
        while (loop == self) {
            long start = System.currentTimeMillis();
            canvas.repaint();
            canvas.serviceRepaints();
            // Frames target 66 ms: a 20 ms paint sleeps 46 ms, and an 80 ms paint still sleeps 1
            // ms.
            long rest = FRAME_MILLIS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(Math.max(1, rest));
            } catch (InterruptedException e) {
            }
        }
    }

    /** The full-screen canvas: paints the game and feeds its keys to KeyInput. */
    private static class GameCanvas extends Canvas implements InputSource {

        GameCanvas() {
            setFullScreenMode(true);
        }

        protected void paint(Graphics g) {
            GameMain.getInstance().render(g);
        }

        protected void keyPressed(int key) {
            int code = toCode(key);
            // Keys with no mapping give 0 and are dropped.
            if (code != 0) {
                KeyInput.getInstance().setKeyCode(code);
            }
        }

        protected void keyRepeated(int key) {
            // A held key repeats its code, which lets the hero keep walking.
            keyPressed(key);
        }

        protected void hideNotify() {
            GameMain.getInstance().hideGame();
        }

        /** Soft keys and the digits, * and # by key code; arrows and FIRE by game action. */
        private int toCode(int key) {
            // Checked before getGameAction, so keypad 2, 4, 6, 8 and 5 give the same codes as up,
            // left, right, down and fire.
            switch (key) {
            case -6:
                return 262144;
            case -7:
                return 524288;
            case KEY_NUM0:
                return 512;
            case KEY_NUM1:
                return 1024;
            case KEY_NUM2:
                return 4;
            case KEY_NUM3:
                return 4096;
            case KEY_NUM4:
                return 1;
            case KEY_NUM5:
                return 16;
            case KEY_NUM6:
                return 2;
            case KEY_NUM7:
                return 32768;
            case KEY_NUM8:
                return 8;
            case KEY_NUM9:
                return 131072;
            case KEY_STAR:
                return 128;
            case KEY_POUND:
                return 256;
            }
            switch (getGameAction(key)) {
            case LEFT:
                return 1;
            case RIGHT:
                return 2;
            case UP:
                return 4;
            case DOWN:
                return 8;
            case FIRE:
                return 16;
            }
            return 0;
        }
    }
}
