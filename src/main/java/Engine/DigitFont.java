/*
 * Draws integers with one image per digit plus a minus sign, loaded from PicsFolder as 0.png to
 * 9.png and -.png. Write lays digits out left to right starting at cx, while WriteRight treats cx
 * as the right edge. Both split the value into the static pr buffer, which every instance shares.
 */
package Engine;

import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DigitFont {
	
	
/**
 * 19 slots, enough for the digits of any positive long.
 */
static public int[] pr = new int[19];

public Image[] Digits;
public int Sizes[][];


/***********************************************************************/

public DigitFont(String PicsFolder)
	{
	int[] s = {11,2};
	// Reflection builds an 11 by 2 table: rows 0 to 9 for the digits and row 10 for the minus,
	// with width and height as columns.
	Sizes = (int[][])Array.newInstance(Integer.TYPE, s);
	
	Digits = new Image[11];
	
	for (int i=0;i<10; i++)
		{
		try {
				Digits[i] =Image.createImage (PicsFolder+Integer.toString(i)+".png");}
		catch(Exception e){e.printStackTrace();}
		Sizes[i][0]=Digits[i].getWidth();
		Sizes[i][1]=Digits[i].getHeight();
		}
	
	try {
			Digits[10] =Image.createImage (PicsFolder+"-"+".png");}
	catch(Exception e){e.printStackTrace();}
	Sizes[10][0]=Digits[10].getWidth();
	Sizes[10][1]=Digits[10].getHeight();
	
	
	} 
/***********************************************************************/
public void Write(long val,int cx,int cy,Graphics DBuff)
{
	  int tx=cx;
	  long p=val;
	  int n=-1;
	 
	  if (val==0L) {DBuff.drawImage(Digits[0],tx,cy,0);}
	  else
	  {
		if (val<0){DBuff.drawImage(Digits[10],tx,cy,0);
	  	 	  	   tx+=Sizes[10][0];p=-p;}
		//--- Разбиение на цифры
		while (p>0)
		  {
		   // Digits come out least significant first, e.g. 305 stores pr = 5, 0, 3 with n = 2, so
		   // the loop below draws from n down.
		   int s=(int)(p%10L);
		   p/=10L;

		   n++;pr[n]=s;
		  }
		//--- Вывод цифр
		for (;n>=0;n--)
		{
		   DBuff.drawImage(Digits[pr[n]],tx,cy,0);
		   tx+=Sizes[pr[n]][0];
		}
	  }

}
/***********************************************************************/
public void WriteRight(int val,int cx,int cy,Graphics DBuff)
{
  int tx=cx;
  int p=val;
  int n=-1;
 //--- Вывод нуля
  if (val==0) {DBuff.drawImage(Digits[0],tx-Sizes[0][0],cy,0);}
  //----------------------------
  else
  {
	if (val<0) {p=-p;}
	//--- Разбиение на цифры
	while (p>0)
	  {
	   int s=p%10;
	   p/=10;

	   n++;pr[n]=s;
	  }
	//--- Вывод цифр
	for (p=0;p<=n;p++)
	{
	   // Starting at the right edge, each digit steps left by its own width before drawing, least
	   // significant first; for -42 this draws 2, then 4, then the minus at the far left.
	   tx-=Sizes[pr[p]][0];
	   DBuff.drawImage(Digits[pr[p]],tx,cy,0);
	}
	//----------------------------
	if (val<0) {tx-=Sizes[10][0];
				DBuff.drawImage(Digits[10],tx,cy,0);
				p=-p;}
  }  
}
/***********************************************************************/
}
