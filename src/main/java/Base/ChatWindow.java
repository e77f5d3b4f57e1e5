/*
 * A native form for typing a chat message to one channel, shown in place of the main display while
 * chat is open. activate stores the channel and fills the input label with the header and the text
 * item with the chat flow from Chat.instance. It then hands the display to the form. diactivate
 * reverses that and tells Chat the window closed. Commands start a messSender thread, and the done
 * flag lets only one such thread run: it is set before the thread starts and cleared when its run
 * ends.
 */
package Base;

import SyleNor.MenuManager;

import Moduls.chat.Chat;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class ChatWindow implements CommandListener{
	private int channelId, channelType;
	
	public boolean isActive = false;
	public int mode = 1; 
	//2 - сообщение отправляется с префиксом ADMMESS
	//2 и 3 - окно закрывается после отправки
	
	Command exitCommand = new Command("Выйти", 1,  1);
	Command okCommand = new Command("Сказать", 2,  1);
	
	/**
	 * When the form reports its keyboard finished, the text is sent as if okCommand had been
	 * chosen.
	 */
	Form form = new Form("Сообщение"){
		@Override
		public void onDoneKeyboard() {
			ChatWindow.this.commandAction(okCommand, this);
		}
	};
	public TextField textInput = new TextField("", "", 120, 1);
	public StringItem textArea = new StringItem("", "");

	boolean done = false;
	
	public ChatWindow(){
		form.append(textInput);
        form.append(textArea);
        form.addCommand(okCommand);
        form.addCommand(exitCommand);
        form.setCommandListener(this);	
	}

	public void initSystemGUI() {
		if (form==null) {
		  System.out.println("ChatWindow fail initSystemGUI");
		  return;
		}
	}
	
	public void onHeaderDependentDataChanged() {
		String headerText = Chat.instance.createHeader(channelType);
		// The label is only reset when the header text actually changed.
		if (!textInput.getLabel().equals(headerText)) {
		  textInput.setLabel(headerText);
		}
	}

	public void onVisibleChatContentChanged() {
		textArea.setText(Chat.instance.createChatFlowText(channelType));
	}
	
	public int getChannelType() {
		return channelType;
	}
	
	public int getChannelId() {
		return channelId;
	}
	
	public void activate(int mode, int channelType, int channelId){
		this.channelType = channelType;
		this.channelId = channelId;
		isActive = true;
		
		textInput.setLabel(Chat.instance.createHeader(channelType));
		textArea.setFont(Font.getFont(0, 0, Com.chatFontSize));
		textArea.setText(Chat.instance.createChatFlowText(channelType));

		// mode is read later by messSender to decide on the prefix and on closing after a send.
		this.mode = mode;
	
		textInput.setString("");

		// The main thread is told it lost the display before the form takes it; diactivate undoes
		// both steps in the opposite order.
		Com.mainTh.onOutFromCurrentDisplay();
  	    Com.display.setCurrent(form);
  	    while (done) Thread.yield();
	    // The method first waits for any running messSender to clear done, then claims the flag.
	    // The thread started with mode2 3 matches neither branch of run and only clears done
	    // again.
	    done = true;
  	    messSender ms = new messSender();
  	    ms.mode2 = 3;
  	    new Thread(ms).start();
  	    Com.showCursor();
	}

	public void diactivate(){
		// Calls made while the window is inactive have no effect, so ClientState may call this on
		// every battle entry.
		if (isActive){
			// For modes other than 3, a menu opened from the game menu is closed; in mode 3 the
			// cursor shown by activate is hidden instead.
			if (mode != 3){
				if (GameCommons.instance.isFromGameMenu) MenuManager.instance.closeMenu();
			} else {
				Com.hideCursor();
			}
			
			Com.mainTh.onInToCurrentDisplay();
			Com.cht_Moder = false;
		   	Com.display.setCurrent(Com.mainTh); 
		   	isActive = false;
		   	Chat.instance.onCloseChatWindow();
		}
	}
	
	public void commandAction(Command c, Displayable s){
		// A command arriving while done is set is ignored. Both branches set done before starting
		// their thread.
		if (c == okCommand && !done){
			done = true;
			messSender ms = new messSender();
			ms.mode2 = 1;
			new Thread(ms).start();
		}
		if (c == exitCommand && !done){
		    done = true;
		    messSender ms = new messSender();
			ms.mode2 = 2;
			new Thread(ms).start();
		}
	}


	/**
	 * Runs off the UI thread: mode2 1 sends the typed text, 2 closes the window, and any other
	 * value only clears done.
	 */
	public class messSender implements Runnable{
		public int mode2 = 0;
		
		public void run(){
			if (mode2 == 1){
				String sm = textInput.getString();
				// The typed text is read before this placeholder overwrites it, and it stays
				// visible while sendMessage runs.
				textInput.setString("Отправка...");
				// Empty input is not sent, but the field is still cleared, and mode 2 or 3 still
				// closes the window. In mode 2, typing hi sends ADMMESS hi.
				if (!sm.equals("")){
					if (mode == 2) {
						sm = "ADMMESS " + sm;
					}
				    Chat.instance.sendMessage(sm, channelType, channelId);
				}
				textInput.setString("");
				if (mode == 2 || mode == 3) diactivate();
			} else if (mode2 == 2){
				textInput.setString("Выход...");
				diactivate();
			}
			done = false;
		}	
	}
}
