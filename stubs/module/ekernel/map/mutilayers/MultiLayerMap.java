// Stand-in for the engine library's MultiLayerMap: paints a tile map as coloured squares.
package module.ekernel.map.mutilayers;

import javax.microedition.lcdui.Graphics;

/**
 * A tile map of one ground layer: each tile value is an index into a colour palette. The view is
 * a window of the map in pixels.
 */
public class MultiLayerMap {

    private final int viewW, viewH;
    private int cols, rows, tileSize;
    private byte[] tiles;
    private int[] palette;
    private int viewX, viewY;

    public MultiLayerMap(int viewW, int viewH) {
        this.viewW = viewW;
        this.viewH = viewH;
    }

    /** Sets the map: cols x rows tiles of tileSize px, row-major palette indexes. */
    public void setMap(int cols, int rows, int tileSize, byte[] tiles, int[] palette) {
        this.cols = cols;
        this.rows = rows;
        this.tileSize = tileSize;
        this.tiles = tiles;
        this.palette = palette;
    }

    /** The view's top-left corner in map pixels. */
    public void setView(int x, int y) {
        viewX = x;
        viewY = y;
    }

    public int getWidth() {
        return cols * tileSize;
    }

    public int getHeight() {
        return rows * tileSize;
    }

    /** Draws the visible tiles with a darker grid; layer is a mask (1 = ground, 0 = all). */
    public void paint(Graphics g, int layer) {
        if (tiles == null || (layer != 0 && (layer & 1) == 0)) {
            return;
        }
        int c0 = Math.max(0, viewX / tileSize), c1 = Math.min(cols, (viewX + viewW) / tileSize + 1);
        int r0 = Math.max(0, viewY / tileSize), r1 = Math.min(rows, (viewY + viewH) / tileSize + 1);
        for (int r = r0; r < r1; r++) {
            for (int c = c0; c < c1; c++) {
                int color = palette[tiles[r * cols + c] % palette.length];
                int x = c * tileSize - viewX;
                int y = r * tileSize - viewY;
                g.setColor((color >> 1) & 0x7F7F7F);
                g.fillRect(x, y, tileSize, tileSize);
                g.setColor(color);
                g.fillRect(x + 1, y + 1, tileSize - 1, tileSize - 1);
            }
        }
    }
}
