package rpg.basic.db;

import rpg.basic.util.BasicUtil;

/**
 * One database record: the '|'-separated fields of a line of /res/db.bin.
 */
public class DbRecord {

    private final String[] fields;

    public DbRecord(String[] fields) {
        this.fields = fields;
    }

    public String getString(int col) {
        return fields[col];
    }

    public int getInt(int col) {
        return Integer.parseInt(fields[col].trim());
    }

    /** A space-separated list field, e.g. "3 4 5". */
    public int[] getInts(int col) {
        return BasicUtil.parseInts(fields[col]);
    }
}
