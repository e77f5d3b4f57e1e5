/*
 * Menu that fetches names from the server each time its items are generated and adds them under a
 * heading row. The reply's help text is kept in a static field and shown as the hint for every
 * row.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.NetRequest;

import SyleNor.MenuList;

import java.util.Vector;

public class TrustMenuList extends MenuList{
	
	private static String helpText="";
	
	public TrustMenuList(int id,int background,String strs[]){
		super(id,background,strs);}
	
	//Информационное сообщение
    protected void onGenerateHintEvent(int menu, int numElem){
    	showTopHintText(helpText);		
	}

    
    //Пункты
    protected Vector onGenerateItemsAndSkipsEvent(int menu){
    	  Vector items = super.onGenerateItemsAndSkipsEvent(menu);
    	
    	    Com.PrBarTh.Set(true);
    	    NetRequest request = new NetRequest();
    	    // helpText is set to the error text first, so a wrong reply code or a failed read
    	    // leaves that text shown.
    	    helpText="Произошла ошибка!";
            try{
                request.writeHeader(4200000);
                Com.sendRequest(request);
                // On reply 4200001 the stream holds the help text, then a count, then that many
                // names. A count of zero shows only the heading row.
                if (request.dis.readInt()==4200001){
                	helpText= request.dis.readUTF();
            		items.addElement("Подопечные:");
                	int q=request.dis.readInt();
                	for (int i=0;i<q;i++)
                		items.addElement(request.dis.readUTF());
                }
             }catch (Exception ex){ex.printStackTrace();}
            Com.PrBarTh.Stop();
            
            showTopHintText(helpText);
    
    
    
		return items;
	}

}
