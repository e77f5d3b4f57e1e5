/*
 * Keeps the client's process-wide state in static fields and drives startup, networking, settings
 * storage and map loading. Those fields cover screen sizes, fonts, cameras, the current maps,
 * server-supplied tunables and the socket streams. startMIDlet loads bundled assets and then
 * probes server ports through connectToServer, tryPort and PortConnector. It then pulls shared
 * game data with loadCommonData, LoadConstants and LoadSomeData, replaying the data from the
 * record-store cache when the server reports no change, before login or registration. Every server
 * exchange goes through sendRequest, which writes a length-prefixed packet under a lock and reads
 * a length-prefixed reply back into the same NetRequest. Settings live in one versioned record
 * that SaveMainData writes and LoadMainData reads, and map parts are cached in named storages
 * checked against a server checksum.
 */
package Base;

import Engine.Adler32;
import Engine.Camera;
import Engine.MystFont;
import Engine.Mystery;

import SyleNor.GUIDecorator;
import SyleNor.GUIHandler;
import SyleNor.ListTypes.OtherMenuList;
import SyleNor.MenuManager;
import SyleNor.MenuSupport;

import Moduls.AuraType;
import Moduls.Body;
import Moduls.Decor;
import Moduls.Enemy;
import Moduls.EnemysMap;
import Moduls.Head;
import Moduls.ImageLevelAreaDesc;
import Moduls.InventoryItem;
import Moduls.Legionery;
import Moduls.MapBuffer;
import Moduls.PlayerGameState;
import Moduls.Skill;
import Moduls.StrategAnimGroup;
import Moduls.StrategAnimSprite;
import Moduls.StrategGraphic;
import Moduls.StrategProgramAnim;
import Moduls.StrategRace;
import Moduls.Strategist;
import Moduls.Tile;
import Moduls.TileMap;
import Moduls.Town;
import Moduls.chat.Chat;
import Moduls.indirectevents.IndirectEventsParser;
import Moduls.quests.QuestStrateg;
import Moduls.strategevents.StrategEventsParser;

import Resources.StringResources;

import ralroto.Battle;
import ralroto.BattleUnit;
import ralroto.client.BattleTh;

import com.welvoto.framework.FrameWork;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Every member is static, so all state here is shared by every thread that reads or writes it,
 * including the PortConnector thread that assigns socket.
 */
public class Com {
	/**
	 * Filled by loadAuraTypes from a count-prefixed list in the creature resource that
	 * LoadSomeData loads.
	 */
	public static AuraType[] AurasTypes;

	/**
	 * getBannedDevicePlayerId opens this store first and falls back to the OLD name only when this
	 * one cannot be opened. removeDeviceBan deletes both.
	 */
	public static final String BAN_DEVICE_RECORD_STORE_NAME="rqWPBnn_56";
	public static final String BAN_DEVICE_RECORD_STORE_NAME_OLD="banned_player_id";

	public static Body[] Bodys;
	public static Cover CoverTh;

	/**
	 * Values for dumpWorkType. LoadMostNecesory maps them onto dumping: CHECK turns caching off
	 * when the record store's used plus free space is under 512000 bytes, IGNORE forces it on and
	 * NO forces it off. loadMapStartData also skips map caching under DUMP_NO.
	 */
	public static final int DUMP_CHECK=1;
	public static final int DUMP_IGNORE=2;
	public static final int DUMP_NO=3;
	
	public static Decor[] Decors;
	public static Game GameTh;
	public static Head[] Heads;

	public static final boolean logBattleActions = false;
	public static final int MAX_RES_VALUE = 10000;
	/**
	 * Failure codes that loginToServer stores in lastCantLoginCode and loginFromMenu switches on.
	 * BANNED, NEED_EMAIL and BAN_EMAIL each carry extra payload that loginToServer must read
	 * before returning.
	 */
	public static final int NOLOGIN_STATE_BANNED=4;
	public static final int NOLOGIN_STATE_BAN_EMAIL=8;
	public static final int NOLOGIN_STATE_NEED_EMAIL=7;
	public static final int NOLOGIN_STATE_NO_NAME=2;
	public static final int NOLOGIN_STATE_WRONG_PASSWORD=3;
	/**
	 * Progress bar. It is created in startMIDlet, and most network paths call Set before a request
	 * and Stop after it.
	 */
	public static TrackBar PrBarTh;
	/**
	 * Current screen size. ChangeResolution and LoadMostNecesory clamp it to the range 128 to
	 * 10000 on each axis.
	 */
	public static int ScreenCurH;
	public static int ScreenCurW;
	public static int ScreenFullH;
	public static int ScreenFullW;
	/**
	 * Values for touchControlType. At the end of LoadMainData any stored value other than TOUCH or
	 * DIRECT is replaced with TOUCH.
	 */
	public static final int TOUCH_CONTROL_TYPE_DIRECT=1;
	public static final int TOUCH_CONTROL_TYPE_JOYSTICK=0;
	public static final int TOUCH_CONTROL_TYPE_JOYSTICK_LEFT=2;
	public static final int TOUCH_CONTROL_TYPE_JOYSTICK_RIGHT=3;

	public static final int TOUCH_CONTROL_TYPE_TOUCH=4;
	public static Tile[] Tiles;
	public static BattleTh battleTh;

	public static final boolean browser = false;
	public static final String c_VersionID="newlastlimit099";
	public static int[] c_items_get_on_count;
	/**
	 * connectToServer fetches this address over HTTP. A body of exactly "0" switches it to
	 * c_net_ports_second, and any other body, a non-OK status or an error keeps c_net_ports_main.
	 */
	public static final String c_net_is_main_port_url="http://win.server.example/connect_main.php?client_version_id="+c_VersionID;
	public static final String c_net_mistace_port = "54001";
	/**
	 * Candidate ports, tried in this order when no saved port in the chosen list answers.
	 */
	public static final int[] c_net_ports_main=new int[] {5190,5050,50000,10000,2000};
	public static final int[] c_net_ports_second=new int[] {5193};
	/**
	 * Socket address prefix. A port number is appended to form the full address, for game traffic
	 * and for error reports on c_net_mistace_port alike.
	 */
	public static final String c_net_server2="socket://win.server.example:";

	public static int chatFontSize;
	public static RecordStore connRS;

	public static Display display;
	public static boolean flgs_ClearScreen;
	public static boolean flgs_GameRuned;
	public static MystFont fontBig;
	public static MystFont fontClan;

	public static MystFont fontDigitGame;
	public static MystFont fontDigitGameRed;
	public static MystFont fontGreen;
	public static MystFont fontRed;
	public static MystFont fontSmall;
	public static MainTh mainTh;
	public static int mapPayCoof;
	public static FeastOfWar midlet;
	/**
	 * Streams opened by tryPort on the connected socket. sendRequest writes to the output stream,
	 * and sendRequest and ReadInt read replies from the input stream.
	 */
	private static OutputStream net_os;
	private static InputStream net_pdis;
	public static String smsText;
	/**
	 * Assigned from the PortConnector thread, then read by tryPort once that thread reports
	 * success.
	 */
	public static SocketConnection socket;

	public static int[] triangleDecors;
	public static final boolean withSMS = true;
	public static boolean isAndroid=false;
	public static boolean drawCover=true;
	public static boolean safeBuffersDisable=false;
	
	/**
	 * Quality levels, each saved as one byte in the settings record and sent as parameters in the
	 * resource requests. LoadMainData clamps strategsLevel to the range 0 to 4.
	 */
	public static int animSpritesLevel=0;
	public static int monstersLevel=0;
	public static int decorsLevel=0;
	public static int strategsLevel=0;
	public static int tilesLevel=0;
	public static int animationLevel=0;
	public static boolean drawAuras = true;
	/**
	 * When set, fontBig is built from fontSmall and the lower double buffer variant is used.
	 * LoadMainData resets it to false before reading the saved value.
	 */
	public static boolean isEverythingBad=true;
	public static int touchControlType=1;
	public static int menuLineAddingHeight=0;
	public static int softLineAddingHeight=0;
	public static int dumpWorkType=1;
	
	/**
	 * Whether downloaded resources are written to the net-resource record store. LoadMostNecesory
	 * sets it from dumpWorkType, and LoadSomeData and loadCommonData check it before every cache
	 * read or write.
	 */
	public static boolean dumping=true;
	
	/**
	 * When true, loadCommonData downloads everything again instead of trusting the cached
	 * resources.
	 */
	public static boolean settingsChanged=false;
	public static boolean drawMiniMap=true;
	public static boolean autoGameEnter=true;
	public static String savedPassword;
	public static int PacketID=0;
	public static int serverProtocolVersion = 1;
	/**
	 * Port that last answered. -1 means none. It is saved with the settings so the next start
	 * tries it first.
	 */
	public static int lastValidPort=-1;
	/**
	 * Opens the socket on its own thread so tryPort can stop waiting after 60 seconds even if
	 * Connector.open blocks. RES turns true only when the connection and both socket options
	 * succeed. active drops to false once run ends, whether it succeeded or failed.
	 */
	static class PortConnector implements Runnable {
		private int _port;
		
		public boolean RES;
		public boolean active;
		
		PortConnector( int port)
		{
			_port=port;
			RES=false;
			active=true;
		}
		
		@Override
		public void run() {
			// Set again here so that a connector reused for a second run reports itself busy until
			// that run finishes.
			active=true;
			try {
				socket = (SocketConnection) Connector.open(c_net_server2 + Integer.toString(_port));
				// A DELAY of 0 turns off delayed sending of small packets, so each request leaves
				// at once. KEEPALIVE keeps an idle connection alive.
				socket.setSocketOption(SocketConnection.DELAY, 0);
				socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
				
				// Reached only when no IOException was thrown. tryPort treats RES false as failure
				// and uses socket only when RES is true.
				RES = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			active=false;
		}
		
	}
	
	public static long lastConnectTime=0;

	public static String c_SMS_number="";
	public static String c_ID_text="";
	public static TextWrite textWrite=new TextWrite();
	public static Black BlackTh=new Black();
	/**
	 * Progress marker saved in the settings record. loadCommonData saves 2 before a fresh download
	 * and 3 after it completes. A value of 2 found at startup makes LoadMainData delete the
	 * net-resource store, and any value other than 3 makes loadCommonData download again.
	 */
	public static int curSaveCode=0;
	/**
	 * Largest decor extents across all loaded decors, recomputed in LoadSomeData each time decors
	 * are read.
	 */
	public static int decorMaxLeft=0;
	public static int decorMaxRight=0;
	public static int decorMaxTop=0;
	public static int decorMaxBottom=0;
	public static boolean dontFightAndAction=false;
	public static boolean skipGameLoop=false;
	public static TileMap currentGameMap=new TileMap();
	public static TileMap currentBattleMap=new TileMap();
	public static EnemysMap EnsMap=new EnemysMap();
	public static MapBuffer MB=new MapBuffer();
	/**
	 * Three cameras share these initial values. initCameras later sizes world and battle from the
	 * screen camera minus the UI bars.
	 */
	public static Camera cameraScreen=new Camera(0,0,200,250,0,0,1,1,700);
	public static Camera cameraWorld=new Camera(0,0,200,250,0,0,1,1,700);
	public static Camera cameraBattle=new Camera(0,0,200,250,0,0,1,1,700);
	public static int playersInChat=0;
	public static int playersInClanChat=0;
	public static int playersInGame=0;
	public static boolean cht_Moder=false;
	public static int petOffAcc=0;
	public static int petOffHead=0;
	public static int petOffBody=0;
	/**
	 * EnterName entries with a name and a date. addEnterName keeps names unique, and LoadMainData
	 * removes duplicates that came from older records.
	 */
	public static Vector enteredNames=new Vector();
	public static boolean flgs_MidletStart=false;
	public static int newg_sprite=0;
	public static String newg_name="";
	public static int newg_pol=0;
	public static String newg_password="";
	public static String newg_contact="";
	public static int c_fast_fight_party_join_for_client_pixels_x=36;
	public static int c_fast_fight_party_join_for_client_pixels_y=36;
	/**
	 * Defaults from here to the payment fields are used until LoadConstants overwrites them with
	 * server values.
	 */
	public static int c_trading_items_max_count=5;
	public static long c_trading_expires_time=600000L;
	public static boolean c_world_map_cur_pos_is=true;
	public static int c_world_map_cur_pos_x=0;
	public static int c_world_map_cur_pos_y=0;
	public static String c_world_map_cur_loc_info="";
	public static int c_world_map_zero_pos_x=137;
	public static int c_world_map_zero_pos_y=46;
	public static int c_world_map_step_x=11;
	public static int c_world_map_step_y=11;
	public static Image c_world_map_image=null;
	public static String masterPlayer="";
	public static String masterCompany="";
	public static String toDownloadURL="";
	public static boolean afterFatalLoadClient=false;
	public static String toOtherClientURL="";
	public static String version_client="c.ll.2.7.3";
	public static String version_server="";
	public static String c_battle_reject_item_name="";
	public static boolean c_paymentsCustom2PayEnabled=false;
	public static boolean c_paymentsCustomNextPayEnabled=false;
	public static boolean[] c_paymentsCustomByPlatformEnabled=new boolean[4];
	public static boolean[] c_paymentsNativeByPlatformEnabled=new boolean[4];
	public static int c_font_width=8;
	public static int c_quests_max_count=5;
	public static String c_share_vk_image_url="";
	public static int c_maps_cach_data_version=0;
	public static int c_name_min_len=3;
	public static int c_name_max_len=15;
	public static int c_pass_min_len=3;
	public static int c_pass_max_len=15;
	public static int c_serv_SMS_add=15;
	public static String c_serv_SMS_cost="3 у.е.";
	public static int c_serv_skills=30;
	public static int c_serv_gold_add=300;
	public static int c_serv_class_cost=15;
	public static int c_serv_rename_cost=1;
	public static int c_serv_changepass_cost=1;
	public static int c_player_block_timeout=1;
	public static int c_clan_max_description_len=200;
	public static int c_clan_create_lvl=1;
	public static int c_clan_join_lvl=1;
	public static int c_clan_create_cost=25;
	public static int c_clan_join_cost=3;
	public static int c_trade_offer_tax_clan=12;
	public static int c_clan_teleport_cost=5;
	public static int c_clan_give_cost=1;
	public static int c_clan_give_add=4;
	public static int c_clan_one_member_cost=300;
	public static int c_clan_min_days_gold_left_in_treasury=7;
	public static int c_serv_jug_cost=30;
	public static long clanLastCheckArenaTime=0;
	public static int c_aspect_dif_val=15;
	public static int c_strateg_max_choose=3;
	public static int c_timerAgree=60;
	public static int c_timerBattle=300;
	public static int c_timerArrgh=20;
	public static int c_enemy_levels_dif_weak=-10;
	public static int c_enemy_levels_dif_strong=10;
	public static int c_enemy_power_switch_color=-5;
	public static int c_max_bag_size=50;
	public static int c_battle_add_for_oppose_elements=100;
	public static int c_battle_weak_fire_new=2;
	public static String c_come_text="";
	public static int c_trade_to_gos_cost_procent=10;
	public static int c_trade_offer_timeout_client=20000;
	public static int c_trade_offer_tax=25;
	public static int c_trading_after_change_time_protection=3000;
	public static int c_pet_dest_sqr_max=458;
	public static int c_pet_off_base_x=5;
	public static int c_pet_off_base_y=-5;
	public static int c_pet_off_x_up=5;
	public static int c_master_avail_max_lvl=10;
	public static int c_photo_max_size=250000;
	public static int c_battle_action_random_min=500;
	public static int c_battle_action_random_max=1500;
	public static int c_battle_action_random_add=1000;
	public static int c_photo_max_number_for_player=20;
	public static long c_protection_time_for_one_pay=86400000L;
	public static long c_vip_time_for_one_pay=1800000L;
	public static int[] c_vip_cost=new int[] {10};
	public static String[] c_vip_exp_coof=new String[0];
	public static String[] c_vip_money_coof=new String[0];
	public static String[] c_vip_drop_coof=new String[0];
	public static int c_protection_cost=12;
	public static int c_inventory_cost=20;
	public static int c_gender_choo_cost=50;
	public static int c_party_fight_tiles=5;
	/**
	 * Per-level upgrade tables. LoadConstants replaces them with arrays whose lengths come from
	 * the server.
	 */
	public static int[] c_items_upgrade_cost_money=new int[] {1000,1000,1000,1000,1000,1000,1000,1000,1000,1000,1000,
			1000,1000,1000,1000,1000,1000,1000,1000,1000,1000};
	public static int[] c_items_upgrade_chance=new int[] {99,85,65,28,24,20,18,15,12,9,9,9,6,3,1,1,1,1};
	public static int[] c_items_upgrade_cost_chip=new int[] {5};
	public static String c_items_upgrade_chip_item_symb="";
	public static long c_items_upgrade_chip_item_id=0L;
	public static boolean c_items_upgrade_chip_item_on_market=false;
	public static int[] c_items_upgrade_power_inc=new int[] {10,20,30,40,50,60,70,80,90,100,110,120,130,140,150,
			160,170,180,190,200};
	public static int[] c_items_pet_chance_success=new int[] {50,50,50,50,50,50,50,50,50,50,50,50,50,50,50,50,
			50,50,50,50};
	public static int[] c_items_pet_cost_chip=new int[] {5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,
			5};
	public static int[] c_items_pet_cost_money=new int[] {1000};
	public static int[] c_items_pet_speed_inc=new int[] {10,20,30,40,50,60,70,80,90,100,110,120,130,140,150,160,
			170,180,190,200};
	public static int c_items_pet_speed_chip_item_id=738;
	public static boolean c_items_pet_speed_chip_item_on_market=false;
	public static String c_items_pet_speed_chip_item_symb="";
	public static int[] c_items_pet_pull_inc=new int[] {10,20,30,40,50,60,70,80,90,100,110,120,130,140,150,160,
			170,180,190,200};
	public static int c_items_pet_pull_chip_item_id=738;
	public static boolean c_items_pet_pull_chip_item_on_market=false;
	public static String c_items_pet_pull_chip_item_symb="";
	public static int[] c_items_pet_friends_inc=new int[] {10,20,30,40,50,60,70,80,90,100,110,120,130,140,150,
			160,170,180,190,200};
	public static int c_items_pet_friends_chip_item_id=738;
	public static boolean c_items_pet_friends_chip_item_on_market=false;
	public static String c_items_pet_friends_chip_item_symb="";
	public static int[] c_items_pet_answer_inc=new int[] {10,20,30,40,50,60,70,80,90,100,110,120,130,140,150,160,
			170,180,190,200};
	public static int c_items_pet_answer_chip_item_id=738;
	public static boolean c_items_pet_answer_chip_item_on_market=false;
	public static String c_items_pet_answer_chip_item_symb="";
	public static int[] c_items_pet_paralize_inc=new int[] {10,20,30,40,50,60,70,80,90,100,110,120,130,140,150,
			160,170,180,190,200};
	public static int c_items_pet_paralize_chip_item_id=738;
	public static boolean c_items_pet_paralize_chip_item_on_market=false;
	public static String c_items_pet_paralize_chip_item_symb="";
	public static int[] c_items_pet_poison_inc=new int[] {10,20,30,40,50,60,70,80,90,100,110,120,130,140,150,160,
			170,180,190,200};
	public static int c_items_pet_poison_chip_item_id=738;
	public static boolean c_items_pet_poison_chip_item_on_market=false;
	public static String c_items_pet_poison_chip_item_symb="";
	public static int[] c_items_pet_hit_dist_inc=new int[] {10,20,30,40,50,60,70,80,90,100,110,120,130,140,150,
			160,170,180,190,200};
	public static int c_items_pet_hit_dist_chip_item_id=738;
	public static boolean c_items_pet_hit_dist_chip_item_on_market=false;
	public static String c_items_pet_hit_dist_chip_item_symb="";
	public static int[] c_items_pet_health_inc=new int[] {10,20,30,40,50,60,70,80,90,100,110,120,130,140,150,160,
			170,180,190,200};
	public static int c_items_pet_health_chip_item_id=738;
	public static boolean c_items_pet_health_chip_item_on_market=false;
	public static String c_items_pet_health_chip_item_symb="";
	public static int c_clan_treasure_max_percents_per_day=10;
	public static int c_market_min_cost_percent=1;
	public static int c_market_max_cost_percent=1000;
	public static int c_market_place_cost_percent=10;
	public static long c_battle_max_ping_for_pause=7000L;
	public static boolean customPaymentsActive=true;
	public static String customPaymentsUrl="http://www.nextpay.ru/buy/index.php?command=show_product_form&product_id=PRODUCT_ID&root_folder_id=FOLDER_ID&quantity=%count%&character=%name_windows1251%";
	public static String customPaymentsMenuInfoText="Будем рады вашим бескорыстным добровольным пожертвованиям. Спасибо!";
	public static String customPaymentsMenuLabelText="Донаты";
	
	/**
	 * Chat window first, then the text writer. Both rebuild their system GUI parts.
	 */
	public static void initSystemGUI()
	{
		Chat.chatWindow.initSystemGUI();
		textWrite.initSystemGUI();
	}
	
	/**
	 * Rebuilds quest markers only when no map load is running and the player's current map id
	 * equals the loaded map's nameId. On the main thread the quest routes are recalculated at
	 * once; from any other thread they are only flagged, so the heavy work stays on the main
	 * thread.
	 */
	public static void onQuestsChanged(boolean mainThread)
	{
		if(!GameCommons.instance.loadMap && currentGameMap!=null && Strategist.instance.curMapId!=null && Strategist.instance.curMapId.equals(currentGameMap.nameId))
		{
			currentGameMap.initQuestersDrawSignes(Strategist.instance, QuestStrateg.instance);
			if(mainThread)
			{
				QuestStrateg.instance.calculateWays(currentGameMap, EnsMap, Strategist.instance);
			}
			else
			{
				QuestStrateg.instance.needCalculateWays();
			}
		}
	}
	
	/**
	 * Strategist changes currently need the same refresh as quest changes.
	 */
	public static void onStrategChanged(boolean mainThread)
	{
		onQuestsChanged(mainThread);
	}
	
	/**
	 * Clamps the index into the array's range instead of throwing. With a 3-element array, index 7
	 * reads element 2 and index -1 reads element 0. An empty array still fails, because the clamp
	 * yields -1.
	 */
	public static int getArrayInRangeVal(int[] arr, int ind)
	{
		if(ind<0) ind=0;
		ind=ind>(arr.length-1)?(arr.length-1):ind;
		return arr[ind];
	}
	
	/**
	 * Resets only the presence flag. The other FG fields keep their declared defaults.
	 */
	public static void initFGData()
	{
		fgDataPresent = false;
	}
	public static boolean fgDataPresent = false;
	public static boolean fgDataJustSMS = false;
	public static String fgDataString = "";
	public static int fgDataCopyNum = -1;
	public static boolean isFGPays()
	{
		return fgDataPresent;
	}
	public static boolean isFGJustSMS()
	{
		return fgDataJustSMS;
	}
	public static int getFGCopyNum()
	{
		return fgDataCopyNum;
	}
	public static String getFGCopyString()
	{
		return fgDataString;
	}
	
	public static void hideCursor() {
	}

	public static void showCursor() {
	}

	/**
	 * Joins the thread's stack frames one per line. If the stack cannot be read, the exception
	 * text is returned instead of a partial trace.
	 */
	public static String getThreadStack(Thread th)
	{
		String s;
		try
		{
			StackTraceElement[] st=th.getStackTrace();
			s="";
			for(int i=0;i<st.length;i++)
			{
				s+=st[i].toString()+"\n";
			}
		}catch(Exception e)
		{
			s=e.toString();
		}
		return s;
	}

	/**
	 * Each thread's name is followed by its frames, for every thread the runtime currently
	 * reports. SendMistace appends this text to its reports.
	 */
	public static String getAllThreadsStack()
	{
		Set<Thread> threads=Thread.getAllStackTraces().keySet();
		Iterator<Thread> iterator = threads.iterator();
		String res="";
		while (iterator.hasNext()) {
			Thread th = (Thread) iterator.next();
			String s=getThreadStack(th);
			res+=th.getName()+"\n"+s;
		}
		return res;
	}

	/**
	 * Captures printStackTrace output in a string so it can go into a log line or a network
	 * report.
	 */
	public static String getStackTrace(Throwable e )
	{
		StringWriter sw=new StringWriter();
		PrintWriter pw=new PrintWriter(sw);
		e.printStackTrace(pw);
		 
		return sw.getBuffer().toString( );
	}

	/**
	 * Reads a count and then that many AuraType entries, replacing the previous array. draw is
	 * passed through to each entry, so the same stream layout serves both the drawing and the
	 * non-drawing modes.
	 */
	public static void loadAuraTypes(DataInputStream dis,boolean draw) throws Exception
	{
		AurasTypes=new AuraType[dis.readInt()];
		if(draw)
		{
			for(int i=0;i<AurasTypes.length;i++)
				AurasTypes[i]=new AuraType(dis,true);
		}
		else
		{
			for(int i=0;i<AurasTypes.length;i++)
				AurasTypes[i]=new AuraType(dis,false);
		}

	}

	/**
	 * Builds a request of packet id, one int and the current map id, and sends it. The reply's
	 * leading int is read and ignored, so the caller continues at the payload. With saveBytes the
	 * raw reply is kept in savedBytes for the map cache.
	 */
	public static NetRequest smallReqWithMap(int packId,int add,boolean saveBytes) throws IOException {
		NetRequest request = new NetRequest(saveBytes);
		request.writeHeader(packId);
		request.dos.writeInt(add);
		request.dos.writeUTF(Strategist.instance.curMapId);

		sendRequest(request);

		request.dis.readInt();
		return request;
	}

	/**
	 * Shortest request form: header plus one int. The same reply handling applies here and in
	 * every other smallReq variant: sendRequest fills dis and the first int is consumed unchecked.
	 */
	public static NetRequest smallReq(int packId,int add,boolean saveBytes) throws IOException {
		NetRequest request = new NetRequest(saveBytes);
		request.writeHeader(packId);
		request.dos.writeInt(add);

		sendRequest(request);

		request.dis.readInt();
		return request;
	}

	public static NetRequest smallReq(int packId,int add,int add2,boolean saveBytes)
	throws IOException {
		NetRequest request = new NetRequest(saveBytes);
		request.writeHeader(packId);
		request.dos.writeInt(add);
		request.dos.writeInt(add2);

		sendRequest(request);

		request.dis.readInt();
		return request;
	}

	/**
	 * The extra ints go out without a count, so the server must know how many follow from packId
	 * and add. LoadSomeData, for example, sends 4 or 5 quality levels depending on the resource.
	 */
	public static NetRequest smallReq(int packId,int add,int[] adds,boolean saveBytes)
	throws IOException {
		NetRequest request = new NetRequest(saveBytes);
		request.writeHeader(packId);
		request.dos.writeInt(add);
		for(int i=0;i<adds.length;i++)
			request.dos.writeInt(adds[i]);

		sendRequest(request);

		request.dis.readInt();
		return request;
	}

	public static NetRequest smallReq(int packId,int add,int add2,short add3,boolean saveBytes)
	throws IOException {
		NetRequest request = new NetRequest(saveBytes);
		request.writeHeader(packId);
		request.dos.writeInt(add);
		request.dos.writeInt(add2);
		request.dos.writeShort(add3);

		sendRequest(request);

		request.dis.readInt();
		return request;
	}

	/**
	 * Device description sent at login and registration, such as "platform; profiles;
	 * configuration; 240x320".
	 */
	public static String getSendID()
	{
		return FeastOfWar.platform+"; "+FeastOfWar.profiles+"; "+FeastOfWar.configuration+"; "+Integer.toString(cameraScreen.getCw())+"x"+Integer.toString(cameraScreen.getCh());
	}

	/**
	 * Sends one text message through the wireless messaging API. Any failure is reported as
	 * non-fatal and makes the method return false.
	 */
	public static boolean sendSMS(String number,String text) {
		try {
			MessageConnection conn = (MessageConnection)Connector.open("sms://"+number);	            
			TextMessage msg = (TextMessage) conn.newMessage(1);
			msg.setPayloadText(text);
			conn.send(msg);
		}
		catch(Exception e) {
			Com.SendMistace("Can't send SMS",true,false,e);
			return false;
		}
		return true;
	}


	public static void loadStrategWithTrophy(NetRequest request) {
		loadStrategWithTrophy(request,0);
	}
	/**
	 * Snapshots the player's stats and item total, applies the server's state change from the
	 * stream, and passes the differences to the trophy display. A level-up zeroes the old exp, so
	 * the exp shown is the new total: level 4 with 90 exp becoming level 5 with 20 exp reports 20,
	 * not -70. Only the first float text waits delayTime; each later one is queued with no delay.
	 */
	public static void loadStrategWithTrophy(NetRequest request,int delayTime) {
		int level = Strategist.instance.GP_Level;
		int fireLevel = Strategist.instance.GP_FireLevel;
		int iceLevel = Strategist.instance.GP_IceLevel;
		int heroLevel = Strategist.instance.GP_HeroLevel;
		int money = Strategist.instance.GP_Money;

		int prisoners = Strategist.instance.GP_Prisoners;
		int exp = Strategist.instance.GP_Exp;
		int life = Strategist.instance.GP_Life;

		byte vip=Strategist.instance.vipStatus;
		boolean protection=Strategist.instance.protectionStatus;

		// Total item quantity, stack counts included, so stacks 3 and 2 give 5. It is compared
		// with the same sum after the update.
		int itemCount=0;
		for(int i=0;i<Strategist.instance.items.size();i++)
			itemCount+=((InventoryItem)Strategist.instance.items.elementAt(i)).count;

		boolean wasFloatText = false;
		// Applies the server state change. Every stat read after this line is the updated value.
		IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
		if(level != Strategist.instance.GP_Level){
			exp = 0;
			GameCommons.instance.showFloatText("Ты получил\rуровень!",3000,wasFloatText?0:delayTime);
			wasFloatText = true;
		}

		if(vip!=Strategist.instance.vipStatus)
		{
			if(Strategist.instance.vipStatus>=0)
				GameCommons.instance.showFloatText("Героизм\rдействует",3000,wasFloatText?0:delayTime);
			else
				GameCommons.instance.showFloatText("Героизм\rзакончился",3000,wasFloatText?0:delayTime);
			wasFloatText = true;
		}

		// This message does not set wasFloatText, since no float text follows it.
		if(protection!=Strategist.instance.protectionStatus)
		{
			if(Strategist.instance.protectionStatus)
				GameCommons.instance.showFloatText("Ты теперь\rв безопасности!",3000,wasFloatText?0:delayTime);
			else
				GameCommons.instance.showFloatText("Ты больше не\rв безопасности!",3000,wasFloatText?0:delayTime);
		}

		BattleTh.resultBattleClear();
		BattleTh.res_ChangeFire = Strategist.instance.GP_FireLevel - fireLevel;
		BattleTh.res_ChangeIce = Strategist.instance.GP_IceLevel - iceLevel;
		BattleTh.res_ChangeHero = Strategist.instance.GP_HeroLevel - heroLevel;
		BattleTh.res_WinMoney = Strategist.instance.GP_Money - money;
		BattleTh.res_WinPrisons = Strategist.instance.GP_Prisoners - prisoners;
		BattleTh.res_WinExps = Strategist.instance.GP_Exp - exp;
		BattleTh.res_ChangeLife = Strategist.instance.GP_Life - life;

		int newItemCount=0;
		for(int i=0;i<Strategist.instance.items.size();i++)
			newItemCount+=((InventoryItem)Strategist.instance.items.elementAt(i)).count;

		// A positive value means items were gained. With 5 units before and 6 after, res_WinItem
		// is 1.
		BattleTh.res_WinItem=newItemCount-itemCount;

		GameTh.trophyStart(0, BattleTh.res_WinMoney, BattleTh.res_WinExps, BattleTh.res_WinItem, BattleTh.res_ChangeFire, BattleTh.res_ChangeIce, BattleTh.res_ChangeHero, delayTime);
	}

	/**
	 * Asks the server for another player's profile and, on reply 4630001, fills the profile menu
	 * data and opens menu 63. The reply carries the name, about text, graphic, peace flag, race
	 * and gender, then a count and four parallel arrays sent as separate passes. Any other reply
	 * means the player is unavailable, and a float text says so.
	 */
	public static void startOnPlayerClick(int id,int backMod)throws Exception
	{
		PrBarTh.Set(true);
		NetRequest request=new NetRequest();

		request.writeHeader(4630000);
		request.dos.writeInt(id);

		sendRequest(request);

		PacketID=request.dis.readInt();


		if(PacketID==(4630001))
		{

			MenuSupport.instance.otherPlayerMenuBack=backMod;
			MenuSupport.instance.otherPlayerMenuPlayer.id=id;
			MenuSupport.instance.otherPlayerMenuPlayer.name=request.dis.readUTF();
			MenuSupport.instance.otherPlayerMenuPlayer.aboutMe=request.dis.readUTF();
			MenuSupport.instance.otherPlayerMenuPlayer.strategGraphic=new StrategGraphic(request.dis);
			MenuSupport.instance.otherPlayerMenuPeace=request.dis.readBoolean();
			MenuSupport.instance.otherPlayerMenuPlayer.race=request.dis.readByte();
			MenuSupport.instance.otherPlayerMenuPlayer.gender=request.dis.readByte();

			// Length shared by the four parallel arrays. Each array is read in a full pass before
			// the next one starts, so the read order must match the server's write order exactly.
			int pr=request.dis.readInt();

			MenuSupport.instance.otherPlayerMenuIcons=new String[pr];
			MenuSupport.instance.otherPlayerMenuItems=new String[pr];
			MenuSupport.instance.otherPlayerMenuItemsInfos=new String[pr];
			MenuSupport.instance.otherPlayerMenuItemsCont=new InventoryItem[pr];

			for(int i=0;i<pr;i++)
			{
				MenuSupport.instance.otherPlayerMenuIcons[i]=request.dis.readUTF();
			}
			for(int i=0;i<pr;i++)
			{
				MenuSupport.instance.otherPlayerMenuItems[i]=request.dis.readUTF();
			}
			for(int i=0;i<pr;i++)
			{
				MenuSupport.instance.otherPlayerMenuItemsInfos[i]=request.dis.readUTF();
			}
			for(int i=0;i<pr;i++)
			{
				// Presence flag: an item record follows only when it is true, and otherwise the
				// slot is left null.
				if(request.dis.readBoolean())
				{
					InventoryItem inventoryItem=new InventoryItem();
					inventoryItem.readAdditional(request.dis);
					MenuSupport.instance.otherPlayerMenuItemsCont[i]=inventoryItem;
				}
				else
				{
					MenuSupport.instance.otherPlayerMenuItemsCont[i]=null;
				}
			}


			MenuSupport.instance.otherPlayerMenuAtackInfo=request.dis.readUTF();
			MenuManager.instance.showMenu(63);

		}
		else
		{
			GameCommons.instance.showFloatText("Игрок занят",4000);
		}
		PrBarTh.Stop();

	}

	/**
	 * Switches to state 2 before asking the server to end the session. Reply 1408001 performs the
	 * exit; any other reply restores the previous client state. Exceptions are ignored here.
	 */
	public static void startExitGame()
	{
		try
		{
			PrBarTh.Set(true);
			ClientState.instance.set(2);

			NetRequest request=new NetRequest();

			request.writeHeader(1408000);


			sendRequest(request);
			PrBarTh.Stop();

			if(request.dis.readInt()==1408001)
				makeNewGameExit();
			else
				ClientState.instance.revert();

		}catch(Exception e){}
	}
	/**
	 * Shared logout path: sets state 2, shows the dark screen, tells the framework the user logged
	 * out and opens menu 1.
	 */
	public static void makeNewGameExit()
	{
		ClientState.instance.set(2);

		Com.BlackTh.Set();
		FrameWork.getInstance().userUnlogined();
		MenuManager.instance.showMenu(1);
	}

	/**
	 * Runs loginToServer behind the progress bar; the finally block stops the bar on every path. A
	 * communication exception shows the fatal screen. A successful login records the name with a
	 * fresh date and saves the settings. A refused login shows the message, and where needed the
	 * menu, for lastCantLoginCode.
	 */
	public static void loginFromMenu(String withText)
	{
		privMessHas=false;
		boolean loggedIn;
		try{
			PrBarTh.Set(true);
			if(withText!=null) PrBarTh.setText(withText);
			loggedIn=loginToServer(true);
		}catch(Exception e)
		{
			showFatalScreen("Ошибка связи. Перезапустите приложение и повторите попытку.");
			return;
		}
		finally
		{
			PrBarTh.Stop();
		}
		if(loggedIn)
		{
			addEnterName(Com.newg_name);
			SaveMainData(curSaveCode);
		}
		else
		{
			switch(lastCantLoginCode) {
				case NOLOGIN_STATE_NO_NAME :
					GameCommons.instance.showFloatText("Неверное имя");
					MenuManager.instance.showMenu(1);
					break;
				case NOLOGIN_STATE_WRONG_PASSWORD :
					GameCommons.instance.showFloatText("Неверный пароль");
					new OtherMenuList().startSelectPassword();
					break;
				case NOLOGIN_STATE_BANNED :
					GameCommons.instance.showFloatText(loginInfo,5000);
					MenuManager.instance.showMenu(1);
					break;
				case NOLOGIN_STATE_NEED_EMAIL :
					// Email verification prompt (menu 210). When the server reported an address
					// already tried, the text names it so the user can send again to it or give
					// another address.
					OtherMenuList menuList = new OtherMenuList();
					if(lastLoginEmail == null){
						menuList.showTextEnter(210,"Герою нужна привязка к почте (email) для дальнейшей игры. Укажите вашу почту, затем проверьте ее: загляните в папку ВХОДЯЩИЕ или СПАМ, получите письмо от игры, и перейдите по ссылке из письма.","",1);
					}else{
						menuList.showTextEnter(210,
								Mystery.stringReplace("На почту % уже было выслано письмо для активации. Загляните в почтовую папку СПАМ. Если письма нет и там, то вы можете указать другую почту, или ввести тот же самый адрес для повторной отправки письма со ссылкой.",'%',lastLoginEmail),"",1);
					}
					break;
				case NOLOGIN_STATE_BAN_EMAIL :
					// Splits the remaining ban time in milliseconds into days, hours, minutes and
					// seconds. 93,784,000 ms gives 93784 s, which is 1563 min plus 4 s, then 26 h
					// plus 3 min, then 1 day plus 2 h. The text starts at the largest non-zero
					// unit, so this case reads 1 day 2 h 3 min 4 s.
					long banEmailTime=lastLoginLaterTime/1000L;
					int banEmailSec=(int)(banEmailTime%60);
					banEmailTime/=60L;
					int banEmailMin=(int)(banEmailTime%60);
					banEmailTime/=60L;
					int banEmailHour=(int)(banEmailTime%24);
					int banEmailDay=(int)(banEmailTime/24L);
					
					String banEmailMsg="email героя забанен на";
					if (banEmailDay > 0)
						banEmailMsg+="\n"+Mystery.stringFormat("% дн % ч % м % с",'%',new String[] {""+banEmailDay, ""+banEmailHour, ""+banEmailMin, ""+banEmailSec});
					else if(banEmailHour > 0)
						banEmailMsg+="\n"+Mystery.stringFormat("% ч % м % с",'%',new String[] {""+banEmailHour, ""+banEmailMin, ""+banEmailSec});
					else if(banEmailMin > 0)
						banEmailMsg+="\n"+Mystery.stringFormat("% м % с",'%',new String[] {""+banEmailMin, ""+banEmailSec});
					else
						banEmailMsg+="\n"+Mystery.stringFormat("% с",'%',new String[] {""+banEmailSec});
					GameCommons.instance.showFloatText(banEmailMsg);
					MenuManager.instance.showMenu(1);
					break;
			}
		}
	}

	public static boolean privMessHas=false;

	/**
	 * Both methods do nothing until the global map thread exists. Pausing waits for the thread and
	 * passes enterCode to it; resuming does not wait.
	 */
	public static void stopGlobalMap(int enterCode)
	{
		if(GlobalMapTh.gmTh!=null) GlobalMapTh.gmTh.pauseAndWait(enterCode);
	}

	public static void resumeGlobalMap()
	{
		if(GlobalMapTh.gmTh!=null) GlobalMapTh.gmTh.resumeNoWait();
	}


	public static void drawLifeBar(Graphics g,int sX,int sY,int dW,int dH,long curProg,long maxProg)
	{
		drawLifeBar(g, sX, sY, dW, dH, curProg, maxProg, false);
	}
	/**
	 * Fills a bar whose width and colour follow curProg/maxProg. The colour runs from red through
	 * yellow to green. max is at least 1, so a zero maximum cannot divide by zero, and the value
	 * is clamped to the range 0 to max. At 75 of 100, G is 255 and R is -19125/100+255 = 64. At 25
	 * of 100, R is 255 and G is 12750/100 = 127.
	 */
	public static void drawLifeBar(Graphics g,int sX,int sY,int dW,int dH,long curProg,long maxProg,boolean backdraw)
	{
		if(backdraw)
		{
			g.setColor(0);
			g.fillRect(sX, sY, dW, dH);
		}
		int G,R;
		
		long max=Math.max(1L, maxProg);
		long max1=Math.max(0L, Math.min(curProg, max));
		if(max1>(max/2L))
		{
			G=255;
			R=(int)(-max1*255L/max+255L);
			R=Math.max(0, R);
			if(R<0) R=0;
		}
		else
		{
			R=255;
			G=(int)(255L*max1*2L/max);
			G=Math.max(0, G);
			if(G>255) G=255;
		}

		
		g.setColor(R, G, 0);
		// Width is 1 plus (dW-1) scaled by the fraction, so even a zero value draws one pixel
		// column. With dW 41 and 75 of 100: 1+40*75/100 = 31.
		g.fillRect(sX, sY, Math.max(0, (int)(1L+((long)(dW-1))*max1/max)), dH);
	}

	/**
	 * Loads the current map in stages. Part 1 gives the name, server index, version and checksum.
	 * Parts 2 to 6 and 18 come either from a verified cached storage or from the network, and in
	 * the network case they may be written to a new storage. Part 19, plus part 8 when the cache
	 * was used, always comes from the network. loadMap stays true while loading so onQuestsChanged
	 * holds off. Any exception reports a fatal error and returns false.
	 */
	public static boolean loadMapStartData()
	{
		try
		{
			boolean cachMaps=false;
			
			GameCommons.instance.loadMap=true;
			
			NetRequest request=smallReqWithMap(1200000, 1, false);
			String mapName=request.dis.readUTF();
			short mapIndex=request.dis.readShort();
			int mapVersion=request.dis.readInt();
			long mapCRC32=request.dis.readLong();
			
			
			BattleTh.resultBattleClear();
			
			cachMaps=true;
			// Under DUMP_NO map parts are neither read from nor written to the cache.
			if(dumpWorkType==DUMP_NO) cachMaps=false;
			
			boolean dumpMapToCach=false;
			String dumpMapName="";
			boolean isMapCached=false;
			String chachMapRecordName="";
			
			if(cachMaps)
			{
				String cachedMapName = mapName;
				Adler32 coder=new Adler32();
				coder.update(cachedMapName.getBytes());
				// Storage names are a fixed prefix plus the Adler32 of the map name's bytes. Each
				// stored version adds "@" and the version number, as dumpMapName below shows.
				cachedMapName = (Com.serverProtocolVersion>=9?"22@":"22@")+String.valueOf(coder.getValue());
//Удаляем все предыдущие версии карт
				String[] cachedMap=RSManager.getStoragesByPrefix(cachedMapName);
				// Among storages with this prefix, the one whose text after the last '@' equals
				// mapVersion is kept as the candidate and all others are deleted. With version 7,
				// a storage ending "@7" is kept and one ending "@6" is removed.
				if(cachedMap!=null&&cachedMap.length>0)
				{
					for(int i=0;i<cachedMap.length;i++)
					{
						int cachedVersion;
						cachedVersion = Integer.parseInt(cachedMap[i].substring(cachedMap[i].lastIndexOf('@') + 1));

						if(cachedVersion==mapVersion)
						{
							isMapCached=true;
							chachMapRecordName=cachedMap[i];
						}
						else 
							RSManager.deleteStorageByName(cachedMap[i], true);
					}
				}
				if(isMapCached)
				{
					// Record 6 holds the cache format version written at the end of a successful
					// dump. A missing record, or a value different from c_maps_cach_data_version
					// (sent by the server in loadCommonData), discards the storage.
					byte[] tmpData=RSManager.getDataFromStorage(chachMapRecordName, 6);
					if(tmpData==null)
					{
						isMapCached=false;
						RSManager.deleteStorageByName(chachMapRecordName, true);
					}
					else
					{
						DataInputStream dis=new DataInputStream(new ByteArrayInputStream(tmpData));
						int savedMapsDataVersion=dis.readInt();
						dis.close();
						if(savedMapsDataVersion!=c_maps_cach_data_version)
						{
							isMapCached=false;
							RSManager.deleteStorageByName(chachMapRecordName, true);
						}
					}
				}
				long cachMapCode=0L;
				
				if(isMapCached)
				{
					
					// Record 4 has to exist as well. Records 0, 1 and 3 are then fed to Adler32,
					// each skipping its first 4 bytes, which hold the reply's packet id that
					// loadMapPart also skips when reading. The result must equal the checksum the
					// server sent for this map.
					if(RSManager.getDataFromStorage(chachMapRecordName, 4)==null)
					{
						isMapCached=false;
						RSManager.deleteStorageByName(chachMapRecordName, true);
					}
					else
					{
						Adler32 coder2=new Adler32();
						byte[] mapData;
						mapData=RSManager.getDataFromStorage(chachMapRecordName, 0);
						if(mapData==null)
						{
							isMapCached=false;
							RSManager.deleteStorageByName(chachMapRecordName, true);
						}
						else
						{
							coder2.update(mapData, 4, mapData.length-4);
							mapData=RSManager.getDataFromStorage(chachMapRecordName, 1);
							if(mapData==null)
							{
								isMapCached=false;
								RSManager.deleteStorageByName(chachMapRecordName, true);
							}
							else
							{
								coder2.update(mapData, 4, mapData.length-4);
								mapData=RSManager.getDataFromStorage(chachMapRecordName, 3);
								if(mapData==null)
								{
									isMapCached=false;
									RSManager.deleteStorageByName(chachMapRecordName, true);
								}
								else
								{
									coder2.update(mapData, 4, mapData.length-4);
									cachMapCode=coder2.getValue();
								}
							}
						}
					}
				}
				if(isMapCached && cachMapCode!=mapCRC32) isMapCached=false;
				dumpMapName=cachedMapName+"@"+mapVersion;
				
				// A verified cache means no network bytes need saving. Otherwise a new storage is
				// created, and saving is requested only if that creation succeeded, so saved bytes
				// always have a destination.
				if(isMapCached)
				{
					cachMaps=false;
				}
				else
				{
					dumpMapToCach=RSManager.createStorage(dumpMapName, 200000);
					cachMaps=dumpMapToCach;
				}
			}
			
			// Server parts 2 to 6 map to storage records 0 to 4 and load stages 1 to 5. After
			// record 4 (server part 6) the battle map copies its untouched state from the game
			// map. Part 18 then goes to record 5 and load stage 18. The running byte total is
			// carried from call to call.
			long safe = 0;
			for(int i = 2; i <= 6; i++) {
				safe = loadMapPart(cachMaps, dumpMapToCach, dumpMapName,
						isMapCached, chachMapRecordName, safe, i, i - 2, i - 1);
				if(i-2==4)
				{
					Com.currentBattleMap.applyVirginFromMap(Com.currentGameMap, true);
				}
			}
			loadMapPart(cachMaps, dumpMapToCach, dumpMapName, isMapCached, chachMapRecordName, safe, 18, 5, 18);

			// The format version record is written only after every part has been stored.
			if(dumpMapToCach)
			{
				ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
				DataOutputStream dos=new DataOutputStream(byteArrayOutputStream);
				dos.writeInt(c_maps_cach_data_version);
				dos.flush();
				byte[] data=byteArrayOutputStream.toByteArray();
				dos.close();
				RSManager.addStorageWithData(dumpMapName, data, 6);
			}

			NetRequest request1;
			
			// When the cache was used, part 8 is fetched from the network as load stage 7. It is
			// not among the stored records, and the loop runs for i equal to 8 only.
			if(isMapCached)
			{
				for(int i=8;i<=8;i++)
				{
					request1=smallReqWithMap(1200000, i, false);

					currentGameMap.loadFromStream(request1,request1.dis, fontSmall, i-1);
				}
			}

			
			// Part 19 is fetched on every load. It holds stage 16, then stage 6, then the scalar
			// fields below, all in the server's write order.
			request1=smallReqWithMap(1200000, 19, false);
			currentGameMap.loadFromStream(request1,request1.dis, fontSmall, 16);
			
			currentGameMap.loadFromStream(request1,request1.dis, fontSmall, 6);
			
			for(int i = 0; i < currentGameMap.towns.length; i++){
				Town town = currentGameMap.towns[i]; 
				// Towns of type 406 carry a decor creator whose decors are added to the battle
				// map.
				if(town.type == 406){
					currentBattleMap.addDecors(((Town.AddingDecorCreator)town.additional).creatingDecs, false);
				}
			}
			
			mapPayCoof=request1.dis.readInt();
			smsText=request1.dis.readUTF();

			c_ID_text=request1.dis.readUTF();
			
			//номер для отправки SMS 
			c_SMS_number=request1.dis.readUTF();

			c_come_text=request1.dis.readUTF();

			c_world_map_cur_pos_is=request1.dis.readBoolean();
			c_world_map_cur_pos_x=request1.dis.readInt();
			c_world_map_cur_pos_y=request1.dis.readInt();
			c_world_map_cur_loc_info=request1.dis.readUTF();

			currentGameMap.initAfterLoad();

			if(currentGameMap.home)
			{
				Strategist.instance.stableAllItems();
			}
			
			// The name and index are assigned only after every stage has loaded. onQuestsChanged
			// compares against nameId, and with loadMap still true until just below, quest markers
			// are rebuilt once, at the end.
			currentGameMap.nameId=mapName;
			currentGameMap.serverIndex=mapIndex;

			currentBattleMap.nameId=mapName;
			currentBattleMap.serverIndex=mapIndex;
		}
		catch(Exception e)
		{
			//При вылете обработка ошибки
			GameCommons.instance.loadMap=false;
			// The error path must clear loadMap too, or onQuestsChanged would stay blocked after a
			// failed load.
			SendMistace("Кеш неисправен. Удалите игру и поставьте заново. Нажмите НЕТ при вопросе о сохранении старых данных приложения, или сотрите папку temp. Подробнее: www.server.example/support/",true,true,e);
			return false;
		}
		
		GameCommons.instance.loadMap=false;
		onStrategChanged(true);
		return true;
	}
	/**
	 * Supplies one map part to the game map. From the network it is requested with saveBytes set
	 * to cachMaps. From the cache the stored record is wrapped in a fresh stream, its leading
	 * packet id int is skipped the way smallReqWithMap skips it, and its length is added to the
	 * running total that is returned. When dumping, the raw reply goes to record
	 * recordStorePartImd and savedBytes is dropped to free memory.
	 */
	private static long loadMapPart(boolean cachMaps, boolean dumpMapToCach,
									String dumpMapName, boolean isMapCached, String chachMapRecordName,
									long safe, int serverPartInd, int recordStorePartImd, int mapLoadEtapInd)
			throws Exception {
		NetRequest request2 = new NetRequest();
		if(!isMapCached)
		{
			request2=smallReqWithMap(1200000, serverPartInd, cachMaps);
		}
		else
		{
			byte[] tmp=RSManager.getDataFromStorage(chachMapRecordName, recordStorePartImd);
			safe+=tmp.length;
			request2.dis=new DataInputStream(new ByteArrayInputStream(tmp));
			request2.dis.readInt();
		}

		currentGameMap.loadFromStream(request2, request2.dis, fontSmall,mapLoadEtapInd);

		if(dumpMapToCach)
		{
			RSManager.addStorageWithData(dumpMapName, request2.savedBytes, recordStorePartImd);
			request2.savedBytes=null;
		}
		return safe;
	}

	/**
	 * Sends request 4100000 at most once, until startGameMap clears GameTh.sendWhatInBlock when a
	 * map is entered.
	 */
	public static void sendWhatInBlock()
	{
		if(!GameTh.sendWhatInBlock)
		{
			GameTh.sendWhatInBlock=true;

			PrBarTh.Set(true);

			NetRequest request=new NetRequest();

			request.writeHeader(4100000);

			Com.sendRequest(request);
			PrBarTh.Stop();
		}	

	}
	/**
	 * With justLoading set, only reloads map data, redraws the map buffer and restores the
	 * previous client state. Otherwise it is a full map entry: it resets the lag statistics, loads
	 * the map, rebuilds the buffer, resets the game and main threads, moves to state 4 and checks
	 * whether quests can be turned in on this map. A failed load returns early, and the state and
	 * progress bar are left as they were set.
	 */
	public static void startGameMap(boolean justLoading)
	{
		if(justLoading)
		{
			PrBarTh.Set(true);
			ClientState.instance.set(3);

			try
			{
				if(!loadMapStartData())
				{
					return;
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				return;
			}
			
			PrBarTh.setProgress(100);
			
			// The camera may move one tile past each map edge. On a 640x480 map with 32x32 tiles
			// the limit is -32, -32, 704, 544.
			cameraWorld.setLimit(-Tile.width, -Tile.height, currentGameMap.widthPx + (Tile.width * 2),currentGameMap.heightPx + (Tile.height * 2));

			GameCommons.instance.redrawMapBuffer();
			
			ClientState.instance.revert();
			PrBarTh.Stop();
		}
		else
		{
			PrBarTh.Set(true);
			ClientState.instance.set(3);

			GameTh.sendWhatInBlock=false;

			// Resets the lag counters so fixLag measures from this map entry.
			lagShowTime = 100;
			lagShowTimeLastSecTime = Mystery.currentTimeMillis;
			lagShowTimeCurMax = 0;
			lagTime = 0;
			lagTimeLast = Mystery.currentTimeMillis;

			try
			{
				if(!loadMapStartData())
				{
					return;
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				return;
			}
			
			PrBarTh.setProgress(100);
			
			cameraWorld.setLimit(-Tile.width, -Tile.height, currentGameMap.widthPx + (Tile.width * 2),currentGameMap.heightPx + (Tile.height * 2));

			MB.Reset();
			MB.TryRedraw(cameraWorld,currentGameMap,Tiles);

			Com.tryCloseMenuWithNecessaryCheck();
			GameTh.Reset();
			mainTh.reset();
			MenuSupport.instance.curActiveTownInd=-1;
			
			GameTh.waitChangeMap=false;

			clanLastCheckArenaTime = Mystery.currentTimeMillis;


			GameTh.Set();
			
			ClientState.instance.set(4);			
			// The first map entry reapplies the current resolution once, so game-mode layout gets
			// its size.
			if(firstStartGameMap){
				firstStartGameMap = false;
				ChangeResolution(cameraScreen.getCw(),cameraScreen.getCh(),false);
			}
			try{
				// res[0] is a status code and res[1] is its text. The two reward outcomes open
				// menu 185, and SUCCESS_FLOAT shows a float text instead.
				String res[] = QuestStrateg.instance.checkGetnQuestsForDone(currentGameMap, -1, null, Strategist.instance, false);
				if(res[0]=="CANT_GIVE_REWARD" || res[0]=="SUCCESS") new OtherMenuList().showOKMenu(185, res[1]);
				if(res[0]=="SUCCESS_FLOAT") GameCommons.instance.showFloatText(res[1]);
			}catch(Exception e){
				e.printStackTrace();
				GameCommons.instance.showFloatText("Ошибка при попытке сдать квест на карте");
			}
			PrBarTh.Stop();
		}
	}
	private static boolean firstStartGameMap = true;
	public static boolean battleStop=false;
	public static long lagShowTimeLastSecTime = 0;
	public static long lagShowTime = 100;
	public static long lagShowTimeCurMax = 0;
	public static long lagTimeLast = 0;
	public static long lagTime = 0;

	/**
	 * lagTime is the gap since the previous call, and lagShowTime publishes the largest gap in
	 * each window of at least 5 seconds. Starting at 0 with calls at 40, 300 and 5000 ms, the gaps
	 * are 40, 260 and 4700, and the call at 5000 publishes 4700 and starts a new window.
	 */
	public static void fixLag()
	{
		long ppt = Mystery.currentTimeMillis;
		lagTime = ppt - lagTimeLast;
		lagTimeLast = ppt;
		if(lagTime > lagShowTimeCurMax)
			lagShowTimeCurMax = lagTime;

		if((ppt - lagShowTimeLastSecTime) >= 5000)
		{
			lagShowTimeLastSecTime = ppt;
			lagShowTime = lagShowTimeCurMax;
			lagShowTimeCurMax = 0;
		}
	}
	/**
	 * Caps the display at "9+", so 12 players shows "9+" and 7 shows "7".
	 */
	public static String getPlayersInGameFix() {		
		return (Com.playersInGame > 9) ? "9+" : String.valueOf(Com.playersInGame);
	}

	/**
	 * Clamps the size to the range 128 to 10000, saves it, resizes the cameras and rebuilds the
	 * double buffer: the low variant for render type 2 or when isEverythingBad is set. It then
	 * notifies the game, battle, menu and common layers in that order. A request of 100x2000
	 * becomes 128x2000.
	 */
	public static void ChangeResolution(int w,int h,boolean justPaint)
	{
		ScreenFullW=w;ScreenFullH=h;
		if(ScreenFullW<128) ScreenFullW=128;
		if(ScreenFullW>10000) ScreenFullW=10000;
		if(ScreenFullH<128) ScreenFullH=128;
		if(ScreenFullH>10000) ScreenFullH=10000;

		ScreenCurW=ScreenFullW;ScreenCurH=ScreenFullH;
		SaveMainData(curSaveCode);
		cameraScreen.setCw(ScreenFullW);
		cameraScreen.setCh(ScreenFullH);
		
		initCameras();
		
		if(FrameWork.getInstance().getCurrentRenderType()!=2) {
			if(!isEverythingBad) Mystery.initDoubleBuffer(cameraScreen.getCw(),cameraScreen.getCh());
			else Mystery.initDoubleBufferLow(cameraScreen.getCw(),cameraScreen.getCh());
		}else
			Mystery.initDoubleBufferLow(cameraScreen.getCw(),cameraScreen.getCh());

		flgs_ClearScreen=true;
		
		if(GameTh!=null) GameTh.onChangeResolution(cameraScreen.getCw(),cameraScreen.getCh());
		if(battleTh!=null) battleTh.onChangeResolution(cameraScreen.getCw(),cameraScreen.getCh());
		MenuManager.instance.onChangeResolution(cameraScreen.getCw(),cameraScreen.getCh(),justPaint);
		GameCommons.instance.onChangeResolution();
	}

	public static void changeFontSize(int fs)
	{
		chatFontSize=fs;
		SaveMainData(curSaveCode);
	}

	/**
	 * An existing name only gets a fresh date; an unknown name is appended. The settings are saved
	 * in both cases, so the login name list survives a restart.
	 */
	public static void addEnterName(String name)
	{
		boolean b=true;
		for(int i=0;i<enteredNames.size();i++)
			if((((EnterName)enteredNames.elementAt(i)).name).equals(name))
			{
				((EnterName)enteredNames.elementAt(i)).date=System.currentTimeMillis();
				b=false;
				break;
			}
		if(b) enteredNames.addElement(new EnterName(name));
		SaveMainData(curSaveCode);
	}

	public static void SaveMainData(int saveCode)
	{
		SaveMainData(saveCode,FrameWork.getInstance().getCurrentRenderType());
	}
	/**
	 * Writes all settings into record 1 as format 30022. The field order must match the 30022
	 * branch of LoadMainData, so a new field needs a new version number and a matching read
	 * branch. saveCode also becomes curSaveCode. Failures are only printed.
	 */
	public static void SaveMainData(int saveCode,int renderType)
	{
		try
		{
			curSaveCode=saveCode;
			RecordStore RS=innerOpenRecordStore(getRecordStoreBaseName() + "_main_data",true);
			ByteArrayOutputStream ba=new ByteArrayOutputStream();
			DataOutputStream da=new DataOutputStream(ba);
			
			da.writeInt(30022);
			da.writeInt(lastValidPort);
			da.writeInt(ScreenCurW);
			da.writeInt(ScreenCurH);
			da.writeInt(chatFontSize);
			da.writeUTF(newg_name);
			da.writeInt(saveCode);
			da.writeBoolean(drawMiniMap);
			da.writeBoolean(autoGameEnter);
			// Presence flag, so a null password is not written and is read back as null.
			if(savedPassword!=null)
			{
				da.writeBoolean(true);
				da.writeUTF(savedPassword);
			}
			else
			{
				da.writeBoolean(false);
			}
			da.writeByte(strategsLevel);
			da.writeByte(monstersLevel);
			da.writeByte(decorsLevel);
			da.writeByte(tilesLevel);
			da.writeByte(animSpritesLevel);
			da.writeByte(dumpWorkType);
			da.writeBoolean(safeBuffersDisable);
			da.writeBoolean(drawCover);
			da.writeByte(animationLevel);
			da.writeInt(menuLineAddingHeight);
			
			da.writeInt(enteredNames.size());
			for(int i=0;i<enteredNames.size();i++)
			{
				da.writeUTF(((EnterName)enteredNames.elementAt(i)).name);
				da.writeLong(((EnterName)enteredNames.elementAt(i)).date);
			}
			
			da.writeInt(softLineAddingHeight);

			da.writeBoolean(drawAuras);
			da.writeBoolean(isEverythingBad);
			da.writeInt(touchControlType);
			
			da.writeByte(renderType);
			
			da.flush();
			byte[] res=ba.toByteArray();
			// Record 1 is overwritten when it exists and is added otherwise. On an empty store the
			// added record takes id 1.
			if(RS.getNumRecords()>=1)
				RS.setRecord(1, res, 0, res.length);
			else
				RS.addRecord(res, 0, res.length);
			da.close();
			ba.close();
			innerCloseRecordStore(RS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getRecordStoreBaseName() {
		return "NewFOWOL";
	}
	
	/**
	 * Protocol 9 and above uses a separate store name, so resources cached under the older
	 * protocol are not read back.
	 */
	public static String getRecordStoreForNetResourcesName() {
		return getRecordStoreBaseName() + "_net_data" + (Com.serverProtocolVersion>=9?"_2":"");
	}

	/**
	 * Sets defaults, then reads record 1 according to its format version. Versions 30017 to 30022
	 * share one layout with fields added by version; older versions each have their own branch.
	 * The two stored screen ints are read and discarded. After parsing, duplicate names are
	 * removed, strategsLevel is clamped and the settings are saved in the current format, so the
	 * next start reads version 30022. A curSaveCode of 2 means a resource download did not finish,
	 * so the net-resource store is deleted.
	 */
	public static void LoadMainData()
	{
		
		Com.menuLineAddingHeight = FrameWork.getInstance().getPrefAddingMenuHeight();
		Com.softLineAddingHeight = FrameWork.getInstance().getPrefAddingSoftHeight();
		Com.animationLevel=0;
		Com.touchControlType=1;
		Com.touchControlType=TOUCH_CONTROL_TYPE_TOUCH;
		drawAuras=true;
		Com.isEverythingBad=false;
		try
		{
			RecordStore RS=innerOpenRecordStore(getRecordStoreBaseName() + "_main_data",true);

			StatCollect.fixMesure("LoadMainData openRecordStore");
			curSaveCode=1;
			if(RS.getNumRecords()>=1)
			{
				StatCollect.fixMesure("LoadMainData getNumRecords");
				byte[] res=RS.getRecord(1);
				StatCollect.fixMesure("LoadMainData getRecord");
				int l=res.length;
				if(l>0)
				{
					boolean removeAll;
					ByteArrayInputStream ba=new ByteArrayInputStream(res);
					DataInputStream da=new DataInputStream(ba);
					int ver=da.readInt();
					removeAll=false;
					drawMiniMap=true;

					autoGameEnter=true;
					savedPassword=null;
					drawCover = true;
					StatCollect.fixMesure("LoadMainData read ver "+ver);
					// Fields added after 30017 are read only when ver shows they were written, so
					// older records load with the defaults set above.
					if(ver==30022 || ver==30021 || ver==30020 || ver==30019 || ver==30018 || ver==30017)
					{
						lastValidPort=da.readInt();
						
						da.readInt();
						da.readInt();
						
						chatFontSize=da.readInt();
						
						newg_name=da.readUTF();
						int last_load_code=da.readInt();
						curSaveCode=last_load_code;
						drawMiniMap=da.readBoolean();
						autoGameEnter=da.readBoolean();
						if(da.readBoolean())
						{
							savedPassword=da.readUTF();
						}
						else savedPassword=null;
						strategsLevel=da.readByte();
						monstersLevel=da.readByte();
						decorsLevel=da.readByte();
						tilesLevel=da.readByte();
						animSpritesLevel=da.readByte();
						dumpWorkType=da.readByte();
						safeBuffersDisable=da.readBoolean();
						drawCover = da.readBoolean();
						// Before 30018 this byte existed but had another use. It is read and
						// dropped to keep the rest aligned.
						if(ver>=30018) animationLevel=da.readByte();
						else da.readByte();
						menuLineAddingHeight=da.readInt();
						
						StatCollect.fixMesure("LoadMainData read base data");
						int pr=da.readInt();
						for(int i=0;i<pr;i++)
							enteredNames.addElement(new EnterName(da.readUTF(),da.readLong()));
						if(ver>=30019)
						{
							softLineAddingHeight=da.readInt();
							drawAuras=da.readBoolean();
						}
						if(ver>=30020)
						{
							isEverythingBad=da.readBoolean();
						}
						if(ver>=30021)
						{
							touchControlType=da.readInt();
						}						
						if(ver>=30022)
						{
							FrameWork.getInstance().setCurrentRenderType(da.readByte());
						}
						StatCollect.fixMesure("LoadMainData read names");
						
						da.close();
						ba.close();
					}else if(ver==30016)
					{
						lastValidPort=da.readInt();
						
						da.readInt();
						da.readInt();
						
						chatFontSize=da.readInt();

						newg_name=da.readUTF();
						int last_load_code=da.readInt();
						curSaveCode=last_load_code;
						drawMiniMap=da.readBoolean();
						autoGameEnter=da.readBoolean();
						if(da.readBoolean())
						{
							savedPassword=da.readUTF();
						}
						else savedPassword=null;
						strategsLevel=da.readByte();
						monstersLevel=da.readByte();
						decorsLevel=da.readByte();
						tilesLevel=da.readByte();
						animSpritesLevel=da.readByte();
						dumpWorkType=da.readByte();
						safeBuffersDisable=da.readBoolean();
						drawCover = da.readBoolean();
						da.readByte();
						da.readByte();
						StatCollect.fixMesure("LoadMainData read base data");
						int pr=da.readInt();
						for(int i=0;i<pr;i++)
							enteredNames.addElement(new EnterName(da.readUTF(),da.readLong()));
						StatCollect.fixMesure("LoadMainData read names");
						
						da.close();
						ba.close();
					}else if(ver==30015)
					{
						lastValidPort=da.readInt();
						
						da.readInt();
						da.readInt();
						
						chatFontSize=da.readInt();

						newg_name=da.readUTF();
						int last_load_code=da.readInt();
						curSaveCode=last_load_code;
						drawMiniMap=da.readBoolean();
						strategsLevel=da.readByte();
						monstersLevel=da.readByte();
						decorsLevel=da.readByte();
						tilesLevel=da.readByte();
						animSpritesLevel=da.readByte();
						dumpWorkType=da.readByte();
						safeBuffersDisable=da.readBoolean();
						drawCover = da.readBoolean();
						da.readByte();
						da.readByte();
						StatCollect.fixMesure("LoadMainData read base data");
						int pr=da.readInt();
						for(int i=0;i<pr;i++)
							enteredNames.addElement(new EnterName(da.readUTF(),da.readLong()));
						StatCollect.fixMesure("LoadMainData read names");
						
						da.close();
						ba.close();
					}else if(ver==30014)
					{
						lastValidPort=da.readInt();
						
						da.readInt();
						da.readInt();
						
						chatFontSize=da.readInt();

						newg_name=da.readUTF();
						int last_load_code=da.readInt();
						curSaveCode=last_load_code;
						drawMiniMap=da.readBoolean();
						strategsLevel=da.readByte();
						monstersLevel=da.readByte();
						decorsLevel=da.readByte();
						tilesLevel=da.readByte();
						animSpritesLevel=da.readByte();
						dumpWorkType=da.readByte();
						safeBuffersDisable=da.readBoolean();
						drawCover = da.readBoolean();
						da.readByte();
						StatCollect.fixMesure("LoadMainData read base data");
						int pr=da.readInt();
						for(int i=0;i<pr;i++)
							enteredNames.addElement(new EnterName(da.readUTF(),da.readLong()));
						StatCollect.fixMesure("LoadMainData read names");
						
						da.close();
						ba.close();
					}else if(ver==30013)
					{
						lastValidPort=da.readInt();
						
						da.readInt();
						da.readInt();
						
						chatFontSize=da.readInt();

						newg_name=da.readUTF();
						int last_load_code=da.readInt();
						curSaveCode=last_load_code;
						drawMiniMap=da.readBoolean();
						strategsLevel=da.readByte();
						monstersLevel=da.readByte();
						decorsLevel=da.readByte();
						tilesLevel=da.readByte();
						animSpritesLevel=da.readByte();
						dumpWorkType=da.readByte();
						safeBuffersDisable=da.readBoolean();
						drawCover = da.readBoolean();
						int pr=da.readInt();
						for(int i=0;i<pr;i++)
							enteredNames.addElement(new EnterName(da.readUTF(),da.readLong()));
						
						da.close();
						ba.close();
					}else if(ver==30012)
					{
						lastValidPort=da.readInt();
						
						mainTh.getWidth();
						mainTh.getHeight();
						
						da.readInt();
						da.readInt();
						
						chatFontSize=da.readInt();

						newg_name=da.readUTF();
						int last_load_code=da.readInt();
						curSaveCode=last_load_code;
						drawMiniMap=da.readBoolean();
						strategsLevel=da.readByte();
						monstersLevel=da.readByte();
						decorsLevel=da.readByte();
						tilesLevel=da.readByte();
						animSpritesLevel=da.readByte();
						dumpWorkType=da.readByte();
						safeBuffersDisable=da.readBoolean();
						drawCover = da.readBoolean();
						int pr=da.readInt();
						for(int i=0;i<pr;i++)
							enteredNames.addElement(new EnterName(da.readUTF(),da.readLong()));
						
						da.close();
						ba.close();
					}else if(ver==30011)
					{
						lastValidPort=da.readInt();
						
						mainTh.getWidth();
						mainTh.getHeight();
						
						da.readInt();
						da.readInt();
						
						chatFontSize=da.readInt();

						newg_name=da.readUTF();
						int last_load_code=da.readInt();
						curSaveCode=last_load_code;
						drawMiniMap=da.readBoolean();
						strategsLevel=da.readByte();
						monstersLevel=da.readByte();
						decorsLevel=da.readByte();
						tilesLevel=da.readByte();
						animSpritesLevel=da.readByte();
						dumpWorkType=da.readByte();
						safeBuffersDisable=da.readBoolean();
						int pr=da.readInt();
						for(int i=0;i<pr;i++)
							enteredNames.addElement(new EnterName(da.readUTF(),da.readLong()));
						
						da.close();
						ba.close();
					}else if(ver==30010)
					{
						lastValidPort=da.readInt();
						
						da.readInt();
						da.readInt();
						
						chatFontSize=da.readInt();

						newg_name=da.readUTF();
						int last_load_code=da.readInt();
						curSaveCode=last_load_code;
						drawMiniMap=da.readBoolean();
						// Version 30010 stored this level one higher, so 1 is subtracted. The
						// clamp after parsing catches results below 0.
						strategsLevel=da.readByte()-1;
						dumpWorkType=da.readByte();
						safeBuffersDisable=da.readBoolean();
						int pr=da.readInt();
						for(int i=0;i<pr;i++)
							enteredNames.addElement(new EnterName(da.readUTF(),da.readLong()));
						
						da.close();
						ba.close();
					}else if(ver==30009)
					{
						lastValidPort=da.readInt();
						
						da.readInt();
						da.readInt();
						
						chatFontSize=da.readInt();

						newg_name=da.readUTF();
						int last_load_code=da.readInt();
						curSaveCode=last_load_code;
						drawMiniMap=da.readBoolean();
						int pr=da.readInt();
						for(int i=0;i<pr;i++)
							enteredNames.addElement(new EnterName(da.readUTF(),da.readLong()));
						
						da.close();
						ba.close();
					}else if(ver==30008)
					{
						lastValidPort=da.readInt();
						
						da.readInt();
						da.readInt();
						
						chatFontSize=da.readInt();

						newg_name=da.readUTF();
						int last_load_code=da.readInt();
						curSaveCode=last_load_code;
						drawMiniMap=da.readBoolean();
						int pr=da.readInt();
						for(int i=0;i<pr;i++)
							enteredNames.addElement(new EnterName(da.readUTF()));
						
						da.close();
						ba.close();
					}else if(ver==30007)
					{
						// For 30007 and older, and for unknown versions, every record after the
						// first is deleted below.
						removeAll=true;
						
						lastValidPort=da.readInt();
						
						da.readInt();
						da.readInt();
						
						chatFontSize=da.readInt();

						newg_name=da.readUTF();
						int last_load_code=da.readInt();
						curSaveCode=last_load_code;
						drawMiniMap=da.readBoolean();
						da.close();
						ba.close();
					}else if(ver==30006)
					{
						removeAll = true;
						
						da.readInt();
						da.readInt();
						
						chatFontSize=da.readInt();

						newg_name = da.readUTF();
						int last_load_code = da.readInt();
						curSaveCode = last_load_code;
						drawMiniMap=da.readBoolean();
						da.close();
						ba.close();
					}else if(ver==30005)
					{
						removeAll = true;
						
						da.readInt();
						da.readInt();
						
						chatFontSize=da.readInt();

						newg_name = da.readUTF();
						int last_load_code = da.readInt();
						curSaveCode = last_load_code;
						da.close();
						ba.close();
					}else if(ver==30004)
					{
						removeAll = true;
						
						da.readInt();
						da.readInt();
						
						newg_name = da.readUTF();
						int last_load_code = da.readInt();
						curSaveCode = last_load_code;
						da.close();
						ba.close();
					}else if(ver==30003)
					{
						removeAll = true;
						
						da.readInt();
						da.readInt();
						
						newg_name = da.readUTF();
						da.close();
						ba.close();
					}
					else
					{
						removeAll=true;
						da.close();
						ba.close();
					}
					if(removeAll)
					{
						// Deletes from the highest id down to 2, leaving record 1, which
						// SaveMainData rewrites.
						for(int i=RS.getNumRecords();i>1;--i)
							RS.deleteRecord(i);
					}
					StatCollect.fixMesure("LoadMainData removeAll");
					// Keeps the first entry of each name. After a removal, i is decreased so the
					// element shifted into that slot is checked too. For names a, b, a, the third
					// entry matches the first and is removed.
					for(int i=0;i<enteredNames.size();i++)
					{
						for(int i1=0;i1<i;i1++)
						{
							if((((EnterName)enteredNames.elementAt(i)).name).equals(((EnterName)enteredNames.elementAt(i1)).name))
							{
								enteredNames.removeElementAt(i);
								i--;
								break;
							}
						}
					}
					if(strategsLevel<0) strategsLevel=0;
					if(strategsLevel>4) strategsLevel=4;
					StatCollect.fixMesure("LoadMainData proc names");
					innerCloseRecordStore(RS);
					StatCollect.fixMesure("LoadMainData closeRecordStore");
					SaveMainData(curSaveCode);
					StatCollect.fixMesure("LoadMainData SaveMainData");
				}
				else 
				{
					innerCloseRecordStore(RS);
					SaveMainData(curSaveCode);
				}
			}
			else 
			{
				innerCloseRecordStore(RS);
				SaveMainData(curSaveCode);
			}
			if(curSaveCode==2)
			{
				try {
					RecordStore.deleteRecordStore(getRecordStoreForNetResourcesName());
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		StatCollect.fixMesure("LoadMainData exit");
		 
		// Any stored touch control value other than TOUCH or DIRECT becomes TOUCH, including the
		// joystick values.
		if(touchControlType!=TOUCH_CONTROL_TYPE_TOUCH && touchControlType!=TOUCH_CONTROL_TYPE_DIRECT) touchControlType=TOUCH_CONTROL_TYPE_TOUCH; 
	}

	/**
	 * All record-store opens and closes in this class pass through these two wrappers.
	 */
	static public RecordStore innerOpenRecordStore(String rName, boolean create) throws RecordStoreException {
		return RecordStore.openRecordStore(rName,create);
	}
	
	static public void innerCloseRecordStore(RecordStore rs) throws RecordStoreException {
		rs.closeRecordStore();
	}

	/**
	 * Record ids start at 1. A record is present when the store holds at least rsIndex records;
	 * its leading int is skipped and the stream is returned. Otherwise the result is null, and
	 * callers with dumping enabled read from whatever stream they get.
	 */
	public static DataInputStream connectToRSForNetResources(int rsIndex) throws Exception
	{
		connRS=innerOpenRecordStore(getRecordStoreForNetResourcesName(),true);

		DataInputStream stream;
		if(connRS.getNumRecords()>=rsIndex)
		{
			InputStream is=connRS.getRecordInputStream(rsIndex);
			stream=new DataInputStream(is);
			stream.readInt();
			innerCloseRecordStore(connRS);
		}
		else
		{
			innerCloseRecordStore(connRS);
			stream=null;
		}
		return stream;
	}

	/**
	 * Overwrites the record when rsIndex already exists and appends otherwise. An appended record
	 * gets the store's next id, which equals rsIndex only when indexes are written in increasing
	 * order with no gaps, as loadCommonData and LoadSomeData do.
	 */
	public static void dumpToRSForNetResources(int rsIndex,byte[] bts) throws Exception
	{
		connRS=innerOpenRecordStore(getRecordStoreForNetResourcesName(),true);
		if(connRS.getNumRecords()>=rsIndex)
			connRS.setRecord(rsIndex, bts, 0, bts.length);
		else
			connRS.addRecord(bts, 0, bts.length);
		innerCloseRecordStore(connRS);
	}

	/**
	 * Nested arrays arrive as a length followed by that many elements, recursively. For loadInt2
	 * the ints 2, 3, 1, 2, 3, 1, 9 give {{1,2,3},{9}}.
	 */
	public static int[][][] loadInt3(NetRequest request)throws Exception
	{
		int[][][] res=new int[request.dis.readInt()][][];
		for (int i=0;i<res.length;i++)
			res[i]=loadInt2(request);
		return res;
	}
	public static int[][] loadInt2(NetRequest request)throws Exception
	{
		int[][] res=new int[request.dis.readInt()][];
		for (int i=0;i<res.length;i++)
			res[i]=loadInt1(request);
		return res;
	}
	public static int[] loadInt1(NetRequest request)throws Exception
	{
		int[] res=new int[request.dis.readInt()];
		for (int i=0;i<res.length;i++)
			res[i]=request.dis.readInt();
		return res;
	}


	/**
	 * Reads the server's tunables in one fixed order, so any change in the server's layout must be
	 * copied here field for field. Values the client does not use are still read to keep the
	 * stream aligned. An exception is reported as non-fatal, and every field not yet reached keeps
	 * its previous value.
	 */
	static public void LoadConstants(NetRequest request)
	{
		try{
		// The first int array is read and discarded.
		loadInt1(request);
		version_server=request.dis.readUTF();
		customPaymentsActive=request.dis.readBoolean();
		customPaymentsMenuLabelText=request.dis.readUTF();
		customPaymentsMenuInfoText=request.dis.readUTF();
		customPaymentsUrl=request.dis.readUTF();

		MenuSupport.instance.helpTexts=new String[request.dis.readInt()];
		for(int i=0;i<MenuSupport.instance.helpTexts.length;i++)
		{
			MenuSupport.instance.helpTexts[i]=request.dis.readUTF();
		}
		// The menu labels and hints reuse the help text count, so all three arrays stay the same
		// length.
		MenuSupport.instance.helpMenuList=new String[MenuSupport.instance.helpTexts.length];
		for(int i=0;i<MenuSupport.instance.helpTexts.length;i++)
		{
			MenuSupport.instance.helpMenuList[i]=request.dis.readUTF();
		}
		MenuSupport.instance.helpHintsList=new String[MenuSupport.instance.helpTexts.length];
		for(int i=0;i<MenuSupport.instance.helpTexts.length;i++)
		{
			MenuSupport.instance.helpHintsList[i]=request.dis.readUTF();
		}
			
			Enemy.c_AwaySensRadCoof=request.dis.readInt();
			Enemy.c_StartBattleDist=request.dis.readInt();
			Enemy.c_StartInteresDist=request.dis.readInt();
			Enemy.c_MovPatterns=loadInt3(request);
			Strategist.cd_wi=request.dis.readInt();Strategist.cd_hi=request.dis.readInt();
			c_serv_SMS_add = request.dis.readInt();
			c_serv_skills = request.dis.readInt();
			c_serv_gold_add = request.dis.readInt();
			c_serv_SMS_cost = request.dis.readUTF();
			c_enemy_levels_dif_weak=request.dis.readInt();
			c_enemy_levels_dif_strong=request.dis.readInt();
			c_serv_jug_cost = request.dis.readInt();
			c_strateg_max_choose = request.dis.readInt();
			c_aspect_dif_val = request.dis.readInt();
			request.dis.readInt();

			c_max_bag_size = request.dis.readInt();
			c_battle_add_for_oppose_elements = request.dis.readInt();
			c_trade_offer_timeout_client = request.dis.readInt();
			c_trade_offer_tax = request.dis.readInt();
			c_serv_class_cost = request.dis.readInt();
			c_clan_create_lvl = request.dis.readInt();
			c_clan_join_lvl = request.dis.readInt();
			c_clan_create_cost = request.dis.readInt();
			c_clan_join_cost = request.dis.readInt();
			c_trade_offer_tax_clan = request.dis.readInt();
			c_clan_teleport_cost = request.dis.readInt();
			c_clan_give_cost = request.dis.readInt();
			c_clan_give_add = request.dis.readInt();
			c_clan_one_member_cost = request.dis.readInt();
			c_clan_min_days_gold_left_in_treasury = request.dis.readInt();
			c_name_min_len = request.dis.readInt();
			c_name_max_len = request.dis.readInt();
			c_pass_min_len = request.dis.readInt();
			c_pass_max_len = request.dis.readInt();
			c_trade_to_gos_cost_procent = request.dis.readInt();
			c_timerBattle = request.dis.readInt();
			c_items_get_on_count = new int[request.dis.readInt()];
			for(int i = 0; i < c_items_get_on_count.length; i++)
				c_items_get_on_count[i] = request.dis.readInt();
			c_serv_rename_cost = request.dis.readInt();
			c_serv_changepass_cost = request.dis.readInt();
			c_player_block_timeout = request.dis.readInt();
			c_master_avail_max_lvl = request.dis.readInt();
			c_photo_max_size = request.dis.readInt();
			c_photo_max_number_for_player = request.dis.readInt();

			c_battle_weak_fire_new = request.dis.readInt();
			c_battle_action_random_min = request.dis.readInt();
			c_battle_action_random_max = request.dis.readInt();
			// Derived rather than sent. The values 500 and 1500 give 1000, the same as the
			// declared defaults.
			c_battle_action_random_add = c_battle_action_random_max - c_battle_action_random_min;
			
			c_vip_cost=new int[request.dis.readInt()];
			for(int i=0;i<c_vip_cost.length;i++)
				c_vip_cost[i] = request.dis.readInt();
			c_protection_cost = request.dis.readInt();
			c_inventory_cost = request.dis.readInt();
			c_vip_time_for_one_pay = request.dis.readLong();
			c_protection_time_for_one_pay = request.dis.readLong();
			
			// Each colour group is a name followed by three ints, stored in the font's shared
			// table. An existing name is replaced.
			int count = request.dis.readInt();
			for(int i = 0; i < count; i++){
				MystFont.COLOR_GROUPS.put(
					request.dis.readUTF(),new int[]{
						request.dis.readInt(),
							request.dis.readInt(),
							request.dis.readInt()
					}
				);
			}
			request.dis.readInt();
			c_gender_choo_cost = request.dis.readInt();
			
			// A count of strings the client only skips.
			int pr = request.dis.readInt();
			for(int i = 0; i < pr; i++){
				request.dis.readUTF();
			}
			
			c_party_fight_tiles = request.dis.readInt();
			
			c_items_pet_chance_success = loadInt1(request);
			c_items_pet_cost_chip = loadInt1(request);
			c_items_pet_cost_money = loadInt1(request);
			
			c_items_pet_speed_inc = loadInt1(request);
			c_items_pet_speed_chip_item_id = request.dis.readInt();
			c_items_pet_speed_chip_item_symb = request.dis.readUTF();
			c_items_pet_pull_inc = loadInt1(request);
			c_items_pet_pull_chip_item_id = request.dis.readInt();
			c_items_pet_pull_chip_item_symb = request.dis.readUTF();
			c_items_pet_friends_inc = loadInt1(request);
			c_items_pet_friends_chip_item_id = request.dis.readInt();
			c_items_pet_friends_chip_item_symb = request.dis.readUTF();
			c_items_pet_answer_inc = loadInt1(request);
			c_items_pet_answer_chip_item_id = request.dis.readInt();
			c_items_pet_answer_chip_item_symb = request.dis.readUTF();
			c_items_pet_paralize_inc = loadInt1(request);
			c_items_pet_paralize_chip_item_id = request.dis.readInt();
			c_items_pet_paralize_chip_item_symb = request.dis.readUTF();
			c_items_pet_poison_inc = loadInt1(request);
			c_items_pet_poison_chip_item_id = request.dis.readInt();
			c_items_pet_poison_chip_item_symb = request.dis.readUTF();
			c_items_pet_hit_dist_inc = loadInt1(request);
			c_items_pet_hit_dist_chip_item_id = request.dis.readInt();
			c_items_pet_hit_dist_chip_item_symb = request.dis.readUTF();
			c_items_pet_health_inc = loadInt1(request);
			c_items_pet_health_chip_item_id = request.dis.readInt();
			c_items_pet_health_chip_item_symb = request.dis.readUTF();
			
			c_items_upgrade_chip_item_symb = request.dis.readUTF();
			c_items_upgrade_chip_item_id = request.dis.readLong();
			c_items_upgrade_cost_chip = loadInt1(request);
			c_items_upgrade_cost_money = loadInt1(request);
			c_items_upgrade_chance = loadInt1(request);
			c_items_upgrade_power_inc = loadInt1(request);
			
			c_vip_exp_coof=new String[request.dis.readInt()];
			for(int i=0;i<c_vip_exp_coof.length;i++)
				c_vip_exp_coof[i] = request.dis.readUTF();
			c_vip_money_coof=new String[request.dis.readInt()];
			for(int i=0;i<c_vip_money_coof.length;i++)
				c_vip_money_coof[i] = request.dis.readUTF();
			c_vip_drop_coof=new String[request.dis.readInt()];
			for(int i=0;i<c_vip_drop_coof.length;i++)
				c_vip_drop_coof[i] = request.dis.readUTF();		
			
			Battle.c_rage_Add = request.dis.readInt();
			Battle.c_rage_Sub = request.dis.readInt();
			Battle.c_rage_Colors = loadInt1(request);
			Battle.c_rage_Levels = loadInt1(request);
			Battle.c_rage_Coofs_int = loadInt1(request);
			Battle.c_battle_action_random_min = request.dis.readInt();
			Battle.c_battle_action_random_max = request.dis.readInt();			
			Battle.c_rage_AddVal = request.dis.readInt();
			Battle.c_rage_AddTime = request.dis.readInt();
			Battle.c_rage_cost = request.dis.readInt();
			
			Battle.c_battle_add_power_legioner_vs_higher=request.dis.readInt();
			request.dis.readInt();
			Battle.c_fix_ai_refresh_time=request.dis.readInt();

			Battle.c_InertSpeed=request.dis.readInt();
			Battle.c_JumpOffsets=loadInt2(request);
			Battle.c_btl_fieldSize=new int[] {request.dis.readInt(),request.dis.readInt()};
			Battle.c_battle_field_margins=new int[] {request.dis.readInt(),request.dis.readInt()};
			Battle.c_HorrorTime=request.dis.readInt();
			Battle.c_OkopTime=request.dis.readInt();
			Battle.c_JumpPause=request.dis.readInt();
			Battle.c_ClosetsDist=request.dis.readInt();
			
			Battle.c_DyingTime=request.dis.readInt();
			Battle.c_JumpSpeed=request.dis.readInt();
			
			Battle.c_JumpDist=request.dis.readInt();
			Battle.c_PoisonTime=request.dis.readInt();
			
			Battle.c_battle_InertSpeed=request.dis.readInt();
			Battle.c_AcidTime=request.dis.readInt();
			Battle.c_battle_weak_fire_new=request.dis.readInt();
			Battle.c_RegenTime=request.dis.readInt();
			
			Battle.c_battle_min_time_between_hits=request.dis.readInt();
			
			Battle.c_all_apply_atacks_time=request.dis.readInt();
			Battle.c_all_finish_atacks_time=request.dis.readInt();
			
			Battle.CD_H=request.dis.readInt();
			Battle.CD_W=request.dis.readInt();
			Battle.CD_HW=request.dis.readInt();
			Battle.CD_HH=request.dis.readInt();
			
			Battle.c_battle_time_between_actions_temporal=request.dis.readInt();
			
			Battle.c_rage_Bushs=loadInt1(request);
			
			c_timerAgree=request.dis.readInt();
			c_clan_treasure_max_percents_per_day=request.dis.readInt();
			c_market_min_cost_percent=request.dis.readInt();
			c_market_max_cost_percent=request.dis.readInt();
			c_market_place_cost_percent=request.dis.readInt();
			c_battle_reject_item_name=request.dis.readUTF();
			c_battle_max_ping_for_pause=request.dis.readLong();
			c_enemy_power_switch_color=request.dis.readInt();
			c_clan_max_description_len=request.dis.readInt();
			
			c_items_upgrade_chip_item_on_market=request.dis.readBoolean();
			c_items_pet_speed_chip_item_on_market=request.dis.readBoolean();
			c_items_pet_pull_chip_item_on_market=request.dis.readBoolean();
			c_items_pet_answer_chip_item_on_market=request.dis.readBoolean();
			c_items_pet_friends_chip_item_on_market=request.dis.readBoolean(); 
			c_items_pet_paralize_chip_item_on_market=request.dis.readBoolean();
			c_items_pet_poison_chip_item_on_market=request.dis.readBoolean();
			c_items_pet_hit_dist_chip_item_on_market=request.dis.readBoolean();
			c_items_pet_health_chip_item_on_market=request.dis.readBoolean();
			
			c_share_vk_image_url=request.dis.readUTF();
			c_quests_max_count=request.dis.readInt();
			c_trading_expires_time=request.dis.readLong();
			c_trading_items_max_count=request.dis.readInt();
			c_trading_after_change_time_protection=request.dis.readInt();
			
			// These three lists use short counts, unlike the int counts elsewhere in this stream.
			StringResources.c_chat_channels_names_new=new String[request.dis.readShort()];
			for(int i=0;i<StringResources.c_chat_channels_names_new.length;i++)
			{
				StringResources.c_chat_channels_names_new[i]=request.dis.readUTF();
			}
			StringResources.c_chat_sex_symb=new String[request.dis.readShort()];
			for(int i=0;i<StringResources.c_chat_sex_symb.length;i++)
			{
				StringResources.c_chat_sex_symb[i]=request.dis.readUTF();
			}
			StringResources.c_chat_class_symb=new String[request.dis.readShort()];
			for(int i=0;i<StringResources.c_chat_class_symb.length;i++)
			{
				StringResources.c_chat_class_symb[i]=request.dis.readUTF();
			}
			
			Battle.c_step_back_allow_time=request.dis.readInt();
			Battle.c_unit_atack_start_cooldown_part_1000=request.dis.readInt();
			Battle.c_unit_death_time_before_remove=request.dis.readInt();
			Battle.c_unit_jump_height=request.dis.readInt();
			
			c_fast_fight_party_join_for_client_pixels_x=request.dis.readInt();
			c_fast_fight_party_join_for_client_pixels_y=request.dis.readInt();
			
			Battle.c_battle_rage_push_min_rnd_d3=request.dis.readInt();
			Battle.c_battle_rage_push_max_rnd_d3=request.dis.readInt();
			Battle.c_battle_rage_push_100=request.dis.readInt();
			Battle.c_rage_distance=request.dis.readInt();
		}
		catch(Exception  e)
		{
			SendMistace("Can't load constants",false,true,e);
		}
	}
	/**
	 * Loads the bulk resources in a fixed order, each in its own net-resource record starting at
	 * 4, with curStore moving forward after each one. With byDump the records are read back.
	 * Otherwise each resource is requested from the network and, when dumping, stored under the
	 * same index. The request ids and parameters depend on the render type and the quality levels,
	 * so the record layout differs between render types.
	 */
	public static void LoadSomeData(boolean byDump) throws Exception
	{
		NetRequest request = new NetRequest();
		int curStore=4;
		PrBarTh.setText((byDump?"[Кэш]":"[Сеть]")+"Описание рас");
		if(byDump)
		{
			if(dumping) request.dis=connectToRSForNetResources(curStore);
		}
		else
		{
			request=smallReq(1000000, 970, dumping);
			if(dumping)
			{
				dumpToRSForNetResources(curStore, request.savedBytes);
				request.savedBytes=null;
			}
		}

		PrBarTh.setText("Расы получены");	
		StrategRace.loadAllFromStream(request.dis);
		request.dis.close();curStore++;

		// Render type 1 takes one record per sprite phase. Other render types use ImagesCach,
		// which returns the next free index.
		if(FrameWork.getInstance().getCurrentRenderType()==1) {
			for(short i=0;i<ImagesGlobal.strategGameImagesPhasesCount;i++) 
			{
				PrBarTh.setText((byDump?"[Кэш]":"[Сеть]")+"Игровые спрайты"+" "+(i+1)+"/"+ImagesGlobal.strategGameImagesPhasesCount);
				if(byDump)
				{
					if(dumping) request.dis=connectToRSForNetResources(curStore);
				}
				else
				{
					request=smallReq(1000000, 971,strategsLevel,i,dumping);
					if(dumping)
					{
						dumpToRSForNetResources(curStore, request.savedBytes);
						request.savedBytes=null;
					}
				}
				ImagesGlobal.loadStrategGameImages(request.dis,i);
				request.dis.close();curStore++;
			}
		} else {
			curStore = ImagesCach.loadCach("Игровые спрайты", "Игровые спрайты",curStore,new int[]{decorsLevel,monstersLevel,drawAuras?0:1,strategsLevel},byDump,dumping,990);
			ImagesGlobal.setStrategGameImage(ImagesCach.getImage(ImagesCach.lastName));
		}
		
		PrBarTh.setText((byDump?"[Кэш]":"[Сеть]")+"Описание программных анимации");
		if(byDump)
		{
			if(dumping) request.dis=connectToRSForNetResources(curStore);
		}
		else
		{
			request=smallReq(1000000, 972, dumping);
			if(dumping)
			{
				dumpToRSForNetResources(curStore, request.savedBytes);
				request.savedBytes=null;
			}
		}
		StrategProgramAnim.loadAllFromStream(request.dis);
		request.dis.close();curStore++;

		PrBarTh.setText((byDump?"[Кэш]":"[Сеть]")+"Описание спрайтов");
		if(byDump)
		{
			if(dumping) request.dis=connectToRSForNetResources(curStore);
		}
		else
		{
			if(FrameWork.getInstance().getCurrentRenderType()==2)
				request=smallReq(1000000,991,new int[]{decorsLevel,monstersLevel,drawAuras?0:1,strategsLevel},dumping);
			else request=smallReq(1000000, 973,strategsLevel,dumping);
			if(dumping)
			{
				dumpToRSForNetResources(curStore, request.savedBytes);
				request.savedBytes=null;
			}
		}
		StrategAnimSprite.loadAllFromStream(request.dis,ImagesGlobal.strategGameImages);
		request.dis.close();curStore++;

		PrBarTh.setText((byDump?"[Кэш]":"[Сеть]")+"Описание спрайтов в игре");
		if(byDump)
		{
			if(dumping) request.dis=connectToRSForNetResources(curStore);
		}
		else
		{
			request=smallReq(1000000, 974,strategsLevel,dumping);
			if(dumping)
			{
				dumpToRSForNetResources(curStore, request.savedBytes);
				request.savedBytes=null;
			}
		}
		StrategAnimGroup.loadAllFromStream(request.dis);
		request.dis.close();curStore++;

		if(FrameWork.getInstance().getCurrentRenderType()==2)
			curStore=ImagesCach.loadCach("Графика\rземель","Графика\rземли",curStore,new int[]{tilesLevel,decorsLevel},byDump,dumping,968);
		else
		{
			curStore=ImagesCach.loadCach("Графика\rтел","Графика\rтела",curStore,new int[]{monstersLevel},byDump,dumping,910);
			curStore=ImagesCach.loadCach("Графика\rдекора","Графика\rдекора",curStore,new int[]{decorsLevel},byDump,dumping,920);
			curStore=ImagesCach.loadCach("Графика\rземель","Графика\rземли",curStore,new int[]{tilesLevel},byDump,dumping,930);
			curStore=ImagesCach.loadCach("Графика\rголов","Графика\rголовы",curStore,new int[]{monstersLevel},byDump,dumping,940);
			curStore=ImagesCach.loadCach("Графика\rэффектов","Графика\rэффекта",curStore,new int[]{0},byDump,dumping,950);
		}
		
		if(FrameWork.getInstance().getCurrentRenderType()==1)
		{
			curStore=ImagesCach.loadCach("Дополнительные спрайты","Дополнительные спрайты",curStore,new int[]{},byDump,dumping,997);
		}
		
		PrBarTh.setText((byDump?"[Кэш]":"[Сеть]")+"Дополнительные спрайты");
		if(byDump)
		{
			if(dumping) request.dis=connectToRSForNetResources(curStore);
		}
		else
		{
			if(FrameWork.getInstance().getCurrentRenderType()==2)
			{
				request=smallReq(1000000, 995,new int[]{tilesLevel,decorsLevel,monstersLevel,drawAuras?0:1,strategsLevel},dumping);
			}else request=smallReq(1000000, 996, dumping);
			if(dumping)
			{
				dumpToRSForNetResources(curStore, request.savedBytes);
				request.savedBytes=null;
			}
		}
		
		ImagesGlobal.loadAddingAnimSprites(request.dis);
		// For render type 2 this part also carries the small and clan font images. The clan font's
		// old source image is replaced in place before the font is rebuilt on the new area.
		if(FrameWork.getInstance().getCurrentRenderType()==2)
		{
			ImageLevelAreaDesc smallFontImageDesc=new ImageLevelAreaDesc(request.dis); 
			ImageLevelAreaDesc clanFontImageDesc=new ImageLevelAreaDesc(request.dis);
			fontSmall=new MystFont(smallFontImageDesc.img,smallFontImageDesc.rx,smallFontImageDesc.ry,smallFontImageDesc.rw,smallFontImageDesc.rh,8,8,null,"/Data/All/FontAnim/",200,1);
			FrameWork.getInstance().replaceInImage(clanFontImageDesc.img,fontClan.src,clanFontImageDesc.rx,clanFontImageDesc.ry,10,10);
			fontClan=new MystFont(clanFontImageDesc.img,clanFontImageDesc.rx,clanFontImageDesc.ry,clanFontImageDesc.rw,clanFontImageDesc.rh,8);
		}
		request.dis.close();curStore++;

		PrBarTh.setText((byDump?"[Кэш]":"[Сеть]")+"Получение\rтел");
		if(byDump)
		{
			if(dumping) request.dis=connectToRSForNetResources(curStore);
		}
		else
		{
			if(FrameWork.getInstance().getCurrentRenderType()==2)
			{
				request=smallReq(1000000,992,new int[]{decorsLevel,monstersLevel,drawAuras?0:1,strategsLevel},dumping);
			}else
			{
				request=smallReq(1000000,961 ,monstersLevel,dumping);
			}
			if(dumping)
			{
				dumpToRSForNetResources(curStore, request.savedBytes);
				request.savedBytes=null;
			}
		}

		PrBarTh.setText("Тела\rполучены");		
		Bodys=new Body[request.dis.readInt()];
		for(int i=0;i<Bodys.length;i++)
		{	
			PrBarTh.setText("Тело\r"+i+"/"+Bodys.length);
			Bodys[i]=new Body(request.dis);
		}
		request.dis.close();curStore++;


		PrBarTh.setText((byDump?"[Кэш]":"[Сеть]")+"Получение\rдекора");
		if(byDump)
		{
			if(dumping)	request.dis=connectToRSForNetResources(curStore);
		}
		else
		{
			if(FrameWork.getInstance().getCurrentRenderType()==2)
			{
				request=smallReq(1000000,969,new int[]{tilesLevel,decorsLevel,monstersLevel,drawAuras?0:1,strategsLevel},dumping);
			}else
			{
				request=smallReq(1000000,962,decorsLevel,dumping);
			}
			if(dumping)
			{
				dumpToRSForNetResources(curStore, request.savedBytes);
				request.savedBytes=null;
			}
		}

		PrBarTh.setText("Декор\rполучен");
		decorMaxLeft=0;
		decorMaxRight=0;
		decorMaxTop=0;
		decorMaxBottom=0;
		
		// Collects the indices of decors with a non-negative style into triangleDecors.
		Vector tempV=new Vector ();

		Decors=new Decor[request.dis.readInt()];
		for(int i=0;i<Decors.length;i++)
		{
			PrBarTh.setText("Декорация\r"+i+"/"+Decors.length);
			Decors[i]=new Decor(request.dis);
			Decor decor=Decors[i];
			// Extents are the largest half-width and the largest distances above and below each
			// decor's offset. For example, height 40 with Offset 30 contributes 30 up and 10 down.
			if(decor.w2>decorMaxLeft) decorMaxLeft=decor.w2;
			if(decor.w2>decorMaxRight) decorMaxRight=decor.w2;
			if(decor.Offset>decorMaxTop) decorMaxTop=decor.Offset;
			if(decor.height-decor.Offset>decorMaxBottom) decorMaxBottom=decor.height-decor.Offset;
			if(decor.style>=0)
				tempV.addElement(new Integer(i));
		}
		triangleDecors=new int[tempV.size()];
		for(int i=0;i<tempV.size();i++)
			triangleDecors[i]=((Integer)tempV.elementAt(i)).intValue();
		// Only the store index advances here.
		curStore++;

		PrBarTh.setText((byDump?"[Кэш]":"[Сеть]")+"Получение\rземель");
		if(byDump)
		{
			if(dumping)	request.dis=connectToRSForNetResources(curStore);
		}
		else
		{
			request=smallReq(1000000,FrameWork.getInstance().getCurrentRenderType()==2?967:963,
					FrameWork.getInstance().getCurrentRenderType()==2?new int[]{tilesLevel,decorsLevel}:new int[]{tilesLevel},dumping);
			if(dumping)
			{
				dumpToRSForNetResources(curStore, request.savedBytes);
				request.savedBytes=null;
			}
		}

		PrBarTh.setText("Земли\rполучены");
		Tiles=new Tile[request.dis.readInt()];
		for(int i=0;i<Tiles.length;i++)
		{
			PrBarTh.setText("Земля\r"+i+"/"+Tiles.length);
			Tiles[i]=new Tile(request.dis,i);
		}
		Tile.calculateConstants();
		request.dis.close();curStore++;


		PrBarTh.setText((byDump?"[Кэш]":"[Сеть]")+"Получение\rголов");
		if(byDump)
		{
			if(dumping) request.dis=connectToRSForNetResources(curStore);
		}
		else
		{
			if(FrameWork.getInstance().getCurrentRenderType()==2)
			{
				request=smallReq(1000000,993,new int[]{decorsLevel,monstersLevel,drawAuras?0:1,strategsLevel},dumping);
			}else
			{
				request=smallReq(1000000,964,monstersLevel,dumping);
			}
			if(dumping)
			{
				dumpToRSForNetResources(curStore, request.savedBytes);
				request.savedBytes=null;
			}
		}

		PrBarTh.setText("Головы\rполучены");		
		Heads=new Head[request.dis.readInt()];
		for(int i=0;i<Heads.length;i++)
		{
			PrBarTh.setText("Голова\r"+i+"/"+Heads.length);
			Heads[i]=new Head(request.dis);
		}
		request.dis.close();curStore++;

		PrBarTh.setText((byDump?"[Кэш]":"[Сеть]")+"Получение\rсуществ");
		if(byDump)
		{
			if(dumping) request.dis=connectToRSForNetResources(curStore);
		}
		else
		{
		// Creature data ids: 994 for render type 2 with auras, 966 without auras on any render
		// type, and 965 otherwise. The aura flag also decides below whether animation sprites come
		// before the aura types.
		if(FrameWork.getInstance().getCurrentRenderType()==2)				
			request=smallReq(1000000,drawAuras?994:966,drawAuras?new int[]{decorsLevel,monstersLevel,drawAuras?0:1,strategsLevel}:new int[]{animSpritesLevel},dumping);
		else 
			request=smallReq(1000000,drawAuras?965:966,animSpritesLevel,dumping);
		if(dumping)
			{
				dumpToRSForNetResources(curStore, request.savedBytes);
				request.savedBytes=null;
			}
		}

		PrBarTh.setText("Существа\rполучены");		
		Legionery.LoadTypes(request);
		if(drawAuras)
		{
			ImagesGlobal.loadAnimSprites(request.dis);
			loadAuraTypes(request.dis,true);
		}
		else
		{
			loadAuraTypes(request.dis,false);
		}
		request.dis.close();curStore++;

		PrBarTh.setText((byDump?"[Кэш]":"[Сеть]")+"Получение\rкарты мира");
		if(byDump)
		{
			if(dumping) request.dis=connectToRSForNetResources(curStore);
		}
		else
		{
			request=smallReq(1000000, 71, dumping);
			if(dumping)
			{
				dumpToRSForNetResources(curStore, request.savedBytes);
				request.savedBytes=null;
			}
		}


		PrBarTh.setText("Карта получена");		
		c_world_map_zero_pos_x=request.dis.readInt();
		c_world_map_zero_pos_y=request.dis.readInt();
		c_world_map_step_x=request.dis.readInt();
		c_world_map_step_y=request.dis.readInt();
		// The world map picture is sent as a length followed by image bytes and decoded into an
		// Image.
		byte[] arr=new byte[request.dis.readInt()];
		request.dis.read(arr);
		
		c_world_map_image=Image.createImage(arr,0,arr.length);
				
		request.dis.close();

	}
	/**
	 * Decides between cache and network using a data id. Record 1 holds the last id, and request
	 * 10 returns the current id and the map cache version. Matching ids allow the cache, and the
	 * new reply is stored in record 1 either way. A download also happens when curSaveCode is not
	 * 3 or when settings changed. SaveMainData(2) marks a download as started and SaveMainData(3)
	 * marks completion, which lets LoadMainData detect an interrupted one.
	 */
	public static void loadCommonData() throws Exception
	{
		PrBarTh.setText("[Сеть]\rИдентификация");
		boolean loadFromNet=true;
		if(dumping)
		{
			DataInputStream dis=connectToRSForNetResources(1);
			int saveDataID;
			if(dis!=null)
			{
				saveDataID=dis.readInt();
				dis.close();
			}
			else saveDataID=-1;
			NetRequest request=smallReq(1000000, 10, true);
			int id=request.dis.readInt();
			c_maps_cach_data_version=request.dis.readInt();
			if(id==saveDataID) loadFromNet=false;
			dumpToRSForNetResources(1, request.savedBytes);
		}

		PrBarTh.setText("[Сеть]Время");
		NetRequest request=new NetRequest(false);
		request.writeHeader(8000020);
		sendRequest(request);
		if(request.dis.readInt()==8000021)
		{
			long serverTime=request.dis.readLong();
			Date clientDate = new Date();
			// Offset between the client clock and the server clock. A client at 1,000,500 ms and a
			// server at 1,000,000 ms give +500.
			long deltaTime=clientDate.getTime()-serverTime;
			Chat.instance.setDeltaTimeClientServer(deltaTime);
		}
		
		PrBarTh.setText("[Сеть]Шрифты");
		request=smallReq(1000000,130,false);
		c_paymentsCustom2PayEnabled=request.dis.readBoolean();
		c_paymentsCustomNextPayEnabled=request.dis.readBoolean();
		c_paymentsCustomByPlatformEnabled=new boolean[request.dis.readInt()];
		for(int i=0;i<c_paymentsCustomByPlatformEnabled.length;i++)
		{
			c_paymentsCustomByPlatformEnabled[i]=request.dis.readBoolean();
		}
		c_paymentsNativeByPlatformEnabled=new boolean[request.dis.readInt()];
		for(int i=0;i<c_paymentsNativeByPlatformEnabled.length;i++)
		{
			c_paymentsNativeByPlatformEnabled[i]=request.dis.readBoolean();
		}
		// The payment flags and the clan font come from the same reply, so their read order must
		// follow the server's.
		fontClan = new  MystFont(request.dis,8);

		if(curSaveCode!=3) loadFromNet=true;
		if(settingsChanged) loadFromNet=true;
		if(loadFromNet) SaveMainData(2);
		PrBarTh.setProgress(70);
		if(loadFromNet)
		{
			boolean saveBytes=false;
			if(dumping) saveBytes=true;
			request=new NetRequest(saveBytes);

			PrBarTh.setText("[Сеть]Получение\rнавыков");

			request.writeHeader(1000000);
			request.dos.writeInt(1);
			request.dos.writeByte(strategsLevel);
			sendRequest(request);
			request.dis.readInt();
			// Network records 2 and 3 hold the skill and parameter replies. The cached path below
			// reads them back by the same indexes.
			if(dumping)
			{
				dumpToRSForNetResources(2, request.savedBytes);
				request.savedBytes=null;
			}

			PrBarTh.setText("Навыки\rполучены");		
			ImagesGlobal.strategGameImagesPhasesCount=request.dis.readInt();
			Skill.LoadSkills(request);
			PrBarTh.setProgress(75);
			PrBarTh.setProgress(80);
			request=new NetRequest(saveBytes);

			PrBarTh.setText("[Сеть]Получение\rпараметров");
			request.writeHeader(1000000);
			request.dos.writeInt(3);
			request.dos.writeUTF(c_VersionID);
			request.dos.writeBoolean(false);
			sendRequest(request);
			request.dis.readInt();
			if(dumping)
			{
				dumpToRSForNetResources(3, request.savedBytes);
				request.savedBytes=null;
			}
			PrBarTh.setText("Загрузка\rпараметров");
			LoadConstants(request);
			PrBarTh.setProgress(85);
			LoadSomeData(false);
			PrBarTh.setProgress(95);
		}
		else
		{
			request=new NetRequest();

			PrBarTh.setText("[Кэш]Получение\rнавыков");		

			request.dis=connectToRSForNetResources(2);
			ImagesGlobal.strategGameImagesPhasesCount=request.dis.readInt();
			Skill.LoadSkills(request);
			request.dis.close();

			PrBarTh.setText("[Кэш]Получение\rпараметров");		

			request.dis=connectToRSForNetResources(3);

			LoadConstants(request);
			request.dis.close();

			LoadSomeData(true);
			// Request 11 follows a cache load.
			smallReq(1000000, 11, false);
		}
		PrBarTh.setText("Данные\rполучены");		
		SaveMainData(3);
	}
	/**
	 * The world camera loses the softkey bar height. The battle camera also loses the battle slot
	 * row, plus 2 pixels for each. Before fontBig exists, both cameras take the full screen
	 * height.
	 */
	public static void initCameras()
	{
		cameraWorld.setCw(cameraScreen.getCw());
		cameraWorld.setCh(cameraScreen.getCh()-(fontBig!=null?GUIHandler.getSoftkeyHeight(fontBig,GameCommons.instance.guiSoftSpacing):0));
		cameraBattle.setCw(cameraScreen.getCw());
		cameraBattle.setCh(cameraScreen.getCh()-(fontBig!=null?GUIHandler.getSoftkeyHeight(fontBig,GameCommons.instance.guiSoftSpacing)+2:0)-(fontBig!=null?BattleTh.getSlotHeight()+2:0));
	}
	
	public static void applyGlobalSettings()
	{
		GameCommons.instance.guiAnimate=animationLevel==0;		
	}
	
	/**
	 * Prepares everything needed before any network access: screen size, saved settings, cache
	 * mode, cover data, bundled fonts, GUI resources, menus, cameras and the double buffer.
	 * Returns false when the screen camera is smaller than the clamped current size.
	 */
	public static boolean LoadMostNecesory()
	{

		boolean b=true;

		CoverTh=new Cover();

		chatFontSize=8;

		ScreenFullW=mainTh.getWidth();
		ScreenFullH=mainTh.getHeight();

		if(ScreenFullW<128) ScreenFullW=128;
		if(ScreenFullW>10000) ScreenFullW=10000;
		if(ScreenFullH<128) ScreenFullH=128;
		if(ScreenFullH>10000) ScreenFullH=10000;

		ScreenCurW=ScreenFullW;ScreenCurH=ScreenFullH;
		cameraScreen.setCw(ScreenCurW);
		cameraScreen.setCh(ScreenCurH);


		LoadMainData();
		try
		{
			RecordStore RS=innerOpenRecordStore(getRecordStoreBaseName(),true);
			switch(dumpWorkType)
			{
				case DUMP_CHECK:
					// The 512000-byte threshold counts the store's used and free space together,
					// so a device with a small record store never caches resources.
					if(RS.getSize()+RS.getSizeAvailable()<512000)
					{
						dumping=false;
					}
					break;
				case DUMP_IGNORE:
					dumping=true;
					break;
				case DUMP_NO:
					dumping=false;
					break;
			}
			innerCloseRecordStore(RS);
		}catch (RecordStoreException e) {
			e.printStackTrace();
		}


		if(ScreenCurW<128) ScreenCurW=128;
		if(ScreenCurW>10000) ScreenCurW=10000;
		if(ScreenCurH<128) ScreenCurH=128;
		if(ScreenCurH>10000) ScreenCurH=10000;
		if(cameraScreen.getCw()<ScreenCurW||cameraScreen.getCh()<ScreenCurH) b=false;
		applyGlobalSettings();				
		cameraScreen.setCw(ScreenCurW);
		cameraScreen.setCh(ScreenCurH);

		CoverTh.loadData();

		fontSmall=new MystFont("/Data/All/Font2.png","/Data/All/FontAnim/",8,8,false,200,1);
		
		// With isEverythingBad, the big font is derived from the small font through a character
		// mapping instead of loading its own image.
		if(Com.isEverythingBad) fontBig=new MystFont(fontSmall,StringResources.FONT_ACCORDINGS);
		else fontBig=new MystFont("/Data/All/font_big.png","/Data/All/font_anim_big/",8,16,false,200,1);
		
		fontDigitGame=new MystFont("/Data/All/font_digit_game.png",
				null,
				8,
				10,
				new int[] {16, 17, 18, 19, 20, 21, 22, 23, 24, 25,13,11,26,5,14,146,143,0},
				200,0);
		fontDigitGameRed=new MystFont("/Data/All/font_digit_game_red.png",
				null,
				8,
				10,
				new int[] {16, 17, 18, 19, 20, 21, 22, 23, 24, 25,13,11,26,5,14,146,143,0,88,67,86,66},
				200,0);
		
		try{
			GUIHandler.loadResources();
			GUIDecorator.loadResources(drawCover);
		}catch(IOException e){
			e.printStackTrace();
		}
		MenuManager.instance.init(fontBig, fontDigitGame,GameCommons.instance.guiAnimate,menuLineAddingHeight+2,softLineAddingHeight+2,1,cameraScreen.getCw(),cameraScreen.getCh());
		
		GameCommons.instance.guiFont = fontBig;
		GameCommons.instance.guiLineSpacing = menuLineAddingHeight+2;
		GameCommons.instance.guiSoftSpacing = softLineAddingHeight+2;
		
		initCameras();
		
		if(FrameWork.getInstance().getCurrentRenderType()!=2) {
			if(!isEverythingBad) Mystery.initDoubleBuffer(cameraScreen.getCw(),cameraScreen.getCh());
			else Mystery.initDoubleBufferLow(cameraScreen.getCw(),cameraScreen.getCh());
		}else Mystery.initDoubleBufferLow(cameraScreen.getCw(),cameraScreen.getCh());

		return b;
	}
	/**
	 * Collects fonts and GUI images first, then the global images, into one list for the
	 * framework's atlas. makeAtlas is called only for render type 2.
	 */
	static public Vector addForAtlasing0(Vector vect)
	{
		fontSmall.addForAtlasing(vect);
		fontBig.addForAtlasing(vect);
		fontDigitGame.addForAtlasing(vect);
		fontDigitGameRed.addForAtlasing(vect);
		fontRed.addForAtlasing(vect);
		fontGreen.addForAtlasing(vect);
		
		GUIHandler.addForAtlasing(vect);
		GUIDecorator.addForAtlasing(vect);

		return vect;
	}
	
	static public Vector addForAtlasing1(Vector vect)
	{
		return ImagesGlobal.addForAtlasing(vect);
	}

	static public void makeAtlas()
	{
		FrameWork.getInstance().makeAtlasImagesWithPallette(addForAtlasing1(addForAtlasing0(new Vector())), true);
	}

	/**
	 * Scratch buffer for ReadInt. It is shared, so only one read may use it at a time, which
	 * sendRequest's lock ensures.
	 */
	public static byte[] rint=new byte[4];

	public static long sentBytes=0;
	public static long getBytes=0;


	/**
	 * Reads a 4-byte length, lowest byte first, in which each byte was sent minus 128. Adding 128
	 * restores the byte: signed bytes -127, -128, -128, -128 give 1. Returns -1 at end of stream,
	 * or after 120 seconds with no new bytes, since reads that return 0 bytes do not reset the
	 * timer.
	 */
	public static int ReadInt()
	{
		int i=-1;
		try
		{
			int l=4;
			int py=0;
			int u;
			long startRep=System.currentTimeMillis();;

			while(py<l)
			{
				u=net_pdis.read(rint, py , l - py );
				if(u==-1) return i;
				else
				{
					if(u>0) {startRep=System.currentTimeMillis();py+=u;}
					else
					{
						if((System.currentTimeMillis()-startRep)>=120000)
							return i;
					}
				}
				Thread.yield();
			}
			
			int b1=rint[0]+128;int b2=rint[1]+128;int b3=rint[2]+128;int b4=rint[3]+128;
			i =(b1 << 0)  | (b2 << 8) | (b3 << 16) | (b4<<24);
		}
		catch (Exception e) 
		{
			SendMistace("ERROR in read int is "+e.toString(),true,true,e);
		}
		return i;
	}
	public static long lastSendRequestTime=System.currentTimeMillis();
	public static boolean isActiveRequest=false;
	private static final Object sendLock=new Object();
	/**
	 * Writes the buffered request, reads the reply length and, with fullRead, the reply body. The
	 * lock keeps each request and its reply paired when several threads send. Any failure shows
	 * the fatal screen. isActiveRequest and lastSendRequestTime are updated in the finally block
	 * on every path.
	 */
	public static boolean sendRequest(NetRequest request)
	{
		return sendRequest(request,true);
	}
	public static boolean sendRequest(NetRequest request,boolean fullRead)
	{
		
		lastSendRequestTime=System.currentTimeMillis();
		isActiveRequest=true;
		try
		{
		request.done=true;
		int pr=-10000;
		try
		{
			byte[] pb;

			synchronized (sendLock) {
				sentBytes+=request.net_bdos.size();
				pb=request.net_bdos.toByteArray();
				request.net_bdos.reset();
				// packet length in the first 4 bytes, each byte shifted by -128
				int sz=pb.length-4;
				pb[0] = (byte)((sz)  & 0xff);pb[0]-=128;
				pb[1] = (byte)((sz>>8)  & 0xff);pb[1]-=128;
				pb[2] = (byte)((sz>>16)  & 0xff);pb[2]-=128;
				pb[3] = (byte)((sz>>24)  & 0xff);pb[3]-=128;
				pr=-11000;
				net_os.write(pb);
				net_os.flush();
				// The write buffers are closed and set to null, so a request object cannot be sent
				// twice.
				request.net_bdos.close();
				request.dos.close();
				request.net_bdos=null;
				request.dos=null;
				
				pr=ReadInt();
				if(pr<1) request.done=false;
				else 
				{
					// Replies larger than 2097152 bytes (2 MiB) are refused before any buffer is
					// allocated. With fullRead false the body stays unread on the socket.
					if(pr>2097152) request.done=false;
					else
					{
						if(fullRead)
						{
							getBytes += pr + 4;
							pb = new byte[pr];
							int py = 0;
							int u;
							long startRep = System.currentTimeMillis();
							while (py < pr) {
								u = net_pdis.read(pb, py, pr - py);
								if (u == -1) {
									pr = -13000;
									request.done = false;
									break;
								} else {
									if (u > 0) {
										startRep = System.currentTimeMillis();
										py += u;
									} else {
										if ((System.currentTimeMillis() - startRep) >= 120000) {
											pr = -12000;
											request.done = false;
											break;
										}
									}
								}
								Thread.yield();
							}

							if (request.done)
								request.incomeBytes(pb, true);
						}
					}
				}
			}
		}catch (Exception e) {
			System.out.println("SendRequest error");
			request.done = false;
			Com.SendMistace("ERROR in SendRequest is "+e.toString(),true,false,e);
		}

		// pr shows where the exchange failed: -10000 before the lock, -11000 while writing, -12000
		// on timeout and -13000 at end of stream. Any other value is the rejected length.
		if(!request.done)
		{
			System.out.println("SendRequest error");
			Com.SendMistace("BAD in SendRequest is "+pr +" ",true,false,null);
			showFatalScreen("Соединение с сервером потеряно. Перезапустите игру.");
		}
		}
		finally
		{
		lastSendRequestTime=System.currentTimeMillis();
		isActiveRequest=false;
		}
		return request.done;
	}
	/**
	 * Stops the timer and the progress bar, closes and locks the menus, holds the dark screen and
	 * shows message menu 172. Text input and chat are shut down only when painting is stopped.
	 */
	public static void showFatalScreen(String s)
	{
		GameCommons.instance.stopTimer();
		Com.PrBarTh.Stop();
		if(Com.mainTh.stopPaint) 
		{
			Com.textWrite.totalExit();
			Chat.chatWindow.diactivate();
		}
		MenuManager.instance.closeMenu();
		MenuManager.instance.lockMenu();
		if(BlackTh!=null) BlackTh.setLockReplace(true);
		Com.mainTh.reset();
		Com.mainTh.setPFter1(BlackTh);
		new OtherMenuList().showOKMenuFast(172, s);
	}
	/**
	 * Logs the message, the optional stack trace and every thread's stack. With sendNet it also
	 * opens a separate socket to the report port and sends name, version and text with the same
	 * length encoding sendRequest uses. Failures while reporting are only printed. fatal then
	 * shows the fatal screen with the short message.
	 */
	public static void SendMistace(String s,boolean sendNet,boolean fatal,Exception e)
	{
		try
		{
			String add=s;
			if(e!=null) add+="\nStack trace:\n"+getStackTrace(e);
			
			add+="\n== ALL THREADS ==\n"+getAllThreadsStack();
			
			System.out.println("Browser "+add);
			if(e!=null) e.printStackTrace();
			
			if(sendNet)
			{
			System.out.println(s);

			ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
			DataOutputStream os=new DataOutputStream(byteArrayOutputStream);
			os.writeUTF(newg_name+" || "+c_VersionID+" || "+s+add);
			os.flush();
			byte[] arr=byteArrayOutputStream.toByteArray();

			SocketConnection s1;
			try {
				s1 = (SocketConnection) Connector.open(c_net_server2+c_net_mistace_port);
				OutputStream osi=s1.openDataOutputStream();
				osi.write((byte)(((arr.length)  & 0xff)-128));
				osi.write((byte)(((arr.length>>8)  & 0xff)-128));
				osi.write((byte)(((arr.length>>16)  & 0xff)-128));
				osi.write((byte)(((arr.length>>24)  & 0xff)-128));
				osi.write(arr);
				osi.flush();
				os.close();
				s1.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if(fatal) showFatalScreen(s);
	}
	public static void printStackTrace(String prefix)
	{
	}
	/**
	 * Menus 185 and 195, the quest result dialogs opened by startGameMap, stay open. Every other
	 * menu is closed.
	 */
	public static void tryCloseMenuWithNecessaryCheck()
	{
		boolean close=true;
		
		if(MenuManager.instance.getCurMenuList()!=null)
		{
			switch(MenuManager.instance.getCurMenuList().getCurMenuId())
			{
			case 185:
			case 195:
				close=false;
				break;
			default:
				break;
			}
		}if(close) MenuManager.instance.closeMenu();
	}
	/**
	 * Sends the direction and the current position. 6100001 applies the server's new state and
	 * returns true; 6100002 reports a blocked passage. Any other reply, or any error, returns
	 * false.
	 */
	public static boolean tryMoveToNextMap(int direct)
	{
		boolean res=false;
		PrBarTh.Set(true);
		try
		{
		NetRequest request=new NetRequest();
		request.writeHeader(6100000);
		request.dos.writeInt(direct);
		request.dos.writeInt(Strategist.instance.cx);
		request.dos.writeInt(Strategist.instance.cy);
		Com.sendRequest(request);
		try
		{
			int PacketID=request.dis.readInt();
			if(PacketID==6100001)
			{
				IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
				res=true;
			}else if(PacketID==6100002)
			{
				GameCommons.instance.showFloatText("Проход заблокирован");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		PrBarTh.Stop();
		return res;
	}
	/**
	 * Probes HTTP to pick the port list, then tries the saved port if that list contains it. If
	 * the saved port fails or is not in the list, every port in the list is tried in turn. The
	 * first port returning anything but 1 is saved, and the result becomes 4 whether that port
	 * answered 2 or 3. When every port fails, the fatal screen is shown. Any exception returns 1.
	 */
	public static int connectToServer()
	{
		//1-no server
		//2-outdated client
		//3-ok
		//4-connected after searching the ports
		try
		{
		int res=0;
		boolean useMainPort;
		boolean needResearch=false;
		{
			HttpConnection httpConn=null;
			InputStream is=null;
			try
			{
				httpConn=(HttpConnection)Connector.open(c_net_is_main_port_url);
				if(httpConn.getResponseCode()==HttpConnection.HTTP_OK)
				{
					StringBuffer sb=new StringBuffer();
					is=httpConn.openDataInputStream();
					int chr;
					while((chr=is.read())!=-1)
					{
						sb.append((char)chr);
					}
		
					if(sb.toString().equals("0")) {useMainPort=false;}
					else
						useMainPort=true;
				}
				else useMainPort=true;

			}
			catch(Exception e)
			{
				e.printStackTrace();
				useMainPort=true;
			}
			finally {
				if(is!=null)
				{
					is.close();
				}
				if(httpConn!=null)
					httpConn.close();
			}
		}
		int[] usePorts;
		if(useMainPort) usePorts=c_net_ports_main;
		else usePorts=c_net_ports_second;
		
		// Without a saved port, the first port of the chosen list is tried as if it had been
		// saved.
		if(lastValidPort==-1) lastValidPort=usePorts[0];
		if(lastValidPort==-1) needResearch=true;
		else
		{
			boolean containsLastPortInUsePorts=false;
			for(int i=0;i<usePorts.length;i++)
			{
				int port=usePorts[i];
				if(lastValidPort==port)
				{
					containsLastPortInUsePorts=true;
					break;
				}
			}
			if(containsLastPortInUsePorts)
			{
				res=tryPort(lastValidPort);
				if(res==1)
				{
					needResearch=true;
					lastValidPort=-1;
				}
			}
			else needResearch=true;
		}
		
		if(!needResearch) return res; 

		for(int i=0;i<usePorts.length;i++)
		{
			res=tryPort(usePorts[i]);
			if(res!=1) 
			{
				lastValidPort=usePorts[i];
				SaveMainData(curSaveCode);
				return 4;
			}
		}
		showFatalScreen("Не удалось выполнить соединение");
		return res;
		}
		catch(Exception e)
		{
			return 1;
		}
	}
	/**
	 * Returns 1 when no connection, 2 for an outdated client or an unacceptable protocol, and 3
	 * when accepted. The connector thread is polled once a second for up to 60 seconds. The first
	 * handshake (8000000) sends the version id and a fixed string, and a reply of 1 means
	 * accepted. The second (8000010) reads the protocol version, which is checked before
	 * returning.
	 */
	public static int tryPort(int portnumber)
	{

		int res=1;
		try
		{
			PrBarTh.setText("Соединение\rна порт "+portnumber);

			PortConnector c=new PortConnector(portnumber);
			Thread t=new Thread(c);
			long beginTime=System.currentTimeMillis();
			t.start();
			while(System.currentTimeMillis()-beginTime<60000 && !c.RES && c.active)
			{
				Thread.sleep(1000);
			}

			if(c.RES==false)
			{
				res=1;
			}
			else
			{
				net_os=socket.openOutputStream();
				net_pdis=socket.openInputStream();
				NetRequest request;

				request=new NetRequest();

				request.dos.writeInt(8000000);
				request.dos.writeUTF(c_VersionID);
				request.dos.writeUTF("midlet.someZ89IL()");

				sendRequest(request);
				if(request.dis.readInt()==1) res=3;
				else res=2;
				lastConnectTime=System.currentTimeMillis();
				if(res==3)
				{
					request=new NetRequest();
					request.dos.writeInt(8000010);
					sendRequest(request);
					if(request.dis.readInt()==8000011)
					{
						serverProtocolVersion=request.dis.readInt();
					}
					if(!isAcceptableServerProtocolVersion(serverProtocolVersion))
					{
						res=2;
						try
						{
							socket.close();
						}
						catch(Exception e2)
						{
							e2.printStackTrace();
						}				
					}					
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return res;
	}
	/**
	 * Any non-negative protocol version is accepted.
	 */
	private static boolean isAcceptableServerProtocolVersion(int protocolVersion)
	{
		return protocolVersion>=0;
	}
	/**
	 * Startup order: network parsers, map buffer and base images, then bundled fonts and images,
	 * then app properties, then the server connection. Only when it connects with code 3 does it
	 * create the game objects, load shared data and size the strategist. Then it either logs in
	 * automatically with the saved password or shows menu 1. Codes 2 and 4 and a failed connection
	 * each get their own fatal message.
	 */
	public static void startMIDlet()
	{
		IndirectNetworkHandler.instance.clearParsers();
		IndirectNetworkHandler.instance.addParser(new StrategEventsParser());
		IndirectNetworkHandler.instance.addParser(new IndirectEventsParser());
		MB.Create(cameraWorld,Tiles);
		
		ImagesGlobal.loadBaseImages();
		
		PrBarTh=new TrackBar();
		PrBarTh.Set(true);
		ClientState.instance.set(1);
		PrBarTh.setProgress(10);
		initFGData();
		try
		{
			PrBarTh.setProgress(20);
			PrBarTh.setText("Шрифт");

			fontRed=new MystFont("/Data/All/DigitRed.png",null,8,8,true,200,0);
			fontGreen=new MystFont("/Data/All/DigitGreen.png",null,8,8,true,200,0);
			BattleUnit.mFont=fontSmall;
			BattleUnit.dGFont=fontGreen;
			BattleUnit.dRFont=fontRed;

			PrBarTh.setProgress(30);

			PrBarTh.setText("Рисунки\rиз клиента");
			ImagesGlobal.loadCommonImages();

			PrBarTh.setProgress(40);
			PrBarTh.setText("Анимации\rиз клиента");
			ImagesGlobal.loadAnimSprites();

			if(FrameWork.getInstance().getCurrentRenderType()==2)
				makeAtlas();
			
			PrBarTh.setProgress(50);
			PrBarTh.setText("Получение\rid");

			try{
				masterPlayer   =midlet.getAppProperty("Master-Player");
				if(masterPlayer==null) masterPlayer="";
			}catch(Exception e){ masterPlayer="";}
			try{
				masterCompany   =midlet.getAppProperty("Master-Company");
				if(masterCompany==null) masterCompany="";
			}catch(Exception e){ masterCompany="";}
			try{
				toDownloadURL   = midlet.getAppProperty("Download-Url");
				if(toDownloadURL==null) toDownloadURL="";
			}catch(Exception e){toDownloadURL="";}

			try{
				toOtherClientURL = midlet.getAppProperty("FireIce-Client");
				if(toOtherClientURL==null) toOtherClientURL="";
			}catch(Exception e){toOtherClientURL="";}
			// For FG payments the download address and company tag are replaced with values built
			// from the FG copy data.
			if(isFGPays()){
				String clientName = "LastLimit";
				if(toDownloadURL.indexOf("OgneLed")>=0) clientName = "OgneLed"; 
				String vers = "full";
				if(vers.indexOf("full_NS")>=0)vers="full_NS";
				if(vers.indexOf("full_NF")>=0)vers="full_NF";
				
				toDownloadURL = "http://game.server.example/getclient/getjar.php?specfg=" +
						"00__jar__" +
						vers + "__" +
						clientName + "__" +
						getFGCopyString();
				masterCompany="fgames"+getFGCopyNum();
			}

			PrBarTh.setProgress(60);

			PrBarTh.setText("Установка\rсоединения");
			int isConn=connectToServer();
			flgs_GameRuned=false;
			if(isConn==3)
			{
				

				GameCommons.instance.init();
				GameTh=new Game();
				
				battleTh=new BattleTh();
				
				PrBarTh.setText("Данные с сервера");
				loadCommonData();
		
				Strategist.instance.init((short)Strategist.cd_wi,(short)Strategist.cd_hi);
			}
			PrBarTh.setProgress(100);

			PrBarTh.Stop();

			if(isConn==3) {
				if(autoGameEnter&&savedPassword!=null&&newg_name!=null) {
					ClientState.instance.set(12);
					newg_password=savedPassword;
					BlackTh.Set();
					GlobalMapTh.startThread();
					loginFromMenu("Авто-вход");	
				} else {
					ClientState.instance.set(2);
					BlackTh.Set();
					MenuManager.instance.showMenu(1);
					GlobalMapTh.startThread();
				}
			}
			else {
				ClientState.instance.set(11);
				if(isConn==2)
				{// Устарела версия клиента
				afterFatalLoadClient=true;
				showFatalScreen("Файл игры устарел. Нажмите \"ок\" для получения новой версии игры, или скачайте её на\nwww.server.example\nЕсли установка проходит неудачно, то нужно удалить старую версию игры.");
				}else if(isConn==4){
					
					showFatalScreen("Сканирование открытых портов провайдера завершено. Пожалуйста, перезапустите приложение для оптимальной работы.");
				}
				else showFatalScreen("Нет соединения с сервером. Подробности на \rwww.server.example");
			}

		}
		catch(RecordStoreFullException e)
		{
			// When the record store is full, every store is deleted, settings and ban records
			// included, and the user is asked to restart.
			String[] list=RecordStore.listRecordStores();
			for(int i=0;i<list.length;i++)
			{
				try
				{
					RecordStore.deleteRecordStore(list[i]);
				}
				catch(Exception e2)
				{
				}
			}
			SendMistace("Переполнение кеша. Кеш очищен, запустите игру заново.",false,true,e);
		}
		catch(Exception e)
		{
			SendMistace("Exception in StartMIDlet "+e.toString(),true,true,e);
		}
	}
	/**
	 * Maps registerHero's result codes to UI: 1 saves the name, 2 and 4 return to name selection,
	 * 3 asks for contact data again (menu 177), and 0 or anything else shows the fatal screen.
	 */
	public static void tryRegistration()
	{
		int yu=registerHero();
		if(1==yu) 
		{
			Com.addEnterName(Com.newg_name);
			SaveMainData(curSaveCode);;
		}else if(yu==2){
			new OtherMenuList().startSelectNameMenu();
			GameCommons.instance.showFloatText("Имя уже занято!");
		}else if(yu==3){
			new OtherMenuList().showTextEnter(177, "Введи свой email или номер телефона, по которому с тобой можно связаться в случае необходимости", newg_contact);
			GameCommons.instance.showFloatText("Контактная информация неверна!");
		}else if(yu==4){
			new OtherMenuList().startSelectNameMenu();
			GameCommons.instance.showFloatText("Превышена частота регистраций, попробуйте через час.");
		}
		else showFatalScreen("Ошибка связи. Перезапустите приложение и повторите попытку.");
	}
	
	public static int lastCantLoginCode=0;
	public static String loginInfo="";
	public static long lastLoginLaterTime=0;
	public static String lastLoginEmail=null;
	

	/**
	 * Deletes both ban stores, old name and current name. A store that is missing is ignored.
	 */
	public static void removeDeviceBan()
	{
		try {
			RecordStore.deleteRecordStore(Com.BAN_DEVICE_RECORD_STORE_NAME_OLD);
		}catch(Exception e) {
			/*ignore*/
		}
		try {
			RecordStore.deleteRecordStore(Com.BAN_DEVICE_RECORD_STORE_NAME);
		}catch(Exception e) {
			/*ignore*/
		}
	}
	/**
	 * Returns the long at the start of record 1 of the current ban store, or of the old one when
	 * the current one cannot be opened. Returns -1 when neither opens, when the store is empty or
	 * when reading fails.
	 */
	public static long getBannedDevicePlayerId()
	{
		RecordStore recordStore;
		try {
			recordStore=RecordStore.openRecordStore(Com.BAN_DEVICE_RECORD_STORE_NAME,false);
		}catch(Exception e)
		{
			try{
				recordStore=RecordStore.openRecordStore(Com.BAN_DEVICE_RECORD_STORE_NAME_OLD,false);
			}catch(Exception e1){
				return -1;
			}
		}
		try {
			if(recordStore.getNumRecords()<1)
			{
				return -1;
			}
			else
			{
				byte[] arr=recordStore.getRecord(1);
				recordStore.closeRecordStore();
				ByteArrayInputStream bais=new ByteArrayInputStream(arr);
				DataInputStream dis=new DataInputStream(bais);
				long l=dis.readLong();
				dis.close();
				bais.close();
				return l;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}
	
	
	/**
	 * Sends the name, password, device id, platform, ban id, version, indirect data versions and
	 * every remembered name with its date. On 1100001 it handles the ban and email flags, marks
	 * the user logged in and applies the returned state. Otherwise it stores the refusal code and
	 * that code's extra field and returns false.
	 */
	public static boolean loginToServer(boolean resetIndirectData) throws Exception
	{
		if(resetIndirectData) IndirectNetworkHandler.instance.resetData();		
		PlayerGameState.instance.reset();
		boolean b=true;
		NetRequest request=new NetRequest();
		request.writeHeader(1100040);
		request.dos.writeUTF(newg_name);
		request.dos.writeUTF(newg_password);
		request.dos.writeUTF(getSendID());

		request.dos.writeUTF(FrameWork.getInstance().getPlatformName());

		long banDevice=getBannedDevicePlayerId();
		request.dos.writeLong(banDevice);
		request.dos.writeUTF(Com.c_VersionID);
		request.dos.writeByte(IndirectNetworkHandler.instance.getCurDataBigVersion());
		request.dos.writeInt(IndirectNetworkHandler.instance.getCurDataVersion());
		
		request.dos.writeInt(enteredNames.size());
		for(int i=0;i<enteredNames.size();i++)
		{
			EnterName el=((EnterName)enteredNames.elementAt(i));
			request.dos.writeUTF(el.name);
			request.dos.writeLong(el.date);
		}

		sendRequest(request);
		PacketID=request.dis.readInt();
		if(PacketID==1100001)
		{
			// The server's first flag permits clearing a device ban. It takes effect only when
			// this device actually reported one, meaning banDevice is 0 or more.
			if(request.dis.readBoolean() && banDevice>=0) {
				removeDeviceBan();
			}
			if(request.dis.readBoolean())
			{
				Strategist.accountEmail=request.dis.readUTF();
			}
			else 
			{
				Strategist.accountEmail=null;
			}
			request.dis.readInt();
			dontFightAndAction=true;

			FrameWork.getInstance().userLogined(newg_name);
			GlobalMapTh.gmTh.onClientLogined();
			IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
		}
		else 
		{
			lastCantLoginCode=request.dis.readInt();
			if(lastCantLoginCode == NOLOGIN_STATE_BANNED) loginInfo=request.dis.readUTF();
			if(lastCantLoginCode == NOLOGIN_STATE_NEED_EMAIL)
			{
				if(request.dis.readBoolean())
					lastLoginEmail=request.dis.readUTF();
				else
					lastLoginEmail=null;
			}
			if(lastCantLoginCode == NOLOGIN_STATE_BAN_EMAIL) lastLoginLaterTime=request.dis.readLong();
			b=false;
		}
		return b;
	}
	/**
	 * Sends the registration fields and, when the server accepts, logs in straight away. A failed
	 * login after registration clears the name and returns 2. Any exception shows the fatal screen
	 * and returns 0.
	 */
	public static int registerHero()
	{
		/*
		 * 0 - fail connect
		 * 1	- ok
		 * 2 - nick is not free
		 * 3 - bad contact info
		 * 4 - too match regs
		 */
		privMessHas=false;
		int b=0;

		try
		{

			PrBarTh.Set(true);
			NetRequest request=new NetRequest();

			request.writeHeader(1100050);
			request.dos.writeUTF(newg_name);
			request.dos.writeUTF(newg_password);
			request.dos.writeInt(newg_pol);
			request.dos.writeInt(newg_sprite);
			request.dos.writeUTF(getSendID());
			request.dos.writeUTF(Com.c_VersionID);
			request.dos.writeUTF(newg_contact);
			request.dos.writeUTF(masterPlayer);
			request.dos.writeUTF(masterCompany);
			sendRequest(request);
			PacketID=request.dis.readInt();
			if(PacketID==1100011)
			{
				if(loginToServer(true)) 
				{
					b=1;
				}
				else 
				{
					newg_name="";
					b=2;
				}
			}
			else if(PacketID==1100012)//имя уже занято
			{
				newg_name=request.dis.readUTF();
				b=2;
			}else if(PacketID==1100013)//контакт кривой
			{
				b=3;
			}
			else if(PacketID==1100014) //слишком часто 
			{
				b=4;
			}
		}
		catch(Exception e)
		{
			showFatalScreen("Ошибка связи. Перезапустите приложение и повторите попытку.");
		}
		PrBarTh.Stop();
		return b;
	}
	/**
	 * Maps the menu back index to a clan request code, adds the selected friend id for the friend
	 * actions and sends the request. A reply of code plus 1 applies the server's state change. An
	 * unlisted index sends the default code 994450000.
	 */
	public static void ProcessClanActions(int backIndex)
	{
		NetRequest request=new NetRequest();
		int code=994450000;
		boolean withFriend=false;
		switch(backIndex)
		{
		case 105:
			code=4480000;
			break;
		case 108:
			withFriend=true;
			code=4402000;
			break;
		case 110:
			withFriend=true;
			code=4490010;
			break;
		case 116:
			code=4450000;
			break;
		case 127:
			withFriend=true;
			code=4404000;
			break;
		case 128:
			withFriend=true;
			code=4405000;
			break;
		case 129:
			withFriend=true;
			code=4490000;
			break;
		default:
			break;
		}
		
		try
		{
			request.writeHeader(code);
			if(withFriend)
			{
				request.dos.writeInt(MenuSupport.instance.curFriend);
			}
			sendRequest(request);
			int p=request.dis.readInt();
			if(p==code+1)
			{
				IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		PrBarTh.Stop();
	}
}
