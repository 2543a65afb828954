package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Saves and loads one record of subclass state in the record store named GameData, with writeState
 * and readState producing and consuming the bytes. Store and stream exceptions are swallowed.
 */
public abstract class RecordStorage
{
	private String recordName = "GameData";

	public void saveRecord()
	{
		try {
			RecordStore store = RecordStore.openRecordStore(
			                    recordName, true);

			try {
				ByteArrayOutputStream out =
				                      new ByteArrayOutputStream();

				writeState(out);

				byte[]          data       = out.toByteArray();
				// The new record is added before older ones are deleted, so a failure here leaves
				// the previous save in place; after a full loop, the store holds only the new
				// record.
				int             newRecord  = store.addRecord(
				                             data, 0, data.length);
				RecordEnumeration allRecords = store.enumerateRecords(
				                             null, null, true);

				while (allRecords.hasNextElement()) {
					int record = allRecords.nextRecordId();

					if (record != newRecord) {
						store.deleteRecord(record);
					}
				}
			} catch (Exception e) {}

			// Reached even when writing or deleting failed, since the inner catch takes those
			// errors.
			store.closeRecordStore();
		} catch (RecordStoreException e) {}
	}

	public void loadRecord()
	{
		try {
			RecordStore store = RecordStore.openRecordStore(
			                    recordName, true);

			if (store.getNumRecords() != 0) {
				RecordEnumeration allRecords =
				                  store.enumerateRecords(null,
				                  null, true);

				// Reads only the first record enumerated, which matches saveRecord keeping just
				// one.
				if (allRecords.hasNextElement()) {
					int record = allRecords.nextRecordId();

					readState(new ByteArrayInputStream(
					          store.getRecord(record)));
				}
			}

			store.closeRecordStore();
		} catch (RecordStoreException e) {}
	}

	public abstract void writeState(OutputStream out);
	public abstract void readState(InputStream in);
}
