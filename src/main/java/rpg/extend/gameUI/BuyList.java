/*
 * Builds the shop's buy rows from database tables and completes purchases against the current
 * Session. loadList must run first. It records the trade type and fills the parallel arrays
 * records, descriptions, icons, unitPrice, itemIds and rows, all indexed by the same row number.
 * Type 0 lists every row of table 6, type 1 lists the rows of table 7 from index 22 on, and type 2
 * lists its first 22 rows. maxBuyable and buyItems then read those arrays by row index, and gold
 * is refreshed from the session after loading and after each purchase.
 */
package rpg.extend.gameUI;

import rpg.basic.other.ItemList;
import rpg.basic.db.DbRecord;
import rpg.extend.db.DataBase;
import rpg.extend.game.Session;

/**
 * 商店购买列表。
 */
public class BuyList extends ItemList {

    /** The trade type of the loaded list: 0 items, 1 and 2 gear. */
    private int type;

    /**
     * 返回可购买数量。
     */
    public int maxBuyable(int index) {
        // Room left under a cap of 99 held. Type 0 asks countOf with the id narrowed to byte, and
        // the gear types ask heldCount; holding 5 leaves 94.
        maxQuantity = 99 - (type == 0 ? Session.current().countOf((byte) itemIds[index])
                : Session.current().heldCount(itemIds[index]));
        // The limit is the smaller of what the gold pays for and the room left: with 300 gold, a
        // price of 40 and room 94 this is 300 / 40 = 7. The unit price is the divisor, so it must
        // not be zero.
        return Math.min(Session.current().gold() / unitPrice[index],
                maxQuantity);
    }

    /**
     * 购买物品/武器/防具。
     */
    public String buyItems(int type, int index, int count) {
        // A zero count returns null before any gold or stock changes.
        if (count == 0) return null;
        int cost = count * getUnitPrice(index);
        Session session = Session.current();
        // Gold is taken before the goods are added; the cost is count times the row's unit price.
        session.spendGold(cost);
        // itemIds hold ids from the table chosen by the last loadList, so type picks the store
        // that matches them: addItem for 0 and addGear for 1 and 2, while any other value only
        // takes the gold.
        switch (type) {
            case 0:
                session.addItem(itemIds[index], count);
                break;
            case 1:
            case 2:
                session.addGear(itemIds[index], count);
            default:
                break;
        }
        gold = Session.current().gold();
        return message;
    }

    /**
     * 初始化买入列表。
     */
    public void loadList(int type) {
        this.type = type;
        gold = Session.current().gold();
        database = DataBase.getInstance();

        // Table 7 is split at row 22. Type 2 shows rows 0 to 21 and type 1 the rest, so a table of
        // 40 rows gives type 1 a count of 18.
        int total = 22;

        switch (type) {
            case 0:
                count = database.countOf(6);
                break;
            case 1:
                count = database.countOf(7) - total;
                break;
            case 2:
                count = total;
                break;
            // Any other type leaves count at its previous value, and the loops below fill nothing.
            default:
                break;
        }

        records = new DbRecord[count];
        descriptions = new String[count];
        this.icons = new int[count];
        unitPrice = new int[count];
        itemIds = new int[count];
        rows = new String[count][2];

        int itemCounter = 0;
        int rowCounter = 0;

        switch (type) {
            case 0:
                // itemCounter and rowCounter step with id, so all the arrays share one index per
                // row.
                for (int id = 0; id < count; id++, rowCounter++) {
                    records[rowCounter] = database.getRecord(6, id);
                    descriptions[rowCounter] = records[rowCounter].getString(1);
                    this.icons[rowCounter] = records[rowCounter].getInt(10);
                    unitPrice[rowCounter] = records[rowCounter].getInt(8);
                    itemIds[itemCounter++] = id;
                    rows[rowCounter][0] = records[rowCounter].getString(0);
                    rows[rowCounter][1] = Integer.toString(unitPrice[rowCounter]);
                }
                break;
            case 1:
                for (int id = 0; id < count; id++, rowCounter++) {
                    // Rows start at 22, and the stored id is id + total, so it names the table row
                    // rather than the list row.
                    records[rowCounter] = database.getRecord(7, id + total);
                    descriptions[rowCounter] = records[rowCounter].getString(1);
                    // Table 7 keeps price in column 6 and icon in column 8; table 6 uses columns
                    // 8 and 10.
                    unitPrice[rowCounter] = records[rowCounter].getInt(6);
                    this.icons[rowCounter] = records[rowCounter].getInt(8);
                    itemIds[itemCounter++] = id + total;
                    rows[rowCounter][0] = records[rowCounter].getString(0);
                    rows[rowCounter][1] = Integer.toString(unitPrice[rowCounter]);
                }
                break;
            case 2:
                for (int id = 0; id < count; id++, rowCounter++) {
                    records[rowCounter] = database.getRecord(7, id);
                    descriptions[rowCounter] = records[rowCounter].getString(1);
                    this.icons[rowCounter] = records[rowCounter].getInt(8);
                    unitPrice[rowCounter] = records[rowCounter].getInt(6);
                    itemIds[itemCounter++] = id;
                    rows[rowCounter][0] = records[rowCounter].getString(0);
                    rows[rowCounter][1] = Integer.toString(unitPrice[rowCounter]);
                }
                break;
            default:
                break;
        }
    }
}
