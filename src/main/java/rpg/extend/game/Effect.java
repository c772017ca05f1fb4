/*
 * Draws one rising text for 15 paint() calls after show(), a black copy one pixel down and right
 * under the yellow one.
 */
package rpg.extend.game;

import javax.microedition.lcdui.Graphics;

/**
 * A floating text (a damage or heal number) that rises for about 15 frames.
 */
public class Effect {

    private int x, y, age;
    private String text;

    public void show(int x, int y, String text) {
        this.x = x;
        this.y = y;
        this.text = text;
        age = 15;
    }

    public void paint(Graphics g) {
        if (age <= 0) return;
        age--;
        // Climbs 2 pixels a frame: age 14 gives top = y - 2, and age 0 gives y - 30.
        int top = y - (15 - age) * 2;
        g.setColor(0);
        g.drawString(text, x + 1, top + 1, Graphics.HCENTER | Graphics.BOTTOM);
        g.setColor(0xFFFF40);
        g.drawString(text, x, top, Graphics.HCENTER | Graphics.BOTTOM);
    }

    public void reset() {
        age = 0;
    }
}
