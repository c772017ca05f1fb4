package rpg.extend.gameUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

import module.ekernel.sptset.midp2image.SpriteImage;
import module.ekernel.sptset.midp2image.SpriteSet;
import rpg.basic.actor.Actor;
import rpg.basic.util.BasicUtil;
import rpg.extend.game.Hero;

/**
 * All menu and panel drawing. Art is missing, so panels, frames, tabs, lists and bars are plain
 * rectangles and text; sprite frames come from the placeholder sheets.
 */
public final class MenuRenderer {

	public static final SpriteImage sprites = SpriteSet.load("/res/spt.bin", 78, 1);

	public static final SpriteImage faceSprite = SpriteSet.load("/res/spt.bin", 80, 1);

	/** Icon frame of each hero role (0..3). */
	public static final int[] iconIds = { 50, 51, 52, 53 };

	/** One id per menu tab (UiManager screens 0..4). */
	public static final int[] screenIds = { 0, 1, 2, 3, 4 };

	private static final String[] TABS = { "状态", "技能", "队伍", "物品", "系统" };

	private static final String[] GROUPS = { "药品", "秘籍", "材料" };

	private static final String[] MENU = { "开始游戏", "读取进度", "更多游戏", "声音设置", "游戏帮助", "关于", "退出游戏" };

	private static final String[] COMMANDS = { "攻击", "技能", "物品", "绝招", "逃跑" };

	/** Battle command ring: unit offsets (x1000) of the 5 places, counter-clockwise from the top,
	 * so that the left key (next command) lights the place to the left. */
	private static final int[] RING_X = { 0, -951, -588, 588, 951 };
	private static final int[] RING_Y = { -1000, -309, 809, 809, -309 };

	private static int ringGap, ringCount;

	private static final int PANEL = 0xE8D5A8, BORDER = 0x6B4A2B, LIGHT = 0xFFF6E0, TAB = 0xC8B48A,
			HILITE = 0x65D2BD, TEXT = 0, DIM = 0x8C8C8C, RED = 0xC02020;

	private MenuRenderer() {
	}

	private static void box(Graphics g, int x, int y, int w, int h, int fill, int border) {
		g.setColor(fill);
		g.fillRect(x, y, w, h);
		g.setColor(border);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/** The main window of a menu. */
	public static void drawPanel(Graphics g, int x, int y, int w, int h) {
		box(g, x, y, w, h, PANEL, BORDER);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
	}

	/** The outer frame of a text page. */
	public static void drawFrame(Graphics g, int x, int y, int w, int h) {
		box(g, x, y, w, h, 0x34507A, 0x1A2840);
	}

	/** The tab row of the in-game menu; current is the open tab, focus = the tabs have the keys. */
	public static void drawFrame(Graphics g, int x, int y, int current, boolean focus) {
		for (int i = 0; i < screenIds.length; i++) {
			tab(g, x + 3 + i * 34, y + 4, 34, 24, screenIds[i] == current, focus);
			g.drawString(TABS[i], x + 20 + i * 34, y + 8, Graphics.HCENTER | Graphics.TOP);
		}
	}

	private static void tab(Graphics g, int x, int y, int w, int h, boolean current, boolean focus) {
		box(g, x, y, w, h, current ? (focus ? HILITE : LIGHT) : TAB, BORDER);
		g.setColor(TEXT);
	}

	/** A bevelled border, raised or sunken. */
	public static void drawInset(Graphics g, int x, int y, int w, int h, boolean raised) {
		g.setColor(raised ? 0xFFFFFF : BORDER);
		g.drawLine(x, y, x + w - 1, y);
		g.drawLine(x, y, x, y + h - 1);
		g.setColor(raised ? BORDER : 0xFFFFFF);
		g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
		g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
	}

	/** The light body of a list panel. */
	public static void drawHeader(Graphics g, int x, int y, int w, int h) {
		g.setColor(LIGHT);
		g.fillRect(x + 3, y + 3, w - 6, h - 6);
	}

	/** The list frame with its page label in the top strip. */
	public static void drawListBox(Graphics g, int x, int y, int w, int h, int page, int pages) {
		g.setColor(BORDER);
		g.drawRect(x, y, w - 1, h - 1);
		pageLabel(g, x + w - 14, y, page, pages);
	}

	private static void pageLabel(Graphics g, int x, int y, int page, int pages) {
		Font f = g.getFont();
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(DIM);
		g.drawString(page + "/" + pages, x, y, Graphics.RIGHT | Graphics.TOP);
		g.setFont(f);
	}

	/** A scroll bar h high at x: the thumb marks the page. */
	public static void drawInfo(Graphics g, int x, int y, int h, int page, int pages) {
		g.setColor(BORDER);
		g.drawRect(x, y, 6, h - 1);
		g.fillRect(x + 1, y + (page - 1) * h / pages, 5, h / pages);
	}

	/** A description of up to two lines of w px, its last line ending at y. */
	public static void drawText(Graphics g, String text, int x, int y, int w) {
		if (text == null) {
			return;
		}
		int perLine = w / BasicUtil.charWidth;
		int lines = Math.min(2, (text.length() + perLine - 1) / perLine);
		g.setColor(TEXT);
		for (int i = 0; i < lines; i++) {
			g.drawString(text.substring(i * perLine, Math.min(text.length(), (i + 1) * perLine)), x,
					y - (lines - i) * BasicUtil.lineHeight, Graphics.LEFT | Graphics.TOP);
		}
	}

	/** A column of texts gap apart; the highlight row is red. */
	public static void drawColumn(Graphics g, int x, int y, String[] texts, int gap, int highlight, int anchor) {
		if (texts == null) {
			return;
		}
		for (int i = 0; i < texts.length; i++) {
			g.setColor(i == highlight ? RED : TEXT);
			g.drawString(texts[i], x, y + i * gap + 1, anchor);
		}
	}

	/** A column of sprite icons gap apart. */
	public static void drawIcons(Graphics g, int x, int y, int gap, int[] icons) {
		if (icons == null) {
			return;
		}
		for (int i = 0; i < icons.length; i++) {
			sprites.drawFrame(g, x, y + i * gap, icons[i], 0);
		}
	}

	/** A page of a list; rows whose flag (from index first) is false are grey. */
	public static void drawStringList(Graphics g, int x, int y, String[] names, int gap, int first, int anchor,
			boolean[] enabled) {
		if (names == null) {
			return;
		}
		for (int i = 0; i < names.length; i++) {
			g.setColor(enabled != null && !enabled[first + i] ? DIM : TEXT);
			g.drawString(names[i], x, y + i * gap, anchor);
		}
	}

	/** The light box behind a list. */
	public static void drawStatBox(Graphics g, int x, int y, int w, int h) {
		box(g, x, y, w, h, LIGHT, BORDER);
	}

	/** A message or option box. */
	public static void drawBox(Graphics g, int x, int y, int w, int h) {
		box(g, x, y, w, h, LIGHT, BORDER);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
	}

	/** The item groups (药品/秘籍/材料) as tabs below y; an empty group's label is grey. */
	public static void drawGroupTabs(Graphics g, int x, int y, int group, boolean focus, boolean empty) {
		for (int i = 0; i < GROUPS.length; i++) {
			tab(g, x + i * 44, y + 5, 42, 19, i == group, focus);
			if (i == group && empty) {
				g.setColor(DIM);
			}
			g.drawString(GROUPS[i], x + 21 + i * 44, y + 7, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/** The heroes as icon tabs below y; selected is the open one. */
	public static void drawPortrait(Graphics g, int[] icons, int x, int y, int selected, boolean focus,
			boolean empty) {
		for (int i = 0; i < icons.length; i++) {
			tab(g, x + 17 + i * 30, y + 5, 28, 19, i == selected, focus && !empty);
			sprites.drawFrame(g, x + 31 + i * 30, y + 14, icons[i], Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/** A hero's portrait box: face frame, role icon and the actor painted at its own position. */
	public static void drawPortrait(Graphics g, int x, int y, boolean focus, int roleId, int frame, Actor actor) {
		box(g, x, y, 72, 68, focus ? HILITE : LIGHT, BORDER);
		faceSprite.drawFrame(g, x + 2, y + 2, frame, 0);
		sprites.drawFrame(g, x + 70, y + 2, iconIds[roleId], Graphics.RIGHT | Graphics.TOP);
		actor.paint(g, 0, 0, 0);
	}

	/** A hero row: the actor at the left, name, level and HP. */
	public static void drawRow(Graphics g, int x, int y, int w, int h, Actor actor, Hero hero, boolean highlight) {
		box(g, x, y, w, h, highlight ? HILITE : LIGHT, BORDER);
		// Paint the actor with its feet at the row's bottom left, wherever it stands.
		actor.paint(g, 0, (actor.posX >> 10) - (x + 14), (actor.posY >> 10) - (y + h - 3));
		g.setColor(TEXT);
		g.drawString(hero.getName(), x + 30, y + 2, Graphics.LEFT | Graphics.TOP);
		g.drawString("Lv" + hero.getLevel(), x + w - 3, y + 2, Graphics.RIGHT | Graphics.TOP);
		g.drawString("HP " + hero.getHp() + "/" + hero.getMaxHp(), x + 30, y + h - 2, Graphics.LEFT | Graphics.BOTTOM);
	}

	/** A stat row: label icon, value, and a second value at the right. */
	public static void drawValueBar(Graphics g, int x, int y, int w, int h, int value, int second, int label) {
		drawValue(g, x, y, w, h, value, label);
		g.setColor(0x2040A0);
		g.drawString(String.valueOf(second), x + w - 3, y, Graphics.RIGHT | Graphics.TOP);
	}

	/** A stat row: label icon and value. */
	public static void drawValue(Graphics g, int x, int y, int w, int h, int value, int label) {
		drawLabel(g, x, y, w, h, String.valueOf(value), label);
	}

	/** A stat row: label icon and text. */
	public static void drawLabel(Graphics g, int x, int y, int w, int h, String text, int label) {
		box(g, x, y, w, h, LIGHT, BORDER);
		sprites.drawFrame(g, x + 1, y + h / 2, label, Graphics.LEFT | Graphics.VCENTER);
		g.setColor(TEXT);
		g.drawString(text, x + 27, y, Graphics.LEFT | Graphics.TOP);
	}

	/** A battle member's box: name and HP, EXP and rage bars (values[0..2] of maxes[3..5]). */
	public static void drawStatusBox(Graphics g, int x, int y, int w, int h, int[] values, int[] maxes, String name,
			boolean focus) {
		box(g, x, y, w, 320 - y, focus ? HILITE : LIGHT, BORDER);
		g.setColor(TEXT);
		g.drawString(name, x + 2, y + 1, Graphics.LEFT | Graphics.TOP);
		int[] colors = { 0xD02020, 0xD0A000, 0x2050D0 };
		for (int i = 0; i < 3; i++) {
			g.setColor(colors[i]);
			int max = Math.max(1, maxes[i + 3]);
			g.fillRect(x + 2, y + 17 + i * 4, (w - 4) * Math.min(values[i], max) / max, 3);
		}
	}

	/** The soft-key labels at the bottom corners (frame 35 确定, 34 返回). */
	public static void drawSoftKeys(Graphics g, int leftId, int rightId) {
		sprites.drawFrame(g, 0, 320, leftId, Graphics.LEFT | Graphics.BOTTOM);
		sprites.drawFrame(g, 240, 320, rightId, Graphics.RIGHT | Graphics.BOTTOM);
		BasicUtil.drawOutlinedString(g, softLabel(leftId), 2, 318, Graphics.LEFT | Graphics.BOTTOM, 0xFFFFFF, 0);
		BasicUtil.drawOutlinedString(g, softLabel(rightId), 238, 318, Graphics.RIGHT | Graphics.BOTTOM, 0xFFFFFF, 0);
	}

	private static String softLabel(int id) {
		return id == 35 ? "确定" : "返回";
	}

	/** The title menu's 7 entries; up/down light the arrow of the last move. */
	public static void drawMenu(Graphics g, int selected, boolean up, boolean down) {
		int gap = BasicUtil.lineHeight + 6;
		int top = 300 - MENU.length * gap;
		for (int i = 0; i < MENU.length; i++) {
			if (i == selected) {
				box(g, 70, top + i * gap - 2, 100, gap, HILITE, BORDER);
			}
			BasicUtil.drawOutlinedString(g, MENU[i], 120, top + i * gap, Graphics.HCENTER | Graphics.TOP,
					i == selected ? RED : TEXT, 0xFFFFFF);
		}
		arrow(g, top - 12, 1, up);
		arrow(g, top + MENU.length * gap + 6, -1, down);
	}

	/** A small triangle with its tip at (120, y), widening in direction dir. */
	private static void arrow(Graphics g, int y, int dir, boolean lit) {
		g.setColor(lit ? RED : DIM);
		for (int i = 0; i < 5; i++) {
			g.drawLine(120 - i, y + dir * i, 120 + i, y + dir * i);
		}
	}

	/** A progress bar at the bottom of the screen. */
	public static void drawProgress(Graphics g, int percent) {
		g.setColor(0xFFFFFF);
		g.drawRect(40, 290, 160, 8);
		g.fillRect(40, 290, 160 * percent / 100, 8);
	}

	/** The panel behind the load slots, titled. */
	public static void drawLoadPanel(Graphics g, int x, int y, int w, int h) {
		drawPanel(g, x, y, w, h);
		g.setColor(BORDER);
		g.drawString("读取进度", x + w / 2, y + 1, Graphics.HCENTER | Graphics.TOP);
	}

	/** A save slot: level, place, exp, money and play time, or "空" when unused. */
	public static void drawSaveSlot(Graphics g, int x, int y, int w, int h, int level, String place, int exp,
			int money, boolean selected, boolean used, String time) {
		box(g, x, y, w, h, selected ? HILITE : LIGHT, BORDER);
		g.setColor(TEXT);
		if (!used) {
			g.drawString("空", x + w / 2, y + h / 2 - 8, Graphics.HCENTER | Graphics.TOP);
			return;
		}
		g.drawString("Lv" + level + " " + place, x + 3, y + 2, Graphics.LEFT | Graphics.TOP);
		g.drawString(time, x + w - 3, y + 2, Graphics.RIGHT | Graphics.TOP);
		g.drawString("经验" + exp + " 金" + money, x + 3, y + h - 2, Graphics.LEFT | Graphics.BOTTOM);
	}

	/** The speech box; style 2 (speaker left) or 4 (right) marks the speaker's side. */
	public static void drawDialogFrame(Graphics g, int x, int y, int w, int h, int style) {
		drawBox(g, x, y, w, h);
		g.setColor(BORDER);
		g.fillRect(style == 4 ? x + w - 6 : x + 2, y + 4, 4, h - 8);
	}

	/** The bar behind the speaker's name, 96 px wide, placed by the anchor. */
	public static void drawNameBar(Graphics g, int x, int y, int anchor) {
		int h = BasicUtil.lineHeight + 4;
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= 96;
		}
		box(g, x, (anchor & Graphics.BOTTOM) != 0 ? y - h : y, 96, h, 0x2040A0, 0xFFFFFF);
	}

	/** Sets up the battle command ring: gap is its radius, count the number of commands. */
	public static void initMainMenu(int x, int y, int gap, int count) {
		ringGap = gap;
		ringCount = count;
	}

	/** The battle commands in a ring around (x, y); the cursor's command is lit. */
	public static void drawMainMenu(Graphics g, int x, int y, int cursor) {
		for (int i = 0; i < ringCount; i++) {
			int px = x + RING_X[i] * ringGap / 1000;
			int py = y + RING_Y[i] * ringGap / 1000;
			box(g, px - 16, py - 10, 32, 20, i == cursor ? HILITE : LIGHT, BORDER);
			g.setColor(i == cursor ? RED : TEXT);
			g.drawString(COMMANDS[i], px, py - 8, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/** A short click when a cursor moves (when sound is on). */
	public static void onCursorMove() {
		if (!BasicUtil.isSoundEnabled()) {
			return;
		}
		try {
			Manager.playTone(84, 30, BasicUtil.getVolume());
		} catch (Exception e) {
			// No audio device: the click is skipped.
		}
	}
}
