// Stand-in for the engine library's SpriteImage: a sheet of placeholder frames.
package module.ekernel.sptset.midp2image;

import javax.microedition.lcdui.Graphics;

import module.utils.ResourceLoader;

/**
 * A sprite sheet entry: lines "frame w h rrggbb", the first one "default w h rrggbb" for frames
 * not listed. A frame is drawn as a filled box of its size and colour.
 */
public class SpriteImage {

    /** Listed frame ids; index 0 is the default. */
    private final int[] ids;
    private final int[][] sizes;

    SpriteImage(String entry) {
        int count = 1;
        for (int i = entry.indexOf('\n'); i >= 0; i = entry.indexOf('\n', i + 1)) {
            count++;
        }
        ids = new int[count];
        sizes = new int[count][];
        int pos = 0;
        for (int i = 0; i < count; i++) {
            int end = entry.indexOf('\n', pos);
            if (end < 0) {
                end = entry.length();
            }
            String[] f = ResourceLoader.words(entry.substring(pos, end));
            pos = end + 1;
            ids[i] = i == 0 ? -1 : Integer.parseInt(f[0]);
            sizes[i] = new int[] {Integer.parseInt(f[1]), Integer.parseInt(f[2]),
                    Integer.parseInt(f[3], 16)};
        }
    }

    /** Draws a frame at (x, y) by the MIDP anchor (0 = TOP | LEFT); mirror/flip bits are ignored. */
    public void drawFrame(Graphics g, int x, int y, int frame, int anchor) {
        int[] s = sizes[find(frame)];
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= s[0] / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= s[0];
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= s[1] / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= s[1];
        }
        ResourceLoader.drawBox(g, x, y, s[0], s[1], s[2]);
    }

    /** The index-th listed frame id. */
    public int getFrame(int index) {
        return ids[index + 1];
    }

    public int getWidth(int frame) {
        return sizes[find(frame)][0];
    }

    private int find(int frame) {
        frame &= 0x3FFFFFFF;
        for (int i = ids.length - 1; i > 0; i--) {
            if (ids[i] == frame) {
                return i;
            }
        }
        return 0;
    }
}
