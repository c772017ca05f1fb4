// Stand-in for the engine library's Container: the game object the MIDlet feeds with input.
package module.ekernel.container;

import module.ekernel.input.InputSource;
import module.ekernel.input.KeyInput;

/** The game side of the host: it is handed the key state and the source that fills it. */
public interface Container {

    void setKeyInput(KeyInput input);

    void setInputSource(InputSource source);
}
