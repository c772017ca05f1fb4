package rpg;

import java.lang.reflect.Field;

import module.ekernel.input.KeyInput;
import org.microemu.app.Headless;
import rpg.extend.game.GameMain;

/**
 * Starts the real MIDlet once in MicroEmulator's headless host (its own frame loop paints the game)
 * and lets tests press keys and wait for what the player would see.
 */
public final class TestHost {

    public static final int LEFT = 1, RIGHT = 2, UP = 4, DOWN = 8, FIRE = 16;
    public static final int LEFT_SOFT = 262144, RIGHT_SOFT = 524288;

    /** A condition polled between frames. */
    public interface Check {
        boolean ok() throws Exception;
    }

    private static boolean started;

    private TestHost() {
    }

    /** Starts the game (once per test run) and waits for the main menu. */
    public static synchronized GameMain start() throws Exception {
        // A MIDlet that has ended (the exit job) is started again for the tests after it.
        if (!started || get(GameMain.midlet, "loop") == null) {
            started = true;
            Headless.main(new String[] {"--appclassloader", "system", "--device",
                    "org/microemu/device/large/device.xml", "rpg.extend.game.RPGGameMidlet"});
            // A key left by the MIDlet that ended must not reach the new one.
            KeyInput.getInstance().reset();
        }
        await(new Check() {
            public boolean ok() throws Exception {
                return GameMain.getInstance() != null && screen() == 2;
            }
        });
        return GameMain.getInstance();
    }

    /** The main screen's current screen id. */
    public static int screen() throws Exception {
        return ((Integer) get(GameMain.getInstance().world, "screenId")).intValue();
    }

    /** Presses a key and waits until the game has read and cleared it. */
    public static void press(int code) throws Exception {
        KeyInput.getInstance().setKeyCode(code);
        await(new Check() {
            public boolean ok() {
                return KeyInput.getInstance().getKeyCode() == 0;
            }
        });
    }

    /** Waits up to 20 s for the check to pass; fails otherwise. */
    public static void await(Check c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the frame loop paint a few frames. */
    public static void frames(int n) throws Exception {
        Thread.sleep(70L * n);
    }

    /** Reads a field (private too) of an object, or of a class when o is a Class. */
    public static Object get(Object o, String name) throws Exception {
        Class c = o instanceof Class ? (Class) o : o.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o instanceof Class ? null : o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }
}
