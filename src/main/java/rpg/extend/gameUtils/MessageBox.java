/*
 * One shared dialog shows one of four kinds of message, chosen by the call that opens it. paint
 * draws and then handles input for the current mode. open splits the text into pages of
 * charsPerLine * linesPerPage characters and reveals them typewriter style: each frame adds to
 * textProgress, and key 16 speeds the reveal and, once a page is fully drawn, turns the page or
 * closes. showText, showWait and showChoices show a sized text box, a wait text and a choice list,
 * each closed by its own rule. The box geometry is fixed once by updateLayout when the instance is
 * built.
 */
package rpg.extend.gameUtils;

import javax.microedition.lcdui.Graphics;

import module.ekernel.animation.Animation;
import rpg.basic.gameUtil.BaseDialog;
import rpg.basic.gameUtil.GameContext;
import rpg.basic.util.BasicUtil;
import rpg.extend.game.AnimCursor;
import rpg.extend.game.GameMain;

public class MessageBox extends BaseDialog {

	public static final int TEXT_WAIT = 0;

	public static final int TEXT_ONLY = 1;

	public static final int TEXT_CHOICE_LIST = 2;

	public static final int TEXT_WAIT_SLASH = 4;

	public int mode;

	public static MessageBox instance;

	private int avatarId;

	private String speakerName;

	private int avatarAction;

	private int style;

	/**
	 * Fixed capacity: text that needs more than 100 pages makes splitPages throw.
	 */
	private String[] pages = new String[100];

	private Animation avatar;

	private int pageCount;

	private int pageIndex;

	/**
	 * Reveal position passed to drawTypewriter; it grows by 2 each frame and by 10 more on key 16.
	 */
	private int textProgress;

	/**
	 * Set by drawText during paint, then read by handleFrame in the same paint to decide whether
	 * key 16 may turn the page.
	 */
	private boolean pageFinished;

	private int boxX;

	private int boxY;

	private int boxW;

	private int boxH;

	private int charsPerLine;

	private int textX;

	private int textY;

	private int linesPerPage;

	private int nameX;

	private int nameY;

	private int nameBarWidth;

	private int nameBarHeight;

	/**
	 * When true, the text keeps revealing but keys are ignored.
	 */
	private boolean paused;

	/**
	 * One counter shared by every portrait animation, cycled by drawAnimation once per paint.
	 */
	private int avatarFrame;

	private AnimCursor cursor;

	private String message;

	private int msgBoxX;

	private int msgBoxY;

	private int msgBoxW;

	private int msgBoxH;

	private int msgX;

	private int msgY;

	private int msgCharsPerLine;

	private int msgLines;

	/**
	 * Frames left before a timed showText box closes.
	 */
	private int waitTimer = 0;

	private boolean noTimeout = false;

	private String waitTextMain;

	private boolean waitDone;

	private int choiceX;

	private int choiceY;

	private int choiceGap;

	private String[] choices;

	private int choiceCount;

	/**
	 * Private, so the single instance comes only from getInstance.
	 */
	private MessageBox() {
		reset();
	}

	private final void reset() {
		updateLayout();
	}

	public final void paint(Graphics g) {
		switch (mode) {
		case TEXT_WAIT:
			drawBox(g);
			handleFrame();
			break;
		case TEXT_ONLY:
			drawTextOnly(g);
			handleTextInput();
			break;
		case TEXT_CHOICE_LIST:
			drawChoices(g);
			handleChoices();
			break;
		case TEXT_WAIT_SLASH:
			drawWait(g);
			handleWait();
			break;
		}
	}

	/**
	 * The context is replaced on every call, so close reports to the latest caller.
	 */
	public static MessageBox getInstance(GameContext r) {
		if (instance == null) {
			instance = new MessageBox();
		}
		instance.setContext(r);
		return instance;
	}

	/**
	 * style picks the style, and avatarId -1 means no portrait. speakerName must be set before
	 * layout, and the page split uses the sizes from updateLayout.
	 */
	public final void open(int avatarId, String name, String text,
			int action, int style) {
		mode = TEXT_WAIT;
		this.style = style;
		this.avatarId = avatarId;
		speakerName = name.trim();
		avatarAction = action;
		// The portrait animation is loaded only when avatarId is not -1, and drawPortrait reads it
		// only then.
		avatar = avatarId != -1 ? Animation
				.load(avatarId) : null;
		// The cursor animation is loaded once and kept for later dialogs.
		if (cursor == null) {
			cursor = new AnimCursor(0,
					Animation.load(108));
		}
		layout();
		splitPages(text);
		setPageStart();
		refresh();
		setPaused(false);
	}

	public final void layout() {
		nameBarWidth = textX + BasicUtil.charWidth * (1 + speakerName.length());
		nameBarHeight = BasicUtil.lineHeight + 4;
		// Style 2 puts the name at x 48, any other style at boxW - 48, which is 192.
		nameX = style == 2 ? 48 : boxW - 48;
		nameY = boxY - BasicUtil.lineHeight - 4;
	}

	private final void splitPages(String txt) {
		String text = TextUtil.formatText(txt);
		pageCount = 0;
		int len = text.length();
		int pageSize = charsPerLine * linesPerPage;
		int l = 0;
		// A do-while, so empty text still gives one empty page and pages[0] is valid. With
		// pageSize 36, 80 characters split as 36, 36 and 8, giving 3 pages.
		do {
			int r = Math.min(l + pageSize, len);
			pages[pageCount++] = text.substring(l,
					r);
			l = r;
		} while (l < len);
	}

	private final void setPageStart() {
		// Starting at -1 lets nextPage move to page 0 and reset the reveal state.
		pageIndex = -1;
		nextPage();
	}

	private final void nextPage() {
		pageIndex++;
		textProgress = 0;
		pageFinished = false;
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	private final boolean hasNextPage() {

		return pageIndex < pageCount - 1;
	}

	private final void updateLayout() {
		int padding = 13;
		int border = 10;
		// The box holds two lines plus a 10 px border on each side and sits at the bottom across
		// the full 240 px width. With a charWidth of 12, (240 - 26) / 12 = 17 characters per line.
		boxH = BasicUtil.lineHeight * 2 + border * 2 + 2;
		boxX = 0;
		boxY = 320 - boxH;
		boxW = 240;
		linesPerPage = 2;
		textY = boxY + border;
		textX = boxX + padding;
		charsPerLine = (boxW - padding * 2) / BasicUtil.charWidth;
	}

	private final void drawBox(Graphics g) {
		drawPortrait(g);
		drawFrame(g);
		drawText(g);
	}

	private final void drawFrame(Graphics g) {
		MenuRenderer.drawDialogFrame(g, boxX, boxY, boxW, boxH,
				style);
	}

	public final void drawAnimation(Graphics g, Animation anim, int x,
			int y, int action) {
		// The frame count comes from avatarAction, and avatarFrame wraps to 0 after the last
		// frame.
		short frames = anim.getFrameCount(avatarAction);
		if (avatarFrame < frames - 1)
			avatarFrame++;
		else
			avatarFrame = 0;
		anim.drawFrame(g, x, y + 2, action,
				avatarFrame, 0);
	}

	private final void drawPortrait(Graphics g) {
		g.setClip(0, 0, 240, 320);
		if (avatarId != -1) {
			// Style 2 draws the portrait at the right with the name bar at the left; style 4 draws
			// it at the left with a flag added to the action and the name bar at the right. Other
			// styles with a portrait draw neither.
			switch (style) {
			case 2:
				drawAnimation(g, avatar, 240 - avatar.width,
						boxY, avatarAction);
				MenuRenderer.drawNameBar(g, 0, boxY - 3, Graphics.BOTTOM | Graphics.LEFT);
				break;
			case 4:
				drawAnimation(g, avatar, avatar.width,
						boxY - 1, avatarAction | 0x80000000);
				MenuRenderer.drawNameBar(g, 240, boxY - 3,
						Graphics.BOTTOM | Graphics.RIGHT);
				break;
			}
		} else
			MenuRenderer.drawNameBar(g, 0, boxY - 3, Graphics.BOTTOM | Graphics.LEFT);
		BasicUtil.drawOutlinedString(g, speakerName, nameX, boxY - 4, Graphics.HCENTER | Graphics.BOTTOM,
				0x0000FF, 0xFFFFFF);
	}

	private final void drawText(Graphics g) {
		int drawX = textX;
		// Only styles 2 and 4 draw the page and update pageFinished.
		switch (style) {
		case 2:
			pageFinished = TextUtil.drawTypewriter(g, drawX, textY, BasicUtil.charWidth,
					BasicUtil.lineHeight, pages[pageIndex], textProgress, charsPerLine, 0, pageIndex);
			break;
		case 4:
			pageFinished = TextUtil.drawTypewriter(g, drawX, textY, BasicUtil.charWidth,
					BasicUtil.lineHeight, pages[pageIndex], textProgress, charsPerLine, 0, pageIndex);
			break;
		}
	}

	private final void handleFrame() {
		// The reveal moves on before the paused check, so a paused dialog still finishes typing
		// its page.
		textProgress = textProgress + 2;
		if (paused)
			return;
		switch (GameMain.getKeyCode()) {
		// Key 16 turns the page only once the page is fully drawn; after the last page it closes
		// the dialog.
		case 16:
			textProgress += 10;
			if (pageFinished) {
				if (hasNextPage())
					nextPage();
				else {
					close();
				}
			}
		}
	}

	private final void layoutText() {
		int margin = BasicUtil.lineHeight;
		msgBoxW = 180;
		msgCharsPerLine = (msgBoxW - BasicUtil.charWidth * 2) / BasicUtil.charWidth;
		// Ceiling division: at 13 chars per line, 20 chars take 2 lines and 26 chars take 2.
		msgLines = message.length() / msgCharsPerLine;
		if (message.length() % msgCharsPerLine != 0)
			msgLines++;
		msgBoxH = BasicUtil.lineHeight * msgLines + margin * 2;
		msgBoxX = (240 - msgBoxW) / 2;
		msgBoxY = (320 - msgBoxH) / 2;
		// A one-line message is centred by its unused characters: at 13 per line, 7 characters
		// shift it right by 3 * charWidth, plus the one-character margin.
		if (msgLines == 1)
			msgX = msgBoxX
					+ (msgCharsPerLine - message.length()) * BasicUtil.charWidth / 2 + BasicUtil.charWidth;
		else
			msgX = msgBoxX + BasicUtil.charWidth;
		msgY = msgBoxY + margin;
	}

	/**
	 * With a timer of 3 the box closes on the fourth frame, when waitTimer drops to -1; 0 or less
	 * waits for key 16 instead.
	 */
	public final void showText(String text, int timer) {
		waitTimer = timer;
		if (timer <= 0) {
			noTimeout = true;
		} else
			noTimeout = false;
		mode = TEXT_ONLY;
		message = text;
		layoutText();
		refresh();
	}

	private final void drawTextOnly(Graphics g) {
		MenuRenderer.drawBox(g, msgBoxX, msgBoxY, msgBoxW, msgBoxH);
		TextUtil.drawWrapped(g, message, msgX, msgY,
				BasicUtil.charWidth, BasicUtil.lineHeight, msgCharsPerLine, 0);
	}

	private final void handleTextInput() {
		int key = GameMain.getKeyCode();
		refresh();
		if (noTimeout) {
			if (key == 16) {
				close();
			}
		} else if (--waitTimer < 0) {
			waitTimer = 0;
			close();
		}
	}

	public void showWait(String text) {
		mode = TEXT_WAIT_SLASH;
		waitTextMain = text;
		waitDone = false;
	}

	private void drawWait(Graphics g) {
		// drawWaitText reports whether it has finished, and handleWait closes the box on the next
		// call once it has.
		waitDone = TextUtil.drawWaitText(g, waitTextMain, 50,
				100, 100, 0xFFFFFF);
	}

	private void handleWait() {
		if (waitDone)
			close();
	}

	/**
	 * Only the first length entries are drawn. The rows are centred with 20 px of padding in
	 * total.
	 */
	public void showChoices(String[] itemNameList, int length) {
		mode = TEXT_CHOICE_LIST;
		choiceCount = length;
		choiceX = 120;
		// Shift binds looser than minus, so this is (320 - rows * lineHeight - 20) / 2, which
		// centres the rows plus 20 px.
		choiceY = 320 - choiceCount * BasicUtil.lineHeight - 20 >> 1;
		choiceGap = BasicUtil.lineHeight;
		choices = itemNameList;
		TextUtil.resetChoiceBox();
	}

	private void drawChoices(Graphics g) {

		TextUtil.drawChoiceBox(g, choiceY - 5, choiceCount * BasicUtil.lineHeight + 20);
		for (int i = 0; i < choiceCount; i++) {
			BasicUtil.drawOutlinedString(g, choices[i], choiceX, choiceY
					+ i * choiceGap, Graphics.TOP | Graphics.HCENTER, 0, 0xFFFFFF);
		}
	}

	private void handleChoices() {
		if (GameMain.isActionKey()) {
			close();
		}
		// Input is cleared every frame, so keys other than action are thrown away.
		GameMain.resetInput();
	}

}
