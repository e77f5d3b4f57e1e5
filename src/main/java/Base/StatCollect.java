package Base;

import java.util.Vector;

public class StatCollect 
{

	public static Vector values=new Vector();
	public static long startTime;
	public static void reset()
	{
		values.removeAllElements();
	}
 	public static void startMesure()
	{
		startTime=System.currentTimeMillis();
	}
 	/**
 	 * Logs the time since the last start or fix, then restarts the clock, so consecutive calls log
 	 * consecutive intervals.
 	 */
 	public static void fixMesure(String name)
	{
 		long time=System.currentTimeMillis();
 		values.addElement(name+" "+(time-startTime)+" ms");
 		startMesure();
	}
 	
 	public static String getString()
 	{
 		String res="";
 		for(int i=0;i<values.size();i++)
 		{
 			res+=values.elementAt(i)+"\n";
 		}
 		return res;
 	}
	
}
