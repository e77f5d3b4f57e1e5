/*
 * Record store held in memory as a sorted map and rewritten whole to its file after every add, set
 * or delete. Opening shares one instance per name and counts the opens. The first open loads the
 * file or creates it, later opens just count, and the last close drops the store from the table,
 * so the next open reloads it from disk. Record methods lock the instance, while open, close and
 * delete lock the shared table.
 */
package javax.microedition.rms;

import android.content.Context;

import com.welvoto.lastlimit.LastApp;
import com.welvoto.lastlimit.LastLimitActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * MIDP record store kept as one file per store in the app's private files dir ("rms/NAME.rs"),
 * so it survives a restart of the app. Record ids start at 1 and are not reused after a delete.
 */
public class RecordStore {
	private static final String EXT = ".rs";
	/**
	 * Stores that are open now, keyed by name; openCount is changed only while holding this map's
	 * lock.
	 */
	private static final HashMap<String, RecordStore> openStores = new HashMap<String, RecordStore>();
	
	private final String name;
	private final File file;
	private final TreeMap<Integer, byte[]> records = new TreeMap<Integer, byte[]>();
	/**
	 * Saved in the file, so ids stay unique across restarts even after the highest record is
	 * deleted.
	 */
	private int nextRecordId = 1;
	private int openCount = 0;
	
	private RecordStore(String name, File file) {
		this.name = name;
		this.file = file;
	}
	
	private static File storesDir() {
		// Uses the application context when there is one and falls back to the activity.
		Context context = LastApp.instance != null ? LastApp.instance : LastLimitActivity.instance;
		File dir = new File(context.getFilesDir(), "rms");
		dir.mkdirs();
		return dir;
	}
	
	private static File storeFile(String name) {
		try {
			// The name is URL-encoded into a file name; for example, "a b/c" becomes "a+b%2Fc.rs".
			// listRecordStores decodes it back.
			return new File(storesDir(), URLEncoder.encode(name, "UTF-8") + EXT);
		} catch (UnsupportedEncodingException e) {
			// Java requires UTF-8 support, so this is not reached.
			throw new RuntimeException(e);
		}
	}
	
	public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException {
		synchronized (openStores) {
			RecordStore rs = openStores.get(name);
			if (rs == null) {
				rs = new RecordStore(name, storeFile(name));
				// The file's existence decides. An existing file is loaded whatever
				// createIfNecessary says, and a new store is written empty at once, so it is
				// listed and survives a restart.
				if (rs.file.exists()) {
					rs.load();
				} else if (createIfNecessary) {
					rs.save();
				} else {
					throw new RecordStoreException("Record store not found: " + name);
				}
				openStores.put(name, rs);
			}
			// Each open must be paired with a close; the instance stays shared until the count
			// returns to 0.
			rs.openCount++;
			return rs;
		}
	}
	
	public void closeRecordStore() throws RecordStoreException {
		synchronized (openStores) {
			checkOpen();
			// At zero the store leaves the table. This object then fails checkOpen, and a later
			// open builds a fresh instance.
			if (--openCount == 0) {
				openStores.remove(name);
			}
		}
	}
	
	public static void deleteRecordStore(String name) throws RecordStoreException {
		synchronized (openStores) {
			// Refused while any open is still unclosed.
			if (openStores.containsKey(name)) {
				throw new RecordStoreException("Record store is open: " + name);
			}
			// A failed delete is reported as a missing store.
			if (!storeFile(name).delete()) {
				throw new RecordStoreException("Record store not found: " + name);
			}
		}
	}
	
	/**
	 * Names come from the files on disk, so stores not opened in this run are listed too.
	 */
	public static String[] listRecordStores() {
		String[] files = storesDir().list();
		ArrayList<String> names = new ArrayList<String>();
		if (files != null) {
			for (String f : files) {
				if (f.endsWith(EXT)) {
					try {
						names.add(URLDecoder.decode(f.substring(0, f.length() - EXT.length()), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
					}
				}
			}
		}
		// With no stores this returns null, not an empty array.
		return names.isEmpty() ? null : names.toArray(new String[names.size()]);
	}
	
	public synchronized int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		checkOpen();
		checkRoom(numBytes);
		// The id is taken before saving. If save throws, the id stays used and the record stays in
		// memory.
		int id = nextRecordId++;
		// The bytes are copied, so later changes to the caller's array don't reach the store.
		records.put(id, copy(data, offset, numBytes));
		save();
		return id;
	}
	
	public synchronized void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException {
		checkRecord(recordId);
		checkRoom(numBytes);
		records.put(recordId, copy(newData, offset, numBytes));
		save();
	}
	
	public synchronized void deleteRecord(int recordId) throws RecordStoreException {
		checkRecord(recordId);
		records.remove(recordId);
		save();
	}
	
	public synchronized byte[] getRecord(int recordId) throws RecordStoreException {
		byte[] data = checkRecord(recordId);
		// Returns a copy, so callers can't change the stored bytes.
		return copy(data, 0, data.length);
	}
	
	public InputStream getRecordInputStream(int recordId) throws RecordStoreException {
		return new ByteArrayInputStream(getRecord(recordId));
	}
	
	public synchronized int getNumRecords() throws RecordStoreException {
		checkOpen();
		return records.size();
	}
	
	public synchronized int getSize() throws RecordStoreException {
		checkOpen();
		// Equals the file's byte count: an 8-byte header, plus 8 bytes (id and length) and the
		// data for each record. Example: records of 10 and 3 bytes give 8+18+11 = 37.
		int size = 8;
		for (byte[] data : records.values()) {
			size += 8 + data.length;
		}
		return size;
	}
	
	/**
	 * Example: with getSize 37 and 1 GB free, this gives 1073741824; with more free space than an
	 * int holds, it is capped at Integer.MAX_VALUE - 37.
	 */
	public int getSizeAvailable() throws RecordStoreException {
		checkOpen();
		// at most what keeps getSize() + getSizeAvailable() an int, as the game adds them
		return (int) Math.min(Integer.MAX_VALUE - getSize(), file.getParentFile().getUsableSpace());
	}
	
	private void checkOpen() throws RecordStoreException {
		// Also covers an instance whose last close has already run.
		if (openCount <= 0) {
			throw new RecordStoreException("Record store is not open: " + name);
		}
	}
	
	private void checkRoom(int numBytes) throws RecordStoreException {
		// Checks only the new data's size, not its 8 bytes of per-record overhead.
		if (numBytes > getSizeAvailable()) {
			throw new RecordStoreFullException("No room in record store: " + name);
		}
	}
	
	private byte[] checkRecord(int recordId) throws RecordStoreException {
		checkOpen();
		byte[] data = records.get(recordId);
		if (data == null) {
			throw new RecordStoreException("Invalid record id " + recordId + " in " + name);
		}
		return data;
	}
	
	private static byte[] copy(byte[] data, int offset, int numBytes) {
		byte[] res = new byte[numBytes];
		// A zero length gives an empty array without touching data, so null data is accepted in
		// that case.
		if (numBytes > 0) {
			System.arraycopy(data, offset, res, 0, numBytes);
		}
		return res;
	}
	
	/**
	 * Reads the layout save writes: nextRecordId, the record count, then id, length and bytes for
	 * each record. A file that ends early gives RecordStoreException.
	 */
	private void load() throws RecordStoreException {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			try {
				nextRecordId = in.readInt();
				for (int count = in.readInt(); count > 0; --count) {
					int id = in.readInt();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					records.put(id, data);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException("Can't read record store " + name + ": " + e);
		}
	}
	
	private void save() throws RecordStoreException {
		// Writes to a .tmp file first and renames it over the store, so a failed write leaves the
		// old file intact and the .tmp file is deleted.
		File tmp = new File(file.getPath() + ".tmp");
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
			try {
				out.writeInt(nextRecordId);
				out.writeInt(records.size());
				for (Map.Entry<Integer, byte[]> rec : records.entrySet()) {
					out.writeInt(rec.getKey());
					out.writeInt(rec.getValue().length);
					out.write(rec.getValue());
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			tmp.delete();
			throw new RecordStoreException("Can't write record store " + name + ": " + e);
		}
		// If the rename fails, the old file stays, and the new contents exist only in memory and
		// in the .tmp file.
		if (!tmp.renameTo(file)) {
			throw new RecordStoreException("Can't write record store " + name);
		}
	}
}
