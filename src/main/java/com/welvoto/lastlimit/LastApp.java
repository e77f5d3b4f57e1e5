/*
 * Publishes the running Application in a static field once onCreate runs.
 */
package com.welvoto.lastlimit;

import android.app.Application;

public class LastApp extends Application {
	public static LastApp instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
