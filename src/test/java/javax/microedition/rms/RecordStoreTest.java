/*
 * Checks, under PortTestRunner, that a record store numbers records from 1 and keeps their data
 * across close and reopen, that the listing then names it, and that a missing store can be neither
 * opened nor deleted.
 */
package javax.microedition.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(PortTestRunner.class)
public class RecordStoreTest {
	@Test
	public void recordsAreNumberedFromOneAndSurviveReopen() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("test_store", true);
		rs.addRecord(new byte[] {1, 2, 3}, 0, 3);
		// Offset 1 and length 2 store only {4, 5}, which record 2 must return after reopening.
		rs.addRecord(new byte[] {9, 4, 5}, 1, 2);
		// Overwrites record 1 with a single byte, so the reopened store must give {7}, not the
		// three original bytes.
		rs.setRecord(1, new byte[] {7}, 0, 1);
		rs.closeRecordStore();
		
		rs = RecordStore.openRecordStore("test_store", false);
		assertEquals(2, rs.getNumRecords());
		assertArrayEquals(new byte[] {7}, rs.getRecord(1));
		assertArrayEquals(new byte[] {4, 5}, rs.getRecord(2));
		rs.closeRecordStore();
		assertArrayEquals(new String[] {"test_store"}, RecordStore.listRecordStores());
	}
	
	@Test
	public void missingStoreCanNotBeOpenedOrDeleted() {
		try {
			RecordStore.openRecordStore("no_such_store", false);
			fail("opened a missing store");
		} catch (RecordStoreException expected) {
		}
		try {
			RecordStore.deleteRecordStore("no_such_store");
			fail("deleted a missing store");
		} catch (RecordStoreException expected) {
		}
	}
}
