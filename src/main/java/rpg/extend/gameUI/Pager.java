/*
 * Shows one group at a time, one page at a time, out of several groups of parallel arrays: names,
 * right-hand texts and int values. The caller fills it with setGroups, setGroupsWithValues or
 * setSingleGroup. Each of these also sets pageSize = viewHeight / itemHeight, which must happen
 * before draw or handleAction. loadCurrentGroup points the all* fields at the current group and
 * resets the selection. layoutPage copies the current page into the page* arrays, and draw hands
 * those to the owner's drawList. selectedIndex is absolute within the group, while indexInPage is
 * selectedIndex % pageSize.
 */
package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import module.ekernel.sptset.midp2image.SpriteImage;
import rpg.extend.gameUtils.MenuRenderer;

public class Pager {
	private int originX;
	private int originY;
	private String[] pageNames;
	private String[] pageTexts;
	private int[] pageValues;
	private int[] allValues;
	private String[] allNames;
	private String[] allTexts;
	/**
	 * Row height in pixels, 18 by default.
	 */
	public int itemHeight;
	private int selectedIndex;
	private int indexInPage;
	private int viewHeight;
	private int viewWidth;
	private int pageSize;
	private int totalCount;
	private int pageCount;
	private int pageNumber;
	private int pageLength;
	/**
	 * Text such as "2/3", rebuilt by every call to layoutPage.
	 */
	private String pageLabel;
	private int groupIndex;
	private int groupCount;
	private int[][] allValueGroups;
	private String[][] groups;
	private String[][] groupTexts;
	private boolean dirty;
	private static final SpriteImage cachedRef;
	ListRenderer owner;
	private boolean ready;

	public Pager(ListRenderer owner) {
		this.owner = owner;
		this.initDefaults();
	}

	/**
	 * Unlike setGroupsWithValues, this sets itemHeight and ready. Texts and values keep whatever
	 * they held before.
	 */
	public void setGroups(String[][] groups, int x, int y, int w, int h, int itemHeight) {
		this.itemHeight = itemHeight;
		this.dirty = false;
		this.groupCount = groups.length;
		this.groups = groups;
		this.originX = x;
		this.originY = y;
		this.viewWidth = w;
		this.viewHeight = h;
		// A 110-high view at the default row height of 18 gives 6 rows per page. It must be set
		// before layoutPage, which divides by pageSize.
		this.pageSize = this.viewHeight / this.itemHeight;
		this.groupIndex = 0;
		this.loadCurrentGroup();
		this.layoutPage();
		this.ready = true;
	}

	/**
	 * Wraps one list as a single group so the same paging applies; group keys then always land on
	 * group 0.
	 */
	public void setSingleGroup(String[] names, String[] texts, int[] values, int x, int y, int w, int h) {
		String[][] nameGroup = new String[1][];
		String[][] textGroup = new String[1][];
		int[][] valueGroup = new int[1][];
		nameGroup[0] = names;
		textGroup[0] = texts;
		valueGroup[0] = values;
		this.setGroupsWithValues(nameGroup, textGroup, valueGroup, x, y, w, h);
	}

	/**
	 * Group 0 is loaded first because layoutPage needs its totalCount. Uses the current
	 * itemHeight, which is 18 unless setGroups changed it.
	 */
	public void setGroupsWithValues(String[][] groups, String[][] groupTexts, int[][] valueGroups, int x, int y,
			int w, int h) {
		this.dirty = false;
		this.groupCount = groups.length;
		this.allValueGroups = valueGroups;
		this.groups = groups;
		this.groupTexts = groupTexts;
		this.originX = x;
		this.originY = y;
		this.viewWidth = w;
		this.viewHeight = h;
		this.pageSize = this.viewHeight / this.itemHeight;
		this.groupIndex = 0;
		this.loadCurrentGroup();
		this.layoutPage();
	}

	private void initDefaults() {
		this.itemHeight = 18;
	}

	/**
	 * Example with 14 items and pageSize 6: there are 3 pages, and the last holds 14 % 6 = 2
	 * items; with 12 items there are 2 pages of 6. With no items, pageCount is forced to 1 and the
	 * method returns before building page arrays, which leaves pageNames null.
	 */
	private void layoutPage() {
		int temp = 0;
		// Page numbers are 1-based: index 7 with pageSize 6 is on page 2.
		this.pageNumber = this.selectedIndex / this.pageSize + 1;
		int remainder;
		if (this.totalCount % this.pageSize == 0) {
			this.pageCount = this.totalCount / this.pageSize;
			if (this.totalCount <= 0) {
				this.pageCount = 1;
			}

			remainder = this.pageSize;
		} else {
			this.pageCount = this.totalCount / this.pageSize + 1;
			remainder = this.totalCount % this.pageSize;
		}

		this.pageLabel = new StringBuffer().append(this.pageNumber).append("/").append(this.pageCount).toString();
		if (this.pageNumber == this.pageCount) {
			this.pageLength = remainder;
		} else {
			this.pageLength = this.pageSize;
		}

		if (this.totalCount <= 0) {
			return;
		}

		this.pageNames = new String[this.pageLength];
		// Text and value slices are only made when those groups were supplied.
		if (this.groupTexts != null) {
			this.pageTexts = new String[this.pageLength];
		}

		if (this.allValueGroups != null) {
			this.pageValues = new int[this.pageLength];
		}

		// Copies pageLength entries starting at the first index of the current page; temp counts
		// positions within the page.
		int i = (this.pageNumber - 1) * this.pageSize;
		int j;
		for (j = i + this.pageLength; i < j; ++temp) {
			this.pageNames[temp] = this.allNames[i];
			if (this.groupTexts != null) {
				this.pageTexts[temp] = this.allTexts[i];
			}

			if (this.allValueGroups != null) {
				this.pageValues[temp] = this.allValues[i];
			}

			++i;
		}

	}

	/**
	 * Every group change sends the selection back to the first item and clears the page arrays
	 * until layoutPage refills them.
	 */
	private void loadCurrentGroup() {
		this.pageNames = null;
		this.pageTexts = null;
		this.pageValues = null;
		this.allTexts = null;
		this.allNames = null;
		this.allValues = null;
		this.selectedIndex = 0;
		this.indexInPage = 0;
		if (this.allValueGroups != null) {
			this.allValues = this.allValueGroups[this.groupIndex];
		}

		this.allNames = this.groups[this.groupIndex];
		if (this.groupTexts != null) {
			this.allTexts = this.groupTexts[this.groupIndex];
		}

		// A group's texts and values are read at the same indices as its names, so those arrays
		// must be at least as long as the names array.
		this.totalCount = this.allNames.length;
	}

	public void draw(Graphics g) {
		// pageNames is null when the current group is empty, so a single placeholder string is
		// drawn instead of rows.
		if (this.pageNames == null) {
			// Centred on x 120 of the 240-wide screen.
			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			g.drawString("\u7a7a", 120, this.originY + 20, Graphics.HCENTER | Graphics.TOP);
		} else {
			this.owner.drawList(g, this.originX, this.originY, this.viewWidth, this.pageNames, this.pageTexts,
					this.pageValues, this.itemHeight, this.indexInPage);
		}
	}

	/**
	 * Key codes 1 and 2 switch group, 4 and 8 move one item, and 128 and 256 move one page.
	 * onCursorMove runs for each of these, even when a page key is pressed on the first or last
	 * page. Any other code returns without calling it.
	 */
	public void handleAction(int action) {
		switch (action) {
			case 1:
				this.previousGroup();
				this.loadCurrentGroup();
				this.layoutPage();
				break;
			case 2:
				this.nextGroup();
				this.loadCurrentGroup();
				this.layoutPage();
				break;
			case 4:
				// An empty group has no item to move to, and the modulo wrap below would produce a
				// negative index.
				if (this.totalCount <= 0) {
					return;
				}

				this.previousItem();
				this.layoutPage();
				break;
			case 8:
				if (this.totalCount <= 0) {
					return;
				}

				this.nextItem();
				this.layoutPage();
				break;
			case 128:
				this.previousPage();
				break;
			case 256:
				this.nextPage();
				break;
			default:
				return;
		}

		MenuRenderer.onCursorMove();
	}

	private void nextPage() {
		if (this.pageNumber >= this.pageCount) {
			return;
		}

		// Jumps to the first item of the next page: index 8 with pageSize 6 (indexInPage 2)
		// becomes 8 + 4 = 12.
		this.selectedIndex += this.pageSize - this.indexInPage;
		this.indexInPage = 0;
		this.layoutPage();
	}

	private void previousPage() {
		if (this.pageNumber <= 1) {
			return;
		}

		// Jumps to the first item of the previous page: index 8 with indexInPage 2 becomes 8 - (6
		// + 2) = 0.
		this.selectedIndex -= this.pageSize + this.indexInPage;
		this.indexInPage = 0;
		this.layoutPage();
	}

	private final void previousGroup() {
		--this.groupIndex;
		// Wraps to the last group.
		if (this.groupIndex < 0) {
			this.groupIndex = this.groupCount - 1;
		}

	}

	private final void nextGroup() {
		++this.groupIndex;
		if (this.groupIndex > this.groupCount - 1) {
			this.groupIndex = 0;
		}

	}

	private void previousItem() {
		--this.selectedIndex;
		if (this.selectedIndex < 0) {
			// Wraps around: from index 0 in a group of 14 items, the selection goes to 13, which
			// is on page 3 at row 1.
			this.selectedIndex = this.totalCount - 1;
		}

		this.indexInPage = this.selectedIndex % this.pageSize;
	}

	private void nextItem() {
		++this.selectedIndex;
		if (this.selectedIndex >= this.totalCount) {
			this.selectedIndex = 0;
		}

		this.indexInPage = this.selectedIndex % this.pageSize;
	}

	/**
	 * Clamps only the upper end, to totalCount - 1 (0 for an empty group), then rebuilds the page
	 * slice around the new index.
	 */
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
		if (this.selectedIndex >= this.totalCount) {
			this.selectedIndex = this.totalCount - 1;
			if (this.selectedIndex < 0) {
				this.selectedIndex = 0;
			}
		}
		this.indexInPage = this.selectedIndex % this.pageSize;
		this.layoutPage();
	}

	public void setGroup(int group) {
		this.groupIndex = group;
		this.loadCurrentGroup();
		this.layoutPage();
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	public String getPageLabel() {
		return this.pageLabel;
	}

	public int getPageNumber() {
		return this.pageNumber;
	}

	public int getPageSize() {
		return this.pageSize;
	}

	public int getPageCount() {
		return this.pageCount;
	}

	public int getGroup() {
		return this.groupIndex;
	}

	public int getIndexInPage() {
		return this.indexInPage;
	}

	/**
	 * Also true before any group has been loaded.
	 */
	public boolean isEmpty() {
		if (this.allNames == null) {
			return true;
		} else {
			return this.allNames.length == 0;
		}
	}

	static {
		// Takes the sprite set from MenuRenderer once, when the class is initialised.
		cachedRef = MenuRenderer.sprites;
	}
}
