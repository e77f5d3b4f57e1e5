package Moduls;

import java.io.DataInputStream;
import java.io.IOException;

//Определяет одну часть моделек Стратега<br>
public class Body{
    public int shadowInd=0;
    //имя
    public String Name;
    //На какую высоту подпрыгивает при ходьбе часть тела при гчислении ориентации ноги, 0 - значит не подпрыгивает
    public int verticalOffset=0;
    public boolean jumping=true;
    
    //Первоначальное смещение изображения андеги относительно точки, которая находится в центре ее ходовой части
    public int HDX0;
    public int HDY0;
    //Рабочее смещение изображения андеги относительно точки, которая находится в центре ее ходовой части
    public int offX;
    public int offY;
    
    ImageLevelAreaDesc imgDesc;

    //Конструктор - заглушка
    public Body(){
    }
    
    //Считывание структуры данных части модельки Стратега из файла<br>
    //@param d - поток данных
    public Body(DataInputStream d){
        try{
        	Name=d.readUTF();
		    jumping=d.readBoolean();
            // adding must hold at least four values: start X and Y offsets, jump height and shadow
            // index.
            imgDesc=new ImageLevelAreaDesc(d);
            HDX0=imgDesc.adding[0];
	        HDY0=imgDesc.adding[1];
    	    verticalOffset=imgDesc.adding[2];
    	    shadowInd=imgDesc.adding[3];
    		// Centres the frame horizontally and puts its bottom at the anchor, e.g. frW=32 gives
    		// offX=-16. Odd widths round toward zero.
    		offX=-imgDesc.frW/2;
    	    offY=-imgDesc.rh;//смещение по вертикали
        }catch (IOException ex){ex.printStackTrace();}
    }
}
