package rpg;

import static org.junit.Assert.*;
import static rpg.Play.*;
import static rpg.TestHost.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import module.ekernel.input.KeyInput;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import rpg.basic.util.BasicUtil;
import rpg.extend.game.GameMain;
import rpg.extend.game.GameMainScreen;
import rpg.extend.gameUtils.GameMenuPanel;

/** Jobs 12 to 17: volume, help pages, more games, exit, pause and the screens showScreen opens. */
public class MainScreensTest {

    /** Job 12: entry 3 opens the volume panel; left/right step by 20 within 0..80. */
    @Test
    public void volumeStepsByTwenty() throws Exception {
        menu();
        BasicUtil.setVolume(60);
        entry(3);
        assertEquals(6, GameMenuPanel.instance.mode);
        press(RIGHT);
        press(RIGHT);
        assertEquals(80, BasicUtil.getVolume());
        for (int i = 0; i < 5; i++) {
            press(LEFT);
        }
        assertEquals(0, BasicUtil.getVolume());
        assertFalse(BasicUtil.isSoundEnabled());
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        assertEquals(60, BasicUtil.getVolume());
        press(FIRE);
        assertNull(get(GameMain.getInstance().world, "dialog"));
    }

    /** Job 13: the help text turns pages both ways and stops on the last; right soft returns. */
    @Test
    public void helpPagesTurnBothWays() throws Exception {
        menu();
        Object world = GameMain.getInstance().world;
        entry(4);
        assertEquals(10, screen());
        int[] info = (int[]) get(GameMainScreen.class, "info");
        assertTrue(info[0] > info[1]);
        for (int i = 0; i < 5; i++) {
            press(RIGHT);
        }
        int last = ((Integer) get(world, "offset")).intValue();
        assertEquals(info[0] / info[1] * info[1], last);
        press(LEFT);
        assertEquals(last - info[1], ((Integer) get(world, "offset")).intValue());
        press(RIGHT_SOFT);
        assertEquals(2, screen());
        entry(5);
        assertEquals(11, screen());
        assertEquals(0, ((Integer) get(world, "offset")).intValue());
        press(RIGHT_SOFT);
        assertEquals(2, screen());
    }

    /** Job 14: entry 2 makes the platform request for the site address through the host. */
    @Test
    public void moreGamesRequestsTheSite() throws Exception {
        menu();
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        final String[] asked = new String[1];
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            asked[0] = (String) a[0];
                            return Boolean.FALSE;
                        }
                        return m.invoke(host, a);
                    }
                }));
        try {
            entry(2);
            assertEquals("http://games.example/gamecms/go/jpgd", asked[0]);
            assertEquals(2, screen());
        } finally {
            MIDletBridge.setMicroEmulator(host);
        }
    }

    /** Job 15: entry 6 asks "是否退出"; right soft goes back; the action key leads to the about
     * screen, where a soft key ends the MIDlet. */
    @Test
    public void exitEndsTheMidlet() throws Exception {
        menu();
        entry(6);
        assertEquals(17, screen());
        press(RIGHT_SOFT);
        assertEquals(2, screen());
        entry(6);
        press(FIRE);
        assertEquals(28, screen());
        KeyInput.getInstance().setKeyCode(RIGHT_SOFT);
        await(new Check() {
            public boolean ok() throws Exception {
                return get(GameMain.midlet, "loop") == null;
            }
        });
    }

    /** Job 16: another screen made current hides the canvas, which pauses the game; back on the
     * canvas the right soft key resumes the state it left. */
    @Test
    public void pauseAndResume() throws Exception {
        menu();
        Display d = Display.getDisplay(GameMain.midlet);
        Displayable canvas = d.getCurrent();
        d.setCurrent(new Form("x"));
        await(() -> state() == 5);
        d.setCurrent(canvas);
        KeyInput.getInstance().setKeyCode(FIRE);
        frames(3);
        assertEquals(5, state());
        press(RIGHT_SOFT);
        assertEquals(0, state());
        assertEquals(2, screen());
    }

    /** Job 17: credits (8) end on the slot panel, the more-games dialog (29) and the slot panel
     * (31) go back with the right soft key, and the option editor (30) edits values by digits. */
    @Test
    public void showScreenScreens() throws Exception {
        menu();
        GameMain game = GameMain.getInstance();
        game.showScreen(8);
        await(new Check() {
            public boolean ok() throws Exception {
                return screen() == 31;
            }
        });
        press(RIGHT_SOFT);
        assertEquals(2, screen());
        game.showScreen(29);
        assertEquals(29, screen());
        press(RIGHT_SOFT);
        assertEquals(2, screen());
        game.showScreen(30);
        press(LEFT_SOFT);
        int item = ((Integer) get(game.world, "itemIndex")).intValue();
        press(1024);
        press(4096);
        assertEquals(13, GameMainScreen.values[item]);
        press(32768);
        assertEquals(7, GameMainScreen.values[item]);
        GameMainScreen.values[item] = 0;
        press(RIGHT_SOFT);
        await(new Check() {
            public boolean ok() throws Exception {
                return screen() == 2;
            }
        });
        assertTrue(GameMainScreen.isFinished);
    }
}
