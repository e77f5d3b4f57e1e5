/*
 * Reads a decoration's style, pass code, block flags, colour and image description from a stream,
 * then builds an animated sprite from that description and caches its size for drawing. A second
 * image description is read only when a flag before it is set.
 */
package Moduls;

import Engine.AnimSprite;

import java.io.DataInputStream;
import java.io.IOException;

//Класс для работы с достопримиательностями<br>
public class Decor{
	//Стиль
	public int style;
    //Графическое обозначение
	public AnimSprite Self=null;
	
	ImageLevelAreaDesc imgDesc;
	ImageLevelAreaDesc imgDescTransporant;
	//Смещение по вертекали
	public int Offset;
	//Допустимый отступ от задника уровня
	public int EncloseCoord;
	
	//Код достопримичательноти
	public int passCode;
	//Блокировка?
	public boolean GP_Block;
	//Разблик при активации достопримицательности?
	public boolean GP_UnBlock;
	//Цвет россыпи
	public int color;
	
	public boolean Anim;
	public int width;
	public int height;
	public int w2;
	
	//Конструктор<br>
    public Decor(){
    }
    
    public Decor(DataInputStream d){
        try{
        	style=d.readInt();
        	passCode=d.readInt();
        	GP_Block=d.readBoolean();
        	GP_UnBlock=d.readBoolean();
    		color=d.readInt();
            imgDesc=new ImageLevelAreaDesc(d);
            // This flag decides whether a second image description follows in the stream; without
            // it imgDescTransporant stays null.
            boolean has=d.readBoolean();
            if (has)imgDescTransporant=new ImageLevelAreaDesc(d);
            else imgDescTransporant=null;
	        // The first two adding values of the image description hold the vertical offset and
	        // the enclose coordinate.
	        Offset=imgDesc.adding[0];
    	    EncloseCoord=imgDesc.adding[1];
    	    Self=new AnimSprite(imgDesc);
    		// Anim is true for any frame count other than one.
    		Anim=imgDesc.numFrames==1?false:true;
    	}catch (IOException ex){ex.printStackTrace();}
    	width=Self.sw;
    	height=Self.sh;
    	// w2 is half the width, rounded down; for example, width 33 gives 16, which is used to
    	// centre the sprite on its x coordinate.
    	w2=width/2;
    }
	
}
