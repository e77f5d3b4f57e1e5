package com.welvoto.lastlimit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.welvoto.framework.FrameWork;
import com.welvoto.support.Size;

import java.util.UUID;

import javax.microedition.lcdui.Display;

import Base.FeastOfWar;

/** Starts the MIDlet and drives its lifecycle; the current Displayable is shown in R.id.mainLayout by Display. */
public class LastLimitActivity extends Activity {
	public static LastLimitActivity instance;

	/** game resolution last applied (FrameWork.appResolution) */
	public int appledResWidth, appledResHeight;

	public String installationId;

	private FeastOfWar midlet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		SharedPreferences prefs = getSharedPreferences("installation", MODE_PRIVATE);
		installationId = prefs.getString("id", null);
		if (installationId == null) {
			installationId = UUID.randomUUID().toString();
			prefs.edit().putString("id", installationId).apply();
		}

		midlet = new FeastOfWar();
		// a new Activity of a running game shows again what the game shows
		Display display = Display.getDisplay(midlet);
		if (display.getCurrent() != null)
			display.setCurrent(display.getCurrent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		midlet.startApp();
	}

	@Override
	protected void onPause() {
		super.onPause();
		midlet.pauseApp();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		midlet.destroyApp(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FrameWork.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/** screen pixels per game pixel: the whole part of the density, at least 1 */
	public float getScreenScale() {
		return Math.max(1, (int) getResources().getDisplayMetrics().density);
	}

	/** how much bigger than one game pixel the screen wants things: the rest of the density */
	public float getPreferScreenScale() {
		return getResources().getDisplayMetrics().density / getScreenScale();
	}

	/** the size of the game screen in game pixels */
	public Size getGameScreenSize() {
		View main = findViewById(R.id.mainLayout);
		int w = main.getWidth();
		int h = main.getHeight();
		if (w <= 0 || h <= 0) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			w = metrics.widthPixels;
			h = metrics.heightPixels;
		}
		float scale = getScreenScale();
		return new Size((int) (w / scale), (int) (h / scale));
	}

	public boolean isInstantApp() {
		return Build.VERSION.SDK_INT >= 26 && getPackageManager().isInstantApp();
	}
}
