package rpg.extend.script;

/**
 * Runs one event's scripts: one command per update, each once the handler is no longer busy
 * with the previous one; it stops after the last.
 */
public class ScriptEngine {

    private static ScriptEngine instance;

    private Script[] scripts;
    private ScriptHandler handler;
    private int next;

    public static ScriptEngine getInstance() {
        if (instance == null) {
            instance = new ScriptEngine();
        }
        return instance;
    }

    public void start(Script[] scripts, ScriptHandler handler) {
        this.scripts = scripts;
        this.handler = handler;
        next = 0;
    }

    public boolean isRunning() {
        return scripts != null;
    }

    public void update() {
        if (scripts == null || handler.isBusy()) {
            return;
        }
        if (next < scripts.length) {
            handler.execute(scripts[next++]);
        } else {
            stop();
        }
    }

    public void stop() {
        scripts = null;
        handler = null;
    }
}
