/*
 * Runs the game's front-end screens: the logo animation, the splash and loading screens, the main
 * menu, two help pages, the credits, the save and load slot panel, an option list and the exit
 * prompts. paint dispatches on screenId each frame. Most draw methods also read GameMain's key
 * state, change screenId or phase, and call GameMain.resetInput so that a press is acted on once.
 * The start-up path runs from logo screen 27 to splash 0, loading 1, screen 14, screen 15 and then
 * the main menu 2. setScreen does per-screen setup such as starting music or loading page text,
 * which a plain assignment to screenId skips. A GameMenuPanel held in dialog overlays the current
 * screen and reports back through onSelect or onBack, which both clear it.
 */
package rpg.extend.game;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import module.utils.ResourceLoader;
import rpg.basic.gameUtil.GameHost;
import rpg.basic.info.GameInfo;
import rpg.basic.util.BasicUtil;
import rpg.extend.gLogo.LogoAnimation;
import rpg.extend.gLogo.LogoListener;
import rpg.extend.gameUtils.GameMenuPanel;
import rpg.extend.gameUtils.MenuRenderer;
import rpg.extend.gameUtils.SaveSlots;

public class GameMainScreen implements GameHost, LogoListener {

	/**
	 * Logo sub-step: 0 creates the LogoAnimation on the next logo frame, and 1 paints it until it
	 * reports finished.
	 */
	private int logoStep;
	
	private LogoAnimation logo;

	/**
	 * Splash step for drawSplash, and a mirror of progress while the fade runs; getPhase exposes
	 * it.
	 */
	private int phase;

	/**
	 * Fade percentage, raised by 4 per intro frame and clamped at 100.
	 */
	private int progress;
	/**
	 * Selects what paint draws; an id with no case draws nothing except the dialog overlay.
	 */
	private int screenId;
	private long now;
	private long startTime;
	/**
	 * Four images loaded from logo.bin by index; each is nulled once its splash phase ends.
	 */
	private static Image[] splashImages = new Image[4];
	
	
	/**
	 * Main-menu cursor, kept in 0..6. onSelect also reads it: 1 marks a load that came from the
	 * load entry.
	 */
	private int selected;

	/**
	 * Read by drawExitConfirm. handleMenuAction clears it before showing screen 17, so there the
	 * confirm key returns to the menu unless other code sets it.
	 */
	public static boolean quitAsked;
	/**
	 * moveUp and moveDown are passed to MenuRenderer.drawMenu for one frame after a cursor move,
	 * then cleared on the next menu frame.
	 */
	private boolean moveDown;
	private boolean moveUp;
	private static String[] optionNames = { "怪物触发战斗", "场景切换",
			"场景中的主角控制", "战斗中主角控制", "剧情之修改", "主角等级", "主角经验", "人民币"

	};

	/**
	 * One number per option name, edited by drawOptionList; if all stay zero when continuing,
	 * isFinished is set.
	 */
	public static int[] values = new int[optionNames.length];
	
	public static boolean ready = false;
	public static boolean isFinished = false;
	/**
	 * Row being edited in the option list; digitMode 1 makes the next digit replace the value, and
	 * 0 makes it append.
	 */
	private int itemIndex;
	private int digitMode;

	private int labelX, labelY;

	/**
	 * Filled by ResourceLoader.loadText. Element 0 is used as the text total and element 1 as the
	 * page step; elements 3 and 4 go to drawTextPage.
	 */
	private static int[] info = new int[5];

	/**
	 * Position of the first help-page entry shown; it moves in steps of info[1].
	 */
	private int offset ;
	
	
	private String pageText;

	/**
	 * A 176x208 box centred on the 240x320 screen, so clipX is 32 and clipY is 56.
	 */
	int clipX = (240 - 176) / 2;
	int clipY = (320 - 208) / 2;
	int clipW = 176;
	int clipH = 208;

	private int[] chars = { 8, 4, 4, 8, 4, 8, 8 };

	private int cnt = 0;
	
	public int aniCount;
	
	/**
	 * Number of loading dots drawn, cycling through 1..6 and then 0.
	 */
	private int breathCount = 0;
	
	/**
	 * Thirteen logo images from gamelogo.bin; cnt1 holds three ints per image, and both are
	 * released by finishLogo.
	 */
	Image[] bImage;

	int[][] cnt1;
	
	protected Image bg;
	
	/**
	 * Credits layout: titles are right-aligned at creditTitleX and names left-aligned at
	 * creditNameX, 40 px below the titles.
	 */
	private int creditNameY,creditTitleY,creditTitleX;
	
	private int creditNameX;
	private int creditFrame,creditLength;
	
	private Font commFont;
	
	private int posit;
	
	public static final String[] settingLabels={"读档","存档","声音"};
	
	/**
	 * Top-left of the first save slot; the second slot is drawn 53 px below it.
	 */
	private int slotX, slotY;
	
	/**
	 * game is assigned before initScreen, which sets screenId to 27 so that the first paint starts
	 * the logo animation.
	 */
	public GameMainScreen(GameMain game) {
		this.game = game;
		phase = 0;
		initScreen();

		commFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
	}

	GameMain game;

	/**
	 * Cases 10 and 11 call resetInput after the page has read its key, so each press scrolls one
	 * page; the confirm key returns to the menu.
	 */
	public final void paint(Graphics g) {
		switch (screenId) {
		default:
			break;
		case 0:
			drawSplash(g);
			break;
		case 1:
			drawLoading(g);
			break;
		case 2:
			drawMainMenu(g);
			break;
		case 4:
			drawIntro(g);
			break;
		case 5:
			drawBlankScreen(g);
			break;

		case 7:
			updateFade(g);
			break;
		case 8:
			drawCredits(g);
			break;
		case 10:
			drawBackgroundImage(g);
			drawHelpPage(g);

			if (GameMain.isConfirmKey()) {
				screenId = 2;
			}
			GameMain.resetInput();
			break;
		case 11:

			drawBackgroundImage(g);
			drawHelpPageAlt(g);

			if (GameMain.isConfirmKey()) {
				screenId = 2;
			}
			GameMain.resetInput();
			break;
		case 14:
			advanceToMenu(g);
			break;
		case 15:
			finishLogo(g);
			break;

		case 16:
			drawBackgroundScreen(g);

			break;

		case 17:
			drawExitConfirm(g);
			break;
		case 18:
			drawEmpty(g);
			break;
		case 24:
			drawBlank(g);
			break;
			
		case 27:
			drawLogoScreen(g);
			break;
		case 28:
			drawAboutScreen(g);
			break;
		case 29:
			drawExitDialog(g);
			break;
		case 30:
			drawOptionList(g);
			break;
		case 31:
			drawBackgroundImage(g);
			MenuRenderer.drawMenu(g, selected, moveUp, moveDown);
			drawSaveDialog(g);
			handleInput();
			break;
		}

		// The dialog is drawn after the screen so it sits on top. The soft-key labels 34 and 35
		// swap sides when the left soft key code is 262144.
		if (dialog != null) {
			dialog.paint(g);
			if (GameMain.getInstance().getLeftSoftKeyCode() == 262144) {
				MenuRenderer.drawSoftKeys(g, 35, 34);
			} else {
				MenuRenderer.drawSoftKeys(g, 34, 35);
			}
		}
	}

	public void tick() {
	}
	
	private void drawBlank(Graphics g) {
		
	}

	/**
	 * Only ids 2, 8, 10 and 11 get setup: menu music (track 6, second argument -1), credits
	 * layout, or help text.
	 */
	public final void setScreen(int id) {
		screenId = id;
		switch (screenId) {
		case 2:
			BasicUtil.playMusic(6, -1);
		break;
				
		case 8:
			initCreditsScroll();
			screenId = id;
			break;
		case 10:
			openHelpPage();
			break;
		case 11:
			openTextPage();
			break;
		default:
			screenId = id;
			break;
		}
	}

	/**
	 * While a dialog is open the method returns before clearing the move flags or reading keys, so
	 * the menu stays frozen underneath it. The action key is handled before the cursor moves, so
	 * it applies to the entry highlighted at the start of the frame.
	 */
	private void drawMainMenu(Graphics g) {
		drawBackgroundImage(g);
		int key = GameMain.getKeyCode();
		MenuRenderer.drawMenu(g, selected, moveUp, moveDown);
		if (dialog != null) {
			return;
		}
		
		moveUp = false;
		moveDown = false;
		
		int entryCount = 7;

		if (GameMain.isActionKey()) {
			handleMenuAction(selected);
		}
		GameMain.resetInput();
		// Key 1 moves up and key 2 moves down, wrapping over the seven entries: up from 0 goes to
		// 6, and down from 6 goes to 0.
		switch (key) {
		case 1:
			selected--;
			if (selected < 0) {
				selected = entryCount - 1;
			}
			
			moveUp = true;
			break;

		case 2:
			selected++;
			if (selected >= entryCount) {
				selected = 0;
			}
			
			moveDown = true;
			break;
		}

	}

	/**
	 * Resets save data through SaveSlots.newGame, then runs the fade screen 4.
	 */
	private final void startNewGame() {
		SaveSlots.newGame();
		startFade();
	}

	

	/**
	 * Entry 0 either asks whether to load, with the answer handled in onSelect case 2, or starts a
	 * new game. Entry 1 opens the slot panel in load mode. Entry 3 overlays the volume dialog.
	 * Entries 4 and 5 go through setScreen so that their page text is loaded.
	 */
	private final void handleMenuAction(int index) {
		switch (index) {
		case 0:
			// slotUsed is created only by initLayout, so prepareLoadDialog or reinitSlots must have
			// run before this check.
			if (isSlotOccupied(0) || isSlotOccupied(1)) {
				dialog = GameMenuPanel.getInstance(this);
				dialog.openOptionMenu("是否读取存档？", GameData.yesNoLabels);
			} else {
				startNewGame();
			}
			break;
		case 1:
			screenId = 31;
			prepareLoadDialog();
			break;
		case 2:
			openWebsite();
			break;
		case 3:
			dialog = GameMenuPanel.getInstance(this);
			dialog.openVolume();
			break;
		case 4:
			setScreen(10);
			break;
		case 5:
			setScreen(11);
			break;
		case 6:
			quitAsked = false;
			screenId = 17;
			break;
		}

	}

	public static boolean isDataReady() {
		return ready;
	}
	
	/**
	 * Draws every option with its value. The highlighted row swaps text and outline colours. The
	 * key then decides between next row, continue, or digit entry.
	 */
	private void drawOptionList(Graphics g) {
		BasicUtil.fillRect(g, 0, 0, 240, 320, 0);
		for (int i = 0; i < optionNames.length; i++) {
			if (itemIndex == i) {
				BasicUtil.drawOutlinedString(g, optionNames[i], labelX, labelY + i* BasicUtil.lineHeight, Graphics.LEFT | Graphics.TOP, 0xFFFFFF,0X000000);
				BasicUtil.drawOutlinedString(g, String.valueOf(values[i]), 240 - labelX, labelY + i
				           * BasicUtil.lineHeight, Graphics.RIGHT | Graphics.TOP, 0xFFFFFF,0X000000);
			} else {
				BasicUtil.drawOutlinedString(g, optionNames[i], labelX, labelY + i* BasicUtil.lineHeight, Graphics.LEFT | Graphics.TOP, 0x000000,0XFFFFFF);
				BasicUtil.drawOutlinedString(g, String.valueOf(values[i]), 240 - labelX, labelY + i
				           * BasicUtil.lineHeight, Graphics.RIGHT | Graphics.TOP, 0x000000,0XFFFFFF);
			}
		}		
		BasicUtil.drawOutlinedString(g, "下一项", 2, 318, Graphics.LEFT | Graphics.BOTTOM, 0xFFFFFF,0X000000);
		BasicUtil.drawOutlinedString(g, "继续", 238, 318, Graphics.RIGHT | Graphics.BOTTOM, 0xFFFFFF,0X000000);	
		
		int key = GameMain.getKeyCode();
		switch (key) {
		// Moving to a row sets digitMode 1, so the first digit typed there replaces the old value.
		case 262144:
			itemIndex++;
			if (itemIndex > optionNames.length - 1)
				itemIndex = 0;
			digitMode = 1;
			GameMain.resetInput();
			break;
		// The loop stops at the first non-zero value. Only when count reaches the end, meaning all
		// values are zero, are ready cleared and isFinished set; either way the screen moves to
		// 14.
		case 524288:		
			int count;
			for(count = 0; count < values.length; count++) {
				if(0 != values[count]) {
					break;
				}
			}
			if(count >= values.length) {
				ready = false;
				isFinished = true;
			}
			setScreen(14);
			GameMain.resetInput();
			break;
		default:
			int num = keyToDigit(key);
			applyDigit(num);
			GameMain.resetInput();
			break;
		}
	}
	/**
	 * Alternates between replace and append. Starting in mode 1, key 3 gives 3, key 7 gives 37,
	 * and key 5 then gives 5 again. A non-digit (-1) leaves the value and the mode unchanged.
	 */
	private void applyDigit(int num) {
		if (num < 0)
			return;
		
		switch (digitMode) {
		case 0:			
			values[itemIndex] = num + values[itemIndex] * 10;
			break;
		case 1:
			values[itemIndex] = num;
			break;
		}
		if (digitMode == 0)
			digitMode = 1;
		else
			digitMode = 0;
	}
	/**
	 * Maps ten key codes to the digits 0..9; any other code gives -1.
	 */
	private int keyToDigit(int keyCode) {
		switch (keyCode) {
		case 512:
			return 0;
		case 1024:
			return 1;
		case 4:
			return 2;
		case 4096:
			return 3;
		case 1:
			return 4;
		case 16:
			return 5;
		case 2:
			return 6;
		case 32768:
			return 7;
		case 8:
			return 8;
		case 131072:
			return 9;
		}
		return -1;
	}

	private final void drawSplash(Graphics g) {
		// the splash images are skipped; the loading screen follows at once
		phase=4;
		// Phases 1 to 3 each stay up for more than 1700 ms, timed from startTime, which is reset
		// on each advance.
		if (phase == 0) {
			loadSplashImages();
			phase++;
			startTime = System.currentTimeMillis();
		} else if (phase == 1) {
			g.setClip(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(splashImages[0], 240 / 2,
					(320 - splashImages[0].getHeight()) / 2,
					Graphics.HCENTER | Graphics.TOP);
			now = System.currentTimeMillis();
			if (now - startTime > 1700) {
				phase++;
				startTime = System.currentTimeMillis();
				splashImages[0] = null;
			}
			
		} else if (phase == 2) {
			g.setClip(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(splashImages[1], 6, 6, Graphics.LEFT | Graphics.TOP);
			g.drawImage(splashImages[2], 240 / 2,
					(320 - splashImages[2].getHeight()) / 2,
					Graphics.HCENTER | Graphics.TOP);
			g.setColor(0x9bA6AD);
			g.drawString("示例无线代理发行", 240 / 2, (320 - splashImages[2].getHeight()) / 2
			         + splashImages[2].getHeight() + 2, Graphics.HCENTER
			         | Graphics.TOP);
			now = System.currentTimeMillis();
			if (now - startTime > 1700) {
				phase++;
				startTime = System.currentTimeMillis();
				splashImages[1] = null;
				splashImages[2] = null;
			}
		} else if (phase == 3) {

			g.setClip(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.fillRect(0, 0, 240, 320);
			// Shift binds looser than subtraction, so this is (320 - height) >> 1, the same
			// centring as the earlier phases.
			g.drawImage(splashImages[3], 240 / 2, 320 - splashImages[3].getHeight() >> 1,
					Graphics.TOP | Graphics.HCENTER);
			now = System.currentTimeMillis();
			if (now - startTime > 1700) {
				phase++;
				splashImages[3] = null;
			}
			
		} else if (phase == 4) {
			BasicUtil.fillRect(g, 0, 0, 240, 320, 0);
			skipIntro();
		}
	}
	
	/**
	 * A failed load is logged and leaves that entry null, and the loop goes on to the next index.
	 */
	private void loadSplashImages() {

		for (int i = 0; i < splashImages.length; i++) {
			try {
				splashImages[i] = ResourceLoader.loadImage("/res/logo.bin", i);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Polled once per loading frame; the menu starts on the first frame it returns true.
	 */
	private boolean isResourcesReady() {
		return game.loadAssets();
	}
	private final void startMenu() {
		selected = 0;
		screenId = 14;
	}
	
	
	
	/**
	 * Loads text 0 into pageText and fills info, then restarts at the first page.
	 */
	public void openHelpPage() {

		holdTime = 120;
		holdDelay = 45;
		pageText = ResourceLoader.loadText("/res/string.bin", 0, info);
		offset = 0;
		BasicUtil.setOrigin(0, 70);

	}
	
	/**
	 * The page counter shows offset / info[1] + 1 out of a total rounded up. With info[0] 25,
	 * info[1] 10 and offset 10, it reads "2/3". The counter is drawn only when the text needs more
	 * than one page.
	 */
	public final void drawHelpPage(Graphics g) {
		MenuRenderer.drawFrame(g, clipX, clipY, clipW, clipH);
		SaveSlots.drawBox(g, clipX + 60, clipY + 5,
				49, 28, 2899582);
		MenuRenderer.sprites.drawFrame(g, clipX + 85, clipY + 30, 124, Graphics.HCENTER
				| Graphics.BOTTOM);
		MenuRenderer.drawPanel(g, clipX + 4, clipY + 32, clipW - 8, clipH - 56);

		if (info[0] > info[1]) {
			StringBuffer sb = new StringBuffer();
			int i = (offset / info[1] + 1);

			sb.append(i).append('/').append((info[0] + info[1] - 1) / info[1]);
			g.setColor(0x000000);
			g.drawString(sb.toString(), 120, clipY + clipH,
					Graphics.HCENTER | Graphics.BOTTOM);
		}

		boolean finish = BasicUtil.drawTextPage(g, pageText, offset,
				info[1], 120, info[3], info[4],
				Graphics.HCENTER | Graphics.TOP);

		int key = GameMain.getKeyCode();
		// Key 2 advances only while drawTextPage reports more text. Key 1 goes back only while
		// offset is positive, which keeps offset from going below zero.
		if (key == 2) {
			if (!finish) {
				offset += info[1];
			}
		} else if (key == 1 && offset > 0) {
			offset -= info[1];
		}
		
		if (GameMain.getInstance().getLeftSoftKeyCode() == 262144) {
			MenuRenderer.drawSoftKeys(g, 35, 34);
		} else {
			MenuRenderer.drawSoftKeys(g, 34, 35);
		}
	}
	
	
	/**
	 * Same as openHelpPage but for text 1.
	 */
	public void openTextPage() {

		holdTime = 120;
		holdDelay = 45;
		pageText = ResourceLoader.loadText("/res/string.bin", 1, info);
		offset = 0;
		BasicUtil.setOrigin(0, 70);

	}
	
	/**
	 * Same as drawHelpPage except for the sprite frame, 125 instead of 124, drawn in the header
	 * box.
	 */
	public final void drawHelpPageAlt(Graphics g) {
		MenuRenderer.drawFrame(g, clipX, clipY, clipW, clipH);
		SaveSlots.drawBox(g, clipX + 60, clipY + 5,
				49, 28, 2899582);
		MenuRenderer.sprites.drawFrame(g, clipX + 85, clipY + 30, 125, Graphics.HCENTER
				| Graphics.BOTTOM);
		MenuRenderer.drawPanel(g, clipX + 4, clipY + 32, clipW - 8, clipH - 56);

		if (info[0] > info[1]) {
			StringBuffer sb = new StringBuffer();
			int i = (offset / info[1] + 1);

			sb.append(i).append('/').append((info[0] + info[1] - 1) / info[1]);
			g.setColor(0x000000);
			g.drawString(sb.toString(), 120, clipY + clipH,
					Graphics.HCENTER | Graphics.BOTTOM);
		}

		boolean finish = BasicUtil.drawTextPage(g, pageText, offset,
				info[1], 120, info[3], info[4],
				Graphics.HCENTER | Graphics.TOP);

		int key = GameMain.getKeyCode();
		if (key == 2) {
			if (!finish) {
				offset += info[1];
			}
		} else if (key == 1 && offset > 0) {
			offset -= info[1];
		}
		if (GameMain.getInstance().getLeftSoftKeyCode() == 262144) {
			MenuRenderer.drawSoftKeys(g, 35, 34);
		} else {
			MenuRenderer.drawSoftKeys(g, 34, 35);
		}
	}

	

	
	
	private final void restartLogo() {
		aniCount = 0;
		resetFade();
	}

	/**
	 * Dots start 2.5 character widths right of centre and are half a character width apart.
	 */
	private void drawLoading(Graphics g) {
		breathCount++;
		if (breathCount > 6)
			breathCount = 0;
		BasicUtil.fillRect(g, 0, 0, 240, 320, 0);
		BasicUtil.drawOutlinedString(g, "加载数据中", 120, 240, Graphics.HCENTER	| Graphics.TOP, 0XFFFFFF, 0x0000FF);
		for (int dot = 0; dot < breathCount; dot++)
			BasicUtil.drawOutlinedString(g, ".", 120 + 5 * BasicUtil.charWidth / 2 + dot
			           * BasicUtil.charWidth / 2, 240,
			           Graphics.LEFT | Graphics.TOP, 0XFFFFFF, 0x0000FF);

		if (isResourcesReady()) {
			startMenu();			
		}
	}
	
	/**
	 * bg comes from index 13 and bImage 0 and 1 are loaded now; loadLogoRange fills the others,
	 * with last excluded. An IOException stops the remaining loads and is only logged.
	 */
	protected void loadGameLogo() {
		try {
			bImage = new Image[13];
			bg = ResourceLoader.loadImage("/res/gamelogo.bin", 13);
			cnt1 = new int[bImage.length][3];
			cnt1[0][1] = 320;
			cnt1[0][2] = 1;
			for (int i = 0; i < 2; i++) {
				bImage[i] = ResourceLoader
				           .loadImage("/res/gamelogo.bin", i);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void loadLogoRange(int start, int last) {
		try {
			for(int i = start; i < last; i++) {
				bImage[i] = ResourceLoader
				           .loadImage("/res/gamelogo.bin", i);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the logo arrays, then uses setScreen(2) so that menu music starts.
	 */
	private void finishLogo(Graphics g) {
		cnt1 = null;
		bImage = null;
		setScreen(2);
	}

	private void drawEmpty(Graphics g) {}
	
	/**
	 * Each intro frame calls game.prepareStage, and the fade reaches 100 after 25 frames.
	 */
	private void drawIntro(Graphics g) {
		game.prepareStage();
		drawFadeFrame(g);
	}

	private void advanceFade() {
		progress += 4;
		if (progress >= 100) {
			progress = 100;
		}

		phase = progress;
	}

	public void resetFade() {
		progress = 0;
		phase = 0;
	}

	/**
	 * fillRect uses whatever colour g currently holds.
	 */
	private final void drawFadeFrame(Graphics g) {
		advanceFade();
		g.setClip(0, 0, 240, 320);

		g.fillRect(0, 0, 240, 320);
		MenuRenderer.drawProgress(g, progress);
	}

	private void drawExitConfirm(Graphics g) {
		BasicUtil.fillRect(g, 0, 0, 240, 320, 0);
		BasicUtil.drawOutlinedString(g, "是否退出", 120, 160, (Graphics.TOP | Graphics.HCENTER), 0x0000FF, 0xFFFFFF);
		final int textColor = 0x0000FF;
		final int outlineColor = 0xFFFFFF;
		BasicUtil.drawOutlinedString(g, "是", 2, 318,
				Graphics.LEFT | Graphics.BOTTOM, textColor, outlineColor);
		BasicUtil.drawOutlinedString(g, "否", 238, 318, Graphics.RIGHT | Graphics.BOTTOM, textColor,
				outlineColor);
		// The action key leads to the about screen 28 and stops music; the confirm key quits with
		// state 1 or returns to the menu, depending on quitAsked.
		if (GameMain.isActionKey()) {
			screenId = 28;
			BasicUtil.stopMusic();
		} else if (GameMain.isConfirmKey()) {
			if (quitAsked) {
				game.setState(1);
			} else {
				screenId = 2;
			}
		}
		GameMain.resetInput();
		
	}
	
	public void initCreditsScroll() {
		BasicUtil.setOrigin(0, 50);
		BasicUtil.setClipArea(GameMain.getGraphics(), 0, 0, 240, 320);
		creditNameX = 96;
		creditTitleY = 2;
		creditNameY = creditTitleY + 40;
		creditTitleX = 144;
		creditFrame = 0;
		// Five frames per title and per name; the screen ends 10 frames after this length.
		creditLength = (GameInfo.creditTitles.length + GameInfo.creditNames.length) * 5;
	}

	private final void drawCredits(Graphics g) {
		BasicUtil.fillRect(g, 0, 0, 240, 320, 0x000000);
		int fontHeight = BasicUtil.lineHeight + 1;
		
		for(int i = 0; i < GameInfo.creditNames.length; i++) {
			// Titles appear one every 3 frames and names follow after all titles, on the same
			// 3-frame step. With 4 titles and 6 names, creditLength is 50, title 2 shows from frame 7,
			// name 0 from frame 13, and the screen ends when creditFrame passes 60.
			if(creditFrame > (i + GameInfo.creditTitles.length) * (3)) {
				BasicUtil.drawOutlinedString(g, GameInfo.creditNames[i], creditNameX, creditNameY + i*fontHeight, Graphics.LEFT | Graphics.TOP, 0xF46B21, 0xFFE957);			
			}
		}
		for(int i = 0; i < GameInfo.creditTitles.length; i++) {
			if(creditFrame > i * (3)) {
				BasicUtil.drawOutlinedString(g, GameInfo.creditTitles[i], creditTitleX, creditTitleY + i*fontHeight, Graphics.RIGHT | Graphics.TOP, 0xF46B21, 0xFFE957);
			}
		}
		
		// On ending, setScreen(2) starts the menu music before screenId is overwritten with the
		// load panel 31, with the load entry selected.
		creditFrame++;
		if(creditFrame > creditLength+10) {
			creditFrame = creditLength + 10;
			setScreen(2);
			selected=1;
			screenId = 31;
			prepareLoadDialog();
		}
	}
	
	/**
	 * Screen 7 switches at once to the fade screen 4.
	 */
	private void updateFade(Graphics g) {

		startFade();

	}
	
	private void drawBackgroundScreen(Graphics g) {
		drawBlackBackground(g);
	}

	private void advanceToMenu(Graphics g) {
		setScreen(15);
		
	}

	private final void drawBlankScreen(Graphics g) {
	}
	

	public void showLoading() {
		screenId = 1;
		restartLogo();
	}	

	/**
	 * Puts the fade screen 4 up with progress reset to zero.
	 */
	public void startFade() {
		screenId = 4;
		restartLogo();
	}
 

	public void skipIntro() {
		showLoading();
	}

	public void drawBackgroundImage(Graphics g) {
		g.drawImage(bg, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

	public void drawBlackBackground(Graphics g) {

		BasicUtil.fillRect(g, 0, 0, 240, 320, 0);
	}

	/**
	 * slotMode 0 makes drawSlotPanels show the load panel.
	 */
	public void prepareLoadDialog() {
		initLayout();
		slotMode = 0;
	}
	private static boolean[] slotUsed;
	private int panelW, panelH, panelX, panelY;

	private int holdDelay, holdTime;

	private int selectedOption = 0;

	public static boolean isSlotOccupied(int index) {
		return slotUsed[index];
	}

	public void prepareSaveDialog() {
		initLayout();
		slotMode = 1;
	}
		
	
	/**
	 * Marking the slot used makes the next panel draw, and isSlotOccupied, treat it as filled.
	 */
	public void saveSlotInfo(int index, boolean flags[], int level,
	           int scene, int exp, int money) {
		SaveSlots.storeSlot(index, flags, level, scene, exp, money);
		slotUsed[index] = true;
	}
	
	
	
	public void drawSaveDialog(Graphics g) {
		drawSlotPanels(g);
	}
	
	/**
	 * The action key on a filled slot opens a yes/no dialog, whose answer is handled in onSelect
	 * case 31; on an empty slot the press is simply consumed. The confirm key returns to the menu,
	 * and keys 4 and 8 move between the two slots.
	 */
	public void handleInput() {
		if (dialog != null) {
			return;
		}
		if (GameMain.isActionKey()) {
			if (isSlotOccupied(selectedOption)) {
				dialog = GameMenuPanel.getInstance(this);
				dialog.openOptionMenu("是否读取存档", GameData.yesNoLabels);
			}
			GameMain.resetInput();
			return;
		} else if (GameMain.isConfirmKey()) {
			screenId = 2;
			GameMain.resetInput();
			return;
		}

		int key = GameMain.getKeyCode();
		GameMain.resetInput();
		switch (key) {
		default:
			break;
		case 4:
			selectPrevOption();
			break;
		case 8:
			selectNextOption();
			break;
		}
	}
	private int slotMode;

	
	
    private void drawSlotPanels(Graphics g) {
        // slotMode 1 draws the save panel, any other value the load panel.
        if (slotMode == 1) {
            MenuRenderer.drawPanel(g, panelX + 10, 
                      panelY + 54, 160, 122);
        } else {
            MenuRenderer.drawLoadPanel(g, panelX + 10, 
                    panelY + 54, 160, 122);
        }
        for (int i = 0; i < 2; i++) {

            // The scene number stored for each slot indexes GameData.placeNames to give the place
            // label.
            MenuRenderer
                       .drawSaveSlot(g, slotX, 
                                  slotY + 53 * i, 120, 42, SaveSlots.slotLevels[i],
                                  GameData.placeNames[SaveSlots.slotScenes[i]],
                                  SaveSlots.slotExp[i], SaveSlots.slotMoney[i],
                                  i == selectedOption, slotUsed[i], SaveSlots.slotTimes[i]);
            
        }

        if (GameMain.getInstance().getLeftSoftKeyCode() == 262144) {
            MenuRenderer.drawSoftKeys(g, 35, 34);
        } else {
            MenuRenderer.drawSoftKeys(g, 34, 35);
        }
    }
	
		/**
		 * The panel is centred, so panelX is 32 and panelY is 56, which puts the first slot at
		 * 69,126. slotUsed is allocated only once, so earlier flags survive a re-layout.
		 */
		private void initLayout() {
			panelW = 176;
			panelH = 208;

			panelX = (240 - panelW) / 2;
			panelY = (320 - panelH) / 2;
			if (slotUsed == null) {
				slotUsed = new boolean[2];
			}

			holdTime = 60;
			holdDelay = 35;
			slotX = panelX + 37;
			slotY = panelY + 70;
			posit = 10;
		}
		
		/**
		 * Layout first, because loadSlotStates writes into slotUsed.
		 */
		public void reinitSlots() {
			initLayout();
			loadSlotStates();
		}
		
		/**
		 * An existing slot has its stored details read through SaveSlots.loadSlotInfo; a missing
		 * one is just marked empty.
		 */
		public void loadSlotStates() {
			for (int i = 0; i < 2; i++) {
				if (!SaveSlots.exists(i)) {
					slotUsed[i] = false;
				} else {
					slotUsed[i] = true;
					SaveSlots.loadSlotInfo(i);
				}
			}
		}
		
		/**
		 * Wraps between the two slots, 0 and 1.
		 */
		public void selectPrevOption() {
			selectedOption--;
			if (selectedOption < 0) {
				selectedOption = 1;
			}
		}

		public void selectNextOption() {
			selectedOption++;
			if (selectedOption > 1) {
				selectedOption = 0;
			}
		}


		public int getSelectedOption() {
			return selectedOption;
		}

		/** Chooses the menu's load entry, which onSelect asks of a load from screen 31. */
		public void selectLoadEntry() {
			selected = 1;
		}
		
		
		
		
		
		
		public int getPhase() {
			return phase;
		}
		
		GameMenuPanel dialog;
		/**
		 * Closes the dialog without any action.
		 */
		public void onBack() {
			dialog = null;
		}

		/**
		 * Clears the dialog first, so the screen reacts again on the next frame. On screen 31,
		 * button 0 loads the chosen slot only when the load entry is selected. On the menu, button
		 * 0 at entry 0 opens the load panel, and any other button starts a new game.
		 */
		public void onSelect(int button) {
			dialog = null;
			switch (screenId) {
			default:
				break;
			case 31:
				if (isSlotOccupied(selectedOption) && button == 0 && selected == 1) {
					SaveSlots.loadGame(selectedOption);
					startFade();
				}
				break;
			case 2:
				if (selected == 0) {
					if (button == 0) {
						selected=1;
						screenId = 31;
						prepareLoadDialog();
					} else {
						startNewGame();
					}
				}
				break;
			case 8:
				if (button == 0) {
					setScreen(2);
				}
				break;

			}
		}
		
	

		/**
		 * Sets up BasicUtil with GameData.initData and puts the logo screen first.
		 */
		public final void initScreen() {
			screenId = 27;
			logoStep = 0;
			BasicUtil.init(GameData.initData);
		}
		
		/**
		 * The animation is created on the first frame and painted from the next. Once it finishes,
		 * the splash screen takes over and the reference is dropped.
		 */
		public final void drawLogoScreen(Graphics g) {

			switch (logoStep) {
			case 0: {
				logo = LogoAnimation.create(
				           3, this, BasicUtil.getSoundSetting(),
				           240, 320,
				           GameMain.midlet);
				
				logoStep++;
			}
			break;
			case 1:
				logo.paint(g);
				if (logo.isFinished()) {
					resetToSplash();
					logo = null;
				}
				break;
			}
		}
		
		public final void resetToSplash() {
			phase = 0;
			screenId = 0;
		}
		
		/**
		 * Maps the two soft-key codes to 65536 and 131072, and any other key to 0.
		 */
		public int getLayoutFlag() {
			switch (GameMain.getKeyCode()) {
			case 262144:
				return 65536;
			case 524288:
				return 131072;
			default:
				return 0;
			}
		}
		
		public void openWebsite() {
			launchUrl("http://games.example/gamecms/go/jpgd", false);
		}
		
		// the request is always made; the game quits afterwards only when destruct is set
		public void launchUrl(String url, boolean destruct) {
			// Exceptions from the platform request are swallowed, so a failure leaves the current
			// screen unchanged.
			try {
				if (GameMain.midlet.platformRequest(url)) {
					if (destruct) {
						game.quitGame();
					}
				} else if (destruct) {
					game.quitGame();
				}
			} catch (Exception ex) {
			}
		}
		
		private static final String[] creditLinks = { "更多精彩游戏",
				"尽在游戏频道", "wap.games.example" };
		private static final String[] exitPrompt = { "是否进入更多游戏" };
		private static final String[] confirmLabels = { "确认", "退出" };
		/**
		 * The single prompt line is drawn one line height above y 160, since i - 1 is -1. Labels
		 * swap sides with the left soft key code, and input is reset only after a handled key.
		 */
		public void drawExitDialog(Graphics g) {
			drawBlackBackground(g);
			g.setColor(0xFAE535);
			g.drawRect(4, 4, 232, 312);
			g.setColor(0xD8F9CA);
			g.drawRect(5, 5, 230, 310);
			for (int i = 0; i < exitPrompt.length; i++) {
				BasicUtil.drawOutlinedString(g, exitPrompt[i], 120,
						160 + BasicUtil.lineHeight * (i - 1),
						Graphics.TOP | Graphics.HCENTER, 0xB54121, 0xFFFFFF);
			}

			String yes = "";
			String no = "";
			if (game.getLeftSoftKeyCode() == 262144) {
				yes = GameData.yesNoLabels[0];
				no = GameData.yesNoLabels[1];
			} else {
				no = GameData.yesNoLabels[0];
				yes = GameData.yesNoLabels[1];
			}
			BasicUtil.drawOutlinedString(g, yes, 10, 312,
					Graphics.LEFT | Graphics.BOTTOM, 0xB54121, 0xFFFFFF);
			BasicUtil.drawOutlinedString(g, no, 230, 312,
					Graphics.RIGHT | Graphics.BOTTOM, 0xB54121, 0xFFFFFF);

			boolean handled = false;
			if (GameMain.isActionKey()) {
				openWebsite();
				handled = true;
			} else if (GameMain.isConfirmKey()) {
				setScreen(2);
				handled = true;
			}
			if (handled) {
				GameMain.resetInput();
			}

		}
		
		Image logoPng;

		/**
		 * logoPng is loaded on the first frame only and centred on screen. Either action or
		 * confirm quits, and action first requests the site.
		 */
		public void drawAboutScreen(Graphics g) {
			BasicUtil.fillRect(g, 0, 0, 240, 320, 0);
			if (logoPng == null) {
				try {
					logoPng = ResourceLoader.loadImage("/res/logoPng.bin", 14);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			g.drawImage(logoPng, (240 - logoPng.getWidth()) >> 1,
					(320 - logoPng.getHeight()) >> 1, 0);

			for (int i = 0; i < creditLinks.length; i++) {
				BasicUtil.drawOutlinedString(g, creditLinks[i], 120, 130 + i	* BasicUtil.rowHeight,
						Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0x000000);
			}

			String yes = "";
			String no = "";
			final int outlineColor = 0xFFE931;
			final int textColor = 0x000000;
			if (game.getLeftSoftKeyCode() == 262144) {
				yes = confirmLabels[0];
				no = confirmLabels[1];
			} else {
				no = confirmLabels[0];
				yes = confirmLabels[1];
			}
			BasicUtil.drawOutlinedString(g, yes, 10, 312,
					Graphics.LEFT | Graphics.BOTTOM, textColor,
					outlineColor);
			BasicUtil.drawOutlinedString(g, no, 230, 312,
					Graphics.RIGHT | Graphics.BOTTOM, textColor,
					outlineColor);

			boolean quit = false;
			if (GameMain.isActionKey()) {
				launchUrl("http://games.example/gamecms/go/jpgd", false);
				quit = true;
			} else if (GameMain.isConfirmKey()) {
				quit = true;
			}

			if (quit) {
				game.quitGame();

			}
		}

		
		
		
		
}
