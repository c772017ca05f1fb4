// Stand-in for the engine library's ResourceLoader: reads entries of the text resource packs.
package module.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Reads the /res/*.bin packs: UTF-8 text where an entry starts with a line "@N" and runs to the
 * next line starting with '@'. Images, texts and scenes are built from one entry.
 */
public class ResourceLoader {

    /** Entry {@code index} of {@code file}, its lines joined with '\n'. */
    public static String readEntry(String file, int index) throws IOException {
        InputStream in = ResourceLoader.class.getResourceAsStream(file);
        if (in == null) {
            throw new IOException("missing " + file);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        try {
            for (int n; (n = in.read(buf)) > 0;) {
                bytes.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        String text = new String(bytes.toByteArray(), "UTF-8");
        String head = "@" + index;
        StringBuffer entry = null;
        int pos = 0;
        while (pos < text.length()) {
            int end = text.indexOf('\n', pos);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(pos, end);
            pos = end + 1;
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            if (line.startsWith("@")) {
                if (entry != null) {
                    break;
                }
                if (line.trim().equals(head)) {
                    entry = new StringBuffer();
                }
            } else if (entry != null) {
                entry.append(line).append('\n');
            }
        }
        if (entry == null) {
            throw new IOException(file + " has no entry " + index);
        }
        while (entry.length() > 0 && entry.charAt(entry.length() - 1) == '\n') {
            entry.setLength(entry.length() - 1);
        }
        return entry.toString();
    }

    /** An entry "w h rrggbb": a blank w x h image filled with the colour. */
    public static Image loadImage(String file, int index) throws IOException {
        String[] f = words(readEntry(file, index));
        Image image = Image.createImage(Integer.parseInt(f[0]), Integer.parseInt(f[1]));
        Graphics g = image.getGraphics();
        g.setColor(Integer.parseInt(f[2], 16));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        return image;
    }

    /**
     * A text page entry: the first line is "linesPerPage y lineGap", the rest the text. Fills
     * info with {lines, linesPerPage, 0, y, lineGap}.
     */
    public static String loadText(String file, int index, int[] info) {
        String entry = (String) loadScene(file, index);
        int cut = entry.indexOf('\n');
        String[] f = words(entry.substring(0, cut));
        String text = entry.substring(cut + 1);
        int lines = 1;
        for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
            lines++;
        }
        info[0] = lines;
        info[1] = Integer.parseInt(f[0]);
        info[2] = 0;
        info[3] = Integer.parseInt(f[1]);
        info[4] = Integer.parseInt(f[2]);
        return text;
    }

    /** The entry as text; a missing entry is a RuntimeException. */
    public static Object loadScene(String file, int index) {
        try {
            return readEntry(file, index);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /** The space-separated words of a line. */
    public static String[] words(String line) {
        Vector v = new Vector();
        int pos = 0;
        while (pos < line.length()) {
            int end = line.indexOf(' ', pos);
            if (end < 0) {
                end = line.length();
            }
            if (end > pos) {
                v.addElement(line.substring(pos, end));
            }
            pos = end + 1;
        }
        String[] words = new String[v.size()];
        v.copyInto(words);
        return words;
    }

    /** A placeholder: a filled rectangle with a darker 1px outline. */
    public static void drawBox(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
        g.setColor((color >> 1) & 0x7F7F7F);
        g.drawRect(x, y, w - 1, h - 1);
    }
}
