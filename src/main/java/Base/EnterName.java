/*
 * Holds a name with a millisecond timestamp, which defaults to the current time when none is
 * given.
 */
package Base;

public class EnterName {
	public String name = ""; 
	public long date = 0;
	public EnterName(String name){
		this.name = name;
		date = System.currentTimeMillis();
	}
	public EnterName(String name, long date){
		this.name = name;
		this.date = date;
	}
}
