/*
 * Holds one player's name, self-description, level, graphic and id, for display in menus, built
 * either from a data stream or from given values.
 */
package SyleNor;

import Moduls.StrategGraphic;

import java.io.DataInputStream;
import java.io.IOException;

public class MenuPlayerDescription
{
		public boolean inClan = false;
		
		public int id = -1;
		public String logId;
		public String name;
		public String aboutMe;
		public int level;
		public StrategGraphic strategGraphic;
		public byte gender;
		public byte race;
		public String time;
		public boolean withNew;

		/**
		 * Reads in a fixed order: name, about text, level, graphic, then id. The sender must write
		 * the fields in the same order.
		 */
		public MenuPlayerDescription(DataInputStream dataInput) throws IOException 
		{
			name = dataInput.readUTF();
			aboutMe = dataInput.readUTF();
			level = dataInput.readInt();
			strategGraphic = new StrategGraphic(dataInput);
			id = dataInput.readInt();
		}

		/**
		 * Leaves id at -1, and logId and time stay null.
		 */
		public MenuPlayerDescription(String _name, String _aboutMe, int _level, StrategGraphic _strategGraphic)
		{
			name = _name;
			aboutMe = _aboutMe;
			level = _level;
			strategGraphic = _strategGraphic;
		}
		
		/**
		 * Prefixes the name with its level in brackets; level 12 and name "hero" give "(12)hero".
		 */
		public final String toLevelNameText()
		{
			return "(" + level + ")" + name;
		}
		
}
