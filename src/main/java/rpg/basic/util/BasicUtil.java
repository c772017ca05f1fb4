package rpg.basic.util;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Shared drawing, text, fade, random and music helpers (all static). The font metrics are set by
 * {@link #init(int[])}; the music is one MIDI player at a time at the current volume.
 */
public class BasicUtil {

    /** Height of a text line, width of one CJK character, list margin and credit row height. */
    public static int lineHeight, charWidth, margin, rowHeight;

    private static Font font;
    private static int originX, originY;
    private static int fadeLevel;
    private static final Random random = new Random();

    private static String[] soundFiles;
    private static Player player;
    private static int musicIndex = -1, musicLoop;
    /** 0..80; 0 is sound off. */
    private static int volume = 60;

    /** initData = {font face, style, size}. */
    public static void init(int[] initData) {
        font = Font.getFont(initData[0], initData[1], initData[2]);
        lineHeight = font.getHeight();
        charWidth = font.charWidth('字');
        margin = charWidth;
        rowHeight = lineHeight + 2;
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    /** The string in textColor with a 1px outline in outlineColor. */
    public static void drawOutlinedString(Graphics g, String s, int x, int y, int anchor,
            int textColor, int outlineColor) {
        g.setFont(font);
        g.setColor(outlineColor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(s, x, y, anchor);
    }

    /** The offset added to the text pages' positions. */
    public static void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    public static void setClipArea(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    /**
     * Draws text lines offset .. offset + lines - 1, gap px apart, at (x, y) plus the origin.
     * Returns true when this is the last page.
     */
    public static boolean drawTextPage(Graphics g, String text, int offset, int lines, int x,
            int y, int gap, int anchor) {
        g.setFont(font);
        g.setColor(0x000000);
        int line = 0;
        int pos = 0;
        while (pos <= text.length()) {
            int end = text.indexOf('\n', pos);
            if (end < 0) {
                end = text.length();
            }
            if (line >= offset && line < offset + lines) {
                g.drawString(text.substring(pos, end), x + originX,
                        y + originY + (line - offset) * gap, anchor);
            }
            line++;
            pos = end + 1;
        }
        return offset + lines >= line;
    }

    /** The fade mask's density, 0 (clear) to 100 (black); the game has only channel 0. */
    public static void setFadeLevel(int channel, int level) {
        fadeLevel = level;
    }

    /** Black rows over the area, level percent of them; all black at 100. */
    public static void drawFade(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x000000);
        if (fadeLevel >= 100) {
            g.fillRect(x, y, w, h);
            return;
        }
        for (int r = 0; r < h; r++) {
            if ((r + 1) * fadeLevel / 100 > r * fadeLevel / 100) {
                g.drawLine(x, y + r, x + w - 1, y + r);
            }
        }
    }

    /** 0 .. n-1 when positive, otherwise -(n-1) .. n-1. */
    public static int random(int n, boolean positive) {
        int v = random.nextInt() % n;
        return positive && v < 0 ? -v : v;
    }

    /** Stops the music of the channel (0, the only one) and gives the player millis to let go. */
    public static void pause(int channel, int millis) {
        if (channel == 0) {
            stopMusic();
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /** The music files, by index. */
    public static void loadSounds(String[] files) {
        soundFiles = files;
    }

    /** Plays music file {@code index} {@code loop} times (-1 = forever); silent when sound is off. */
    public static void playMusic(int index, int loop) {
        closePlayer();
        musicIndex = index;
        musicLoop = loop;
        if (volume == 0) {
            return;
        }
        try {
            InputStream in = BasicUtil.class.getResourceAsStream(soundFiles[index]);
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            player.setLoopCount(loop);
            applyVolume();
            player.start();
        } catch (Exception e) {
            // the host may have no MIDI device: the game goes on silently
            closePlayer();
        }
    }

    public static void stopMusic() {
        musicIndex = -1;
        closePlayer();
    }

    public static void pauseSound() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (MediaException e) {
        }
    }

    public static void resumeSound() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (MediaException e) {
        }
    }

    /** The volume, 0 when sound is off. */
    public static int getSoundSetting() {
        return volume;
    }

    public static boolean isSoundEnabled() {
        return volume > 0;
    }

    public static int getVolume() {
        return volume;
    }

    /** 0 stops the music; turning sound back on restarts the last tune. */
    public static void setVolume(int level) {
        volume = level;
        if (volume == 0) {
            closePlayer();
        } else if (player == null && musicIndex >= 0) {
            playMusic(musicIndex, musicLoop);
        } else {
            applyVolume();
        }
    }

    private static void applyVolume() {
        if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
        }
    }

    private static void closePlayer() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    /** The integers of a space-separated list, e.g. "3 4 5". */
    public static int[] parseInts(String s) {
        int[] buf = new int[s.length() / 2 + 1];
        int n = 0;
        for (int pos = 0; pos < s.length();) {
            int end = s.indexOf(' ', pos);
            if (end < 0) {
                end = s.length();
            }
            if (end > pos) {
                buf[n++] = Integer.parseInt(s.substring(pos, end));
            }
            pos = end + 1;
        }
        int[] out = new int[n];
        System.arraycopy(buf, 0, out, 0, n);
        return out;
    }
}
