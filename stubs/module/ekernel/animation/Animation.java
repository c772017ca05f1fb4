// Stand-in for the engine library's Animation: placeholder frames from /res/ani.bin.
package module.ekernel.animation;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import module.utils.ResourceLoader;

/**
 * An animation entry "w h rrggbb n0 n1 ...": a w x h box in the colour, with the frame count of
 * each action. A frame is drawn as the box with a lighter stripe whose height follows the frame.
 */
public class Animation {

    private static final Hashtable cache = new Hashtable();
    private static int cacheSize;

    public int width;
    public int height;
    private final int color;
    private final short[] frameCounts;

    private Animation(String entry) {
        String[] f = ResourceLoader.words(entry);
        width = Integer.parseInt(f[0]);
        height = Integer.parseInt(f[1]);
        color = Integer.parseInt(f[2], 16);
        frameCounts = new short[f.length - 3];
        for (int i = 0; i < frameCounts.length; i++) {
            frameCounts[i] = Short.parseShort(f[i + 3]);
        }
    }

    /** How many animations the cache keeps; 0 (the start value) keeps none. */
    public static void setCacheSize(int size) {
        cacheSize = size;
    }

    /** Loads entry {@code id} of {@code file}; {@code keep} != 0 keeps it in the cache. */
    public static Animation load(String file, int id, int keep) {
        Integer key = new Integer(id);
        Animation anim = (Animation) cache.get(key);
        if (anim == null) {
            try {
                anim = new Animation(ResourceLoader.readEntry(file, id));
            } catch (IOException e) {
                throw new RuntimeException("animation " + id + ": " + e.getMessage());
            }
            if (keep != 0 && cache.size() < cacheSize) {
                cache.put(key, anim);
            }
        }
        return anim;
    }

    /** The animation with this id from /res/ani.bin (cached). */
    public static Animation load(int id) {
        return load("/res/ani.bin", id, 1);
    }

    public short getFrameCount(int action) {
        return frameCounts[action(action)];
    }

    /** Draws a frame anchored at its bottom centre; flag 0x80000000 mirrors the facing mark. */
    public void drawFrame(Graphics g, int x, int y, int action, int frame, int flags) {
        int left = x - width / 2;
        int top = y - height;
        ResourceLoader.drawBox(g, left, top, width, height, color);
        int n = frameCounts[action(action)];
        g.setColor(((color >> 1) & 0x7F7F7F) + 0x808080);
        if (n > 0 && height > 4) {
            g.fillRect(left + 1, top + 1 + (frame % n + n) % n * (height - 4) / n, width - 2, 2);
        }
        // the facing mark: right side, left when mirrored
        g.fillRect((flags & 0x80000000) != 0 ? left + 1 : left + width - 3, top + 2, 2, 2);
    }

    private int action(int action) {
        int n = frameCounts.length;
        return (action % n + n) % n;
    }
}
