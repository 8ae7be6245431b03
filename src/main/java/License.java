/*
 * Keeps string and int values across restarts, each key in a record store of its own whose record
 * 1 holds the UTF-8 text. Ints are stored as decimal text. Reading a key that was never written
 * gives null, or 0 through getInt, and no store is created for it. Write failures are only
 * printed, so callers learn nothing of them.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The stored values: the registration flag and the score table. Each key is a record store of
 * its own whose first record holds the value, so the values survive a restart.
 */
public final class License {

    /**
     * Reads the same stored int as getInt.
     */
    public static int status(String key) {
        return getInt(key);
    }

    public static int getInt(String key) {
        String value = getString(key);
        // A missing key reads as 0, but stored text that is not a number, such as an empty record,
        // makes parseInt throw.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public static void setInt(String key, int value) {
        setString(key, "" + value);
    }

    public static String getString(String key) {
        try {
            // Passing false means a missing store raises RecordStoreNotFoundException instead of
            // being created.
            RecordStore store = RecordStore.openRecordStore(key, false);
            try {
                byte[] data = store.getRecord(1);
                // getRecord gives null for a record of zero length, and that is returned as empty
                // text rather than null.
                return data == null ? "" : new String(data, "UTF-8");
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreNotFoundException e) {
            return null;
        } catch (Exception e) {
            System.out.println("License.getString: " + e);
            return null;
        }
    }

    public static void setString(String key, String value) {
        try {
            // A null value is stored as empty text.
            byte[] data = (value == null ? "" : value).getBytes("UTF-8");
            RecordStore store = RecordStore.openRecordStore(key, true);
            try {
                // In a new store the first added record gets ID 1, which is the record that
                // getString reads; later writes replace that record.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("License.setString: " + e);
        }
    }
}
