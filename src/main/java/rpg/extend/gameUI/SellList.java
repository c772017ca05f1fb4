/*
 * Builds the shop's sell rows from what the current Session holds and completes sales. loadList
 * sizes the parallel arrays by the held count. It fills them from the session's medicine list for
 * type 0 or its gear slots for types 1 and 2, looking each id up in table 6 or table 7. values
 * keeps the held count per row, read through getValue. Sell prices come from column 9 of table 6
 * and column 7 of table 7, one column past the buy prices that BuyList reads.
 */
package rpg.extend.gameUI;

import rpg.basic.other.ItemList;
import rpg.basic.db.DbRecord;
import rpg.extend.db.DataBase;
import rpg.extend.game.Session;

/**
 * 商店出售列表。
 */
public class SellList extends ItemList {

    private int[] values;                   // 持有数量数组

    /**
     * 获取指定行的持有数量。
     */
    public int getValue(int index) {
        // The index must be below the count set by the last loadList.
        return values[index];
    }

    /**
     * 出售物品/武器/防具。
     */
    public String sellItems(int type, int index, int count) {
        if (count == 0) return null;
        int gain = count * getUnitPrice(index);
        Session session = Session.current();
        // Gold is added before the goods are removed; the gain is count times the row's sell
        // price.
        session.addGold(gain);
        // Type 0 removes from items and types 1 and 2 from gear; any other type only adds gold.
        switch (type) {
            case 0:
                session.removeItem(itemIds[index], count);
                break;
            case 1:
            case 2:
                session.removeGear(itemIds[index], count);
            default:
                break;
        }
        gold = Session.current().gold();
        return message;
    }

    /**
     * 初始化出售列表。
     */
    public void loadList(int type) {
        Session session = Session.current();
        database = DataBase.getInstance();

        // Unlike BuyList, types 1 and 2 both list the same gear slots.
        switch (type) {
            case 0:
                count = session.itemCount();
                break;
            case 1:
            case 2:
                count = session.gearCount();
                break;
            default:
                break;
        }

        records = new DbRecord[count];
        descriptions = new String[count];
        this.icons = new int[count];
        unitPrice = new int[count];
        itemIds = new int[count];
        rows = new String[count][2];
        values = new int[count];

        int itemCounter = 0;
        int rowCounter = 0;
        int valueIndex = 0;

        switch (type) {
            case 0:
                for (int i = 0; i < count; i++, rowCounter++) {
                    // Each medicine entry keeps its id in element 0, and the same id keys both the
                    // database row and the held count.
                    byte itemId = session.getMedicines()[i][0];
                    records[rowCounter] = database.getRecord(6, itemId);
                    descriptions[rowCounter] = records[rowCounter].getString(1);
                    this.icons[rowCounter] = records[rowCounter].getInt(10);
                    unitPrice[rowCounter] = records[rowCounter].getInt(9);
                    itemIds[itemCounter++] = itemId;
                    rows[rowCounter][0] = records[rowCounter].getString(0);
                    rows[rowCounter][1] = Integer.toString(unitPrice[rowCounter]);
                    values[rowCounter] = session.countOf(itemId);
                }
                break;
            case 1:
            case 2:
                for (int i = 0; i < count; i++, rowCounter++) {
                    // Gear ids come from element 0 of each slot and are looked up in table 7.
                    byte gearId = session.gearSlots()[i][0];
                    records[rowCounter] = database.getRecord(7, gearId);
                    descriptions[rowCounter] = records[rowCounter].getString(1);
                    this.icons[rowCounter] = records[rowCounter].getInt(8);
                    unitPrice[rowCounter] = records[rowCounter].getInt(7);
                    itemIds[itemCounter++] = gearId;
                    rows[rowCounter][0] = records[rowCounter].getString(0);
                    rows[rowCounter][1] = Integer.toString(unitPrice[rowCounter]);
                    values[rowCounter] = session.heldCount(gearId);
                }
                break;
            default:
                break;
        }
    }
}
