/*
 * Saves and loads one byte array per save slot in MIDP record stores, with slots 0 and 1 each
 * using a different store name. Each method opens its store, creating it when missing, does its
 * work and closes the store again.
 */
package rpg.extend.gameUtils;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class RecordStorage {
	/**
	 * Returns the number of records in the slot's store, or 0 after printing the trace when
	 * anything fails.
	 */
	public int getRecordCount(int slot) {
		String storeName = null;
		switch (slot) {
		case 0:
			storeName = "JiangHuWai";
			break;
		case 1:
			storeName = "JiangHuWai1";
			break;
		}
		int result = 0;
		RecordStore store;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			result = store.getNumRecords();
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return result;
	}

	/** False when the record could not be written. */
	public final boolean saveRecord(byte data[], int slot) {
		String storeName = null;
		switch (slot) {
		case 0:
			storeName = "JiangHuWai";
			break;
		case 1:
			storeName = "JiangHuWai1";
			break;
		}
		RecordStore recordstore = null;
		RecordEnumeration recordenumeration = null;
		try {
			recordstore = RecordStore.openRecordStore(storeName, true);
			recordenumeration = recordstore
					.enumerateRecords(null, null, false);
			// Each store holds one record: the first found is overwritten, or one is added if none
			// exists.
			if (recordenumeration.hasNextElement()) {
				recordstore.setRecord(recordenumeration.nextRecordId(), data, 0, data.length);
			} else {
				recordstore.addRecord(data, 0, data.length);
			}
			recordenumeration.destroy();
			recordstore.closeRecordStore();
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

	/**
	 * Returns the first record, or null when the store is empty or on any failure. An unused slot
	 * gets an empty store created and returns null.
	 */
	public byte[] loadRecord(int slot) {
		String storeName = null;
		switch (slot) {
		case 0:
			storeName = "JiangHuWai";
			break;
		case 1:
			storeName = "JiangHuWai1";
			break;
		}
		try {
			RecordStore recordstore;
			recordstore = RecordStore.openRecordStore(storeName, true);
			RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, false);
			byte[] buffer = null;
			if (recordenumeration.hasNextElement())
				buffer = recordenumeration.nextRecord();
			// The enumeration and the store are released before the buffer is returned.
			recordenumeration.destroy();
			recordstore.closeRecordStore();
			return buffer;
		} catch (Exception exception) {
			return null;
		}
	}
}
