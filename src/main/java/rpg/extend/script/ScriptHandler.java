package rpg.extend.script;

/** Carries out script commands for the ScriptEngine. */
public interface ScriptHandler {

    /** True while the last command is still going on (the next one must wait). */
    boolean isBusy();

    void execute(Script s);
}
