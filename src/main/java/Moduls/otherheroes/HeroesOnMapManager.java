/*
 * Keeps the list of other heroes on the current map and merges network updates into it in two
 * steps. loadHeroes parses a packet into a pending array and sets a flag; applyHeroes, when that
 * flag is set, matches pending records by id against the displayed heroes, updates or adds them,
 * and returns unused records and vanished heroes to a pool that create reuses. isFreeForLoad
 * reports whether the last packet has been applied, and the pending fields are volatile so writes
 * by loadHeroes are visible to the thread calling applyHeroes.
 */
package Moduls.otherheroes;

import Base.GameWalkPathElement;

import Moduls.chat.Chat;
import Moduls.chat.ChatMessage;

import java.io.DataInputStream;
import java.util.Vector;

public class HeroesOnMapManager {

    public static HeroesOnMapManager instance = new HeroesOnMapManager();

    /**
     * Map index of the displayed heroes, -1 until the first apply; a different incoming index
     * makes applyHeroes reset paths.
     */
    public int forMapInd = -1;
    public Vector heroes = new Vector(); //у всех только для тек.карты


    private int incomeForMapInd;
    private boolean isOldHeroesTilNextLoad = false;
    /**
     * Pool of released heroes, reused from the end; free does not clear them, create does.
     */
    private Vector cach = new Vector();
    private volatile HeroOnMap[] incomeHeroes = null;
    private volatile boolean haveIncomeHeroes = false;

    private  HeroesOnMapManager()
    {
    }

    public boolean isOldHeroesTilNextLoad()
    {
        return isOldHeroesTilNextLoad;
    }

    public void markHeroesAsOldTilNextLoad()
    {
        isOldHeroesTilNextLoad =true;
    }

    private HeroOnMap create()
    {
        HeroOnMap heroOnMap;
        if (cach.size() > 0) {
            heroOnMap = (HeroOnMap) cach.elementAt(cach.size() - 1);
            cach.removeElementAt(cach.size() - 1);
            heroOnMap.clear();
        } else {
            heroOnMap = new HeroOnMap();
        }
        return heroOnMap;
    }

    private void free(HeroOnMap heroOnMap)
    {
        cach.addElement(heroOnMap);
    }

    public boolean isFreeForLoad(){
        return (!haveIncomeHeroes);
    }

    /**
     * Packet: short map index, byte count, then per hero an int id and a flag byte; 0x01 means
     * only a full record follows, otherwise path points follow and 0x02 adds a full record, 0x04
     * marks the hero attackable, and 0x20 appends a short mob index.
     */
    public void loadHeroes(final DataInputStream dis) throws Exception
    {

        this.incomeForMapInd=dis.readShort();
        incomeHeroes=new HeroOnMap[dis.readByte()];
        for (int i = 0; i < incomeHeroes.length; i++)
        {

            HeroOnMap heroOnMap= create();
            incomeHeroes[i]=heroOnMap;

            heroOnMap.id = dis.readInt();

            ChatMessage headMessage = Chat.instance.findHeadMessage(heroOnMap.id);
            if (headMessage != null)
                heroOnMap.headMessage = headMessage;

            final byte flags=dis.readByte();
            heroOnMap.incomeFlags=flags;

            // The full record carries the position, so the path stays empty and incomeResetPath
            // makes applyHeroes move the hero there.
            if ((flags&0x01)>0){

                heroOnMap.path=new Vector();
                heroOnMap.incomeIsFull=true;

                heroOnMap.incomeResetPath=true;

                heroOnMap.loadFromNet(dis);
            }else
            {//path

                // Each point is short x, short y and byte direction.
                final byte lc=dis.readByte();

                heroOnMap.path=new Vector();
                for (int pi=0;pi<lc;pi++)
                {
                      final GameWalkPathElement gme=new GameWalkPathElement(dis.readShort(),dis.readShort(),dis.readByte());
                      // A negative direction marks a reset point: it is made positive, the hero is
                      // placed there and points read earlier are dropped, so points A, B, C with C
                      // marked leave the path as just C.
                      if (gme.watchDirection<0)
                      {
                          gme.watchDirection =(byte)-gme.watchDirection;

                          heroOnMap.incomeResetPath=true;
                                  heroOnMap.cx= Math.abs(gme.x);
                                  heroOnMap.cy= Math.abs(gme.y);
                                  heroOnMap.watchDirection=gme.watchDirection;

                          if (heroOnMap.path.size()>0)
                          {
                              heroOnMap.path.removeAllElements();
                          }
                      }
                      heroOnMap.path.addElement(gme);
                }
                
                if ((flags&0x02)>0)
                {
                    heroOnMap.incomeIsFull=true;

                    heroOnMap.loadFromNet(dis);
                }
            }

            heroOnMap.availAtack=(flags&0x04)>0;
            // Without 0x08 there are no swords; with it, 0x10 selects open, otherwise closed.
            heroOnMap.swords=((flags&0x08)!=0) ? ((flags&0x10)!=0) ? HeroOnMap.SWORDS_STATE_OPEN: HeroOnMap.SWORDS_STATE_CLOSE : HeroOnMap.SWORDS_STATE_NONE;

            if ((flags&0x20)!=0)
            {
                heroOnMap.incomeFightingData=true;
                heroOnMap.fightingWithMobInd=dis.readShort();
            }
        }
         // Set only after the array is fully filled, so applyHeroes never sees a partial packet.
         haveIncomeHeroes=true;
    }

    public void applyHeroes()
    {
        if (haveIncomeHeroes){
        try
        {

               boolean resetPathBecouseMapChange=(forMapInd!=incomeForMapInd);

               forMapInd=incomeForMapInd;

               // Matched heroes are removed from this old list, so whatever remains afterwards has
               // left the map.
               final Vector wasHeroes=heroes;


              
               heroes = new Vector();

                for (int i = 0; i < incomeHeroes.length; i++)
                {

                    final HeroOnMap oh=incomeHeroes[i];


                    HeroOnMap wasHero=null;
                    for (int j=0;j<wasHeroes.size();j++)//ищем его в старых
                    {
                        HeroOnMap hero=(HeroOnMap)wasHeroes.elementAt(j);
                        if (hero.id==oh.id)
                        {
                            wasHero=hero;

                            wasHeroes.removeElementAt(j);

                            break;
                        }
                    }

                    if (wasHero==null) //если его небыло и пришли полные данные добавляем его
                    {

                         // An unknown hero without a full record has no name or graphic to show,
                         // so the record goes back to the pool.
                         if (oh.incomeIsFull)
                         {
                           heroes.addElement(oh);
                         }else
                         {
                             free(oh);
                         }
                    } else
                    {//он есть

                        heroes.addElement(wasHero);

                        // oh is still read below; this works because pooled objects are only
                        // cleared when create hands them out, which does not happen inside this
                        // loop.
                        free(oh);

                        wasHero.headMessage=oh.headMessage;

                        wasHero.availAtack=oh.availAtack;

                        wasHero.swords=oh.swords;
                        
                        if (oh.incomeFightingData)
                        {
                            wasHero.fightingWithMobInd=oh.fightingWithMobInd;
                        }

                        // On a map change the old path is dropped and the hero placed at the first
                        // incoming point.
                        if (resetPathBecouseMapChange)
                        {
                            wasHero.clearPath();
                             if (oh.path.size()>0){
                                    final GameWalkPathElement gme=(GameWalkPathElement)oh.path.elementAt(0);
                                  wasHero.cx= Math.abs(gme.x);
                                  wasHero.cy= Math.abs(gme.y);
                                  wasHero.watchDirection=gme.watchDirection;
                            }else
                            {
                                if (!oh.incomeIsFull){//пути уже нет и в сообщении кроме пути ничего не было
                                  //самого героя не показываем, иначе покажем и он должен тут же исчезнуть,
                                  //так как он пришел в неверный по координатам тайл
                                  wasHero.cx = -1;
                                  wasHero.cy = -1;
                              }
                            }
                        }
                        
                        // A full record may also reset the position and empty the path before the
                        // new points are appended below.
                        if (oh.incomeIsFull)
                        {
                            wasHero.copyFromIncomeToWasForFullIncome(oh);
                        }


                      // Appended points extend the current path; their count drives the catch-up
                      // speed in iterate.
                      wasHero.onIncomeLeftPathCount=oh.path.size();
                      for (int pathInd=0;pathInd<oh.path.size();pathInd++)
                      {
                          
                          wasHero.path.addElement(oh.path.elementAt(pathInd));
                      }
                    }
                }

                
                // Heroes absent from the packet are released to the pool.
                for (int i=0;i<wasHeroes.size();i++)
                {
                    HeroOnMap wasHero=(HeroOnMap)wasHeroes.elementAt(i);
                    free(wasHero);
                }
                
           
                incomeHeroes=null;
            }finally
            {
                // Cleared even if merging throws, so isFreeForLoad lets the next packet load.
                isOldHeroesTilNextLoad =false;
                haveIncomeHeroes=false;
            }
        }
    }

    
}
