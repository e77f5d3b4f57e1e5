/*
 * Runs a background loop that feeds the current battle with events, in one of two modes. In a real
 * battle it sends the player's accumulated unit orders to the server and reads the reply. In a
 * replay it reads recorded event packets from a stream and hands them to the battle one tick at a
 * time. The static lock guards btNetTh and btNetThThread, and runNewWithWaitOldDone stops the
 * previous loop and waits for it to unregister before starting a new one. Each server request
 * waits until IndirectNetworkHandler reports that the side data from the previous reply has been
 * applied, tracked through indirectNetworkCheckTriger. Replay reading state is kept in BattleTh's
 * static fields, so it carries over between iterations.
 */
package ralroto.client;

import Base.Com;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.Pair;

import Moduls.chat.Chat;

import ralroto.Battle;
import ralroto.BattleEvent;
import ralroto.BattleManager;
import ralroto.BattleOrder;
import ralroto.BattleQuantumEvent;

import com.welvoto.framework.FrameWork;

import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Vector;

public class BattleNetTh implements Runnable {

    /**
     * The current thread and the instance it runs; both are set and cleared only while holding
     * lock.
     */
    public static Thread btNetThThread = null;
    public static BattleNetTh btNetTh = null;
    public static final Object lock = new Object();


    /**
     * Stage marker that processEventsAction overwrites as it moves through its steps, holding the
     * last stage reached.
     */
    public static int et = 0;

    /**
     * Loop flag for run(). suspend and waitOldDone clear it from other threads, and this thread
     * clears it on errors or when the battle ends.
     */
    public boolean active = false;
    /**
     * Handle returned by loadFromStreamAndApply after a reply; it is passed to
     * isDoneWithDataFromSecondThreadByMainThread to decide whether the next request may be sent.
     */
    private Pair indirectNetworkCheckTriger = null;

    /**
     * Clears the current instance's active flag on every pass, not once, because run() sets active
     * to true when it starts and could undo an earlier clear. Returns as soon as run() has exited
     * and nulled btNetTh, or at once if no instance is registered.
     */
    public static void waitOldDone() {
        while (true) {
            synchronized (lock) {
                if (btNetTh != null) {
                    btNetTh.active = false;
                } else {
                    return;
                }
            }
            // Sleeps outside the synchronized block so the exiting thread can take lock in run()
            // and clear btNetTh.
            Thread.yield();
            try {
                Thread.sleep(10);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Blocks until any previous loop has unregistered, then creates, registers and starts the new
     * one under lock, so at most one instance is registered at a time.
     */
    public static void runNewWithWaitOldDone() {
        waitOldDone();
        synchronized (lock) {
            btNetTh = new BattleNetTh();
            btNetThThread = FrameWork.makeThreadBackground(new Thread(btNetTh));
            btNetThThread.start();
        }
    }

    /**
     * Writes the order count, then per order four ints, a byte for orderType and two more ints: 25
     * bytes each, so two orders take 4 + 50 = 54 bytes. The reader must use the same field order.
     * Exceptions are reported rather than thrown, so the caller still sends the request.
     */
    public void writeOrders(NetRequest cRequest, BattleOrder[] orders) {
        try {
            cRequest.dos.writeInt(orders.length);
            for (int i = 0; i < orders.length; i++) {
                BattleOrder pr = orders[i];
                cRequest.dos.writeInt(pr.unitInd);
                cRequest.dos.writeInt(pr.targetInd);
                cRequest.dos.writeInt(pr.targetX);
                cRequest.dos.writeInt(pr.targetY);
                cRequest.dos.writeByte(pr.orderType);
                cRequest.dos.writeInt(pr.bushInd);
                cRequest.dos.writeInt(pr.value2);
            }
        } catch (Exception ex) {
            Com.SendMistace("Can't send orders " + ex.toString(), true, true, ex);
        }
    }

    /**
     * Clears the static references only if they still point to this instance, so an exiting loop
     * cannot unregister a newer one.
     */
    public void run() {
        FrameWork.makeThreadBackgroundInRun();
        active = true;
        while (active) {
            inActiveLoopForIOS();
        }
        synchronized (lock) {
            if (btNetTh == this) {
                btNetTh = null;
                btNetThThread = null;
            }
        }
    }

    /**
     * Only asks the loop to stop; unlike waitOldDone it does not wait for run() to exit.
     */
    public static void suspend() {
        synchronized (lock) {
            if (btNetTh != null) {
                btNetTh.active = false;
            }
        }
    }

    /**
     * One loop iteration. In replay mode it first polls the server for indirect-network data,
     * gated by the same trigger as orders, and then processes events. Any exception stops the loop
     * and is reported.
     */
    private void inActiveLoopForIOS() {
        int i = 1;
        try {
            if (!BattleTh.realBattle) {
                if (IndirectNetworkHandler.instance.isDoneWithDataFromSecondThreadByMainThread(indirectNetworkCheckTriger)) {//replay
                    indirectNetworkCheckTriger = null;
                    NetRequest cRequest = new NetRequest();
                    cRequest.writeHeader(4622000);
                    Com.sendRequest(cRequest);
                    // Only a reply with the expected code carries data to apply; otherwise the
                    // trigger stays null.
                    if (cRequest.dis.readInt() == 4622001) {
                        indirectNetworkCheckTriger = IndirectNetworkHandler.instance.loadFromStreamAndApply(cRequest.dis, false, false);
                    }
                    cRequest.destroy();
                }
            }
            processEventsAction();
            Com.fixLag();
            Thread.yield();
        } catch (Exception ex) {
            active = false;
            Com.SendMistace("Error in battleTh " + i + " " + ex.toString(), true, true, ex);
        }
    }

    /**
     * In a real battle, sends orders and handles the reply only when the previous reply's data has
     * been applied. Otherwise it marks the round as skipped, which is not an error. In replay mode
     * it refills the battle's event queue from the recorded stream whenever 10 or fewer quantum
     * events remain.
     */
    public void processEventsAction() {
        if (active) {
            Chat.instance.processHeadMessages();
            if (BattleManager.getCurrentBattle() != null) {
                et = 2;
                int pack;
                boolean reqStat = false;
                boolean wasSkipWaitApply = false;
                DataInputStream cDIS = null;
                et = 3;
                if (BattleTh.realBattle) {

                    if (IndirectNetworkHandler.instance.isDoneWithDataFromSecondThreadByMainThread(indirectNetworkCheckTriger)) {
                        // Orders are pulled only when a request goes out, so orders given while
                        // waiting build up and are sent together in the next request.
                        BattleOrder[] orders = BattleManager.getCurrentBattle().pullAccumOrders();
                        indirectNetworkCheckTriger = null;
                        et = 9;
                        NetRequest cRequest = new NetRequest();
                        cRequest.writeHeader(1300100);
                        et = 10;
                        writeOrders(cRequest, orders);
                        et = 11;
                        Com.sendRequest(cRequest);
                        // Whether the request completed decides if the reply is parsed below.
                        reqStat = cRequest.done;
                        cDIS = cRequest.dis;
                        et = 12;
                    } else {
                        wasSkipWaitApply = true;
                    }
                } else {
                    // Replays ignore player orders, but pulling them keeps them from building up.
                    BattleManager.getCurrentBattle().pullAccumOrders();
                    cDIS = BattleTh.viewBattleDIS;
                    if (BattleManager.getCurrentBattle().getLeftQuantumEventsCount() <= 10) {
                        int qEventsCounter = 0;
                        BattleQuantumEvent[] addEvents = new BattleQuantumEvent[10];
                        // Each pass fills at most one tick slot, either with events or empty,
                        // until 10 slots are filled or the end marker is placed.
                        for (int c = 0; c < 10 && active; c++) {
                            if (qEventsCounter == addEvents.length) {
                                break;
                            }
                            // A group read ahead for a later tick is kept in BattleTh across calls
                            // and is only replaced once it has been placed.
                            if (BattleTh.viewBattleNextReadnQuantumEvent == null) {
                                int curEventsTick = -1;
                                Vector tmpEvents = new Vector();
                                // Reads packets until the tick changes. For ticks 5, 5, 6, the two
                                // tick-5 packets form one group, and the tick-6 header stays
                                // pending in BattleTh because NextPacketSize remains non-negative.
                                while (true) {
                                    try {
                                        if (BattleTh.viewBattleWillEndTick >= 0) {
                                            break;
                                        }
                                        if (BattleTh.viewBattleNextPacketSize < 0) {
                                            BattleTh.viewBattleNextPacketSize = cDIS.readInt();
                                            BattleTh.viewBattleNextPacketId = cDIS.readInt();
                                            BattleTh.viewBattleNextPacketTickInd = cDIS.readInt();
                                        }
                                        if (curEventsTick == -1 || curEventsTick == BattleTh.viewBattleNextPacketTickInd) {
                                            curEventsTick = BattleTh.viewBattleNextPacketTickInd;
                                            // Packet id 1600 carries one BattleEvent; 1700 marks
                                            // the replay's last tick.
                                            switch (BattleTh.viewBattleNextPacketId) {
                                                case 1600: {
                                                    BattleEvent cEv = new BattleEvent(cDIS);
                                                    tmpEvents.addElement(cEv);
                                                    break;
                                                }
                                                case 1700: {
                                                    BattleTh.viewBattleWillEndTick = curEventsTick;
                                                    break;
                                                }
                                            }
                                            // Marks the header as used, so the next pass reads a
                                            // fresh one.
                                            BattleTh.viewBattleNextPacketSize = -1;
                                        } else {
                                            break;
                                        }
                                    } catch (EOFException ex) {
                                        if (BattleTh.viewBattleWillEndTick < 0) {
                                            BattleTh.viewBattleWillEndTick = BattleTh.viewBattleLastAddedEventsTillTick + qEventsCounter;
                                        }
                                        break;
                                    } catch (Exception ex) {
                                        active = false;
                                        BattleTh.viewBattleWillEndTick = BattleTh.viewBattleLastAddedEventsTillTick + qEventsCounter;
                                        BattleManager.addBattleFinishEventToActualBattle();
                                        break;
                                    }
                                }
                                // A group is built only if some packet matched a tick; a tick
                                // holding only a 1700 packet yields an empty group.
                                if (curEventsTick >= 0) {
                                    BattleEvent[] arr = new BattleEvent[tmpEvents.size()];
                                    for (int c2 = 0; c2 < tmpEvents.size(); c2++) {
                                        arr[c2] = (BattleEvent) tmpEvents.elementAt(c2);
                                    }
                                    BattleTh.viewBattleNextReadnQuantumEvent = new BattleQuantumEvent(arr);
                                    BattleTh.viewBattleNextReadnQuantumEventTick = curEventsTick;
                                }
                            }
                            if (BattleTh.viewBattleNextReadnQuantumEvent != null) {
                                // The slot's tick is LastAddedEventsTillTick + qEventsCounter.
                                // With LastAdded 20 and a group for tick 22, slots 20 and 21 get
                                // empty quanta and slot 22 gets the group.
                                if (BattleTh.viewBattleNextReadnQuantumEventTick == BattleTh.viewBattleLastAddedEventsTillTick + qEventsCounter) {
                                    addEvents[qEventsCounter++] = BattleTh.viewBattleNextReadnQuantumEvent;
                                    BattleTh.viewBattleNextReadnQuantumEvent = null;
                                } else {
                                    addEvents[qEventsCounter++] = new BattleQuantumEvent(new BattleEvent[0]);
                                }
                            }
                            // Places the null end marker only once, guarded by WillEndTickApplyed,
                            // and grows the array by one if it is full, so up to 11 entries can be
                            // returned.
                            if (BattleTh.viewBattleWillEndTick >= 0 && !BattleTh.viewBattleWillEndTickApplyed && BattleTh.viewBattleWillEndTick <= BattleTh.viewBattleLastAddedEventsTillTick + qEventsCounter) {
                                BattleTh.viewBattleWillEndTickApplyed = true;
                                if (qEventsCounter == addEvents.length) {
                                    BattleQuantumEvent[] tmp = addEvents;
                                    addEvents = new BattleQuantumEvent[addEvents.length + 1];
                                    System.arraycopy(tmp, 0, addEvents, 0, tmp.length);
                                }
                                addEvents[qEventsCounter++] = null;//last quantum without data
                                active = false;
                                break;
                            }
                        }
                        // Trims the array to the slots actually filled before handing them over.
                        if (addEvents.length != qEventsCounter) {
                            BattleQuantumEvent[] tmp = addEvents;
                            addEvents = new BattleQuantumEvent[qEventsCounter];
                            System.arraycopy(tmp, 0, addEvents, 0, qEventsCounter);
                        }
                        Vector evsTmp = new Vector(addEvents.length);
                        for (int c = 0; c < addEvents.length; c++) {
                            evsTmp.addElement(addEvents[c]);
                        }
                        BattleManager.addEventsWithoutSpeedCorrectionToActualBattle(evsTmp);
                        // Advances the timeline by every slot added, including empty quanta and
                        // the end marker.
                        BattleTh.viewBattleLastAddedEventsTillTick += qEventsCounter;
                    }
                }
                et = 13;
                if (reqStat) {
                    try {
                        Battle cBattle = BattleManager.getCurrentBattle();
                        // Counts each reply that is handled.
                        cBattle.hasUnDoneActSendNum++;
                        pack = 1300101;
                        if (BattleTh.realBattle) {
                            pack = cDIS.readInt();
                        }
                        switch (pack) {
                            case 1300201:
                                break;
                            case 1300101:
                                if (BattleTh.realBattle) {
                                   
                                    // The reply body holds events followed by indirect-network
                                    // data, which must be read in this order.
                                    readEvents(cDIS);
                                    indirectNetworkCheckTriger = IndirectNetworkHandler.instance.loadFromStreamAndApply(cDIS, false, false);
                                }
                                break;
                            // Reads the exit reason and the final events, then closes chat and
                            // text input. It busy-waits until both report inactive, and only then
                            // stops the loop and adds the finish event.
                            case 1300110: {
                                BattleTh.res_ExitReason = cDIS.readInt();
                                readEvents(cDIS);
                                Chat.chatWindow.diactivate();
                                Com.textWrite.totalExit();
                                while (Chat.chatWindow.isActive || Com.textWrite.isActive) {
                                    Thread.yield();
                                }
                                active = false;
                                BattleManager.addBattleFinishEventToActualBattle();
                                break;
                            }
                            case 1101119: {
                                active = true;
                                Com.showFatalScreen("Осуществлен вход персонажем с другого устройства");
                                break;
                            }
                            // An unknown reply code stops the loop, reports the code and shows a
                            // fatal screen.
                            default: {
                                active = false;
                                Com.SendMistace("Income wrong packet in battle " + pack, true, false, null);
                                Com.showFatalScreen("Соединение с сервером потеряно. Перезапустите игру.");
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        Com.SendMistace("Can't get orders " + ex.toString(), true, true, ex);
                    }
                    et = 14;
                } else if (BattleTh.realBattle) {
                    if (!wasSkipWaitApply) {
                        active = false;
                        Com.SendMistace("BattleNetTh cant send req", true, true, null);
                    }
                }
                et = 15;
            }
        }
    }

    /**
     * The event block starts with a short record count.
     */
    private void readEvents(DataInputStream dis) throws Exception {
        short count = dis.readShort();
        readEvents(dis, count);
    }

    /**
     * Groups consecutive records by tick into quanta. Type 0 holds a tick and an event, and type 2
     * holds only a tick. For records (0,t5,e1), (0,t5,e2), (2,t6), (0,t7,e3) this gives [e1,e2],
     * [], [e3]. Other type bytes consume only the type byte.
     */
    private void readEvents(DataInputStream dis, int count) throws Exception {
        Vector quantumEvents = new Vector();
        int tmpQuantInd = -1;
        Vector tmpAcc = new Vector();
        for (int c = 0; c < count; c++) {
            byte type = dis.readByte();
            switch (type) {
                case 2:
                case 0:
                    int incomeQuantInd = dis.readInt();
                    if (tmpQuantInd == -1) {
                        tmpQuantInd = incomeQuantInd;
                    }
                    if (tmpQuantInd != incomeQuantInd) {
                        //tick ended
                        //assembly
                        BattleEvent[] events = new BattleEvent[tmpAcc.size()];
                        for (int i = 0; i < events.length; i++) {
                            events[i] = (BattleEvent) tmpAcc.elementAt(i);
                        }
                        BattleQuantumEvent quantumEvent = new BattleQuantumEvent(events);
                        quantumEvents.addElement(quantumEvent);
                        tmpQuantInd = incomeQuantInd;
                        tmpAcc.removeAllElements();
                    }
                    if (type == 0) {
                        tmpAcc.addElement(new BattleEvent(dis));
                    }
                    break;
                // Builds a battle from the stream and sets it as the replacement. The remaining
                // count - c - 1 records go to a recursive call that adds its own quanta; this call
                // returns without adding the ones it had collected.
                case 1: {
                    System.out.println("income battle type 1");
                    Battle newBattle = new Battle(Com.currentBattleMap, dis, new Object());
                    //дем на смену!
                    BattleManager.setReplaceBattle(newBattle);
                    readEvents(dis, count - c - 1);
                    return;
                }
            }
        }
        // Closes the last open group; a count of zero adds an empty vector.
        if (tmpQuantInd >= 0) {
            BattleEvent[] events = new BattleEvent[tmpAcc.size()];
            for (int i = 0; i < events.length; i++) {
                events[i] = (BattleEvent) tmpAcc.elementAt(i);
            }
            BattleQuantumEvent quantumEvent = new BattleQuantumEvent(events);
            quantumEvents.addElement(quantumEvent);
            tmpAcc.removeAllElements();
        }
        BattleManager.addEventsWithSpeedCorrectionToActualBattle(quantumEvents);
    }
}
