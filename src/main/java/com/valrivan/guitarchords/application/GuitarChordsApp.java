/*
 * Hooks app-wide setup into the process lifecycle: AppInitializer.init runs in onCreate and
 * AppInitializer.release in onTerminate.
 */
package com.valrivan.guitarchords.application;

import android.app.Application;

import com.valrivan.guitarchords.app.AppInitializer;

public class GuitarChordsApp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AppInitializer.init(this);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		AppInitializer.release();
	}
}
