package rpg.extend.game;

import java.io.IOException;

import module.utils.ResourceLoader;

/** The tile palette of the current kind of place, from /res/tiles.bin. */
public class SceneAssets {

    /** Colour of each tile value (rrggbb). */
    public static int[] data;

    /** Loads the palette of place kind {@code kind}: one line of "rrggbb" colours. */
    public static void load(int kind) {
        try {
            String line = ResourceLoader.readEntry("/res/tiles.bin", kind);
            data = new int[(line.length() + 1) / 7];
            for (int i = 0; i < data.length; i++) {
                data[i] = Integer.parseInt(line.substring(i * 7, i * 7 + 6), 16);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
