package rpg.extend.script;

/** Owns the scripting state across stages: leaving a stage stops its script. */
public class ScriptManager {

    private static ScriptManager instance;

    public static ScriptManager getInstance() {
        if (instance == null) {
            instance = new ScriptManager();
        }
        return instance;
    }

    public void reset() {
        ScriptEngine.getInstance().stop();
    }
}
