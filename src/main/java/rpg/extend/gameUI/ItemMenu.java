/*
 * Runs the inventory screen, which has three item groups: medicines, skill books and materials.
 * Each group is read from the session and named through DataBase tables 6, 8 and 9. The groups are
 * handed to a Pager, which slices them into pages and calls back drawList to paint the rows.
 * menuMode 0 gives focus to the frame tabs, 1 to the item list and 2 to picking a target hero for
 * a medicine. Using an item updates the session, shows a MessageBox popup and rebuilds the lists;
 * while the popup is set, update reads no input until closeDialog clears it.
 */
package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import module.ekernel.animation.Animation;
import rpg.basic.actor.Actor;
import rpg.basic.db.DbRecord;
import rpg.basic.gameUtil.GameContext;
import rpg.extend.db.DataBase;
import rpg.extend.game.GameMain;
import rpg.extend.game.Hero;
import rpg.extend.game.Session;
import rpg.extend.gameUtils.MenuRenderer;
import rpg.extend.gameUtils.MessageBox;

public class ItemMenu implements GameScreen,GameContext,ListRenderer{
	private GameMain game;
	/**
	 * 0 means frame/tab focus, 1 means browsing the list, and 2 means choosing a target hero for
	 * the selected medicine.
	 */
	private int menuMode;
	private int originX;
	private int originY;
	private int width,height;
	private int listX;
	private int listY;
	public Pager pager;
	private MessageBox popup;
	public Hero[] heroes;
	public Actor[] heroActors;
	/**
	 * Index into heroes of the medicine target in mode 2; it is ignored for highlighting when
	 * forAllHeroes is set.
	 */
	private int selectedHero;
	public static final String[] ITEM_TYPES={"物品","装备"};
	
	/**
	 * Index 0 holds medicines, 1 skill books and 2 materials. The four arrays are parallel within
	 * each group, and names, quantityLabels and icons are the arrays given to the pager.
	 */
	String[][] descriptions=new String[3][];
	String[][] names=new  String[3][];
	String[][] quantityLabels=new String[3][];
	private int[][] icons=new int[3][];
	/**
	 * Set by useSelected from the medicine record; when true, a medicine is applied to every team
	 * hero.
	 */
	private boolean forAllHeroes;
	
	public ItemMenu(){
		pager=new Pager(this);
		game=GameMain.getInstance();

			this.width = 176;
			this.height = 208;
		
		// Centres 176×208 in 240×320, which gives an origin of (32, 56) and a list origin of (47,
		// 112).
		this.originX = (240 - this.width) / 2;
		this.originY = (320 - this.height) / 2;
		this.listX = this.originX + 15;
		this.listY = this.originY + 56;
	}
	@Override
	public void draw(Graphics g) {
		MenuRenderer.drawPanel(g, this.originX, this.originY,this.width, this.height);
		MenuRenderer.drawFrame(g, this.originX, this.originY, UiManager.currentScreen, menuMode== 0);
		MenuRenderer.drawInset(g, this.originX + 4, this.originY + 32,this.width - 8, this.height - 56, true);
		switch(menuMode){
		case 0:
		case 1:
			// Modes 0 and 1 share the list view; in mode 1 the list has focus, which also shows
			// the row highlight and the cursor.
			MenuRenderer.drawGroupTabs(g, originX + 18, originY + 28,pager.getGroup(), menuMode!= 0, pager.isEmpty());
			MenuRenderer.drawStatBox(g, originX + 10, originY + 53, 156, 115);
			drawPageList(g);
			MenuRenderer.drawInfo(g, originX + width - 20, originY + 53, 115,pager.getPageNumber(), pager.getPageCount());
			break;
		case 2:
			for(int i=0;i<heroes.length;i++){
				// Each row is height/5 = 41 pixels high plus a gap that grows by 3 pixels per row,
				// a 44-pixel pitch; for example, row 2 starts at originY + 37 + 88.
				MenuRenderer.drawRow(g, originX+28, originY+37+((height/5)*i)+3*i,
						width-63, height/5, heroActors[i], heroes[i], isHighlighted(i));
			}
		
		break;
		}
		// The description and popup are drawn in every mode, and the popup is drawn last so it
		// sits on top.
		drawDescription(g);
		drawPopup(g);
	}
	
	/** Whether the hero slot is highlighted as the target of the selected medicine. */
	private boolean isHighlighted(int index) {
		return index == this.selectedHero || this.forAllHeroes;
	}

	// ====Draw the description=====
	public void drawDescription(Graphics g) {
		// For an empty group the length is 0, so no description is drawn.
		if (this.pager.getSelectedIndex() < this.descriptions[this.pager.getGroup()].length) {
			MenuRenderer.drawText(g, this.descriptions[pager.getGroup()][this.pager.getSelectedIndex()], this.originX + 8, this.originY + this.height - 2, 160);
		}
	}
	
	public void drawPopup(Graphics g) {
		if(this.popup!=null)
			this.popup.paint(g);
	}
	
	public void drawPageList(Graphics g) {
		if (this.menuMode != 0 && !this.pager.isEmpty()) {
			g.setColor(0x65D2BD);                           
			// The row highlight uses the pager's row height, matching its row
			// pitch. It is hidden while the tabs have focus or the group is empty.
			g.fillRect(this.originX + 11, this.originY + 54 + this.pager.itemHeight * this.pager.getIndexInPage(), 154, this.pager.itemHeight);
		}

            g.setColor(0xA89C95);
            // The label stays null until the pager has laid out a page.
            if (this.pager.getPageLabel() != null) {
                g.drawString(this.pager.getPageLabel(), originX+140, originY+ 36, Graphics.TOP|Graphics.LEFT);
            }
		this.pager.draw(g);
	}
	@Override
	
	public void reset() {
		menuMode=0;
		loadHeroes();
		loadMedicineList();
		loadSkillBookList();
		loadMaterialList();
		
		// The list area is 135×110, which at the pager's default 18-pixel rows gives 6 rows per
		// page; the pager starts again at group 0, item 0.
		pager.setGroupsWithValues(this.names,this.quantityLabels, this.icons, this.listX, this.listY,
				135,110);
	}
	
	/**
	 * Uses the same team-flag scan as the status panel: heroes and heroActors are parallel, hold
	 * one entry per flagged hero, and fall back to hero 0 when none is flagged.
	 */
	public void loadHeroes() {
		int count = 0;
		boolean[] inTeam = Session.current().getTeamFlags();

		int slot;
		for(slot = 0; slot < inTeam.length; ++slot) {
			if (inTeam[slot]) {
				++count;
			}
		}
		if(count==0)count=1;
		this.heroActors = new Actor[count];
		this.heroes = new Hero[count];
		slot = 0;

		for(int i = 0; i < inTeam.length; ++i) {
			if (inTeam[i]) {
				this.heroes[slot] = Session.current().getHero(i);

				this.heroActors[slot] = new Actor(this.heroes[slot].getRoleId(), Animation.load(this.heroes[slot].getRoleId()));
				this.heroActors[slot].prepare();
				this.heroActors[slot++].setPosition((this.originX + 44) << 10, (this.originY + 100) << 10, 0);
			}
		}
		if(slot==0){
			this.heroes[0] = Session.current().getHero(0);

			this.heroActors[0] = new Actor(this.heroes[0].getRoleId(), Animation.load(this.heroes[0].getRoleId()));
			this.heroActors[0].prepare();
			// Offset by originX/originY as in the loop and the status panel.
			this.heroActors[0].setPosition((this.originX + 45) << 10, (this.originY + 100) << 10, 3);
		}
	}
	
	public void loadMedicineList() {
		// Each row holds an item id in [0] and a count in [1], and the count becomes a label such
		// as "x3". Column 10 of the record feeds the icon column.
		byte[][] medicines = Session.current().getMedicines();
		DataBase db = DataBase.getInstance();
		int length = medicines.length;
		this.names[0] = new String[length];
		this.quantityLabels[0] = new String[length];
		this.icons[0] = new int[length];
		this.descriptions[0] = new String[length];

		for(int i = 0; i < medicines.length; ++i) {
			// The record is fetched three times per item: column 0 gives the name and column 1 the
			// description.
			this.names[0][i] = db.getRecord(6,medicines[i][0]).getString(0);
			this.quantityLabels[0][i] = new StringBuffer().append("x").append(String.valueOf(medicines[i][1])).toString();
			this.descriptions[0][i] = db.getRecord(6,medicines[i][0]).getString(1);
			this.icons[0][i] = db.getRecord(6,medicines[i][0]).getInt(10);
		}
	}
	
	public void loadSkillBookList() {
		// Skill books and materials are stored as single id bytes, so their quantity column stays
		// empty.
		byte[] skillBooks = Session.current().getSkillBooks();
		DataBase db = DataBase.getInstance();
		
		int i;
		i = skillBooks.length;
		this.names[1] = new String[i];
		this.quantityLabels[1] = new String[i];
		this.descriptions[1] = new String[i];
		this.icons[1] = new int[i];
		for(i = 0; i < skillBooks.length; ++i) {
			this.names[1][i] = db.getRecord(8,skillBooks[i]).getString(0);
			this.quantityLabels[1][i] = "";
			this.descriptions[1][i] = db.getRecord(8,skillBooks[i]).getString(1);
			// Icons come from column 4 in table 8, compared with column 10 in table 6 and column 2
			// in table 9.
			this.icons[1][i] = db.getRecord(8,skillBooks[i]).getInt(4);
		}
	}
	
	public void loadMaterialList() {
		byte[] materials = Session.current().getMaterials();
		DataBase db = DataBase.getInstance();
		int length = materials.length;
		this.names[2]= new String[length];
		this.quantityLabels[2] = new String[length];
		this.descriptions[2] = new String[length];
		this.icons[2] = new int[length];
		int i = 0;
		for(; i < materials.length; ++i) {
			this.names[2][i] = db.getRecord(9,materials[i]).getString(0);
			this.quantityLabels[2][i] = "";
			this.descriptions[2][i] = db.getRecord(9,materials[i]).getString(1);
			this.icons[2][i] = db.getRecord(9,materials[i]).getInt(2);
		}
	}
	
	/** Picks the selected entry: medicines first ask for a target hero, skill books are used at once. */
	public void useSelected() {
		if (this.pager.getGroup() == 0) {
			if (this.pager.isEmpty()) {
				return;
			}
			byte[][] medicines = Session.current().getMedicines();
			int selected = this.pager.getSelectedIndex();
			// Ids above 20, and id 15, only raise a message here and leave the mode unchanged.
			if (medicines[selected][0] > 20 || medicines[selected][0] == 15) {
				this.showMessage("战斗中才可用");
				return;
			}
			// A value of 2 in column 2 of the medicine record marks it as applying to all heroes.
			if (DataBase.getInstance().getRecord(6, medicines[selected][0]).getInt(2) == 2) {
				this.forAllHeroes = true;
			} else {
				this.forAllHeroes = false;
			}
			// Targeting always starts at the first hero.
			this.selectedHero = 0;
			this.menuMode = 2;
		} else if (this.pager.getGroup() == 1) {
			applySelected();
		}
	}
	
	/**
	 * Reloads the medicine arrays into names[0] and the other arrays, but does not hand them to
	 * the pager.
	 */
	public void resumeList() {
		this.menuMode = 1;
		loadMedicineList();
	}
	
	private void refreshPreservingCursor() {
		this.menuMode = 1;
		// setGroupsWithValues sets the pager back to group 0 and item 0, so both values are read
		// before the rebuild and passed back after it.
		int group = this.pager.getGroup();
		int selected = this.pager.getSelectedIndex();
		loadMedicineList();
		this.pager.setGroupsWithValues(this.names,this.quantityLabels, this.icons, this.listX,
				this.listY,135,110);
		this.pager.setSelectedIndex(selected);
		this.pager.setGroup(group);
	}
	@Override
	public void update() {
		if (this.popup != null) {
			return;
		}
		// While a popup is set, no input is read. closeDialog clears it.
		int key = GameMain.getKeyCode();
		
		switch (this.menuMode) {
		case 0:
			// Same focus switch as the status panel: the action key or key 8 enters the list.
			if (GameMain.isActionKey() || key == 8) {
				this.menuMode = 1;
			} else {
				UiManager.onNavigate(key);
			}
			break;
		case 1:
			// In the list, the confirm key returns focus to the tabs and the action key uses the
			// entry; both clear input and return before the pager sees the key.
			if (GameMain.isConfirmKey()) {
				this.menuMode = 0;
				GameMain.resetInput();
				return;
			} 
			if (GameMain.isActionKey()) {
				useSelected();
				GameMain.resetInput();
				return;
			}
			// Keys 8, 4, 1 and 2 trigger onCursorMove here, and the pager calls it again for any
			// key it handles.
			if(key==8||key==4||key==1||key==2){
				 MenuRenderer.onCursorMove();
			}
			pager.handleAction(key);
			break;
		case 2:
			// Confirm leaves target picking by going back to mode 1 with the medicines reloaded.
			// The action key applies the medicine and stays in mode 2 unless applying it rebuilt
			// the list.
			if (GameMain.isConfirmKey()) {
				this.refreshPreservingCursor();
			}
			if (GameMain.isActionKey()) {
    			this.applySelected();
			}
			switch(key){
			case 4:
				// Keys 4 and 8 cycle the target with wrap-around; for example, with two heroes,
				// key 4 at index 0 goes to 1.
				this.selectedHero--;
				if (this.selectedHero < 0) {
					this.selectedHero = this.heroes.length - 1;
				}
				GameMain.resetInput();
				return ;
			case 8:
				this.selectedHero++;
				if (this.selectedHero > this.heroes.length - 1) {
					this.selectedHero = 0;
				}
				GameMain.resetInput();
				return ;
			}
			GameMain.resetInput();
			return;
		}
		GameMain.resetInput();
	}
	
	/**
	 * Group 0 goes to useMedicine and group 1 to learnSkill; any other group does nothing. The
	 * result of useMedicine is not used.
	 */
	public void applySelected() {
		int group;
		if (this.pager.getGroup() == 0) {
			useMedicine();
			return;
		}
		group = this.pager.getGroup();

		switch(group) {
			case 1:
				this.learnSkill();
				break;
			default:
				return;

		}
	}
	
	public boolean useMedicine() {
		boolean used = false;
		byte[][] medicines = Session.current().getMedicines();
		// With no medicines there is nothing to select, so false is returned before the array is
		// indexed.
		if (medicines.length == 0) {
			return false;
		} else {

			int selected = this.pager.getSelectedIndex();
			// Only the above-20 check is repeated here; id 15 is turned away earlier, in
			// useSelected.
			if (medicines[selected][0] > 20) {
				this.showMessage("战斗中才可用");
				return false;
			} else {

				if (this.forAllHeroes) {
					// Each hero that accepts the medicine triggers restoreMedicine. If no hero
					// accepts it, false is returned and removeMedicine is not called.
					for (int i = 0; i < this.heroes.length; ++i) {
						if (this.heroes[i].useMedicine(medicines[selected][0])) {
							used = true;
							Session.current().restoreMedicine(medicines[selected][0]);

						}
					}
					if(!used){
						return false;
					}
					Session.current().removeMedicine(medicines[selected][0]);
				} else if (!this.heroes[this.selectedHero].useMedicine(medicines[selected][0])) {
					return false;
				}
				// The count was read before use, so 1 means this was the last unit. A message is
				// shown and the list is rebuilt, which leaves mode 2.
				if (medicines[selected][1] == 1) {
					this.showMessage("该药品已使用完");
					refreshPreservingCursor();
					return true;
				}

				return true;
			}
		}
	}
	
	
	public void learnSkill() {
		Session session = Session.current();
		byte[] skillBooks = session.getSkillBooks();
		if (skillBooks.length == 0) {
			return;
		}

		// The book id is taken from the session list at the pager's index, so the two must stay in
		// step.
		byte bookId = skillBooks[this.pager.getSelectedIndex()];
		DbRecord record = DataBase.getInstance().getRecord(8, bookId);
		// Column 2 of the book record gives the hero index in the team flags, and column 3 gives
		// the skill passed to learnSkill.
		int heroIndex = record.getInt(2);
		if (session.getTeamFlags()[heroIndex]) {
			session.getHero(heroIndex).learnSkill(record.getInt(3));
			// The message reads names[1] before loadSkillBookList replaces it below.
			this.showMessage(new StringBuffer().append("使用技能书获得技能：").append(this.names[1][this.pager.getSelectedIndex()]).toString());
			session.removeSkillBook(bookId);
			int group = this.pager.getGroup();
			int selected = this.pager.getSelectedIndex();
			this.loadSkillBookList();
			this.pager.setGroupsWithValues(this.names,this.quantityLabels, this.icons, this.listX,
					this.listY,135,110);

			this.pager.setSelectedIndex(selected);
			this.pager.setGroup(group);
		} else {
			this.showMessage("有缘之人还未出现！");
		}
		
	
	}
	
	/**
	 * MessageBox gets this menu as its context; the popup stays until closeDialog sets it back to
	 * null.
	 */
	public void showMessage(String text) {
		this.popup =MessageBox.getInstance(this); 
		this.popup.showText(text, 18);
	}
	public void closeDialog(){
		this.popup=null;
	}
	@Override
	public void drawList(Graphics g, int x, int y, int w, String[] names,
			String[] rightTexts, int[] values, int count, int cursor) {
		// Outside list mode the cursor is passed as -1, so no row is drawn as selected.
		if (menuMode != 1) {
			cursor = -1;
		}
		// Names start 19 pixels right of x, clear of the icon column drawn at x; the right-hand
		// texts are right-aligned at x + w.
		MenuRenderer.drawColumn(g, x+19, y, names, count, cursor, Graphics.TOP | Graphics.LEFT);
		MenuRenderer.drawColumn(g, x + w, y, rightTexts, count, cursor, Graphics.TOP | Graphics.RIGHT);
		MenuRenderer.drawIcons(g, x, y + 1, count, values);
		
	}

}
