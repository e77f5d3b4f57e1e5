package com.welvoto.framework;

public class FrameWorkSettings {
	/**
	 * SKU покупок и соответствующее им количество кристаллов.
	 */
	public static final String[] BUYS_SKUS = new String[] {
	/*-------------- Keep line format. ----------------*/
	"crys_100",
	"crys_300",
	"crys_700",
	"crys_1500",
	"crys_3000",
	"crys_4000"
	};
	/**
	 * Paired with BUYS_SKUS by index, so "crys_700" gives 700. Both arrays must keep the same
	 * length and order.
	 */
	public static final int[] BUYS_CRYS = new int[] {
	/*------------ Keep line format. ------------------*/
	100,
	300,
	700,
	1500,
	3000,
	4000
	};

	public static final int[] GP_AVAILABLE_DENSITIES = null;

	/**
	 * Адрес PHP-скрипта для серверных репортов по платежам.
	 */
	public static final String SERVER_PAYMENTS_SCRIPT_URL = "http://payments.example/store_googleplay.php";
	public static final String SERVER_PAYMENTS_SCRIPT_URL_HTTPS = "https://payments.example/store_googleplay.php";
	/**
	 * Адрес PHP-скрипта для серверных репортов по прочим аспектам приложения (по желанию)
	 */
	public static final String SERVER_REPORTS_SCRIPT_URL = null;
	/**
	 * With both report URLs null, HttpReportHelper.reportRawData sends nothing in either mode.
	 */
	public static final String SERVER_REPORTS_SCRIPT_URL_HTTPS = null;

	public static final boolean STORE_PREF_ADDING_MENU_HEIGHT = true;
	
	public static final boolean PLATFROM_FULL_SCREEN_SCALE_ENABLED = true;
	
	public static final int PREFER_ADDING_MENU_HEIGHT = -1;
	
	public static final boolean USE_LINEAR_INTERPOLATION = false;

	public static final String RECORDSTORES_DIR_NAME = "new_lastlimit_browser_cache_ll";
	public static final boolean OPENGL_RESTART_ON_CONTEXT_LOST = true;

}
