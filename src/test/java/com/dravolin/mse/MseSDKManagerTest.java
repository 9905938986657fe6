/*
 * Robolectric tests that tie MseSDKManager's static entry points to effects a device would show.
 * These are the country read at app start, the splash and keep-screen-on flag on the game
 * activity, and messages logged under the Unity tag. They also cover vibration lengths, toasts,
 * the share chooser, the settings text, the IMEI, the signature hash and crash-report setup.
 * Before each test, launch clears the manager's static activity and splash fields and then builds
 * a fresh MsePlayerActivity, so the manager registers that new activity. The expected strings and
 * numbers are the contract, so a change to the manager's output has to be matched here.
 */
package com.dravolin.mse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.StrictMode;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.mse.th.R;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MseSDKManagerTest {
    private Application app;
    private MsePlayerActivity activity;

    @Before
    public void launch() throws Exception {
        // Robolectric keeps static fields from one test to the next.
        for (String name : new String[] {"m_activity", "m_splashView"}) {
            // getDeclaredField needs these exact private names, so renaming either field in
            // MseSDKManager makes every test fail here with NoSuchFieldException. setAccessible is
            // what lets a private static field be set to null.
            java.lang.reflect.Field field = MseSDKManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        // setup() drives the activity through create, start and resume, so whatever it does on
        // creation, such as adding the splash, has happened before a test body runs.
        activity = Robolectric.buildActivity(MsePlayerActivity.class).setup().get();
    }

    /**
     * The window's content frame; when the splash is present it is the last child.
     */
    private ViewGroup content(MsePlayerActivity screen) {
        return screen.findViewById(android.R.id.content);
    }

    @Test
    public void appStartTakesCountryFromSimElseLocale() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("cn");
        // Calling onCreate again reruns the application's start-up, which reads the country; the
        // SIM value "cn" is expected back upper-cased.
        app.onCreate();
        assertEquals("CN", MseSDKManager.getCountry());

        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            // With an empty SIM country, the country must come from the default locale, so France
            // gives "FR".
            shadowOf(telephony).setSimCountryIso("");
            app.onCreate();
            assertEquals("FR", MseSDKManager.getCountry());
        } finally {
            // The default locale is JVM-wide, so it is restored even when the assertion fails,
            // which keeps later tests unaffected.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void gameScreenShowsSplashOnce() {
        // The splash is expected as the last child of the content frame, with an image built from
        // the game_splash drawable as its first child.
        ViewGroup splash = (ViewGroup) content(activity).getChildAt(content(activity).getChildCount() - 1);
        ImageView image = (ImageView) splash.getChildAt(0);
        assertEquals(R.drawable.game_splash, shadowOf(image.getDrawable()).getCreatedFromResId());

        MsePlayerActivity second = Robolectric.buildActivity(MsePlayerActivity.class).setup().get();
        // A second game activity built after the first gets an empty content frame, so the splash
        // is added only once.
        assertEquals(0, content(second).getChildCount());
        MseSDKManager.keepScreenOn();
        // keepScreenOn acts on the activity the manager kept from the first launch, so the flag
        // lands on the first window and not on the second.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(0, second.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void removeSplashTakesItOffOnce() {
        int before = content(activity).getChildCount();
        // The second removeSplash must do nothing: only one child goes, so the count drops by
        // exactly one.
        MseSDKManager.removeSplash();
        MseSDKManager.removeSplash();
        assertEquals(before - 1, content(activity).getChildCount());
    }

    @Test
    public void callUnityJoinsMethodAndArgs() {
        // The log is cleared first so that only these three calls are read back under the Unity
        // tag.
        ShadowLog.clear();
        MseSDKManager.callUnity("m", "");
        MseSDKManager.callUnity("m", null);
        MseSDKManager.callUnity("m", "a|b");
        String sent = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            sent += item.msg + "\n";
        }
        // Each call becomes a message to PerFrameCallbackerInstance's OnPlatformMessage with the
        // method name first. A non-empty argument string is appended after a '|', while empty and
        // null arguments add nothing.
        assertEquals("PerFrameCallbackerInstance OnPlatformMessage m\n"
                + "PerFrameCallbackerInstance OnPlatformMessage m\n"
                + "PerFrameCallbackerInstance OnPlatformMessage m|a|b\n", sent);
    }

    @Test
    public void shakeDeviceVibratesByLevel() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Levels 0 to 3 map to 10, 20, 80 and 500 ms, and the array index is the level passed in.
        long[] expected = {10, 20, 80, 500};
        for (int level = 0; level < expected.length; level++) {
            MseSDKManager.shakeDevice(level);
            assertEquals(expected[level], shadowOf(vibrator).getMilliseconds());
        }
    }

    @Test
    public void showToastShowsLongToast() {
        MseSDKManager.showToast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        // Toasts are expected to use the long duration, not the short one.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void shareImageOpensChooserOverSend() {
        // Android throws on a file:// URI leaving an app that targets 24 or newer.
        StrictMode.enableDeathOnFileUriExposure();
        File shot = new File(app.getExternalFilesDir(null), "shot.png");
        MseSDKManager.shareImage(shot.getPath());
        // The chooser is started from the game activity, so it is read from that activity's
        // shadow.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The expected content URI is the com.mse.th.fileprovider authority, then the
        // external_files root name, then the file name.
        assertEquals(Uri.parse("content://com.mse.th.fileprovider/external_files/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Share", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void settingsStringEndsEachLine() {
        // Every key=value pair ends in a newline, the last one included; the values seen here are
        // language en, music 1 and sound 1.
        assertEquals("language=en\nmusic=1\nsound=1\n", MseSDKManager.getSettingsString());
    }

    @Test
    public void imeiFromDeviceElseEmpty() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setImei("356938035643809");
        shadowOf(telephony).setReadPhoneStatePermission(true);
        // With the phone-state permission granted, the device IMEI comes back unchanged.
        assertEquals("356938035643809", MseSDKManager.getIMEI());
        shadowOf(telephony).setReadPhoneStatePermission(false);
        // Without the permission the result is an empty string, not null and not an exception.
        assertEquals("", MseSDKManager.getIMEI());
    }

    @Test
    public void signHashOfFirstCertificateElseZero() {
        android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature("0a1b"), new Signature("2c3d")};
        // Only the first certificate counts: the hash equals the String hash of its hex text, here
        // "0a1b", and the second certificate is ignored.
        assertEquals("0a1b".hashCode(), MseSDKManager.getSignHash());
        info.signatures = null;
        // No signatures gives 0 rather than an exception.
        assertEquals(0, MseSDKManager.getSignHash());
    }

    @Test
    public void initBuglyStartsCrashReport() {
        // The app id passed in is expected to reach CrashReport unchanged.
        MseSDKManager.initBugly("bugly-id");
        assertEquals("bugly-id", CrashReport.getAppID());
    }
}
