/*
 * Menu handling for viewing and learning the strategist's skills under list id 7 and yes/no id
 * 248. Generating the list fills EqualIDs, which maps added rows to skill indices; hints and
 * clicks read that mapping. A click opens a confirm dialog, and a Yes rechecks points, level and
 * maximum level before sending a learn request to the server, then shows either the dialog again
 * or the list. getEffectValueForSkill formats a skill's effect as a fixed-point decimal with a
 * suffix.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import SyleNor.MenuList;

import Moduls.Skill;
import Moduls.Strategist;

import Resources.StringResources;

import java.util.Vector;

//Меню для обработки списка умений
public class SkillsMenuList extends MenuList{
	//Выбранный скилл
	public static int curSkill=0;
	
	//Зависимость индекса пункта в меню от номера скилла
	public int [] EqualIDs;
	
	//Создание экземпляра класса<br>
	//@param id - идентификатор меню<br>
	//@param background - меню для возврата<br>
	//@param strs - массив с заголовками пунктов меню 
	public SkillsMenuList(int id,int background,String []strs){super(id,background,strs);}
	
	//Событие для отображения подсказки по выбранному пункту меню<br>
	//@param menu - идентификатор меню<br>
	//@param numEl - номер вабранного пункта
    protected void onGenerateHintEvent(int menu, int numEl){
    	switch (menu){
    	case 7:{
 						   // numEl is a row number, so it is turned into a skill index through
 						   // EqualIDs from the last list generation.
 						   int skId=EqualIDs[numEl];
    					   showTopHintText(Skill.Skills[skId].nowInfo+getEffectValueForSkill(skId,0)+
    							          "\n\nСвободных баллов: "+Strategist.instance.GP_SkillPoints);}
    					   break;
    	}
    }
    
	//Событие для формирования табоицы заголовков пунктов меню<br>
	//@param menu - идентификатор меню<br>
    //@return - таблица заголовков пунктов меню
    protected Vector onGenerateItemsAndSkipsEvent(int menu){
    	Vector items;
    	switch (menu){
    	case 7:{
 						   items=super.onGenerateItemsAndSkipsEvent(menu);
 						   int d=0;
                           // EqualIDs has room for every skill, but only its first d entries are
                           // filled, in the order skills are added to items.
                           EqualIDs=new int[Skill.MaxSkills];
 						   for (int i=0;i<Skill.MaxSkills;i++){
 							   // A skill is listed when the race's required level plus the levels
 							   // already taken does not exceed the hero's level, or when it
 							   // already has at least one level. For example, a need of 3 with two
 							   // levels taken lists it at hero level 5.
 							   if ((Skill.Skills[i].NeedLevels[Strategist.instance.GP_Race]+Strategist.instance.GP_TotalSkillsLevels[i])<=Strategist.instance.GP_Level || Strategist.instance.GP_TotalSkillsLevels[i]>0){ 
 						        items.addElement("("+Integer.toString(Strategist.instance.GP_TotalSkillsLevels[i])+")"+Skill.Skills[i].Name);
 						        EqualIDs[d++]=i;
 						   }
 						   }
    		               break;
    	}
    	default:items=null;
    	}
    	return items;
    }
    
    //Событие выбора пункта меню<br>
	//@param menu - идентификатор меню<br>
	//@param numElem - номер выбранного пункта меню
    protected void onListClickEvent(int menu, int numElem)throws Exception{
    	switch (menu){
    	case 7:{
    			  
    				curSkill=EqualIDs[numElem];
					// The last valid level index is valueBySkillLvl.length-1, so a skill whose
					// next level would reach the length is reported as maxed and no dialog opens;
					// for example, length 4 with level 3 is maxed.
					if (Strategist.instance.GP_TotalSkillsLevels[curSkill]+1>=Skill.Skills[curSkill].valueBySkillLvl.length){
						 showFloatMessage("Навык\nмаксимального уровня");
						 break;
					}else if (Skill.Skills[curSkill].NeedLevels[Strategist.instance.GP_Race]+Strategist.instance.GP_SelfSkillsLevels[curSkill]<=Strategist.instance.GP_Level){ 
    			                 showYesNoMenu(248,
    			                  "Свободных баллов: "+Strategist.instance.GP_SkillPoints+"\n"+
    			                  Skill.Skills[curSkill].nowInfo+getEffectValueForSkill(curSkill,0)+"\n"+
    			                  Skill.Skills[curSkill].willInfo+getEffectValueForSkill(curSkill,1)+"\n"+
    			                  "Изучить?");
    			   }
    						   
					break;
    	}
    	}
    	
    }
	//Событие ответа на запрос ДаНет<br>
	//@param backIndex - Идентификатор меню<br>
	//@param answer - Ответ пользователя: true - Да, false - Нет
	protected void onYesNoEnterEvent(int backIndex, boolean answer)  throws Exception{
		switch (backIndex){
		case 248:{if (answer){
			               // All three checks run and each failing one shows its own message, so
			               // more than one message can appear before the request is skipped.
			               boolean can=true;
			               if (Strategist.instance.GP_SkillPoints<=0){
			            	    showFloatMessage(StringResources.S_TT_EVENTS[2]);
			            	    can=false;
			               }
			               if (Skill.Skills[curSkill].NeedLevels[Strategist.instance.GP_Race]+Strategist.instance.GP_SelfSkillsLevels[curSkill]>Strategist.instance.GP_Level){
			            	   showFloatMessage(StringResources.S_TT_EVENTS[4]);
			            	    can=false;			            	   
			               }
			               // This is the same limit as in the click handler, written as level+1 >
			               // length-1.
			               if (Strategist.instance.GP_TotalSkillsLevels[curSkill]+1>Skill.Skills[curSkill].valueBySkillLvl.length-1){
			            	   showFloatMessage("Не допускается");
			            	   can=false;			            	   			            	   
			               }
			               if (can){
			            	        // The progress bar starts before the request and stops after
			            	        // it in every case: success, wrong reply code or thrown
			            	        // exception.
			            	        Com.PrBarTh.Set(true);
			            	        NetRequest request = new NetRequest();
			            	        boolean learned=false;
		                            try{
		                               request.writeHeader(1402000);
		                               request.dos.writeInt(curSkill);
		                               Com.sendRequest(request);
		                               // Only reply code 1402001 counts as success; its payload is
		                               // applied before the checks below read Strategist state
		                               // again.
		                               if (request.dis.readInt()==1402001){
		                                   IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
		                                   learned=true;
		    		                   }
		                            }catch (Exception ex){ex.printStackTrace();}
		    		                Com.PrBarTh.Stop();
		    		                // On any failure the skill list is shown again and no success
		    		                // message appears.
		    		                if (!learned){
		    		                    showListMenu(7);
		    		                    break;
		    		                }
		    		                
		    		                showFloatMessage(StringResources.S_TT_EVENTS[1]);
			                            // After a success, the list is shown when no points are
			                            // left or the skill has reached its top level. Otherwise
			                            // the confirm dialog reopens with refreshed numbers, so
			                            // another level can be learned at once.
			                            if (Strategist.instance.GP_SkillPoints==0)showListMenu(7);
			                            else{
			                                if (Strategist.instance.GP_TotalSkillsLevels[curSkill]+1>=Skill.Skills[curSkill].valueBySkillLvl.length)
							                 showListMenu(7);
			                                else
					                         showYesNoMenu(248,
		    			                      "Свободных баллов: "+Strategist.instance.GP_SkillPoints+"\n"+
		    			                      Skill.Skills[curSkill].nowInfo+getEffectValueForSkill(curSkill,0)+"\n"+
		    			                      Skill.Skills[curSkill].willInfo+getEffectValueForSkill(curSkill,1)+"\n"+
		    			                      "Изучить?");
			                             }
			               }
			
			           }else
 					      showListMenu(7);
break;}
		}
		
	}
	
	//Метод для вычисления и составления строки, содержащей информацию об эффекте навыка<br>
	//@param skil - номер скилла<br>
	//@addToLvl - сдвиг в уровнях скилла<br>
	//@return - строка, описывающая эффект для данного скилла
	public String getEffectValueForSkill(int skil,int addToLvl){
		String effect;
		// A level shift past the last entry of valueBySkillLvl returns the max-level text instead
		// of a number.
		if (Strategist.instance.GP_TotalSkillsLevels[skil]+addToLvl>Skill.Skills[skil].valueBySkillLvl.length-1){
	           effect="Навык\nмаксимального уровня";
	           
	    }else{
		int val=Skill.Skills[skil].GetModificationForEff(Strategist.instance.GP_TotalSkillsLevels[skil]+addToLvl);
		// val is a fixed-point number scaled by divider; cel is its integer part and des the
		// absolute value of its fractional part.
		int cel=val/Skill.Skills[skil].divider;
		int des=Math.abs(val%Skill.Skills[skil].divider);
		int t=0,t2=0;
		effect=String.valueOf(cel);
		if (des>0){
		   t=Skill.Skills[skil].divider;
		   // t2 counts the digits of divider, and add is the digit count of des plus one; zeros
		   // are padded from add up to t2. For example, divider 100 and val 205 give cel 2, des 5,
		   // t2 3, add 2, one zero, and the result "2.05".
		   do{t/=10;t2++;}while (t>0);
		   t=des;
		   int add=0;
		   do{t/=10;add++;}while (t>0);
		   add++;
		   effect+=".";
		   for (int i=add;i<t2;i++)effect+="0";
		   effect+=des;
	    }
	
		// The suffix is appended only to numeric values, not to the max-level text.
		effect+=Skill.Skills[skil].Suffiks;
	    }
		return effect;
	}
}
