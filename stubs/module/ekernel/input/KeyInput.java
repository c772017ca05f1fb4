// Stand-in for the engine library's KeyInput: keeps the last pressed key code.
package module.ekernel.input;

/** The last key pressed, as a game key code, until {@link #reset()}. */
public class KeyInput {

    private static final KeyInput instance = new KeyInput();

    private volatile int keyCode;

    public static KeyInput getInstance() {
        return instance;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int code) {
        keyCode = code;
    }

    public void reset() {
        keyCode = 0;
    }
}
