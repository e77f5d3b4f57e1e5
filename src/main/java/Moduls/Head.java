/*
 * Reads a named head image description from a stream and keeps its first two adding values as the
 * LDXO and LDYO offsets.
 */
package Moduls;

import java.io.DataInputStream;
import java.io.IOException;

public class Head {
	public String Name;
	ImageLevelAreaDesc imgDescLeft;
	public int LDXO, LDYO;
	
	public Head(DataInputStream DIS){
		try {
			Name = DIS.readUTF();
			imgDescLeft = new ImageLevelAreaDesc(DIS);
			LDXO = imgDescLeft.adding[0];
			LDYO = imgDescLeft.adding[1];
		} catch (IOException e) {
			e.printStackTrace();
		}
    }	

}
