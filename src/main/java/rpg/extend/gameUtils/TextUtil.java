package rpg.extend.gameUtils;

import javax.microedition.lcdui.Graphics;

import rpg.basic.util.BasicUtil;

/**
 * Text drawing for the dialogs and option lists: fixed-grid text, typewriter pages, timed
 * narration and the choice box.
 */
public final class TextUtil {

	/** Narration being timed by drawWaitText and its frame count. */
	private static String waitText;
	private static int waitFrames;

	/** Width of the opening choice box. */
	private static int choiceWidth;

	private TextUtil() {
	}

	/** Options from y, gap apart, at x by the anchor; the cursor's entry is red with a marker. */
	public static void drawOptions(Graphics g, int x, int y, String[] options, int gap, int cursor, int anchor) {
		for (int i = 0; i < options.length; i++) {
			if (i == cursor) {
				g.setColor(0xC02020);
				MenuRenderer.sprites.drawFrame(g, x - g.getFont().stringWidth(options[i]) / 2 - 2, y + i * gap,
						26, Graphics.RIGHT | Graphics.TOP);
			} else {
				g.setColor(0);
			}
			g.drawString(options[i], x, y + i * gap, anchor);
		}
	}

	/** Removes carriage returns and surrounding blanks. */
	public static String formatText(String text) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != '\r') {
				sb.append(text.charAt(i));
			}
		}
		return sb.toString().trim();
	}

	/**
	 * Draws the first progress chars of a page on a grid of perLine chars by cw x fh. The page
	 * index is not needed by this renderer. Returns true when the whole page is shown.
	 */
	public static boolean drawTypewriter(Graphics g, int x, int y, int cw, int fh, String text, int progress,
			int perLine, int color, int page) {
		drawGrid(g, text, Math.min(progress, text.length()), x, y, cw, fh, perLine, color);
		return progress >= text.length();
	}

	/** Draws the whole text on a grid of perLine chars by cw x fh. */
	public static void drawWrapped(Graphics g, String text, int x, int y, int cw, int fh, int perLine, int color) {
		drawGrid(g, text, text.length(), x, y, cw, fh, perLine, color);
	}

	private static void drawGrid(Graphics g, String text, int count, int x, int y, int cw, int fh, int perLine,
			int color) {
		g.setColor(color);
		for (int i = 0; i < count; i++) {
			g.drawChar(text.charAt(i), x + i % perLine * cw, y + i / perLine * fh, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Narration: the text centred in lines of width px from y on a dark band, for the given number
	 * of frames. Returns true on the last frame.
	 */
	public static boolean drawWaitText(Graphics g, String text, int frames, int y, int width, int color) {
		if (text != waitText) {
			waitText = text;
			waitFrames = 0;
		}
		int perLine = width / BasicUtil.charWidth;
		int lines = (text.length() + perLine - 1) / perLine;
		g.setColor(0);
		g.fillRect(0, y - 10, 240, lines * BasicUtil.lineHeight + 20);
		g.setColor(color);
		for (int i = 0; i < lines; i++) {
			g.drawString(text.substring(i * perLine, Math.min(text.length(), (i + 1) * perLine)), 120,
					y + i * BasicUtil.lineHeight, Graphics.HCENTER | Graphics.TOP);
		}
		if (++waitFrames < frames) {
			return false;
		}
		waitText = null;
		return true;
	}

	/** Starts the choice box opening from zero width. */
	public static void resetChoiceBox() {
		choiceWidth = 0;
	}

	/** The choice box at y, h high, widening by 40 px a frame up to 200. */
	public static void drawChoiceBox(Graphics g, int y, int h) {
		if (choiceWidth < 200) {
			choiceWidth += 40;
		}
		MenuRenderer.drawBox(g, 120 - choiceWidth / 2, y, choiceWidth, h);
	}
}
