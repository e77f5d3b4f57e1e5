/*
 * Holds the game's shared images and animated sprites in static fields, filled from PNG resources
 * under /Data/All/ or from server data streams. loadCommonImages must run before the no-argument
 * loadAnimSprites. In light-graphics mode (Com.drawCover false) it rewrites rows of
 * c_animSprts_nms, and loadAnimSprites builds its AnimSprite objects from that table.
 * loadBaseImages picks the waiting-screen images by the same flag. addForAtlasing then gathers
 * everything loaded into a caller's Vector. The stream readers check counts through readCount, and
 * loadStrategGameImages fills one array across several calls, keeping its write position in
 * strategGameImagesPhaseLastInd.
 */
package Base;

import Engine.AnimSost;
import Engine.AnimSprite;

import Moduls.ImageLevelAreaDesc;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ImagesGlobal
{
    //Рисуемые индексы
    public static final int IND_CHAT_CLOUD_SMALL= 4;
    public static final int IND_CHAT_CLOUD= 5;
    public static final int IND_COVER_ENEMYS= 12;
    public static final int IND_COVER_FRIENDS= 13;
    public static final int IND_COVER_ME= 14;
    public static final int IND_MOB_COUNT_1= 15;
    public static final int IND_MOB_COUNT_2= 16;
    public static final int IND_MOB_COUNT_3= 17;
    public static final int IND_MOB_COUNT_4= 18;
    public static final int IND_MOB_COUNT_5= 19;
    public static final int IND_MOB_COUNT_6= 20;
    public static final int IND_FRAME_FIRE= 21;
    public static final int IND_FRAME_ICE= 22;
    public static final int IND_FRAME_NORMAL= 23;
    public static final int IND_CLOUD_SWORDS_CROSS= 24;
    public static final int IND_CLOUD_SWORDS_AVAILABLE= 25;
    //levels
    public static final int IND_QUEST_COMPASS_GROUND= 26;
    public static final int IND_QUEST_SIGNE_DONE= 27;
    public static final int IND_QUEST_SIGNE_HAVE= 28;
    public static final int IND_QUEST_SIGNE_PRGRESS= 29;
    public static final int IND_QUEST_SIGNE_WILL= 30;
    public static final int IND_SIGN_INFO= 31;
    public static final int IND_SIGN_TRADER= 32;
    public static final int IND_SELECT_LT_RED= 33;
    public static final int IND_SELECT_LT_GREEN= 34;
    public static final int IND_SELECT_LT_YELLOW= 35;
    public static final int IND_SELECT_LB_RED= 36;
    public static final int IND_SELECT_LB_GREEN= 37;
    public static final int IND_SELECT_LB_YELLOW= 38;
    public static final int IND_PASS_TOP= 39;
    public static final int IND_PASS_BOT= 40;
    public static final int IND_PASS_LEFT= 41;
    public static final int IND_PASS_RIGHT= 42;
    public static final int IND_UNKNOWN_SKIP= 43;
    public static final int IND_CLOUD_DIF_GREEN= 9;
    public static final int IND_CLOUD_DIF_RED= 9;
    public static final int IND_CLOUD_DIF_YELLOW= 7;
    public static final int IND_CLOUD_DIF_BLUE= 10;
    public static final int IND_CLOUD_DIF_PURPLE= 43; 
    public static final int IND_MARK_GREEN= 44;
    //Базовые анимированные спрайты
    public static final int ANIM_CLIENT_DYING_MOB= 4;
    public static final int ANIM_CLIENT_DYING_HERO= 35;
    public static final int ANIM_TARGET_GROUND= 8;
    public static final int ANIM_TARGET_GROUND_OTHER= 12;
    public static final int ANIM_TARGET_UNIT= 9;
    public static final int ANIM_TARGET_UNIT_OTHER= 13;
    //Значения смещения в некоторых таблицах
    public static final int ADDING_BASE_X= 0;
    public static final int ADDING_BASE_Y= 1;
    //Источники данных
    //Базовые анимации и их состояния
    public static AnimSost[] GSprtsSost;
    public static AnimSprite[] animClientSprites;
    //Спрайты, добавленные сервером
    public static AnimSprite[] animServerSprites= null;
    //Доп. таблица данных
    public static ImageLevelAreaDesc[] addingAnimSprites= null;
    public static Image deadMob;
    public static Image deadHero;
    public static Image lifeBar;
    public static Image playersIcon;
    public static Image iconAtack;
    public static Image effectIconStand;
    public static Image effectIconDesarm;
    public static Image effectIconProtection;
    public static Image uiSideArrow;
    public static Image iconChatDisable;
    public static Image iconChatCommon, iconChatClan, iconChatPrivate, iconChatParty;
    public static Image iconChatCommonSelect, iconChatClanSelect, iconChatPrivateSelect, iconChatPartySelect;
    public static Image hitEffectKrit, hitEffectDodge, hitEffectBlock;
    public static Image worldMapPlayerPosition, worldMapQuest;
    public static Image iconBattleFriends, iconBattleEnemys, iconStepBack, iconSurrender;
    public static Image iconBattleOffscreenEnemy, iconBattleOffscreenFriend, iconBattleOffscreenMy;
    public static Image iconPoisoned;
    public static Image iconParalized;
    public static Image iconStopSkills;
    public static Image iconHorror;
    public static Image buffDamageUp, buffDamageDown, buffHealthUp, buffHealthDown, buffAtackUp,
            buffAtackDown, buffDefenceUp, buffDefenceDown, buffSpeedUp, buffSpeedDown,
            buffMoveUp, buffMoveDown, buffRangeUp, buffRangeDown,
            buffRegenAdd, buffAcidAdd, buffPoisAdd, buffAcidRem, buffPoisRem, buffParalizeRem,
            buffFriendsUp, buffFriendsDown, buffEnemysUp, buffEnemysDown, buffAnswerUp, buffAnswerDown;
    public static Image heartAcid, heartRegen;
    public static Image joystickStick;
    public static Image[] battleAtacksIconsOverHead;
    public static Image[] ragesIcons;
    public static Image[] Cursors;
    public static int strategGameImagesPhasesCount;
    public static Image[] strategGameImages;
    /**
     * Index of the last slot written in strategGameImages. It is set to -1 on phase 0 and carried
     * across calls, so later phases continue where the previous portion stopped.
     */
    private static int strategGameImagesPhaseLastInd;
    //Новые спрайты
    public static Image questCompass, questMinimapHave, questMinimapDone;
    public static Image loadingSnake, loadingSmoke0;
    public static Image loadingSmoke1;

    /**
     * Each row is {file base name, second AnimSprite constructor argument, first AnimSprite
     * constructor argument}. The trailing comment on each row is its index. The array is final,
     * but its rows are replaced in place by loadCommonImages, and the ANIM_ constants address rows
     * by position.
     */
    public static final String [][] c_animSprts_nms =
    {
        {"Hand", "500", "16"},          //0
        {"atkBash", "150", "16"},       //1
        {"atkArrows", "10", "16"},      //2
        {"atkKlac", "95", "16"},        //3
        {"deathMob", "250", "46"},      //4
        {"atkSur", "200", "16"},        //5
        {"expl", "150", "48"},          //6
        {"atkMag", "200", "16"},        //7
        {"APM1_", "110", "36"},         //8
        {"APH1_", "110", "35"},         //9
        {"Dinar", "333", "8"},          //10
        {"Skull", "333", "8"},          //11
        {"APM2_", "110", "36"},         //12
        {"APH2_", "110", "35"},         //13
        {"atkAxe", "333", "21"},        //14
        {"atkSword", "333", "21"},      //15
        //Начало альтернативных атак
        {"atkAside", "200", "16"},      //16
        {"atkSnow", "200", "16"},       //17
        {"atkMage", "200", "16"},       //18
        {"atkFire", "200", "16"},       //19
        {"atkBomb", "200", "16"},       //20
        {"atkRage1", "133", "50"},      //21
        {"atkHeal", "200", "16"},       //22
        {"atkRage2", "133", "46"},      //23
        {"atkRage3", "133", "70"},      //24
        {"atkDeadRune", "200", "16"},   //25
        {"atkLive", "200", "16"},       //26
        {"atkArch", "333", "21"},       //27
        //Лучники, файерболы, и другие, которые могут лететь
        {"atkArrow", "10000", "24"},    //28         
        {"atkMagicBall", "10000", "17"},//29
        {"atkWeapons", "10000", "37"},  //30
        {"atkSkill0", "133", "68"},     //31
        {"atkSkill1", "133", "32"},     //32
        {"atkSkill2", "200", "106"},    //33
        {"atkSkill3", "133", "126"},    //34
        {"deathHero", "250", "62"},     //35
        {"heartSkill", "120", "22"},    //36
        {"heartWeapon", "120", "25"},   //37
        {"heartMagic", "120", "30"},    //38
    };

    /**
     * Loads the fixed interface, cursor, buff and effect icons. In light-graphics mode it first
     * swaps several animation rows for lighter files. Com.drawCover must already be set, and this
     * must run before the no-argument loadAnimSprites so the swapped rows take effect.
     */
    public static void loadCommonImages()
    {
        try
        {
//Облегченная графика
            if (!Com.drawCover)
            {
                // The replacement goes into the shared static table and nothing here restores it.
                // Once light mode has run, the heavy rows are gone for the life of the process.
                c_animSprts_nms[6] = new String[] {"_oldExpl", "200", "32"};
                c_animSprts_nms[4] = new String[] {"_oldDead", "333", "24"};
                c_animSprts_nms[35] = new String[] {"_oldDead", "333", "24"};
                c_animSprts_nms[36] = new String[] {"empty", "10000", "1"};
                c_animSprts_nms[37] = new String[] {"empty", "10000", "1"};
                c_animSprts_nms[38] = new String[] {"empty", "10000", "1"};
                // Rows 31 and 33 now reference the very same String[] as row 20, and rows 32 and
                // 34 share rows 22 and 26. Those rows are not rewritten above, so the aliases
                // point at unchanged entries.
                c_animSprts_nms[31] = c_animSprts_nms[20];
                c_animSprts_nms[32] = c_animSprts_nms[22];
                c_animSprts_nms[33] = c_animSprts_nms[20];
                c_animSprts_nms[34] = c_animSprts_nms[26];
            }            
            
            String root= "/Data/All/";
            //Общие иконки суперудара
            Image rageI= Image.createImage(root + "atkRage1Icon.png");
            // Four slots, where slots 0 and 1 hold the same image object.
            ragesIcons= new Image[]
            {
                rageI,
                rageI,
                Image.createImage(root + "atkRage2Icon.png"),
                Image.createImage(root + "atkRage3Icon.png")
            };
            //Иконка для более-менее обычных
            Image genI= Image.createImage(root + "atkRageIcon.png");
            //Значки поверх головы
            battleAtacksIconsOverHead= new Image[]
            {
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                genI,
                genI,
                genI,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                Image.createImage(root + "atkSkill0Icon.png"),
                Image.createImage(root + "atkSkill1Icon.png"),
                Image.createImage(root + "atkSkill2Icon.png"),
                Image.createImage(root + "atkSkill3Icon.png"),
            };
            if (Com.drawCover)
            {
                deadMob = Image.createImage(root + "deadMob.png");
                deadHero = Image.createImage(root + "deadHero.png");
            }
            else //Облегченная графика
            {
                deadMob= Image.createImage(root + "_oldDeadBody.png");
                // Both fields point at one image in light mode, so addForAtlasing adds that image
                // twice.
                deadHero= deadMob;
            }
            lifeBar= Image.createImage(root + "empty.png");
            playersIcon= Image.createImage(root + "str_head.png");
            iconAtack= Image.createImage(root + "atack_icon.png");
            uiSideArrow= Image.createImage(root + "ui_side_arrow_25.png");
            iconChatDisable= Image.createImage(root + "post_disable.png");
            iconChatCommon= Image.createImage(root + "post1.png");
            iconChatClan= Image.createImage(root + "post2.png");
            iconChatPrivate= Image.createImage(root + "post3.png");
            iconChatParty= Image.createImage(root + "post4.png");
            iconChatCommonSelect= Image.createImage(root + "post1_select.png");
            iconChatClanSelect= Image.createImage(root + "post2_select.png");
            iconChatPrivateSelect= Image.createImage(root + "post3_select.png");
            iconChatPartySelect= Image.createImage(root + "post4_select.png");
            iconBattleOffscreenEnemy= Image.createImage(root + "battle_offscreen_icon_enemy.png");
            iconBattleOffscreenFriend= Image.createImage(root + "battle_offscreen_icon_friend.png");
            iconBattleOffscreenMy= Image.createImage(root + "battle_offscreen_icon_my.png");
            //Эффекты удара
            hitEffectKrit= Image.createImage(root + "hit_krit.png");
            hitEffectDodge= Image.createImage(root + "hit_dodge.png");
            hitEffectBlock= Image.createImage(root + "hit_block.png");

            worldMapPlayerPosition= Image.createImage(root + "world_map_player.png");
            worldMapQuest= Image.createImage(root + "world_map_quest.png");

            iconBattleFriends= Image.createImage(root + "battle_friends_icon.png");
            iconBattleEnemys= Image.createImage(root + "battle_enemys_icon.png");
            iconStepBack= Image.createImage(root + "stepback_icon.png");
            iconSurrender= Image.createImage(root + "surrender_icon.png");

            //Курсоры
            Cursors= new Image[11];
            Cursors[0]= Image.createImage(root + "Cursors/Fist.png");
            Cursors[1]= Image.createImage(root + "Cursors/Hand.png");
            Cursors[2]= Image.createImage(root + "Cursors/Sword.png");
            Cursors[3]= Image.createImage(root + "Cursors/Walk.png");
            Cursors[4]= Image.createImage(root + "Cursors/Jaw.png");
            Cursors[5]= Image.createImage(root + "Cursors/NoWalk.png");
            Cursors[6]= Image.createImage(root + "Cursors/Flag.png");
            Cursors[7]= Image.createImage(root + "Cursors/Rage.png");
            Cursors[8]= Image.createImage(root + "Cursors/Item.png");
            Cursors[9]= Image.createImage(root + "Cursors/ArrowUp.png");
            Cursors[10]= Image.createImage(root + "Cursors/ArrowUpRight.png");

            //Иконки яда и паралича
            iconPoisoned= Image.createImage(root + "hearts/Poison.png");
            iconParalized= Image.createImage(root + "hearts/Paralize.png");
            //Сфетофор
            iconStopSkills= Image.createImage(root + "hearts/stop_skill.png");
            //Иконка Страха
            iconHorror= Image.createImage(root + "Horror.png");

            // Buff icons live one folder below root, so this prefix is built once and reused.
            String buffs= root + "buffs/";
            //Базовые баффы 4гр
            buffDamageUp= Image.createImage(buffs + "buff_dmg_u.png");
            buffDamageDown= Image.createImage(buffs + "buff_dmg_d.png");
            buffHealthUp= Image.createImage(buffs + "buff_heal_u.png");
            buffHealthDown= Image.createImage(buffs + "buff_heal_d.png");

            //Базовые баффы 3гр
            buffAtackUp= Image.createImage(buffs + "buff_atack_u.png");
            buffAtackDown= Image.createImage(buffs + "buff_atack_d.png");
            buffDefenceUp= Image.createImage(buffs + "buff_def_u.png");
            buffDefenceDown= Image.createImage(buffs + "buff_def_d.png");

            //Базовые баффы 2гр
            buffSpeedUp= Image.createImage(buffs + "buff_spd_u.png");
            buffSpeedDown= Image.createImage(buffs + "buff_spd_d.png");
            buffMoveUp= Image.createImage(buffs + "buff_move_u.png");
            buffMoveDown= Image.createImage(buffs + "buff_move_d.png");
            buffRangeUp= Image.createImage(buffs + "buff_range_u.png");
            buffRangeDown= Image.createImage(buffs + "buff_range_d.png");
            buffFriendsUp= Image.createImage(buffs + "buff_friends_u.png");
            buffFriendsDown= Image.createImage(buffs + "buff_friends_d.png");
            buffEnemysUp= Image.createImage(buffs + "buff_enemys_u.png");
            buffEnemysDown= Image.createImage(buffs + "buff_enemys_d.png");
            buffAnswerUp= Image.createImage(buffs + "buff_ans_u.png");
            buffAnswerDown= Image.createImage(buffs + "buff_ans_d.png");
            //Статусные ефекты
            buffRegenAdd= Image.createImage(buffs + "buff_regen_add.png");
            buffAcidAdd= Image.createImage(buffs + "buff_acid_add.png");
            buffPoisAdd= Image.createImage(buffs + "buff_pois_add.png");
            buffAcidRem= Image.createImage(buffs + "buff_acid_rem.png");
            buffPoisRem= Image.createImage(buffs + "buff_pois_rem.png");
            buffParalizeRem= Image.createImage(buffs + "buff_paralize_rem.png");
            
            //Тоже сердечки
            heartAcid= Image.createImage(root + "hearts/acid.png");
            heartRegen= Image.createImage(root + "hearts/regen.png");
            //Ефекты статуса юнитов
            effectIconStand= Image.createImage(root + "hearts/stand.png");
            effectIconDesarm= Image.createImage(root + "hearts/desarm.png");
            effectIconProtection= Image.createImage(root + "hearts/protection.png");
			
			
            //палка джойстика
            joystickStick= Image.createImage(root + "itrfc/joystick_stick.png");
			
			
            //Квестовые значки
            questCompass= Image.createImage(root + "quest_compass.png");
            questMinimapHave= Image.createImage(root + "quest_minimap_have.png");
            questMinimapDone= Image.createImage(root + "quest_minimap_done.png");
        }
        catch (Exception e)
        {
            // A failed load prints the trace and the method returns normally. Fields assigned
            // before the failing image keep their new values. Fields after it keep whatever they
            // held before, which is null on a first call.
            e.printStackTrace(); 
        }
    }

    //чтение и установка базового набора спрайтов
    static void loadAnimSprites()
    {
        // Both arrays take their length from the table, so they always match it row for row.
        animClientSprites= new AnimSprite[c_animSprts_nms.length];
        GSprtsSost= new AnimSost[c_animSprts_nms.length];
        for (int i= 0; i < c_animSprts_nms.length; i++)
        {
            // Column 2 goes first and column 1 second. Row 0 {"Hand", "500", "16"} yields new
            // AnimSprite(16, 500, "/Data/All/Hand.png"). A non-numeric cell throws
            // NumberFormatException, which is not caught here.
            animClientSprites[i]= new AnimSprite(Integer.parseInt(c_animSprts_nms[i][2]),
                    Integer.parseInt(c_animSprts_nms[i][1]),
                    ("/Data/All/" + c_animSprts_nms[i][0] + ".png"));
            GSprtsSost[i]= new AnimSost(i);
            GSprtsSost[i].Reset();
        }
    }

    //чтение и установка доп. спрайтов
    static public void loadAnimSprites(DataInputStream dis) throws Exception
    {
        // A negative count is rejected before any record is read.
        int count= readCount(dis.readInt());
        Vector list= new Vector();
        for (int i= 0; i < count; i++)
        {
            list.addElement(new AnimSprite(new ImageLevelAreaDesc(dis)));
        }
        AnimSprite[] sprites= new AnimSprite[list.size()];
        list.copyInto(sprites);
        // The field is assigned only after every record has parsed. If the stream fails partway,
        // the exception propagates and the previous animServerSprites stays in place.
        animServerSprites= sprites;
    }

    /**
     * Returns the value unchanged when it is zero or positive, and throws IOException when it is
     * negative. Callers use it both for element counts and for byte lengths.
     */
    private static int readCount(int count) throws IOException
    {
        if (count < 0)
        {
            throw new IOException("Invalid count: " + count);
        }
        return count;
    }

    /**
     * Reads exactly length bytes in pieces of at most 4096. For example, 10000 is read as 4096,
     * 4096 and 1808. The output buffer therefore grows with the bytes actually received, and no
     * array of the declared size is allocated up front. readFully throws EOFException if the
     * stream ends early.
     */
    private static byte[] readBytes(DataInputStream dis, int length) throws IOException
    {
        // The return value is ignored. The call only rejects a negative length before the loop,
        // since a negative left would otherwise return an empty array silently.
        readCount(length);
        ByteArrayOutputStream out= new ByteArrayOutputStream();
        byte[] buf= new byte[4096];
        int left= length;
        while (left > 0)
        {
            int n= Math.min(left, buf.length);
            dis.readFully(buf, 0, n);
            out.write(buf, 0, n);
            left-= n;
        }
        return out.toByteArray();
    }

    /**
     * Loads only the three waiting-screen images. The clock set is used when Com.drawCover is
     * false. Failures are printed and swallowed like in loadCommonImages.
     */
    public static void loadBaseImages()
    {
        try
        {
            //Иконки окна ожидания
            String rootPrep= "/Data/All/";
            if (Com.drawCover)
            {
                loadingSnake= Image.createImage(rootPrep + "loading_snake.png");
                loadingSmoke0= Image.createImage(rootPrep + "loading_smoke_0.png");
                loadingSmoke1= Image.createImage(rootPrep + "loading_smoke_1.png");
            }
            else
            {
                loadingSnake= Image.createImage(rootPrep + "loading_clock.png");
                loadingSmoke0= Image.createImage(rootPrep + "loading_clock_0.png");
                loadingSmoke1= Image.createImage(rootPrep + "loading_clock_1.png");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace(); 
        }
    }



    /**
     * Appends the loaded images to the caller's Vector and returns that same Vector. It
     * dereferences battleAtacksIconsOverHead, ragesIcons, animClientSprites and Cursors, so
     * loadCommonImages and the no-argument loadAnimSprites must have completed first. Individual
     * images that were never loaded go in as null elements.
     */
    public static Vector addForAtlasing(Vector vect)
    {
        vect.addElement(deadMob); //Отрисовка мобов
        vect.addElement(deadHero);
        vect.addElement(loadingSnake);
        vect.addElement(loadingSmoke0);
        vect.addElement(loadingSmoke1);
        //поверх головы
        for (int i= 0; i < battleAtacksIconsOverHead.length; i++)
        {
            // Nulls are skipped only for these two arrays. Shared images such as genI and rageI
            // still appear once per slot that holds them.
            if (battleAtacksIconsOverHead[i] != null)
            {
                vect.addElement(battleAtacksIconsOverHead[i]);
            }
        }
        for (int i= 0; i < ragesIcons.length; i++)
        {
            if (ragesIcons[i] != null)
            {
                vect.addElement(ragesIcons[i]);
            }
        }
        //Базовые анимированные спрайты
        for (int i= 0; i <animClientSprites.length; i++)
        {
            // Adds each sprite's Source image. Server sprites in animServerSprites are not
            // included here.
            vect.addElement(animClientSprites[i].Source);
        }

        vect.addElement(lifeBar);
        vect.addElement(playersIcon); //Новая иконка игрока
        vect.addElement(iconAtack);
        vect.addElement(uiSideArrow);
        vect.addElement(iconChatDisable);
        vect.addElement(iconChatCommon);
        vect.addElement(iconChatClan);
        vect.addElement(iconChatPrivate);
        vect.addElement(iconChatParty);
        vect.addElement(iconChatCommonSelect);
        vect.addElement(iconChatClanSelect);
        vect.addElement(iconChatPrivateSelect);
        vect.addElement(iconChatPartySelect);
        vect.addElement(hitEffectKrit);
        vect.addElement(hitEffectDodge);
        vect.addElement(hitEffectBlock);
        vect.addElement(worldMapPlayerPosition);
        vect.addElement(worldMapQuest);
        vect.addElement(iconBattleEnemys);
        vect.addElement(iconBattleFriends);
        vect.addElement(iconStepBack);
        vect.addElement(iconSurrender);
        vect.addElement(iconBattleOffscreenEnemy);
        vect.addElement(iconBattleOffscreenFriend);
        vect.addElement(iconBattleOffscreenMy);
        //Курсоры
        for (int i= 0; i < Cursors.length; i++)
        {
            vect.addElement(Cursors[i]);
        }

        //Иконки яда и паралича
        vect.addElement(iconPoisoned);
        vect.addElement(iconParalized);
        vect.addElement(iconHorror);
        //Сфетофор
        vect.addElement(iconStopSkills);
        //Базовые баффы 4гр
        vect.addElement(buffDamageUp);
        vect.addElement(buffDamageDown);
        vect.addElement(buffHealthUp);
        vect.addElement(buffHealthDown);
        //Базовые баффы 3гр
        vect.addElement(buffAtackUp);
        vect.addElement(buffAtackDown);
        vect.addElement(buffDefenceUp);
        vect.addElement(buffDefenceDown);
        //Базовые бофы 2гр
        vect.addElement(buffSpeedUp);
        vect.addElement(buffSpeedDown);
        vect.addElement(buffMoveUp);
        vect.addElement(buffMoveDown);
        vect.addElement(buffRangeUp);
        vect.addElement(buffRangeDown);
        
        vect.addElement(buffRegenAdd);
        vect.addElement(buffAcidAdd);
        vect.addElement(buffPoisAdd);
        vect.addElement(buffAcidRem);
        vect.addElement(buffPoisRem);
        vect.addElement(buffParalizeRem);
        vect.addElement(buffFriendsUp);
        vect.addElement(buffFriendsDown);
        vect.addElement(buffEnemysUp);
        vect.addElement(buffEnemysDown);
        vect.addElement(buffAnswerUp);
        vect.addElement(buffAnswerDown);
        vect.addElement(heartAcid);
        vect.addElement(heartRegen);
        //Ефекты статуса юнитов
        vect.addElement(effectIconStand);
        vect.addElement(effectIconDesarm);
        vect.addElement(effectIconProtection);
        //палка джойстика
        vect.addElement(joystickStick);
        vect.addElement(questCompass);
        vect.addElement(questMinimapHave);
        vect.addElement(questMinimapDone);

        // The same Vector that was passed in, now with all the appended elements.
        return vect;
    }

    /**
     * Replaces the whole array with a single element. It does not touch
     * strategGameImagesPhaseLastInd, which only phase 0 of loadStrategGameImages resets.
     */
    public static void setStrategGameImage(Image image) throws IOException
    {
        strategGameImages= new Image[]{image};
    }

    /**
     * Receives the strategic-map sprites in portions. Phase 0 starts with a short total and
     * allocates the array. Every call then reads a short portion count, followed by that many
     * int-length-prefixed encoded images. With a total of 5, phase 0 carrying 3 fills indices 0 to
     * 2, and phase 1 carrying 2 fills 3 and 4.
     */
    public static void loadStrategGameImages(DataInputStream dis, int phase) throws IOException
    {
        if (phase==0)
        {
            strategGameImagesPhaseLastInd= -1;
            // The total is a signed short, so at most 32767 slots, and readCount rejects negative
            // values.
            strategGameImages= new Image[readCount(dis.readShort())];
        }
        //Число спрайтов в этой порции
        short scnt= dis.readShort();
        for (int i= 0; i < scnt; i++)
        {
            // Throws if a non-zero phase arrives before any phase 0, while the array is still
            // null. It also throws if a portion would write past the total announced in phase 0.
            if (strategGameImages == null
                || strategGameImagesPhaseLastInd + 1 >= strategGameImages.length)
            {
                throw new IOException("Sprite index out of range");
            }
            // Incremented before use because the field holds the last written index and starts at
            // -1.
            strategGameImagesPhaseLastInd++;
            // Shows a one-based progress count, for example "Спрайт 4/5" while writing index 3.
            Com.PrBarTh.setText("Спрайт " + (strategGameImagesPhaseLastInd + 1) + "/"
                                + strategGameImages.length);
            //Данные изображения спрайта
            byte[] imLoaded= readBytes(dis, dis.readInt());
            strategGameImages[strategGameImagesPhaseLastInd]=
                                    Image.createImage(imLoaded, 0, imLoaded.length);
        }
    }

    /**
     * Reads an int count and then that many ImageLevelAreaDesc records. It replaces
     * addingAnimSprites only after all of them have parsed, so a failing stream leaves the old
     * array.
     */
    public static void loadAddingAnimSprites(DataInputStream dis) throws IOException
    {
        int count= readCount(dis.readInt());
        Vector list= new Vector();
        for (int i= 0; i < count; i++)
        {
            list.addElement(new ImageLevelAreaDesc(dis));
        }
        ImageLevelAreaDesc[] descs= new ImageLevelAreaDesc[list.size()];
        list.copyInto(descs);
        addingAnimSprites= descs;
    }
}
