package rpg.basic.other;

import rpg.basic.db.DbRecord;
import rpg.extend.db.DataBase;

/**
 * Rows of a shop list (buy or sell): name and price text, icon, description and unit price per
 * row, filled by loadList.
 */
public abstract class ItemList {

	/** Number of rows. */
	protected int count;

	/** Gold held, read when the list is loaded and after each trade. */
	protected int gold;

	protected int[] itemIds;

	protected int[] unitPrice;

	/** Icon frame per row. */
	protected int[] icons;

	/** Returned by a trade that went through. */
	protected String message = "交易成功";

	protected DataBase database;

	protected DbRecord[] records;

	/** Description per row. */
	protected String[] descriptions;

	/** Per row: {name, price text}. */
	protected String[][] rows;

	protected int maxQuantity;

	/** Fills the rows for the given trade type (0 items, 1 and 2 gear). */
	public abstract void loadList(int type);

	public int count() {
		return count;
	}

	public String[] rowName(int index) {
		return rows[index];
	}

	public int rowIcon(int index) {
		return icons[index];
	}

	public String rowDescription(int index) {
		return descriptions[index];
	}

	/** Gold per unit of the row. */
	public int getUnitPrice(int index) {
		return unitPrice[index];
	}
}
