/*
 * Static tables and lookups for the game: hero names, place names, music resource paths and yes/no
 * labels, plus a classifier that sorts scene indices into kinds. getKind is the core of it.
 * getMusic and isSpecial both derive from getKind, so changing which scenes map to which kind
 * changes both the tune and the special-scene test at once. isActorActive and battle forward to
 * the current Session and to the GameContext singleton.
 */
package rpg.extend.game;

public class GameData {

    /**
     * Nine entries, all null until code elsewhere assigns them; nothing here fills them.
     */
    public static final String[] slotNames = new String[9];

    // ─── Game constants ───────────────────────────────────────────────────────
    public static final String[] heroNames =
            {"任昊天", "杨欣凝", "郭茗韵", "妙如"};
    public static final int[] indices = {0, 1, 2, 3};

    /**
     * Not final, so entries can be reassigned at runtime. Several entries end in a trailing space
     * and some strings occur at more than one index, so look entries up by index rather than by
     * text.
     */
    public static String[] placeNames = {"\u534a\u8fb9\u5d16 ", "\u6c11\u623f ", "\u6559\u4e3b\u5927\u5385 ",
            "\u9ed1\u6728\u5d16 ", "\u7ee3\u5e84 ", "\u6c11\u5c45 ", "\u6c11\u5c45 ", "\u9ed1\u6728\u5d16\u5c71\u9053 ",
            "\u5341\u91cc\u5761", "\u9ed1\u6728\u5d16\u5c0f\u5f84 ", "\u8944\u9633\u5c0f\u5f84 ",
            "\u8944\u9633\u8fd1\u90ca ", "\u8944\u9633\u5357\u57ce", "\u5ba2\u6808 ", "\u7ee3\u5e84 ", "\u836f\u5e97 ",
            "\u6b66\u5668\u5e97 ", "\u90ed\u5b85 ", "\u540e\u5385 ", "\u5ba2\u623f ", "\u90ed\u7834\u864f\u623f\u95f4 ",
            "\u5730\u72621 ", "\u5730\u72622", "\u5730\u72623 ", "\u5730\u72624 ", "\u8944\u9633\u4e1c\u90ca ",
            "\u79e6\u5cad\u5c0f\u9053 ", "\u79e6\u5cad\u5c71\u9053 ", "\u5b98\u9053 ", "\u4eac\u57ce\u5357\u90ca ",
            "\u5143\u5927\u90fd", "\u5ba2\u6808", "\u7ee3\u5e84", "\u836f\u5e97", "\u6b66\u5668\u5e97",
            "\u5143\u5927\u90fd\u6c11\u5c45 ", "\u4eac\u57ce\u5317\u90ca ", "\u4eac\u57ce\u4e1c\u90ca",
            "\u5168\u771f\u5c71\u9053", "\u5168\u771f\u5c0f\u5f84 ", "\u5168\u771f\u9053\u89c2 ",
            "\u4eac\u90ca\u5c71\u9053", "\u8fd0\u6cb3\u4e0a\u6bb5", "\u8fd0\u6cb3\u6cbf\u5cb8", "\u4e34\u5b89 ",
            "\u6b66\u5668\u5e97", "\u836f\u5e97", "\u7ee3\u5e84", "\u5ba2\u6808", "\u4e34\u5b89\u6c11\u5c45",
            "\u897f\u6e56 ", "\u897f\u6e56\u83b2\u96351 ", "\u897f\u6e56\u83b2\u96352 ", "\u7687\u5bb6\u65e7\u9662 ",
            "\u8944\u9633\u897f\u90ca ", "\u65e0\u540d\u5c0f\u8def ", "\u7ec8\u5357\u5c71\u4e0b ",
            "\u7ec8\u5357\u5c71\u9053", "\u7ec8\u5357\u5c0f\u5f84 ", "\u53e4\u5893\u540e\u95e8",
            "\u91cd\u9633\u5bc6\u5ba4", "\u68a6\u5883", "\u4e34\u5b89\u6c11\u5c45", "\u5143\u5927\u90fd\u6c11\u5c45",
            "\u8944\u9633\u5317\u57ce", "\u534a\u8fb9\u5d16"};

    /**
     * Eight paths, but getMusic can only produce indices 0, 1 and 4, so the other files are never
     * reached through that lookup.
     */
    public static final String[] musicFiles = {"/res/0.mid", "/res/1.mid", "/res/2.mid", "/res/3.mid", "/res/4.mid",
            "/res/5.mid", "/res/6.mid", "/res/g+.mid"};

    public static final String[] yesNoLabels = {"是", "否"};


    /**
     * Maps a scene index to a kind: 1 for the listed indices, 4 for 61 alone, and 0 for every
     * other value, including negative or out-of-range ones. For example, getKind(14) is 1,
     * getKind(61) is 4 and getKind(7) is 0.
     */
    public static int getKind(int index) {
        switch (index) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 62:
            case 63:
                return 1;
            case 61:
                return 4;

            default:
                return 0;
        }
    }


    /**
     * Font face, style and size (javax.microedition.lcdui.Font constants) for BasicUtil.init.
     */
    public static final int[] initData = {0, 0, 0};

    /**
     * Each kind of place has its own tune: the index into musicFiles is the kind.
     */
    public static int getMusic(int scene) {
        // The kind doubles as the music index: scene 61 yields 4, which selects "/res/4.mid",
        // while scene 7 yields 0 and so "/res/0.mid".
        return getKind(scene);
    }

    /**
     * Kind 4 places (the dream) are special.
     */
    public static boolean isSpecial(int scene) {
        // True only for scene 61, since that is the only index getKind maps to 4.
        return getKind(scene) == 4;
    }

    /**
     * An actor is active until it has been removed from its scene (a wandering enemy once met).
     */
    public static boolean isActorActive(int scene, int actorId) {
        // Reads removal state from the current Session, so the result flips to false once that
        // actor is removed from that scene.
        return !Session.current().isRemoved(scene, actorId);
    }

    /**
     * The battle, which takes the enemy ids and knows the party's portraits.
     */
    public static GameContext battle() {
        // Returns the shared GameContext singleton, the same object that GameMain.openBattle
        // stores in its battle field.
        return GameContext.getInstance();
    }

}
