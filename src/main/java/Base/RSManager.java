/*
 * Manages RMS record stores used as a cache, plus one queue record listing cached store names
 * joined by '*', newest first. createStorage recreates a store, evicts the oldest queued stores
 * when space is short, and puts the name at the front of the queue. addStorageWithData then
 * appends records in strict order, and getDataFromStorage reads them back by zero-based index.
 * Deleting through deleteStorageByName keeps the queue in step with the stores. Most
 * RecordStoreExceptions are swallowed, so callers see failure only as null, 0 or false.
 */
package Base;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RSManager {

    /**
     * The name leaves the queue before the deletion, so it is dropped from the queue even when
     * deleteRecordStore throws, and that exception is ignored.
     */
    public static void deleteStorageByName(String name, boolean removeFromQueue) {
        try {
            if (removeFromQueue) {
                removeCacheNameFromQueue(name);
            }
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
            //no need
        }
    }

    /**
     * Makes two passes: the first counts matches to size the array exactly, the second fills it.
     * Returns null, not an empty array, when nothing matches or no stores exist.
     */
    public static String[] getStoragesByPrefix(String prefix) {
        String[] storages = RecordStore.listRecordStores();
        int matchesCount = 0;
        int storagesCount = storages != null ? storages.length : 0;
        for (int i = 0; i < storagesCount; i++) {
            if (storages[i].startsWith(prefix)) {
                matchesCount++;
            }
        }
        String[] result = null;
        if (matchesCount > 0) {
            result = new String[matchesCount];
            for (int i = 0, counter = 0; i < storagesCount; i++) {
                if (storages[i].startsWith(prefix)) {
                    result[counter] = storages[i];
                    counter++;
                }
            }
        }
        return result;
    }

    /**
     * @param name name of storage
     * @return 0 - if no storage
     */
    public static int getStorageSizeByName(String name) {
        int result = 0;
        RecordStore recordStore = null;
        // Any RecordStoreException, including failure to open the store, leaves result at 0, so
        // callers summing sizes count such names as freeing nothing.
        try {
            recordStore = Com.innerOpenRecordStore(name, false);
            result = recordStore.getSize();
            Com.innerCloseRecordStore(recordStore);
        } catch (RecordStoreException e) {
            if (recordStore != null) {
                try {
                    Com.innerCloseRecordStore(recordStore);
                } catch (RecordStoreException e1) {
                }
            }
        }
        return result;
    }

    /**
     * Any old store of that name is deleted first, so the new one starts empty with record IDs
     * from 1, which the index arithmetic in addStorageWithData and getDataFromStorage relies on.
     * Returns true only when the store was opened and queued.
     */
    public static boolean createStorage(String name, int needPlace) {
        boolean created = false;
        try {
            deleteStorageByName(name, true);
            RecordStore recordStore = Com.innerOpenRecordStore(name, true);
            // Work type 1 checks free space and tries eviction, and type 3 refuses creation,
            // leaving the opened store unqueued. Any other value skips the space check.
            switch (Com.dumpWorkType) {
                case 1:
                    if (recordStore.getSizeAvailable() < needPlace) {
                        // The new name is not in the queue yet, so eviction cannot pick the store
                        // being created.
                        if (!tryToFreeSpace(needPlace)) {
                            try {
                                Com.innerCloseRecordStore(recordStore);
                                RecordStore.deleteRecordStore(name);
                            } catch (RecordStoreException e) {
                                //no need
                            }
                            return false;
                        }
                    }
                    break;
                case 3:
                    Com.innerCloseRecordStore(recordStore);
                    return false;
            }
            addCacheNameToQueue(name);
            Com.innerCloseRecordStore(recordStore);
            created = true;
        } catch (RecordStoreException e) {
            //no need
        }
        return created;
    }

    /**
     * setInd must equal the number of records already present, so chunks must arrive as 0, 1, 2
     * and each lands at record ID setInd + 1. Any other index shows a fatal screen. A
     * RecordStoreException closes the store and deletes it with its queue entry, so a partly
     * written store is not kept.
     */
    public static void addStorageWithData(String name, byte[] data, int setInd) {
        RecordStore recordStore = null;
        try {
            recordStore = Com.innerOpenRecordStore(name, false);
            if (recordStore.getNumRecords() == setInd) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                Com.innerCloseRecordStore(recordStore);
                Com.showFatalScreen("Нарушен порядок сохранения карты");
            }
            Com.innerCloseRecordStore(recordStore);
        } catch (RecordStoreException e) {
            if (recordStore != null) {
                try {
                    Com.innerCloseRecordStore(recordStore);
                    deleteStorageByName(name, true);
                } catch (RecordStoreException e1) {
                    //no need
                }
            }
        }
    }

    /**
     * dataInd 0 maps to record ID 1. Returns null when dataInd is not below the record count or on
     * any store error.
     */
    public static byte[] getDataFromStorage(String name, int dataInd) {
        byte[] result = null;
        RecordStore recordStore = null;
        try {
            recordStore = Com.innerOpenRecordStore(name, true);
            int numRecords = recordStore.getNumRecords();
            if (numRecords > dataInd) {
                result = recordStore.getRecord(dataInd + 1);
                Com.innerCloseRecordStore(recordStore);
            } else {
                Com.innerCloseRecordStore(recordStore);
                result = null;
            }
        } catch (RecordStoreException e) {
            if (recordStore != null) {
                try {
                    Com.innerCloseRecordStore(recordStore);
                } catch (RecordStoreException e1) {
                    //no need
                }
            }
        }
        return result;
    }

    /**
     * Walks the queue from its end, the oldest entries, adding store sizes until the total reaches
     * minSpaceRequired, then deletes that whole tail. If all stores together fall short, nothing
     * is deleted and false is returned. Example: queue "c*b*a", a = 300 and b = 500 bytes, 600
     * required: a gives 300, b raises it to 800, lastIndex is 1, so a and b are deleted and c
     * stays.
     */
    public static boolean tryToFreeSpace(int minSpaceRequired) {
        boolean freed = false;
        String que = getCachedQueue();
        if (que != null) {
            String[] storages = splitString(que, '*');
            // a queue without delimiters holds at most one name
            if (storages == null) {
                storages = que.length() > 0 ? new String[]{que} : new String[0];
            }
            int spaceAvailable = 0;
            int lastIndex = -1;
            boolean enough = false;
            for (int i = storages.length - 1; i >= 0; i--) {
                spaceAvailable = spaceAvailable + RSManager.getStorageSizeByName(storages[i]);
                lastIndex = i;
                if (spaceAvailable >= minSpaceRequired) {
                    enough = true;
                    break;
                }
            }
            if (enough) {
                // The array was read before any deletion, so entries removed from the saved queue
                // inside this loop do not shift these indices.
                for (int i = storages.length - 1; i >= lastIndex; i--) {
                    RSManager.deleteStorageByName(storages[i], true);
                }
                freed = true;
            }
        }
        return freed;
    }

    /**
     * Returns record 1 of the queue store decoded with the platform default charset, or null when
     * that store has no records or cannot be read.
     */
    public static String getCachedQueue() {
        String s = null;
        byte[] queue = null;
        RecordStore recordStore = null;
        try {
            recordStore = Com.innerOpenRecordStore("feastofwar_cache_queue", true);
            int numRecords = recordStore.getNumRecords();
            if (numRecords > 0) {
                queue = recordStore.getRecord(1);
                Com.innerCloseRecordStore(recordStore);
            } else {
                Com.innerCloseRecordStore(recordStore);
                return s;
            }
        } catch (RecordStoreException e) {
            if (recordStore != null) {
                try {
                    Com.innerCloseRecordStore(recordStore);
                } catch (RecordStoreException e1) {
                    //no need
                }
            }
        }
        if (queue != null) {
            s = new String(queue);
        }
        return s;
    }

    /**
     * Keeps the queue as a single record: overwrites record 1 if present, otherwise adds it as the
     * first record.
     */
    public static void saveCachedQueue(byte[] bytes) {
        RecordStore recordStore = null;
        try {
            recordStore = Com.innerOpenRecordStore("feastofwar_cache_queue", true);
            int numRecords = recordStore.getNumRecords();
            if (numRecords > 0) {
                recordStore.setRecord(1, bytes, 0, bytes.length);
            } else {
                recordStore.addRecord(bytes, 0, bytes.length);
            }
            Com.innerCloseRecordStore(recordStore);
        } catch (RecordStoreException e) {
            if (recordStore != null) {
                try {
                    Com.innerCloseRecordStore(recordStore);
                } catch (RecordStoreException e1) {
                    //no need
                }
            }
        }
    }

    /**
     * Moves or inserts name at the front and saves the queue. Example: queue "b*a" and name "a":
     * the entry at 2 is cut, giving "b*", which is trimmed to "b", and the result is "a*b". A name
     * not in the queue is simply prefixed, so "c" on "b*a" gives "c*b*a".
     */
    public static String addCacheNameToQueue(String name) {
        String currentQueue = getCachedQueue();
        if (currentQueue == null) {
            currentQueue = name;
        } else {
            //clear
            if (name.length() > 0) {
                int at = indexOfEntry(currentQueue, name);
                if (at >= 0) {//removing name so that *name will take front of list
                    // Cuts the entry and the '*' after it; Math.min keeps the end inside the
                    // string when the entry is last.
                    currentQueue = currentQueue.substring(0, at) +
                            currentQueue.substring(Math.min(at + name.length() + 1, currentQueue.length()));
                    if (currentQueue.endsWith("*")) {
                        currentQueue = currentQueue.substring(0, currentQueue.length() - 1);
                    }
                }
            }
            //add
            currentQueue = name + "*" + currentQueue;
        }
        saveCachedQueue(currentQueue.getBytes());
        return currentQueue;
    }

    /**
     * Saves only when a whole entry was found. Removing "b" from "c*b*a" gives "c*a"; removing the
     * last entry "a" leaves "c*b*", trimmed to "c*b".
     */
    public static void removeCacheNameFromQueue(String name) {
        String currentQueue = getCachedQueue();
        if (currentQueue != null) {
            if (name.length() >= 1) {
                int at = indexOfEntry(currentQueue, name);
                if (at >= 0) {//removing name
                    currentQueue = currentQueue.substring(0, at) +
                            currentQueue.substring(Math.min(at + name.length() + 1, currentQueue.length()));
                    if (currentQueue.endsWith("*")) {
                        currentQueue = currentQueue.substring(0, currentQueue.length() - 1);
                    }
                    saveCachedQueue(currentQueue.getBytes());
                }
            }
        }
    }

    /**
     * Matches name only as a whole entry bounded by the string edge or '*' on both sides. Example:
     * in "map10*map1", "map1" first matches at 0 but is followed by '0', so the search resumes at
     * 1 and returns 6.
     */
    private static int indexOfEntry(String queue, String name) {
        int from = 0;
        while (true) {
            int idx = queue.indexOf(name, from);
            if (idx < 0) {
                return -1;
            }
            int end = idx + name.length();
            if ((idx == 0 || queue.charAt(idx - 1) == '*') && (end == queue.length() || queue.charAt(end) == '*')) {
                return idx;
            }
            from = idx + 1;
        }
    }

    /**
     * Returns null when there is no delimiter, which callers must handle. Otherwise it returns
     * delimiter count + 1 parts, with empty strings for adjacent or trailing delimiters: "a*"
     * gives "a" and "".
     */
    public static String[] splitString(String source, char delimiter) {
        int partsCount = 0;
        for (int i = 0; i < source.length(); i++) {
            if (source.charAt(i) == delimiter) {
                partsCount++;
            }
        }
        if (partsCount < 1) {
            return null;
        }
        partsCount++;
        String[] result = new String[partsCount];
        String currentBuffer = "";
        int partsPassed = 0;
        for (int i = 0; i < source.length(); i++) {
            if (source.charAt(i) == delimiter) {
                result[partsPassed] = currentBuffer;
                partsPassed++;
                currentBuffer = "";
            } else {
                currentBuffer += source.charAt(i);
            }
        }
        result[partsPassed] = currentBuffer;
        return result;
    }
}
