/*
 * Static hub joining the Android host to the Unity game. The application hook stores the
 * Application, vibrator and country code and starts the ad SDK; the first activity is then stored
 * and covered by a splash image. Later calls use that stored activity, mostly posting work to the
 * UI thread: crash reporting setup, vibration, toasts, sharing, reading settings and exiting.
 * callUnity sends messages back into Unity. All shared state lives in static fields, so
 * onCreateApplication and onCreateActivity must run before the other methods.
 */
package com.dravolin.mse;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.mse.th.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class MseSDKManager {
	/**
	 * Set once by onCreateActivity; nearly every other method dereferences it, so calling them
	 * before the first activity exists throws a NullPointerException.
	 */
	private static Activity m_activity;
	private static Application m_app;
	private static Vibrator m_vibrator;
	private static FrameLayout m_splashView;
	/**
	 * Upper-case SIM country ISO, or the default locale's country when the SIM gives none; stays
	 * empty until onCreateApplication runs.
	 */
	private static String m_country = "";

	public static void onCreateApplication(Application application) {
		m_app = application;
		m_vibrator = (Vibrator)m_app.getSystemService(Context.VIBRATOR_SERVICE);

		TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
		// A SIM reporting "us" yields "US"; a null or empty result falls back to the default
		// Locale's country code.
		String countryCodeValue = telephonyManager.getSimCountryIso();
		if(null == countryCodeValue || countryCodeValue.isEmpty()) {
			m_country = Locale.getDefault().getCountry();
		} else {
			m_country = countryCodeValue.toUpperCase();
		}
		
		String appId = "YOUR_PANGLE_APP_ID";
		// The ad SDK starts during application creation, before any activity exists, with debug
		// off and multi-process support off.
		TTAdSdk.init(application, new TTAdConfig.Builder().appId(appId).useTextureView(false).appName("女皇之刃安卓").titleBarTheme(1).allowShowNotify(true).allowShowPageWhenScreenLock(true).debug(false).directDownloadNetworkType(4, 3).supportMultiProcess(false).build());
	}

	public static void onCreateActivity(Activity activity, Bundle bundle) {
		// Keeps the first activity: a recreated or second activity neither replaces m_activity nor
		// gets another splash.
		if (m_activity != null)
			return;
		m_activity = activity;
		MseSDKManager.showSplash();
	}

    public static void onDestroy() {
		
	}

	public static void onPause() {
		
	}
	
	public static void onResume() {
		
	}

	public static void onStart() {
		
	}

	public static void onStop() {
		
	}

	public static void onRestart() {
		
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		
	}

	public static void onAttachBaseContext(Application application, Context base) {
	
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	public static void onNewIntent(Intent newIntent) {
		
	}

	public static void showSplash() {
		// 创建一个FrameLayout布局
		ViewGroup rootView = m_activity.findViewById(android.R.id.content);
		// The splash frame is added on top of the content root and stays there until removeSplash
		// takes it off.
		m_splashView = new FrameLayout(m_activity);
		rootView.addView(m_splashView);
		// 创建ImageView并设置图片
		ImageView imageView = new ImageView(m_activity);
		imageView.setImageResource(R.drawable.game_splash);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); 
		m_splashView.addView(imageView);
	}

	public static void removeSplash() {
		// A call after removal returns here; the null check runs on the caller's thread, before
		// the queued removal clears the field.
		if (m_splashView == null)
			return;
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup rootView = m_activity.findViewById(android.R.id.content);
				rootView.removeView(m_splashView);
				m_splashView = null;
			}
		});
	}

	public static void onNativeCall(String method, String data) {
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
			}
		});
	}

	public static void initBugly(String appId) {
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("MseSDKManager", "Bugly init... appId: " + appId);
				CrashReport.initCrashReport(m_app, appId, false);
			}
		});
	}

	public static void shakeDevice(int level) {
		if (m_vibrator == null)
			return;
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Vibration length in milliseconds by level: 0 gives 10, 1 gives 20, 2 gives 80,
				// and any other level, such as 3 or -1, keeps 500.
				int time = 500;
				switch(level) {
					case 0:
					{	time = 10;	}
					break;
					case 1:
					{	time = 20;	}
					break;
					case 2:
					{	time = 80;	}
					break;
				}
				m_vibrator.vibrate(time);
			}
		});
	}

	public static void shareImage(String path) {
		// 创建 Intent 对象
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// Shares one image of any subtype; the stream extra wraps the path in a content URI from
		// the FileProvider authority packageName + ".fileprovider", and getUriForFile throws if
		// the path lies outside that provider's configured roots.
		shareIntent.setType("image/*");
		// 设置要分享的内容
		shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(m_activity, m_activity.getPackageName() + ".fileprovider", new File(path)));
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 添加标志
		// 启动分享功能
		m_activity.startActivity(Intent.createChooser(shareIntent, m_activity.getTitle()));
	}

	public static void showToast(final String msg) {
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(m_app, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static String getCountry() {
		return m_country;
	}

	public static String getSettingsString() {
		try {
			// Reads the whole asset as UTF-8 and ends each line with a newline, so a file with
			// lines "a" and "b" returns "a\nb\n"; an IOException prints its trace and the method
			// returns an empty string.
			InputStream is = m_activity.getAssets().open("android_settings.txt");
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String line;
			StringBuilder sb = new StringBuilder();
			while ((line = br.readLine()) != null) {
				sb.append(line).append("\n");
			}
			br.close();
			isr.close();
			is.close();
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getIMEI() {
		String imei = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// getImei is called through reflection, so a missing method, denied permission or
				// other failure is caught and the empty string is returned; below API 21 the call
				// is skipped and the result is also empty.
				imei = (String) telephonyManager.getClass().getMethod("getImei").invoke(telephonyManager);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}

	public static int getSignHash() {
		int hashCode = 0;
		try {
			PackageInfo packageInfo = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), PackageManager.GET_SIGNATURES);
			// Hashes the character form of the first signing certificate with String.hashCode; any
			// exception leaves the result at 0.
			hashCode = packageInfo.signatures[0].toCharsString().hashCode();
		} catch(Exception e) {
			
		}
		return hashCode;
	}

	public static void exitGame() {
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_activity.finish();
				// System.exit ends the whole process with status 0 right after finish is
				// requested.
				System.exit(0);
			}
		});
	}

	public static void keepScreenOn() {
		// Unlike most methods here, this runs on the caller's thread instead of posting through
		// runOnUiThread.
		m_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static void callUnity(final String methodName, final String args) {
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Unity receives OnPlatformMessage on the PerFrameCallbackerInstance object, with
				// the method name alone or "name|args" when args is non-empty; for example, "pay"
				// with args "ok" sends "pay|ok".
				if (args == null || args.isEmpty()) {
					UnityPlayer.UnitySendMessage("PerFrameCallbackerInstance", "OnPlatformMessage", methodName);
				} else {
					UnityPlayer.UnitySendMessage("PerFrameCallbackerInstance", "OnPlatformMessage", methodName + "|" + args);
				}
			}
		});
	}
}
