package rpg.basic.info;

/** The credits: role titles and the names listed under them. */
public class GameInfo {

    public static String[] creditTitles;
    public static String[] creditNames;

    public static void init() {
        creditTitles = new String[] {"策划", "程序", "美术", "音乐"};
        creditNames = new String[] {"开发组", "开发组", "开发组", "开发组", "测试组", "感谢游玩"};
    }
}
