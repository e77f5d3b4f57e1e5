/*
 * Keeps the battle the client is running and an optional replacement that takes over on
 * processReplaceBattle, with both references guarded by one lock. Incoming event batches go to the
 * replacement if one is pending, else to the current battle, so events that arrive before the swap
 * land in the battle that will follow it. Static getters expose the current battle's player data
 * and units, returning null or an empty array when there is no battle. The other methods send
 * network requests to watch a recorded battle, start or join fights, or show join info; each shows
 * the progress bar while it works and acts on the reply code.
 */
package ralroto;

import Base.ClientState;
import Base.Com;
import Base.GameCommons;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import SyleNor.ListTypes.BattleMenuList;
import SyleNor.MenuManager;

import Moduls.BattleInfo;
import Moduls.Strategist;

import ralroto.client.BattleTh;

import java.io.IOException;
import java.util.Vector;

/**
 * Заведует текущим боем.
 */
public class BattleManager {

    /**
     * The battle being played. It is read and written only under globalLock.
     */
    private static Battle currentBattle = null;
    /**
     * The battle waiting to be swapped in. It is non-null only between setReplaceBattle and the
     * next processReplaceBattle or setCurrentBattle.
     */
    private static Battle replaceBattle = null;

    /**
     * Задает бой, который заменит текущий при вызове {@link #processReplaceBattle}.
     * @param replaceBattle
     */
    public static void setReplaceBattle(Battle replaceBattle){
        synchronized (globalLock){
            BattleManager.replaceBattle = replaceBattle;
        }
    }

    /**
     * Добавляет в актуальный бой события.
     * Если задано setReplaceBattle(x), то к x, иначе к currentBattle.
     * @param events
     * @see #setReplaceBattle
     * @see #processReplaceBattle
     */
    public static void addEventsWithSpeedCorrectionToActualBattle(Vector events){
        Battle battle;
        synchronized (globalLock){
            // The target is chosen under the lock but events are added outside it, so a swap in
            // between still delivers them to the chosen battle. This needs a current or
            // replacement battle to exist.
            battle = replaceBattle != null? replaceBattle : currentBattle;
        }
        battle.addEventsWithSpeedCorrection(events);
    }

    public static void addEventsWithoutSpeedCorrectionToActualBattle(Vector events){
        Battle battle;
        synchronized (globalLock){
            battle = replaceBattle != null? replaceBattle : currentBattle;
        }
        battle.addEventsWithoutSpeedCorrection(events);
    }

    public static void addBattleFinishEventToActualBattle(){
        Battle toBattle;
        synchronized (globalLock){
            if (replaceBattle != null){
                toBattle = replaceBattle;
            } else {
                toBattle = currentBattle;
            }
        }
        // Unlike the two methods above, this does nothing when there is no battle. The finish is
        // sent as a vector holding one null element.
        if (toBattle != null){
            Vector v = new Vector();
            v.addElement(null);
            toBattle.addEventsWithoutSpeedCorrection(v);
        }
    }

    /**
     * Если setReplaceBattle был вызван, то заменяющий бой становится текущим,
     * получая время последнего тика текущего боя.
     */
    public static void processReplaceBattle(){
        synchronized (globalLock){
            if (replaceBattle != null){
                // Needs currentBattle to be set while a replacement is pending, because its
                // lastTickTime is passed to the replacement before the swap.
                replaceBattle.setsAfterThisBattleIncomeActualFromPreviousBattle(
                        currentBattle.lastTickTime);
                currentBattle = replaceBattle;
                replaceBattle = null;
            }
        }
    }

    public static Battle getCurrentBattle(){
        synchronized (globalLock){
            return currentBattle;
        }
    }

    /**
     * One lock covers both battle references, so a read of the pair and a swap cannot interleave.
     */
    private static final Object globalLock = new Object();
    public static void setCurrentBattle(Battle currentBattle){
        synchronized (globalLock){
            BattleManager.currentBattle = currentBattle;
            // Setting a battle directly drops any pending replacement, so a later
            // processReplaceBattle does nothing.
            BattleManager.replaceBattle = null;
        }
    }

    public static BattleUnit getCurrentBattlePlayerAvatar(){
        Battle battle = getCurrentBattle();
        return battle == null?
            null
            :
            battle.getPlayerAvatar();
    }

    public static BattleMember getCurrentBattlePlayerMember(){
        Battle battle = getCurrentBattle();
        return battle == null?
            null
            :
            battle.getPlayerMember();
    }

    public static BattleMemberSmall getCurrentBattlePlayerMemberSmall(){
        Battle battle = getCurrentBattle();
        return battle == null?
            null
            :
            battle.getPlayerMemberSmall();
    }

    public static BattleUnit getCurrentBattleUnit(int unitInd){
        Battle battle = getCurrentBattle();
        return battle == null? null : battle.getUnit(unitInd);
    }

    public static BattleUnit[] getCurrentBattleUnits(){
        Battle battle = getCurrentBattle();
        // Returns a new empty array rather than null when there is no battle, so callers can loop
        // without a check.
        return battle == null? new BattleUnit[0] : battle.getUnitsArray();
    }

    public static BattleUnit[] getPlayerUnits(){
        Battle battle = getCurrentBattle();
        return battle == null? new BattleUnit[0] : battle.getPlaterUnitsArray();
    }
    
    /**
     * Asks the server for a recorded battle by log id while client state is 10. Reply 4620001
     * skips one int, keeps the stream in BattleTh for replay, stops the game timer, closes the
     * menu and starts the battle in watch mode. Reply 4620003 shows the text the server sent, and
     * any other code shows a missing-record message. Unless the battle started, client state is
     * set to 4 and the progress bar stops; an IOException is only printed.
     */
    public static void startWatchBattle(String logId){
        Com.PrBarTh.Set(true);
        ClientState.instance.set(10);
        NetRequest request = new NetRequest();
        try{
            request.writeHeader(4620000);
            request.dos.writeUTF(logId);
            Com.sendRequest(request);
            int PacketID = request.dis.readInt();
            if (PacketID == 4620001){
                request.dis.readInt();
                BattleTh.viewBattleDIS = request.dis;
                GameCommons.instance.stopTimer();
                MenuManager.instance.closeMenu();
                BattleTh.startBattle(request, true);
                Com.PrBarTh.Stop();
                // Returning here skips the reset to state 4 below, which runs only when no battle
                // was started.
                return;
            } else if (PacketID == 4620003){
                GameCommons.instance.showFloatText(request.dis.readUTF());
            } else {
                GameCommons.instance.showFloatText("Запись боя отсутствует", 5000);
            }
        }catch(IOException e){
            e.printStackTrace();
        }
        ClientState.instance.set(4);
        Com.PrBarTh.Stop();
    }

    /**
     * Requests a duel with playerId, sending Strategist's current cx, cy. Reply 1392001 hands the
     * rest of the stream to IndirectNetworkHandler. The sent, already-sent, busy, peaceful-zone
     * and auto-refusal codes show messages, and codes not listed do nothing. Any exception is
     * reported through Com.SendMistace, and the finally block stops the progress bar on every
     * path.
     */
    public static void createFightWithPlayer(int playerId) {
        Com.PrBarTh.Set(true);
        try {
            NetRequest request = new NetRequest();
            request.writeHeader(1392000);
            request.dos.writeInt(playerId);
            request.dos.writeInt(Strategist.instance.cx);
            request.dos.writeInt(Strategist.instance.cy);
            Com.sendRequest(request);
            int packetID = request.dis.readInt();
            switch (packetID){
                case 1392001:
                    IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                    break;
                case 1392008:
                    GameCommons.instance.showFloatText("Отправлен запрос\nна дуэль");
                    break;
                case 1392009:
                    GameCommons.instance.showFloatText("Запрос на дуэль\nуже отправлен");
                    break;
                case 1392005:
                    GameCommons.instance.showFloatText("Игрок занят", 3000);
                    break;
                case 1392004:
                    GameCommons.instance.showFloatText("Мирная зона", 3000);
                    break;
                case 1392006:
                    // On the integrity-violation reply, the bar is stopped before the game exits
                    // and client state becomes 2; finally stops it again.
                    Com.PrBarTh.Stop();
                    GameCommons.instance.showFloatText("Нарушена целостность", 4000);
                    Com.makeNewGameExit();
                    ClientState.instance.set(2);
                    break;
                case 1392003:
                    GameCommons.instance.showFloatText("Автоотказ от боя!", 3000);
                    break;
            }
        } catch (Exception ex) {
            Com.SendMistace("Error in createFightWithPlayer", true, true, ex);
        }
        finally {
            Com.PrBarTh.Stop();
        }
    }

    // Create Fight With Mob
    public static void createFightWithMob(int ind) {
        Com.PrBarTh.Set(true);
        try {
            // The mob's position is read from Com.EnsMap.Enemys before the request is built. An
            // ind out of range throws, and the error is reported through SendMistace.
            int enX = Com.EnsMap.Enemys[ind].cx;
            int enY = Com.EnsMap.Enemys[ind].cy;
            
            NetRequest request = new NetRequest();
            request.writeHeader(1391000);
            request.dos.writeInt(ind);
            request.dos.writeInt(enX);
            request.dos.writeInt(enY);
            request.dos.writeInt(Strategist.instance.cx);
            request.dos.writeInt(Strategist.instance.cy);
            Com.sendRequest(request);
            
            int packetID = request.dis.readInt();
            switch (packetID){
                case 1391001:
                    IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                    break;
                case 1391006:
                    Com.PrBarTh.Stop();
                    GameCommons.instance.showFloatText("Нарушена целостность", 4000);
                    Com.makeNewGameExit();
                    ClientState.instance.set(2);
                    break;
            }
        } catch (Exception ex) {
            Com.SendMistace("Error in createFightWithMob", true, true, ex);
        }
        finally {
            Com.PrBarTh.Stop();
        }
    }


    // to join Battle
    public static void createFightJoinToPlayer(int otherPlayerId) {
        // Joins the battle of otherPlayerId. It follows the same reply handling as the other fight
        // requests: 1321001 applies the stream through IndirectNetworkHandler and 1321006 exits
        // the game; other codes are ignored.
        Com.PrBarTh.Set(true);
        try {
            NetRequest request = new NetRequest();
            request.writeHeader(1321000);
            request.dos.writeInt(otherPlayerId);
            request.dos.writeInt(Strategist.instance.cx);
            request.dos.writeInt(Strategist.instance.cy);
            Com.sendRequest(request);
            int packetID = request.dis.readInt();
            switch (packetID){
                case 1321001:
                    IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                    break;
                case 1321006:
                    Com.PrBarTh.Stop();
                    GameCommons.instance.showFloatText("Нарушена целостность", 4000);
                    Com.makeNewGameExit();
                    ClientState.instance.set(2);
                    break;
            }
        } catch (Exception ex) {
            Com.SendMistace("Error in createFightJoinToPlayer", true, true, ex);
        }
        finally {
            Com.PrBarTh.Stop();
        }
    }

    // appear Battle
    public static void appearBattle() {
        // Sets client state 7 and stops the game timer before asking the server to show the
        // pending battle. On reply 1390001 it closes the menu, resets camera smoothing, loads the
        // battle info into BattleTh.CurBattleInf and starts the battle. Any other reply or
        // exception leads to ClientState.instance.revert() and the bar stopping.
        Com.PrBarTh.Set(true);

        ClientState.instance.set(7);
        NetRequest request = new NetRequest();
        GameCommons.instance.stopTimer();
        try {
            // Unlike the other requests, the packet id is written straight into dos without
            // writeHeader.
            request.dos.writeInt(1390000); // put appear duel
            Com.sendRequest(request);
            if (request.dis.readInt() == 1390001) { // get appear duel
                MenuManager.instance.closeMenu();
                Com.cameraWorld.resetSmooth();
                BattleTh.CurBattleInf.LoadFromStream(request.dis);
                BattleTh.startBattle(request, false);
                Com.PrBarTh.Stop();
                return;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        ClientState.instance.revert();
        Com.PrBarTh.Stop();
    }

    /** Даёт возможность войти в битву с выбранным игроком
     *
     * @param otherPlayerId
     */
    public static void showBattleInfoByPlayer(int otherPlayerId){
        Com.PrBarTh.Set(true);
        try {
            NetRequest request = new NetRequest();
            request.writeHeader(1323000);
            request.dos.writeInt(otherPlayerId);
            Com.sendRequest(request);
            Com.PacketID = request.dis.readInt();
            if(Com.PacketID == 1323001){
                BattleInfo battleInfo = new BattleInfo();
                battleInfo.LoadFromStream(request.dis);
                String hint = "Сражаться?";
                hint += "\nПротивник:\n" + battleInfo.atackInfo;
                BattleMenuList menuList = new BattleMenuList(246, -1, "");
                menuList.isJoinBattlePlayerId = otherPlayerId;
                menuList.isJoinBattleInfo = battleInfo;
                menuList.showYesNoMenu(246, hint);
            }else {
                GameCommons.instance.showFloatText("Состояние изменилось\nпопробуйте еще раз", 4000);
            }


        } catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            Com.PrBarTh.Stop();
        }
    }
}
