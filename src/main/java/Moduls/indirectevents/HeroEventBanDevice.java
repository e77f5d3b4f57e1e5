/*
 * Handles a device ban. Loading reads one player id. Apply serializes the id as eight bytes into a
 * freshly recreated record store, after deleting the older stores, and then sets the cover state.
 */
package Moduls.indirectevents;

import Base.Com;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class HeroEventBanDevice extends HeroEvent {

	private long playerId;

	public void loadFromStream(DataInputStream dis) throws Exception {
		playerId = dis.readLong();
	}

	public void apply() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(8);
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeLong(playerId);
		dos.flush();
		dos.close();
		byte[] arr = baos.toByteArray();
		baos.close();

		// Deletion failures, such as a store that does not exist, are ignored so the write below
		// still runs.
		try {
			RecordStore.deleteRecordStore("banned_player_id"); // remove old values
		} catch (Exception e) {
		}

		try {
			RecordStore.deleteRecordStore("rqWPBnn_56");
		} catch (Exception e) {
		}
		// Because it is created again right after the delete, the store ends up holding only this
		// single record.
		RecordStore rs = RecordStore.openRecordStore("rqWPBnn_56", true);
		rs.addRecord(arr, 0, arr.length);
		rs.closeRecordStore();

		Com.CoverTh.Set(3);
	}

	public void onAfterDataVersionApply() throws Exception {
	}

}
