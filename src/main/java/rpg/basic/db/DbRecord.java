package rpg.basic.db;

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
        String s = fields[col].trim();
        int n = s.length() == 0 ? 0 : 1;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ') n++;
        }
        int[] out = new int[n];
        int start = 0;
        for (int k = 0; k < n; k++) {
            int end = s.indexOf(' ', start);
            if (end < 0) end = s.length();
            out[k] = Integer.parseInt(s.substring(start, end));
            start = end + 1;
        }
        return out;
    }
}
