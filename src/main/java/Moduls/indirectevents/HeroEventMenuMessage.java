/*
 * Reads a message and then an int time. Apply shows the message in a new OK menu and passes the
 * time to ignoreClickDeltaTime, so the string-then-int read order must match the stream.
 */
package Moduls.indirectevents;

import SyleNor.ListTypes.OtherMenuList;

import java.io.DataInputStream;

public class HeroEventMenuMessage extends HeroEvent {

	private String message;
	private int time;

	public void loadFromStream(DataInputStream dis) throws Exception {
		message = dis.readUTF();
		time = dis.readInt();
	}

	public void apply() throws Exception {
		OtherMenuList otherMenuList = new OtherMenuList();
		otherMenuList.showOKMenu(175, message);
		otherMenuList.ignoreClickDeltaTime(time);
	}

	public void onAfterDataVersionApply() throws Exception {
	}

}
