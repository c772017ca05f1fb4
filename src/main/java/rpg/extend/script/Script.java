package rpg.extend.script;

/**
 * One script command of a scene event: its type, its numbers and its text (a scene line
 * {@code cmd TYPE A B ... | TEXT}).
 */
public class Script {

    public final int type;
    public final int[] args;
    public final String text;

    public Script(int type, int[] args, String text) {
        this.type = type;
        this.args = args;
        this.text = text;
    }
}
