// Stand-in for the engine library's SpriteSet: loads and caches sprite sheets from /res/spt.bin.
package module.ekernel.sptset.midp2image;

import java.io.IOException;
import java.util.Hashtable;

import module.utils.ResourceLoader;

/** Loads sprite sheets by id and keeps them in a cache of a set size. */
public class SpriteSet {

    private static final Hashtable cache = new Hashtable();
    private static int cacheSize;

    /** How many sheets the cache keeps; 0 (the start value) keeps none. */
    public static void setCacheSize(int size) {
        cacheSize = size;
    }

    /** Loads entry {@code id} of {@code file}; {@code keep} != 0 keeps it in the cache. */
    public static SpriteImage load(String file, int id, int keep) {
        Integer key = new Integer(id);
        SpriteImage sheet = (SpriteImage) cache.get(key);
        if (sheet == null) {
            try {
                sheet = new SpriteImage(ResourceLoader.readEntry(file, id));
            } catch (IOException e) {
                throw new RuntimeException("sprite sheet " + id + ": " + e.getMessage());
            }
            if (keep != 0 && cache.size() < cacheSize) {
                cache.put(key, sheet);
            }
        }
        return sheet;
    }
}
