/*
 * A single menu screen runs several menu kinds, and each paint call both draws and handles input
 * for the kind chosen by mode. An open method sets mode and works out the layout. After that,
 * every frame paint calls one draw method and then its handler. Handlers read key state from
 * GameMain, move a cursor and call select or cancel with an index, then call resetInput so a press
 * acts only once. Item lists hand paging to a Pager, which calls back into drawList to paint its
 * rows. One shared instance comes from getInstance.
 */
package rpg.extend.gameUtils;

import javax.microedition.lcdui.Graphics;

import module.ekernel.animation.Animation;
import rpg.basic.actor.Actor;
import rpg.basic.db.DbRecord;
import rpg.basic.gameUtil.BaseScreen;
import rpg.basic.gameUtil.GameHost;
import rpg.basic.util.BasicUtil;
import rpg.extend.db.DataBase;
import rpg.extend.game.GameMain;
import rpg.extend.gameUI.ListRenderer;
import rpg.extend.gameUI.Pager;

public class GameMenuPanel extends BaseScreen implements
		ListRenderer {

	/**
	 * Chooses which draw and handle pair paint runs: 0 text list, 1 main menu, 2 and 3 item lists,
	 * 5 animation, 6 volume, 7 options; any other value paints nothing.
	 */
	public int mode;

	private int panelX, panelY, panelW, panelH;

	private int listX, listY, listW, listH, textX, textY;

	/**
	 * Runs parallel to the current item list and is indexed by the Pager's selected index.
	 */
	private String[] description;

	/**
	 * Per-item flags: in mode 2 an item can be selected only when its flag is true, and
	 * drawStringList also receives them.
	 */
	private boolean[] enabledList;

	/**
	 * Built with this as its ListRenderer, so the Pager calls drawList to paint the rows of the
	 * current page.
	 */
	private Pager listDisplay = new Pager(
			this);

	private int mainCursor = 0;

	private int cursorMax;

	private int mainGap;

	private int mainX;

	private int mainY;

	/**
	 * Static, so the actor is built on the first openAnimation and reused by later ones.
	 */
	public static Actor animActor;

	/**
	 * Counts paints in mode 5; once it passes 20, handleAnimationInput cancels.
	 */
	public int frame;

	public int animFrame;

	private int textCursor;

	/**
	 * Fixed at six slots, so openTextList with more than six entries makes arraycopy throw; loops
	 * read only the first textCount entries.
	 */
	private String[] textItems = new String[6];

	/**
	 * Number of wrapped lines each text entry takes, filled in by layoutTextList.
	 */
	private int[] textLines = new int[6];

	private int textMax;

	private int textCount;

	private int textBoxX;

	private int textBoxW;

	private int textBoxY;

	private int textBoxH;

	private int textCenterX;

	private int textStartY;

	private int lineHeight;

	private int charsPerLine;

	private int titleY;

	private String title;

	private String[] options;

	private int optionBoxX;

	private int optionBoxW;

	private int optionBoxY;

	private int optionBoxH;

	private int optionGap;

	public int optionCursor;

	private int optionsY;

	public static GameMenuPanel instance;

	private int volume;

	private int volumeBarWidth;

	/**
	 * Pixel offset of the volume knob from the left end of the bar.
	 */
	private int volumeOffset;

	private int volumeBoxX;

	private int volumeBoxY;

	private int volumeBoxW;

	private int volumeBoxH;

	/**
	 * init calls layoutVolume, which reads MenuRenderer.sprites, so the sprites must be loaded
	 * before the first instance is built.
	 */
	public GameMenuPanel() {
		init();
	}

	/**
	 * The draw runs before the handler, so each frame shows the state from before this frame's key
	 * is applied.
	 */
	public void paint(Graphics g) {
		switch (mode) {
		case 0:
			drawTextList(g);
			handleTextList();
			break;
		case 1:
			drawMainCursor(g);
			handleMainInput();
			break;
		case 2:
		case 3:
			drawItemPanel(g);
			handleItemList(g);
			break;
		case 5:
			handleAnimations(g);
			handleAnimationInput();
			break;
		case 6:
			drawVolume(g);
			handleVolume();
			break;
		case 7:
			drawOptionMenu(g);
			handleOptionMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * The panel is centred in a 240 by 320 area: (240 - 176) / 2 = 32 and (320 - 208) / 2 = 56.
	 * The description text sits one line plus 2 px below the list box.
	 */
	public void init() {
		panelW = 176;
		panelH = 208;
		panelX = (240 - panelW) / 2;
		panelY = (320 - panelH) / 2;
		listX = panelX + 3;
		listY = panelY + 3;
		listW = panelW - 10;
		listH = panelH - BasicUtil.lineHeight - 20;
		textX = listX;
		textY = listY + listH + BasicUtil.lineHeight + 2;
		layoutVolume();
	}

	/**
	 * type is stored as mode. Type 2 reads table 5 and shows a number column; type 3 reads table 6
	 * and shows the count as "x" plus the number, so 3 gives "x3". Any other type leaves the names
	 * null. numList is read only for type 3, and all arrays are indexed by idList positions.
	 */
	public void openItemList(int[] idList, int[] numList,
			boolean[] enabledList, int type) {
		mode = type;
		this.enabledList = enabledList;
		DataBase db = DataBase.getInstance();
		String[] nameList = new String[idList.length];
		String[] infoList = new String[idList.length];
		int[] iconIdList = new int[idList.length];
		description = new String[idList.length];
		if (mode == 2) {
			for (int i = 0; i < idList.length; i++) {
				DbRecord record = db.getRecord(5,
						idList[i]);
				nameList[i] = record.getString(0);
				infoList[i] = String.valueOf(record.getInt(8));
				iconIdList[i] = record.getInt(12);
				description[i] = record.getString(5);
			}
		} else if (mode == 3) {
			for (int i = 0; i < idList.length; i++) {
				DbRecord record = db.getRecord(6,
						idList[i]);
				nameList[i] = record.getString(0);
				infoList[i] = new StringBuffer().append("x")
						.append(numList[i]).toString();
				iconIdList[i] = record.getInt(10);
				description[i] = record.getString(1);
			}
		}

		// The Pager area starts 10 px below the list box and is 10 px shorter.
		listDisplay.setSingleGroup(nameList, infoList, iconIdList, listX,
				listY + 10, listW, listH - 10);
	}

	/**
	 * Action selects only when the list is not empty, and in mode 2 only when the item is enabled;
	 * mode 3 ignores the flags. Either way the press is used up and nothing else runs this frame.
	 */
	public void handleItemList(Graphics g) {
		if (GameMain.isActionKey()) {
				if (mode == 2 && !listDisplay.isEmpty()
						&& enabledList[listDisplay.getSelectedIndex()]) {
					select(listDisplay.getSelectedIndex());
				} else if (mode == 3 && !listDisplay.isEmpty()) {
					select(listDisplay.getSelectedIndex());
				}
				GameMain.resetInput();
				return;
		}
		if (GameMain.isConfirmKey()) {
			cancel();
			GameMain.resetInput();
			return;
		}
		// Any other key goes to the Pager, which moves the selection and the page.
		int key = GameMain.getKeyCode();
		listDisplay.handleAction(key);
		GameMain.resetInput();

	}

	public void drawItemPanel(Graphics g) {
		MenuRenderer.drawPanel(g, panelX, panelY, panelW, panelH);
		MenuRenderer.drawHeader(g, panelX, panelY, panelW, panelH - 20);
		MenuRenderer.drawInset(g, panelX, panelY, panelW, panelH,
				true);
		MenuRenderer.drawListBox(g, listX, listY, listW, listH, listDisplay.getPageNumber(),
				listDisplay.getPageCount());
		// The full clip is restored before the Pager draws, so anything the frame drawers clipped
		// does not cut off the rows.
		g.setClip(0, 0, 240, 320);
		listDisplay.draw(g);
		MenuRenderer.drawInfo(g, listX + listW - 10, listY,
				listH, listDisplay.getPageNumber(), listDisplay.getPageCount());
		drawItemDescription(g);
	}

	public void drawItemDescription(Graphics g) {
		// The guard keeps an empty list, where description has length 0, from indexing past the
		// array.
		if (listDisplay.getSelectedIndex() < description.length) {
			MenuRenderer.drawText(g,
					description[listDisplay.getSelectedIndex()], textX, textY,
					listW);
		}
	}

	/**
	 * Five entries, 36 px apart, around the point (120, 160). MenuRenderer keeps its own copy of
	 * this layout.
	 */
	public void openMainList() {
		mode = 1;
		mainCursor = 0;
		cursorMax = 5;
		mainGap = 36;
		mainX = 120;
		mainY = 160;
		MenuRenderer.initMainMenu(mainX, mainY, mainGap, cursorMax);
	}

	public void handleMainInput() {
		if (GameMain.isActionKey()) {
			select(mainCursor);
			GameMain.resetInput();
		} else if (GameMain.isConfirmKey()) {
			cancel();
			GameMain.resetInput();
		} else {
			// Key codes 1 and 4 move forward and 2 and 8 move back, wrapping at both ends: from 4
			// forward goes to 0, from 0 back goes to 4.
			switch (GameMain.getKeyCode()) {
			case 1:
			case 4:
				if (mainCursor < cursorMax - 1) {
					mainCursor++;
				} else {
					mainCursor = 0;
				}
				break;
			case 2:
			case 8:
				if (mainCursor > 0) {
					mainCursor--;
				} else {
					mainCursor = cursorMax - 1;
				}
				break;
			}
			GameMain.resetInput();
		}
	}

	public void drawMainCursor(Graphics g) {
		MenuRenderer.drawMainMenu(g, mainX, mainY, mainCursor);
	}

	/**
	 * Both counters reset on every open, but the actor is loaded from animation 120 only the first
	 * time.
	 */
	public void openAnimation() {
		animFrame = frame = 0;
		mode = 5;
		if (animActor == null) {
			animActor = new Actor(120,
					Animation.load(120));
			animActor.setPosition(122880, 122880,
					0);
			animActor.visible = true;
		}
	}

	public final void handleAnimations(Graphics g){
		frame++;
		animActor.paint(g, 0, 0, 0);
		animActor.update();
	}

	public final void handleAnimationInput(){
		// The limit is 1 when the special content is unlocked and 5 otherwise. Each action press
		// below the limit raises animFrame, and a press at the limit selects 0. frame is not reset
		// by presses, so cancel follows on the paint where frame reaches 21 unless select has
		// already happened.
		int limit = GameMain.getInstance().isSpecialUnlocked() ? 1 : 5;
		if (GameMain.isActionKey()) {
			if (animFrame < limit) {
				animFrame++;
				GameMain.resetInput();
			} else {
				select(0);
				GameMain.resetInput();
			}
			return;
		}
		if (GameMain.isConfirmKey() || frame > 20) {
			cancel();
			GameMain.resetInput();
		}
	}

	public final void openTextList(String[] list, int bg) {
		initTextList(list, bg);
	}

	/**
	 * Entry 0 is the title, so textMax is the number of selectable entries: a list of 4 gives 3.
	 */
	private final void initTextList(String[] list, int bg){
		mode = 0;
		textCursor = 0;
		textCount = list.length;
		textMax = textCount - 1;
		System.arraycopy(list, 0, textItems, 0, list.length);
		layoutTextList();
		refresh();
	}

	private final void layoutTextList() {
		// Entries of up to 4 characters get the default width of 160; longer ones are sized from
		// the first entry plus two characters of margin.
		if (textItems[0] != null && textItems[0].length() > 4)
			textBoxW = (textItems[0].length() + 2) * BasicUtil.charWidth;
		else
			textBoxW = 160;
		textBoxX = (240 - textBoxW) / 2;
		// 10 px of padding on each side. At a width of 160 and a charWidth of 12, (160 - 20) / 12
		// = 11 characters per line.
		charsPerLine = (textBoxW - 10 * 2) / BasicUtil.charWidth;
		textCenterX = textBoxX + textBoxW / 2;
		lineHeight = BasicUtil.lineHeight;
		for (int i = 0; i < textCount; i++) {
			// Ceiling division: at 11 per line, 15 characters take 2 lines and 22 take 2.
			textLines[i] = textItems[i].length() / charsPerLine;
			if (textItems[i].length() % charsPerLine != 0)
				textLines[i]++;
		}
		int sum = 0;
		for (int i = 0; i < textCount; i++)
			sum += textLines[i];
		// The box holds every wrapped line plus one lineHeight of padding above and below.
		textBoxH = sum * lineHeight + BasicUtil.lineHeight * 2;
		textBoxY = (320 - textBoxH) / 2;
		textStartY = textBoxY + BasicUtil.lineHeight;
	}

	private final void drawTextList(Graphics g) {
		MenuRenderer.drawPanel(g, textBoxX, textBoxY, textBoxW, textBoxH);
		int y = textStartY;
		g.setColor(0);
		for (int i = 0; i < textCount; i++) {
			g.drawString(textItems[i], textCenterX, y, Graphics.HCENTER | Graphics.TOP);
			// Each entry moves y down by all of its wrapped lines, even though drawString draws it
			// on one row.
			y += textLines[i] * lineHeight;
		}
		int y2 = 0;
		// Adds up the lines of entries 0 to textCursor, so the marker sits on the first line of
		// entry textCursor + 1, the entry the cursor points at.
		for (int i = 0; i < textCursor + 1; i++)
			y2 += textLines[i];
		MenuRenderer.sprites.drawFrame(g, textBoxX + BasicUtil.charWidth * 2, textStartY + y2
				* lineHeight, 0x8000001A, 0);
	}

	private final void handleTextList() {
		int key = GameMain.getKeyCode();
		// The text list is refreshed on every frame, before the key is handled.
		refresh();
		switch (key) {
		case 4:
			if (textCursor > 0) {
				textCursor--;
				break;
			}
			textCursor = textMax - 1;
			break;
		case 8:
			if (textCursor < textMax - 1) {
				textCursor++;
				break;
			}
			textCursor = 0;
			break;
		case 16:
			// The marked entry is textCursor + 1 (entry 0 is the title); "返回" cancels instead of
			// selecting.
			if (textItems[textCursor + 1].equals("返回"))
				cancel();
			else {
				select(textCursor);
			}
			GameMain.resetInput();
			break;
		}
	}

	public void openOptionMenu(String title, String[] itemNameList) {
		mode = 7;
		this.title = title;
		options = itemNameList;
		optionGap = BasicUtil.lineHeight + 2;
		// A title longer than 13 characters is drawn on two rows, so the box gets two more gaps
		// and the options start two gaps below the title.
		if (this.title != null) {
			optionBoxW = (title.length() + 2) * BasicUtil.charWidth;
			// Shift binds looser than minus, so this is (240 - optionBoxW) / 2. The optionBoxY line
			// below works the same way.
			optionBoxX = 240 - optionBoxW >> 1;
			if (this.title.length() > 13)
				optionBoxH = (itemNameList.length + 3) * optionGap + BasicUtil.lineHeight;
			else
				optionBoxH = (itemNameList.length + 1) * optionGap + BasicUtil.lineHeight;
			optionBoxY = 320 - optionBoxH >> 1;
			titleY = optionBoxY + BasicUtil.lineHeight / 2;
			if (this.title.length() > 13)
				optionsY = titleY + optionGap * 2;
			else
				optionsY = titleY + optionGap;
		} else {
			// Without a title the box takes the text list's default width.
			optionBoxW = 160;
			optionBoxX = 240 - optionBoxW >> 1;
			optionBoxH = itemNameList.length * optionGap + BasicUtil.lineHeight;
			optionBoxY = (320 - optionBoxH) / 2;
			optionsY = optionBoxY + BasicUtil.lineHeight / 2;
		}
		optionCursor = 0;
	}

	private void drawOptionMenu(Graphics g) {
		MenuRenderer.drawBox(g, optionBoxX, optionBoxY, optionBoxW, optionBoxH);
		if (title != null) {
			g.setColor(0);
			if (title.length() > 13) {
				// The cut at 13 matches the > 13 test in openOptionMenu, which made room for the
				// second row.
				String s1 = title.substring(0, 13);
				String s2 = title.substring(13, title.length());
				g.drawString(s1, 120, titleY,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString(s2, 120, titleY + optionGap,
						Graphics.HCENTER | Graphics.TOP);
			} else {
				g.drawString(title, 120,
						titleY, Graphics.HCENTER | Graphics.TOP);
			}
		}
		TextUtil.drawOptions(g, 120, optionsY, options, optionGap,
				optionCursor, Graphics.HCENTER | Graphics.TOP);
	}

	private void handleOptionMenu() {
		if (GameMain.isActionKey()) {
			select(optionCursor);
			GameMain.resetInput();
			return;
		}
		if (GameMain.isConfirmKey()) {
			cancel();
			GameMain.resetInput();
			return;
		}
		int key = GameMain.getKeyCode();
		// Input is cleared before the cursor moves; keys 4 and 8 step up and down and wrap around
		// options.length.
		GameMain.resetInput();
		switch (key) {
		case 4:
			if (--optionCursor < 0)
				optionCursor = options.length - 1;
			break;
		case 8:
			if (++optionCursor > options.length - 1)
				optionCursor = 0;
			break;
		}
	}

	/**
	 * The host is replaced on every call, so the most recent caller receives select and cancel.
	 */
	public static final GameMenuPanel getInstance(GameHost r) {
		if (instance == null)
			instance = new GameMenuPanel();
		instance.setHost(r);
		return instance;
	}

	/**
	 * Called by the Pager for the visible page. The selected row is filled at itemHeight times its
	 * index within the page.
	 */
	public void drawList(Graphics g, int x, int y, int w, String[] names,
			String[] info, int[] iconIdList, int gap, int itemhvgap) {
		switch (mode) {
		case 2:
		case 3:
			if (!listDisplay.isEmpty()) {
				g.setColor(0x65D2BD);
				g.fillRect(x + 1, y + listDisplay.itemHeight
						* listDisplay.getIndexInPage(), w,
						listDisplay.itemHeight);
			}
			// The first absolute index is passed so the enabled flags match: page 2 with a page
			// size of 6 starts at index 6.
			MenuRenderer.drawStringList(g, x + 23, y, names, gap,
					(listDisplay.getPageNumber() - 1)
							* listDisplay.getPageSize(), Graphics.TOP
							| Graphics.LEFT, enabledList);
			MenuRenderer.drawStringList(g, x + w - BasicUtil.charWidth,
					y, info, gap,
					(listDisplay.getPageNumber() - 1)
							* listDisplay.getPageSize(), Graphics.TOP
							| Graphics.RIGHT, enabledList);
			MenuRenderer.drawIcons(g, x + 2, y + 1, gap, iconIdList);
			break;
		}

	}

	/**
	 * The 140 by 40 box is centred at (50, 140). The knob travels the width of bar sprite 121
	 * minus 6 px.
	 */
	private void layoutVolume() {
		volumeBoxW = 140;
		volumeBoxH = 40;
		volumeBoxX = (240 - volumeBoxW) / 2;
		volumeBoxY = (320 - volumeBoxH) / 2;
		volumeBarWidth = MenuRenderer.sprites.getWidth(121) - 6;
	}

	public void openVolume() {
		mode = 6;
		// When sound is off the bar shows 0 whatever volume is stored.
		if (BasicUtil.isSoundEnabled())
			volume = BasicUtil.getVolume();
		else
			volume = 0;
		// volume runs from 0 to 80 in steps of 20
		volumeOffset = volumeBarWidth * volume / 80;
	}

	private void drawVolume(Graphics g) {
		MenuRenderer.drawBox(g, volumeBoxX,
				volumeBoxY, volumeBoxW, volumeBoxH);
		MenuRenderer.sprites.drawFrame(
				g,
				volumeBoxX + volumeBoxW / 2,
				volumeBoxY + volumeBoxH / 2,
				121,
				Graphics.HCENTER | Graphics.TOP);
		MenuRenderer.sprites.drawFrame(
				g,
				volumeBoxX + 5,
				volumeBoxY + volumeBoxH / 2,
				122,
				Graphics.LEFT | Graphics.VCENTER);
		MenuRenderer.sprites.drawFrame(
				g,
				volumeBoxX + volumeBoxW - 5,
				volumeBoxY + volumeBoxH / 2,
				123,
				Graphics.RIGHT | Graphics.VCENTER);
		// The knob starts at the left edge of the centred bar sprite and moves right by
		// volumeOffset.
		MenuRenderer.sprites.drawFrame(
				g,
				volumeBoxX + (volumeBoxW - MenuRenderer.sprites.getWidth(121))
						/ 2 + volumeOffset,
				volumeBoxY + volumeBoxH / 2,
				27,
				Graphics.LEFT | Graphics.VCENTER);
	}

	private void handleVolume() {
		// Either key ends the screen with select(0); each step has already been sent to
		// BasicUtil.setVolume.
		if (GameMain.isConfirmKey() || GameMain.isActionKey()) {
			select(0);
			GameMain.resetInput();
		} else {
			int key = GameMain.getKeyCode();
			GameMain.resetInput();
			switch (key) {
			// Each step changes volume by 20 and the knob by a quarter of the bar. At the ends the
			// volume is clamped and the knob stays put. With a bar of 100 px, going from 40 to 60
			// moves the offset from 50 to 75.
			case 1:
				volume -= 20;
				if (volume < 0)
					volume = 0;
				else
					volumeOffset -= volumeBarWidth / 4;
				BasicUtil.setVolume(volume);
				break;
			case 2:
				volume += 20;
				if (volume > 80)
					volume = 80;
				else
					volumeOffset += volumeBarWidth / 4;
				BasicUtil.setVolume(volume);
				break;
			}
		}
	}

}
