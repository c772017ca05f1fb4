package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

/**
 * 列表渲染接口。
 */
public interface ListRenderer {
    /**
     * 绘制列表行。
     */
    void drawList(Graphics graphics, int x, int y, int width,
                  String[] primary, String[] secondary, int[] icons, int selected, int highlight);
}
