package rpg;

import static org.junit.Assert.assertEquals;
import static rpg.TestHost.*;

import org.junit.Test;

/** Job 1: the MIDlet starts, shows the logo and loading screens and reaches the main menu. */
public class StartTest {

    @Test
    public void mainMenuStepsAndWraps() throws Exception {
        Play.menu();
        Object world = rpg.extend.game.GameMain.getInstance().world;
        int first = ((Integer) get(world, "selected")).intValue();
        press(RIGHT);
        assertEquals((first + 1) % 7, ((Integer) get(world, "selected")).intValue());
        press(LEFT);
        press(LEFT);
        assertEquals((first + 6) % 7, ((Integer) get(world, "selected")).intValue());
        press(RIGHT);
        assertEquals(2, screen());
    }
}
