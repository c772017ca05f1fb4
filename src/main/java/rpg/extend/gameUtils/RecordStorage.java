package rpg.extend.gameUtils;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Slots 0 and 1 map to two record stores. Any other slot leaves the name null.
 */
public class RecordStorage {
	public int getRecordCount(int i) {
		String s = null;
		switch (i) {
		case 0:
			s = "JiangHuWai";
			break;
		case 1:
			s = "JiangHuWai1";
			break;
		}
		int j = 0;
		int result = 0;
		RecordStore store;
		try {
			// Opening creates a missing store, so a new slot counts 0. Any failure also returns 0.
			store = RecordStore.openRecordStore(s, true);
			result = store.getNumRecords();
			store.closeRecordStore();
			j = result;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return j;
	}

	/** False when the record could not be written. */
	public final boolean saveRecord(byte abyte0[], int storagerecordaddr) {
		String s = null;
		switch (storagerecordaddr) {
		case 0:
			s = "JiangHuWai";
			break;
		case 1:
			s = "JiangHuWai1";
			break;
		}
		RecordStore recordstore = null;
		RecordEnumeration recordenumeration = null;
		try {
			recordstore = RecordStore.openRecordStore(s, true);
			recordenumeration = recordstore
					.enumerateRecords(null, null, false);
			// Each store holds one record: the first found is overwritten, or one is added if none
			// exists.
			if (recordenumeration.hasNextElement()) {
				int tmpRecord = recordenumeration.nextRecordId();
				recordstore.setRecord(tmpRecord, abyte0, 0, abyte0.length);
			} else {
				recordstore.addRecord(abyte0, 0, abyte0.length);
			}
			recordenumeration.destroy();
			recordstore.closeRecordStore();
			recordstore = null;
			recordenumeration = null;
			return true;
		} catch (Exception exception) {
			// A failed write still releases the enumeration and the store.
			if (recordenumeration != null) {
				recordenumeration.destroy();
			}
			try {
				if (recordstore != null) {
					recordstore.closeRecordStore();
				}
			} catch (Exception e) {
			}
			return false;
		}
	}

	public byte[] loadRecord(int storagerecordaddr) {
		String s = null;
		switch (storagerecordaddr) {
		case 0:
			s = "JiangHuWai";
			break;
		case 1:
			s = "JiangHuWai1";
			break;
		}
		try {
			RecordStore recordstore;
			recordstore = RecordStore.openRecordStore(s, true);
			RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, false);
			byte[] buffer = null;
			// Returns null for an empty store or on any error.
			if ((recordenumeration.hasNextElement()) == true)
				buffer = recordenumeration.nextRecord();
			recordenumeration.destroy();
			recordstore.closeRecordStore();
			recordstore = null;
			recordenumeration = null;
			return buffer;
		} catch (Exception exception) {
			return null;
		}
	}
}
