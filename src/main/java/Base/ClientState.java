/*
 * A singleton that tracks the client phase and runs side effects when the phase changes. set
 * ignores a repeat of the current state, remembers the state being left and calls onChanged.
 * revert returns once to that remembered state.
 */
package Base;

import Moduls.chat.Chat;

public class ClientState {
  public static final int CLIENT_STATE_START = 0;
  public static final int CLIENT_STATE_LOADING_DATA = 1;
  public static final int CLIENT_STATE_LOGIN = 2;
  public static final int CLIENT_STATE_LOGIN_AUTO = 12;
  public static final int CLIENT_STATE_LOADING_MAP = 3;
  public static final int CLIENT_STATE_MAP = 4;
  public static final int CLIENT_STATE_BATTLE = 7;
  public static final int CLIENT_STATE_BATTLE_AFTER = 8;
  public static final int CLIENT_STATE_WATCH_BATTLE = 10;
  public static final int CLIENT_STATE_CLOSE = 11;
  
  private int currentState = CLIENT_STATE_START;
  /**
   * -1 means there is no state to revert to.
   */
  private int prevState = -1;
  
  public static ClientState instance = new ClientState();
  
  private ClientState() {
  }
  
  public void onChanged(int prevState, int gameState) {
	  switch (prevState) {
	  case ClientState.CLIENT_STATE_MAP : {
	  	if (gameState!=ClientState.CLIENT_STATE_MAP) {
	  		// The stop code packs both states as prev*100+new; leaving the map for a battle gives
	  		// 4*100+7 = 407.
	  		Com.stopGlobalMap(prevState * 100 + gameState);
	  		Com.GameTh.myPathDiactivate();  
	  	}
	  	break;
	  }
	  }
	  switch (gameState) {
	  case ClientState.CLIENT_STATE_MAP : {
	  	Com.GameTh.myPathReset();
	  	Com.resumeGlobalMap();
	  	Com.GameTh.myPathActivate();
	  	break;
	  }
	  // Entering either battle state closes the chat window and ends text writing.
	  case ClientState.CLIENT_STATE_BATTLE : 
	  case ClientState.CLIENT_STATE_BATTLE_AFTER : {
		Chat.chatWindow.diactivate();
		Com.textWrite.totalExit();
		break;
	  }
	  }
  }
  
  public void revert() {
	  if (prevState>=0) {
		  set(prevState);
		  // set has just stored the state being left in prevState, so clearing it stops a second
		  // revert from swapping back again.
		  prevState=-1;
	  }
  }
  
  public void set(int newGameState) {
	  if (newGameState==currentState) {
		  return;
	  }
	  int was = currentState;
	  prevState = was;
	  currentState = newGameState;
	  onChanged(was, currentState);
  }
  
  public int get() {
	  return currentState;
  }
}
