package rpg.extend.gLogo;

import javax.microedition.lcdui.Graphics;

import rpg.basic.util.BasicUtil;
import rpg.extend.game.RPGGameMidlet;

/**
 * The start-up logo: a placeholder logo box grows out of the centre of the screen, holds, then
 * fades to black; a jingle plays with it when sound is on.
 */
public class LogoAnimation {

    private static final int GROW = 15, HOLD = 15, FADE = 10;

    private final int width, height;
    private int frame;

    private LogoAnimation(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * type, listener and midlet are the caller's context (the game shows one kind of logo and
     * polls {@link #isFinished()}); sound is the volume, 0 = silent.
     */
    public static LogoAnimation create(int type, LogoListener listener, int sound, int w, int h,
            RPGGameMidlet midlet) {
        if (sound > 0) {
            BasicUtil.playMusic(7, 1);
        }
        return new LogoAnimation(w, h);
    }

    public void paint(Graphics g) {
        BasicUtil.fillRect(g, 0, 0, width, height, 0xFFFFFF);
        int size = Math.min(frame, GROW);
        int w = width / 2 * size / GROW;
        int h = height / 4 * size / GROW;
        BasicUtil.fillRect(g, (width - w) / 2, (height - h) / 2, w, h, 0x808080);
        if (frame > GROW + HOLD) {
            BasicUtil.setFadeLevel(0, (frame - GROW - HOLD) * 100 / FADE);
            BasicUtil.drawFade(g, 0, 0, width, height);
        }
        frame++;
    }

    public boolean isFinished() {
        return frame >= GROW + HOLD + FADE;
    }
}
