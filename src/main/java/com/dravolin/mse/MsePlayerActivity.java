/*
 * Unity player activity that relays each lifecycle, intent, result and focus callback to the
 * matching static hook in MseSDKManager. Every hook runs after the superclass call except
 * onDestroy, which notifies the manager first while the activity is still intact.
 */
package com.dravolin.mse;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class MsePlayerActivity extends UnityPlayerActivity {
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// onCreateActivity keeps only the first activity and adds the splash to its content root,
		// so super.onCreate must have set up the content view before this call.
		MseSDKManager.onCreateActivity(this, bundle);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MseSDKManager.onNewIntent(intent);
	}

    @Override
    protected void onDestroy() {
		MseSDKManager.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MseSDKManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MseSDKManager.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MseSDKManager.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MseSDKManager.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MseSDKManager.onStop();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		MseSDKManager.onActivityResult(requestCode, resultCode, data);
    }

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
		MseSDKManager.onWindowFocusChanged(hasFocus);
    }
}
