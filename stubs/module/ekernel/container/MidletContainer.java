// Stand-in for the engine library's MidletContainer: the MIDlet as seen by the game.
package module.ekernel.container;

/** The MIDlet that hosts the game; the game asks it to end. */
public interface MidletContainer {

    /** Stops the game and ends the MIDlet. */
    void exit();
}
