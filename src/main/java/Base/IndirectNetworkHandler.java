/*
 * Buffers versioned batches of events read from a network stream and applies them strictly in
 * version order on the thread that processes them. A reader thread decodes one batch with the
 * registered parsers, queues it in eventPulls paired with its big version and version, then waits
 * (or, off the main thread, may return early) until the batch has left the queue.
 * processEventsPullsFromMainThread takes the lowest queued version, applies it only if it follows
 * the current version or is version 1, and then advances curDataVersion. The Pair object returned
 * for an unfinished batch can later be polled with isDoneWithDataFromSecondThreadByMainThread.
 */
package Base;

import Engine.Pair;

import java.io.DataInputStream;
import java.util.Vector;

public class IndirectNetworkHandler {
	/**
	 * Shared instance, so all readers and the applying thread use one queue and one version
	 * counter.
	 */
	public static final IndirectNetworkHandler instance = new IndirectNetworkHandler();

	/**
	 * Returns null for a key it does not handle; the caller then tries the next parser and, on a
	 * match, lets the event read its own payload.
	 */
	public static interface EventsStreamParser {
		public Event pars(byte eventTypeCode, DataInputStream ds) throws Exception; 
	}
	
	public static interface Event {
		
		/**
		 * Events in a batch are applied in ascending order of this value.
		 */
		public int applyPriority();
		
		public void loadFromStream(DataInputStream ds) throws Exception;
		
		public void apply() throws Exception;
		
		/**
		 * Runs after curDataVersion has already been set to the batch's version.
		 */
		public void onAfterDataVersionApply() throws Exception;
		
	}
	
	private byte curDataBigVersion = 0;
	private int curDataVersion = 0;
	
	/**
	 * Entries are removed only once applied, or dropped when a version-1 batch switches the big
	 * version, so membership means "not yet done".
	 */
	private final Vector eventPulls = new Vector(); //Pair[Integer[]{bigVersion, version}, Event[]]
	
	private EventsStreamParser[] parsers = new EventsStreamParser[0]; 
			
	public synchronized void clearParsers() {
		parsers = new EventsStreamParser[0];
	}
	
	/**
	 * Builds a new array rather than resizing, so a reader iterating the old array is unaffected;
	 * the newest parser is tried first when decoding.
	 */
	public synchronized void addParser(EventsStreamParser parser) {
		EventsStreamParser[] old = parsers;
		parsers = new EventsStreamParser[old.length + 1];
		System.arraycopy(old, 0, parsers, 0, old.length);
		parsers[parsers.length - 1] = parser;
	}
	
	public byte getCurDataBigVersion() {
		return curDataBigVersion;
	}
	
	public int getCurDataVersion() {
		return curDataVersion;
	}
	
	/**
	 * After this the next batch applied must be version 1 or big version 0 with version 1.
	 */
	public void resetData() {
		curDataBigVersion = (byte) 0;
		curDataVersion = 0;
	}
	
	/**
	 * Returns the queued Pair when the batch is still pending, or null when it was applied or
	 * loading failed (the failure is reported via Com.SendMistace).
	 */
	public Pair loadFromStreamAndApply(DataInputStream ds, boolean mainThread, boolean waitUntilDoneApplying) {
		Pair pair = null;
		try {
			pair = loadFromStreamInner(ds, mainThread, waitUntilDoneApplying);
		}
		catch (Exception ex) {
			Com.SendMistace("Can't load indirect events", true, true, ex);
		}
		return pair;
	}
	
	public void loadFromStreamAndApply(DataInputStream ds) {
		loadFromStreamAndApply(ds, true, true);
	}
	
	/**
	 * Compares with equals on the Pair, which is the same object queued by loadFromStreamInner.
	 */
	public boolean isDoneWithDataFromSecondThreadByMainThread(Pair checkeableTriger) {
		boolean result = true;
		if (checkeableTriger != null) {
			synchronized (eventPulls) {
				if (eventPulls.contains(checkeableTriger)) {
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * Stream layout: big version byte, version int, a flag, then if set an event count and for
	 * each event a key byte followed by the event's own data.
	 */
	private Pair loadFromStreamInner(DataInputStream ds, boolean mainThread, boolean waitUntilDoneApplying) throws Exception {
		byte incomeDataBigVer = ds.readByte();
		int incomeDataVer = ds.readInt();
		boolean income = ds.readBoolean();
		Pair addPairToPullsAndWaitTriger;
		if (income) {
			int count = ds.readInt();
			if (count > 120) {
				System.out.println("WARNING load many indirect events " + count);
			}
			if (count < 0) {
				throw new Exception("Can't load indirect events, wrong count " + count);
			}
			Vector loadedEvents = new Vector();
			for (int i = 0; i < count; i++) {
				byte key = ds.readByte();
				boolean success = false;
				// Walks backwards so later-added parsers take precedence over earlier ones for the
				// same key.
				for (int parserIndex = parsers.length - 1; parserIndex >= 0; parserIndex--) {
					EventsStreamParser parser = parsers[parserIndex];
					Event event = parser.pars(key, ds);
					if (event != null) {
						success = true;
						event.loadFromStream(ds);
						loadedEvents.addElement(event);
						break;
					}
				}
				if (!success) {
					throw new Exception("Can't pars indirect event " + key);
				}
			}
			Event[] events = new Event[loadedEvents.size()];
			loadedEvents.copyInto(events);
			synchronized (eventPulls) {
				addPairToPullsAndWaitTriger = new Pair(new Integer[] {new Integer(incomeDataBigVer), new Integer(incomeDataVer)}, events);
				eventPulls.addElement(addPairToPullsAndWaitTriger);
			}
		}
		else {
			synchronized (eventPulls) {
				// A batch with no events is still queued so the version still advances in order.
				addPairToPullsAndWaitTriger = new Pair(new Integer[] {new Integer(incomeDataBigVer), new Integer(incomeDataVer)}, null);
				eventPulls.addElement(addPairToPullsAndWaitTriger);
			}
		}
		if (incomeDataVer == 1 && curDataVersion > 0) {
			System.out.println("WARNING income full indirect data " + curDataVersion + " -> " + incomeDataVer);
		}
		long startTime = System.currentTimeMillis();
		boolean isContains = true;
		// Spins until the batch is applied; e.g. with current version 5 and this batch at 7, it
		// waits for 6 to arrive and apply first, or throws after 30 seconds.
		while (isContains) {
			if (mainThread) {
				processEventsPullsFromMainThread();
			}
			synchronized (eventPulls) {
				isContains =  eventPulls.contains(addPairToPullsAndWaitTriger);
			}
			if (isContains) {
				if (System.currentTimeMillis() - startTime >= 30000) {
					throw new Exception("Can't load indirect events, waiting correct version is too long " + curDataVersion + " -> " + incomeDataVer);
				}
			}
			Thread.yield();
			// Only a non-main thread that need not wait leaves early, returning the still-pending
			// Pair as its trigger.
			if (!waitUntilDoneApplying) {
				if (isContains && !mainThread) {
					break;
				}
			}
		}
		if (!isContains) {
			addPairToPullsAndWaitTriger = null;
		}
		return addPairToPullsAndWaitTriger;
	}
	
	public void processEventsInMainThreadWithThrow() {
		try {
			processEventsPullsFromMainThread();
		}
		catch (Exception ex) {
			Com.SendMistace("Error in processStrategPullsWithThrow", true, true, ex);
		}
	}
	
	private final Object mainThreadProcessLock = new Object();
	/**
	 * synchronized is reentrant, so this flag catches an event's apply calling back into
	 * processing on the same thread.
	 */
	private boolean isAllreadyActiveApplyingVersion = false;
	
	private void processEventsPullsFromMainThread() throws Exception {
		synchronized (mainThreadProcessLock) {			
			if (isAllreadyActiveApplyingVersion) {
				throw new Exception("Error double call of processEventsPullsFromMainThread");
			}
			isAllreadyActiveApplyingVersion = true;
			Event[] events;
			try {
				Pair forApplyEvents = null;
				synchronized (eventPulls) {
					if (eventPulls.size() <= 0) {
						return;
					}
					// pick the pull with the lowest data version (the last one on ties)
					for (int pullIndex = 0; pullIndex < eventPulls.size(); pullIndex++) {
						Pair el = (Pair) eventPulls.elementAt(pullIndex);
						Integer[] value1 = (Integer[]) el.value1;
						if (forApplyEvents == null) {
							forApplyEvents = el;
						}
						else {
							if (value1[1].intValue() <= ((Integer[]) forApplyEvents.value1)[1].intValue()) {
								forApplyEvents = el;
							}
						}
					}
					if (forApplyEvents == null) {
						System.out.println("WARNING forApplyEvents = null");
						return;
					}
				}
				byte dataBigVer = (byte) ((Integer[]) forApplyEvents.value1)[0].intValue();
				int dataVer = ((Integer[]) forApplyEvents.value1)[1].intValue();
				// Version 1 is always accepted; otherwise the big version must match and the
				// version must be exactly one more, e.g. current 2/5 accepts 2/6 and leaves 2/7
				// queued.
				if (dataVer != 1 && (dataBigVer != curDataBigVersion || dataVer != curDataVersion + 1)) {
					return;
				} 
				events = (Event[]) forApplyEvents.value2;
				if (events != null) {
					int lastPass = events.length - 1;
					
					// Bubble sort that swaps only on strictly greater priority, so equal-priority
					// events keep their stream order.
					for (int i = 0; i < lastPass; i++) {
						int innerLimit = events.length - i - 1;
						
						for (int j = 0; j < innerLimit; j++) {
							int nextIndex = j + 1;
							
							if (events[j].applyPriority() > events[nextIndex].applyPriority()) {
								Event tmp = events[j];
								events[j] = events[nextIndex];
								events[nextIndex] = tmp;
							}
						} 
					}
					for (int i = 0; i < events.length; i++) {
						events[i].apply();
					}
				}
				synchronized (eventPulls) {
					try {
						// A version-1 batch discards every queued batch of another big version and
						// adopts its own big version.
						if (dataVer == 1) {
							for (int i = 0; i < eventPulls.size(); i++) {
								if (((byte) ((Integer[]) ((Pair) eventPulls.elementAt(i)).value1)[0].intValue()) != dataBigVer) {
									eventPulls.removeElementAt(i);
									i--;
								}
							}
							curDataBigVersion = dataBigVer;
						}
						curDataVersion = dataVer;
					}
					finally {
						eventPulls.removeElement(forApplyEvents);
					}
				}
			}			
			finally {
				isAllreadyActiveApplyingVersion = false;
			}
			// Runs after the guard flag is cleared, so these callbacks may start processing again.
			if (events != null) {
				for (int i = 0; i < events.length; i++) {
					events[i].onAfterDataVersionApply();
				}
			}
		}
	}
	
	

	
}
