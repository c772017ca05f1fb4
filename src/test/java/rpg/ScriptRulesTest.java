/*
 * Tests ScriptEngine and Pager on their own, without menus. The engine is driven by a hand-made
 * handler, and the test flips the handler's busy flag between update calls. The pager is fed three
 * groups of strings and driven by key codes. Its test starts the host first; the engine test does
 * not.
 */
package rpg;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;
import rpg.extend.gameUI.Pager;
import rpg.extend.script.Script;
import rpg.extend.script.ScriptEngine;
import rpg.extend.script.ScriptHandler;

/** Rules under jobs 4, 5, 18 and the lists: ScriptEngine stepping, Pager paging. */
public class ScriptRulesTest {

    /** One command per update, none while the handler is busy; it stops on the update after the last. */
    @Test
    public void engineSteps() {
        StringBuffer done = new StringBuffer();
        // A one-element array, so the anonymous handler reads the flag that the test flips between
        // updates.
        boolean[] busy = {true};
        ScriptEngine e = new ScriptEngine();
        e.start(new Script[] {new Script(1, new int[0], "a"), new Script(2, new int[0], "b")},
                new ScriptHandler() {
                    public boolean isBusy() {
                        return busy[0];
                    }

                    public void execute(Script s) {
                        done.append(s.text);
                    }
                });
        // While the handler is busy, update runs nothing, so done stays empty.
        e.update();
        assertEquals("", done.toString());
        busy[0] = false;
        e.update();
        assertEquals("a", done.toString());
        // This update runs "b", the last command. The engine still reports running until a later
        // update finds the handler free.
        e.update();
        busy[0] = true;
        e.update();
        assertTrue(e.isRunning());
        busy[0] = false;
        e.update();
        assertFalse(e.isRunning());
        // An update after the engine stops runs nothing more, so done stays "ab".
        e.update();
        assertEquals("ab", done.toString());
    }

    /** Pager: items wrap in a group, pages step and stop at the ends, groups wrap, an empty group reads 1/1. */
    @Test
    public void pagerPaging() throws Exception {
        TestHost.start();
        Pager p = new Pager(null);
        String[] a = new String[13];
        Arrays.fill(a, "x");
        // Item 7 later sits at place 1 of its page, so a page holds 6 items and the 13 items make
        // 3 pages. The middle group is empty.
        p.setGroups(new String[][] {a, {}, {"y"}}, 0, 0, 100, 108, 18);
        assertEquals("1/3", p.getPageLabel());
        // UP (4) from item 0 wraps to the last item, 12, on page 3.
        p.handleAction(4);
        assertEquals(12, p.getSelectedIndex());
        assertEquals("3/3", p.getPageLabel());
        p.handleAction(8);
        assertEquals(0, p.getSelectedIndex());
        // Code 256 moves a page forward to item 6; DOWN then gives item 7, place 1 on page 2.
        p.handleAction(256);
        p.handleAction(8);
        assertEquals(7, p.getSelectedIndex());
        assertEquals(1, p.getIndexInPage());
        p.handleAction(256);
        p.handleAction(256);
        assertEquals(12, p.getSelectedIndex());
        // Code 128 moves a page back, from item 12 to item 6.
        p.handleAction(128);
        assertEquals(6, p.getSelectedIndex());
        // LEFT (1) wraps from group 0 to group 2. RIGHT (2) twice then goes to group 0 and on to
        // the empty group 1.
        p.handleAction(1);
        assertEquals(2, p.getGroup());
        p.handleAction(2);
        p.handleAction(2);
        assertTrue(p.isEmpty());
        assertEquals("1/1", p.getPageLabel());
        p.handleAction(8);
        assertEquals(0, p.getSelectedIndex());
    }
}
