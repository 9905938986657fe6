/*
 * Application subclass that forwards process creation and base-context attachment to
 * MseSDKManager's static hooks, each after the superclass call.
 */
package com.dravolin.mse;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

public class MseApplication extends MultiDexApplication { 
	@Override
	public void onCreate() { 
		super.onCreate(); 
		MseSDKManager.onCreateApplication(this);
	}

	@Override
    protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MseSDKManager.onAttachBaseContext(this, base);
    }
}
