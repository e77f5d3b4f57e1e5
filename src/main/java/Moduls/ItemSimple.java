/*
 * A lightweight item reference: type id, count and display name, either built directly or read
 * from a stream in that order.
 */
package Moduls;

import java.io.DataInputStream;
import java.io.IOException;

public class ItemSimple {
	public long typeId=-1;
	public int count=1;
	public String nameVis;
	public ItemSimple() {}
	public ItemSimple(long typeId_, int count_, String name_) {
		typeId=typeId_;
		count=count_;
		nameVis=name_;
	}
	public ItemSimple(DataInputStream is) throws Exception {
		read(is);
	}
	public void read(DataInputStream dis) throws IOException {
		typeId = dis.readLong();
		count = dis.readInt();
		nameVis = dis.readUTF();
	}
	
	/**
	 * A leading boolean flags presence; false returns null without reading further.
	 */
	public static ItemSimple readInstance(DataInputStream dis) throws IOException {
		if(dis.readBoolean()) {
			ItemSimple simple = new ItemSimple();
			simple.read(dis);
			return simple;
		}
		return null;
	}
	
	/**
	 * The name string is shared; Java strings are immutable.
	 */
	public ItemSimple copy() {
		return new ItemSimple(typeId, count, nameVis);
	}
}
