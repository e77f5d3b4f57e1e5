package Moduls;

import java.io.DataInputStream;
import java.io.IOException;

public class BattleInfo{
	//Название сражения
	public String Name;
	//Вступительный текст сражения
	public String Intro;
	//Окончание битвы в случае победы
	public String WinAutro;
	//Окончание битвы в случае поражения
	public String LoseAutro;
	//головной убор генерала противника
	public int GenHead;
	
	public String atackInfo;
	
    public class ArmyMan{
    	public int type;
    	public int count;
    	public int head;
    	public ArmyMan(int Type,int Count,int Head){
    		type=Type;
    		count=Count;
    		head=Head;
    	}
    }
    
  //Начальное расположение вовиков
    public Higher[] Highers;
    
    //Тип воинов вышних
    public ArmyMan[] Army;
    
   //Загрузка из потока
    public void LoadFromStream(DataInputStream ds){
    	try{
		   Name=ds.readUTF();
		   Intro=ds.readUTF();
		   WinAutro=ds.readUTF();
		   LoseAutro=ds.readUTF();
  	       GenHead=ds.readInt();
 	       // Army always starts empty; the stream carries no army records.
 	       Army=new ArmyMan[0];
  	       // The count is a signed byte, so the stream must keep it within 0..127.
  	       Highers=new Higher[ds.readByte()];
  	       for (int i=0;i<Highers.length;i++){
  	    	   Highers[i]=new Higher();
  	    	   Highers[i].LoadFromStream(ds);
  	       }
  	       // Read after all Higher records, so each Higher.LoadFromStream must consume exactly its
  	       // own bytes.
  	       atackInfo=ds.readUTF();
    	}catch (IOException ex){}
    }
}
