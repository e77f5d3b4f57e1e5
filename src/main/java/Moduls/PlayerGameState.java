/*
 * Singleton holding the player's current mode (start, map, battle, after battle) and the mode it
 * came from. set fires onChanged only on a real change. On entry from the start mode, onChanged
 * first opens the game map, then shows the battle or finishes it. revert steps back once to the
 * remembered mode and then forgets it.
 */
package Moduls;

import Base.Com;

import Moduls.otherheroes.HeroesOnMapManager;

import ralroto.BattleManager;
import ralroto.calls.BattleCallsHero;
import ralroto.client.BattleTh;

public class PlayerGameState {
    public static PlayerGameState instance = new PlayerGameState();
    public static final int PLAYER_STATE_START = -1;
    public static final int PLAYER_STATE_MAP = 0;
    public static final int PLAYER_STATE_BATTLE = 1;
    public static final int PLAYER_STATE_AFTER_BATTLE = 2;
    private int state = PLAYER_STATE_START;
    /**
     * Starts one below PLAYER_STATE_START, so revert does nothing until set has changed the state
     * at least once.
     */
    private int prevState = PLAYER_STATE_START-1;
    
    private PlayerGameState() {
        reset();
    }
    
    public void reset()
    {
        state = PLAYER_STATE_START;
        prevState = PLAYER_STATE_START-1;
        BattleCallsHero.instance.reset();
    }
    
    
    public static void onChanged(int previousState, int currentState)
    {
        if(currentState == PLAYER_STATE_MAP)
        {
            // This is a separate if, so entering the map marks heroes even when the else chain
            // below also runs for the same change.
            HeroesOnMapManager.instance.markHeroesAsOldTilNextLoad();
        }if(currentState == PLAYER_STATE_BATTLE && previousState != PLAYER_STATE_BATTLE)
        {
            if(previousState == PLAYER_STATE_START)
                Com.startGameMap(false);
            BattleManager.appearBattle();
        }else if(currentState == PLAYER_STATE_MAP && previousState == PLAYER_STATE_START)
        {
            //Вход в игру
            Com.startGameMap(false);
        }else if(currentState == PLAYER_STATE_AFTER_BATTLE)
        {
            if(previousState == PLAYER_STATE_START)
                Com.startGameMap(false);
            BattleTh.finishRealBattle();
        }
    }
    
    public void revert()
    {
        // Only non-negative states are restored, so the state is never reverted back to
        // PLAYER_STATE_START.
        if(prevState >= 0)
        {
            set(prevState);
            // set has just stored the state being left as prevState; clearing it means a second
            // revert in a row does nothing.
            prevState = PLAYER_STATE_START-1;
        }
    }
    
    public void set(int newState)
    {
        if(newState != state)
        {
            int oldState = state;
            prevState = oldState;
            state = newState;
            onChanged(oldState, newState);
        }
    }
}
