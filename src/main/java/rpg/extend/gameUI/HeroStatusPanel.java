/*
 * Shows one team hero's portrait and stats on a centred 176×208 panel and lets the player step
 * through the heroes in the team. reset builds the hero and actor arrays from the session's team
 * flags and copies the first hero's figures into fields. draw only reads those fields, so
 * loadHeroStats must run after every index change. menuState 0 passes keys to screen-level
 * navigation in UiManager, and state 1 sends them to changeHero. Titles, class names and level
 * caps are looked up by the hero's roleId, which must lie in 0..3.
 */
package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import module.ekernel.animation.Animation;
import rpg.basic.actor.Actor;
import rpg.extend.game.GameMain;
import rpg.extend.game.Hero;
import rpg.extend.game.Session;
import rpg.extend.gameUtils.MenuRenderer;

public class HeroStatusPanel implements GameScreen {
	
	private int originX;
	private int originY;
	private int width;
	private int height;
	private Hero[] heroes;
	private Actor[] actors;
	private String heroName;
	private int portraitFrame;
	private int mp;
	private int speed;
	private int attack;
	private int strength;
	private int defense;
	private int agility;
	private int level;
	private int luck;
	private int intellect;
	private int spirit;
	private String className;
	private String heroDescription;
	private int maxStatBar;
	/**
	 * 0 while the frame has focus and keys go to UiManager.onNavigate; 1 while the hero list has
	 * focus and keys go to changeHero.
	 */
	private int menuState;
	/**
	 * Index into heroes and actors, which are parallel arrays of equal length.
	 */
	private int heroIndex;
	public static final String[] CLASS_NAMES = {
		"黑木崖", "古墓派", "家传", "恒山派"
	};
	public static final int[] CLASS_LEVEL_CAPS = {
		18, 17, 16, 16
	};
	/**
	 * Rows are story stages chosen by getTitle and columns are roleId values; an empty string
	 * draws no title text.
	 */
	public static final String[][] HERO_TITLES = {
		{"初出江湖", "神秘少女", "", ""},
		{"无名少侠", "冷傲侠女", "郭府千金", "恒山小辈"},
		{"扬名天下", "色艺双绝", "飒爽女侠", "恒山女侠"}
	};
	
	public HeroStatusPanel() {
		this.initLayout();
	}
	
	private void initLayout() {
			this.width = 176;
			this.height = 208;

		// On the 240×320 screen this centres the panel: originX = (240 - 176) / 2 = 32 and originY
		// = (320 - 208) / 2 = 56.
		this.originX = (240 - this.width) / 2;
		this.originY = (320 - this.height) / 2;
	}
	@Override
	public void draw(Graphics g) {
		MenuRenderer.drawPanel(g, this.originX, this.originY,
				this.width, this.height);
		

		MenuRenderer.drawFrame(g, this.originX, this.originY, UiManager.currentScreen, this.menuState == 0);
		MenuRenderer.drawInset(g, this.originX + 4, this.originY + 32,
				this.width - 8, this.height - 56, false);
		MenuRenderer.drawPortrait(g, this.originX + 8, this.originY + 36, this.menuState == 1,
				this.heroes[this.heroIndex].getRoleId(), this.portraitFrame,
				this.actors[this.heroIndex]);
		this.drawStats(g);
		// Drawn only when there is more than one hero to switch between and the hero list has
		// focus.
		if (this.heroes.length > 1 && this.menuState != 0) {
			MenuRenderer.sprites.drawFrame(g, this.originX + 10, this.originY + 103 ,
					26, Graphics.BOTTOM | Graphics.RIGHT);
		}
		
	}

	
	public void reset() {
		this.heroIndex = 0;
		this.loadHeroActors();
		this.heroIndex = 0;
		this.loadHeroStats();
	}
	
	@Override
	public void update() {
		int key = GameMain.getKeyCode();
		
		switch (this.menuState) {
		case 0:
			// The action key or key code 8 hands focus to the hero list; any other key is passed
			// on to screen navigation.
			if (!GameMain.isActionKey() && key != 8) {
				UiManager.onNavigate(key);
			} else {
				this.menuState = 1;
			}
			break;
		case 1:
			this.changeHero(key);
			break;
		}
		
		// Input is cleared after every update, whichever state handled it.
		GameMain.resetInput();
		}
	
	/**
	 * Lays out two columns with a 20-pixel row pitch: six rows at originX+84 starting from
	 * originY+38. x then steps back 74 to originX+10 for the cap on the sixth row and the level on
	 * the fifth. The title sits 38 pixels below the level row.
	 */
	public void drawStats(Graphics g) {
		int x = this.originX + 84;
		int y = this.originY + 38;
		
		MenuRenderer.drawValueBar(g, x, y, 84, 15, this.attack, this.strength, 49);
		
		y += 20;
		MenuRenderer.drawValueBar(g, x, y, 84, 15, this.defense, this.agility, 45);
		
		y += 20;
		MenuRenderer.drawValue(g, x, y, 84, 15, this.intellect, 48);
		
		y += 20;
		MenuRenderer.drawValue(g, x, y, 84, 15, this.spirit, 43);
		
		y += 20;
		MenuRenderer.drawValueBar(g, x, y, 84, 15, this.speed, this.mp, 36);
		
		y += 20;
		MenuRenderer.drawLabel(g, x, y, 84, 15, this.className, 38);
		
		x -= 74;

		MenuRenderer.drawValue(g, x, y, 70, 15, this.maxStatBar, 44);
		y -= 20;
		MenuRenderer.drawValue(g, x, y, 70, 15, this.level, 39);
		g.setColor(0);
		g.drawString(this.heroDescription, this.originX + this.width / 2,
				y + 38, Graphics.HCENTER | Graphics.TOP);
	}
	

	
	public void changeHero(int key) {
		// The confirm key returns focus to the frame, but the key code is still checked below in
		// the same call.
		if (GameMain.isConfirmKey()) {
			this.menuState = 0;
		}
		switch (key) {
		case 1:
			if (this.heroIndex > 0) {
				--this.heroIndex;
			} else {
				// Wraps around: with three heroes, key 1 at index 0 goes to index 2, and key 2 at
				// index 2 goes back to 0.
				this.heroIndex = this.heroes.length - 1;
			}
			this.loadHeroStats();
			break;
		case 2:
			if (this.heroIndex < this.heroes.length - 1) {
				++this.heroIndex;
			} else {
				this.heroIndex = 0;
			}
			this.loadHeroStats();
		}
	}
	
	/**
	 * Picks the title row from story progress: below 30 gives row 0, 30 to 73 gives row 1, and 74
	 * and above gives row 2. For example, progress 50 with roleId 1 reads HERO_TITLES[1][1].
	 */
	private final String getTitle(int progress, int roleId) {
		if (progress < 30) {
			return HERO_TITLES[0][roleId];
		}

		if (progress >= 30 && progress < 74) {
			return HERO_TITLES[1][roleId];
		}

		return HERO_TITLES[2][roleId];
	}
	
	private void loadHeroStats() {
		this.heroName = this.heroes[this.heroIndex].getName();
		// Base stat slots map as 0 strength, 1 agility, 2 intellect, 3 spirit, 4 luck.
		int[] stats = this.heroes[this.heroIndex].getBaseStats();
		this.attack = this.heroes[this.heroIndex].getAttack();
		this.strength = stats[0];
		this.defense = this.heroes[this.heroIndex].getDefense();
		this.agility = stats[1];
		this.level = this.heroes[this.heroIndex].getLevel();
		this.luck = stats[4];
		this.intellect = stats[2];
		this.spirit = stats[3];
		this.portraitFrame = this.heroes[this.heroIndex].getPortraitFrame();
		this.mp = this.heroes[this.heroIndex].getMp();
		this.speed = this.heroes[this.heroIndex].getSpeed();
		this.maxStatBar = CLASS_LEVEL_CAPS[this.heroes[this.heroIndex].getRoleId()];
		this.className = CLASS_NAMES[this.heroes[this.heroIndex].getRoleId()];
		// The first entry of the session's story state is the progress value passed to getTitle.
		this.heroDescription = this.getTitle(Session.current().getStoryState()[0], this.heroes[this.heroIndex].getRoleId());
	}
	/** Build the actor sprites of the heroes in the team (called on reset). */
	public void loadHeroActors() {
		int count = 0;
		boolean[] inTeam = Session.current().getTeamFlags();
		for (int i = 0; i < inTeam.length; ++i) {
			if (inTeam[i]) {
				++count;
			}
		}
		// With no team flag set, the arrays still get one slot, which is filled below with hero 0,
		// so draw can always index heroes[0].
		if(count==0)count=1;
		this.actors = new Actor[count];
		this.heroes = new Hero[count];
		int slot = 0;
		for (int i = 0; i < inTeam.length; ++i) {
			if (inTeam[i]) {
				this.heroes[slot] = Session.current().getHero(i);
				this.actors[slot] = new Actor(this.heroes[slot].getRoleId(), Animation.load(this.heroes[slot].getRoleId()));
				this.actors[slot].prepare();
				// Positions are passed shifted left by 10, that is, scaled by 1024; slot is
				// advanced only after its last use.
				this.actors[slot++].setPosition((this.originX + 44) << 10, (this.originY + 100) << 10, 0);
			}
		}
		if(slot==0){
			this.heroes[0] = Session.current().getHero(0);
			this.actors[0] = new Actor(this.heroes[0].getRoleId(), Animation.load(this.heroes[0].getRoleId()));
			this.actors[0].prepare();
			// Unlike the loop, the fallback uses an x offset of 45 and a last argument of 3.
			this.actors[0].setPosition((this.originX + 45) << 10, (this.originY + 100) << 10, 3);
		}
	}
}
