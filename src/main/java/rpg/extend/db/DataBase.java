package rpg.extend.db;

import java.io.IOException;

import module.utils.ResourceLoader;
import rpg.basic.db.DbRecord;

/**
 * The game database: tables read from /res/db.bin (entry T = table T, one record per line,
 * fields separated by '|').
 */
public class DataBase {

    private static DataBase instance;

    private DbRecord[][] tables;

    /** Reads the first {@code count} tables into memory; a missing entry is an empty table. */
    public static void load(int count) {
        instance = new DataBase();
        instance.tables = new DbRecord[count][];
        for (int t = 0; t < count; t++) {
            String text;
            try {
                text = ResourceLoader.readEntry("/res/db.bin", t);
            } catch (IOException e) {
                text = "";
            }
            instance.tables[t] = parseTable(text);
        }
    }

    private static DbRecord[] parseTable(String text) {
        String[] lines = split(text, '\n');
        int n = lines.length;
        // A trailing empty line is not a record.
        while (n > 0 && lines[n - 1].trim().length() == 0) n--;
        DbRecord[] records = new DbRecord[n];
        for (int i = 0; i < n; i++) {
            records[i] = new DbRecord(split(lines[i], '|'));
        }
        return records;
    }

    private static String[] split(String s, char sep) {
        int n = 1;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == sep) n++;
        }
        String[] out = new String[n];
        int start = 0;
        for (int k = 0; k < n; k++) {
            int end = s.indexOf(sep, start);
            if (end < 0) end = s.length();
            out[k] = s.substring(start, end);
            start = end + 1;
        }
        return out;
    }

    public static DataBase getInstance() {
        return instance;
    }

    public DbRecord getRecord(int table, int id) {
        return tables[table][id];
    }

    public int countOf(int table) {
        return tables[table].length;
    }
}
