// Stand-in for the engine library's InputSource: a marker for what feeds KeyInput.
package module.ekernel.input;

/** Whatever delivers key presses to {@link KeyInput} (the game's Canvas). */
public interface InputSource {
}
