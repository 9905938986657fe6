/*
 * Drives the game and payment screens from typed commands inside one long Robolectric test,
 * printing after each command what a player would see. play seeds a fixed IMEI, the phone-state
 * permission and a signing certificate, opens the game activity, then loops over input lines. The
 * words pay, page, progress, back and close act on the payment WebViewActivity; any other first
 * word is looked up by call as a static MseSDKManager method. After every non-blank line, show
 * runs queued main-looper work and prints new toasts, vibrations, started intents and screen
 * state. The payment field stays null until a pay line has run, and only the latest payment screen
 * is tracked.
 */
package com.dravolin.mse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.StrictMode;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.mse.th.R;
import com.solnevik.webviewpaylib.WebViewActivity;
import com.solnevik.webviewpaylib.WebViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The example that plays Unity's part (run by ./play): one call a line from standard input, then
 * what the device would show.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * Robolectric's application for this run; system services and started intents are read through
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MsePlayerActivity game;
    /**
     * Null until the first pay line; each later pay replaces it with a new payment screen.
     */
    private WebViewActivity payment;
    /**
     * The number of toasts already printed, so that show prints only toasts shown since the
     * previous line.
     */
    private int toasts;

    @Test
    public void play() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A fixed IMEI with the permission granted, so getIMEI returns a value rather than an
        // empty string.
        shadowOf(telephony).setImei("356938035643809");
        shadowOf(telephony).setReadPhoneStatePermission(true);
        // Android throws on a file:// URI leaving an app that targets 24 or newer.
        StrictMode.enableDeathOnFileUriExposure();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // One signature in the package info, so getSignHash has a certificate to hash.
        info.signatures = new Signature[] {new Signature("3082016c30820115a003020102")};
        System.out.println("device IMEI: " + telephony.getImei() + ", signing certificate: " + info.signatures[0].toCharsString()
                + ", game files: " + app.getExternalFilesDir(null));
        // The game screen is built once and kept for the whole run; show reads its splash and
        // window flags.
        game = Robolectric.buildActivity(MsePlayerActivity.class).setup().get();
        show();

        // UTF-8 is set explicitly so non-ASCII arguments read the same whatever the platform's
        // default charset is.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            // At most two parts, the command word and everything after it, so "showToast hello
            // there" keeps "hello there" whole.
            String[] words = line.trim().split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            // Looked up again on each line because a pay line may have replaced the payment
            // screen.
            WebView webview = payment == null ? null : payment.findViewById(R.id.webview);
            switch (words[0]) {
                case "":
                    // Blank lines skip show, so nothing is printed for them.
                    continue;
                case "pay":
                    // The rest holds the start URL then the end URL, separated by one space; both
                    // must be given.
                    String[] urls = rest.split(" ");
                    WebViewUtil.pay(game, urls[0], urls[1]);
                    // The intent that pay started is printed and then used to build the payment
                    // activity, so the activity gets the same startUrl and endUrl extras a real
                    // launch would.
                    Intent intent = shadowOf(app).getNextStartedActivity();
                    started(intent);
                    payment = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
                    System.out.println("page loaded: " + shadowOf((WebView) payment.findViewById(R.id.webview)).getLastLoadedUrl());
                    break;
                case "page":
                    // A page line is first offered to the client as a navigation. Only a URL the
                    // client does not take over is then reported as a finished page, which is
                    // where the end URL and queries are handled.
                    if (!shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, rest))
                        shadowOf(webview).getWebViewClient().onPageFinished(webview, rest);
                    break;
                case "progress":
                    // The rest must be a whole percent; anything else makes parseInt throw and
                    // ends the run.
                    shadowOf(webview).getWebChromeClient().onProgressChanged(webview, Integer.parseInt(rest));
                    break;
                case "back":
                    // Goes through onKeyDown, so it walks back through history while the web view
                    // can go back, and otherwise closes the screen.
                    payment.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    break;
                case "close":
                    payment.findViewById(R.id.close).performClick();
                    break;
                default:
                    call(words[0], rest);
            }
            show();
        }
    }

    /** Calls MseSDKManager's public static method by name, as Unity's CallStatic does. */
    private void call(String name, String rest) throws Exception {
        // getMethods lists public methods, inherited ones included, and the static check drops
        // instance methods. The first static method with the name wins; among overloads, that is
        // whichever getMethods returns first.
        for (Method method : MseSDKManager.class.getMethods()) {
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers()))
                continue;
            Class<?>[] types = method.getParameterTypes();
            // Split into at most as many pieces as there are parameters, so the last argument
            // keeps its spaces; for (String, int), "hi 3" gives "hi" and 3.
            String[] given = types.length == 0 ? new String[0] : rest.split(" ", types.length);
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Missing words become empty strings, which parseInt rejects for an int parameter.
                String word = i < given.length ? given[i] : "";
                // Only int is converted; every other parameter receives the raw String, so the
                // callable methods are those taking String and int parameters.
                args[i] = types[i] == int.class ? (Object) Integer.parseInt(word) : word;
            }
            Object result = method.invoke(null, args);
            if (method.getReturnType() != void.class)
                System.out.println("returned: " + result);
            return;
        }
        System.out.println("no such call: " + name);
    }

    private void started(Intent intent) {
        // A chooser carries the real intent in EXTRA_INTENT, so printing both shows what the
        // chooser would offer.
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("started: " + intent + " " + intent.getExtras() + (inner == null ? "" : " over " + inner + " " + inner.getExtras()));
    }

    private void show() {
        // Runs everything queued on the main looper, so that posted work is visible before the
        // state is read.
        shadowOf(Looper.getMainLooper()).idle();
        // If several toasts appeared since the last line, only the latest text is printed, though
        // the count catches up.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        if (shadowOf(vibrator).isVibrating()) {
            System.out.println("vibrating: " + shadowOf(vibrator).getMilliseconds() + " ms");
            vibrator.cancel(); // the vibration is over before the next call
        }
        // Drains every started intent, so none is printed twice.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; )
            started(intent);
        // Any child in the content frame counts as the splash being shown.
        boolean splash = ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount() > 0;
        boolean keepOn = (game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
        String state = "game screen: splash " + (splash ? "shown" : "gone") + ", keep screen on " + keepOn;
        if (payment != null) {
            // The progress bar is the web view's first child; isShown is false when the bar or any
            // parent is not visible.
            ProgressBar bar = (ProgressBar) ((ViewGroup) payment.findViewById(R.id.webview)).getChildAt(0);
            state += "; payment screen: progress bar " + (bar.isShown() ? "shown at " + bar.getProgress() : "hidden")
                    + ", finishing " + payment.isFinishing();
        }
        System.out.println(state);
    }
}
