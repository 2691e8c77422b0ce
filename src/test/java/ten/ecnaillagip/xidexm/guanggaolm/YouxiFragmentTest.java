/*
 * Checks the game tab's WebView under Robolectric: the page address carries the account's token
 * and user, and calling startFunction on the injected JavaScript object starts a reward video
 * whose payment is reported and then handed back to the page as a javascript: call. The second
 * test loads a page from another host and expects that same call to pay nothing.
 */
package ten.ecnaillagip.xidexm.guanggaolm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import ten.ecnaillagip.xidexm.guanggaolm.ui.youxi.YouxiFragment;

public class YouxiFragmentTest extends Fixture {
    @Test
    public void gamePageRewardVideoPaysAndThePageIsTold() throws Exception {
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.nav_youxi).performClick();
        waitUntil(() -> shown(activity) instanceof YouxiFragment && shown(activity).getView() != null);
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.mainWebView));
        assertEquals("http://127.0.0.1:8080/gamedl/" + account.getString("token") + "/" + account.getString("user"),
                page.getLastLoadedUrl());
        ((YouxiFragment.MyJavascriptInterface) page.getJavascriptInterface("injectedObject")).startFunction();
        // startFunction is called directly, as the page's script would call it, and must lead to
        // the earned("5", "1") report.
        waitUntil(() -> earned("5", "1"));
        //the balance the reward answered with (the feed's ad reports may come before or after it)
        double total = teams().getDouble("moneyzd");
        // The controller is paused and resumed on each check, so the javascript: call is expected
        // to be loaded on a resume.
        waitUntil(() -> controller.pause().resume() != null && page.getLastLoadedUrl().startsWith("javascript:"));
        String call = page.getLastLoadedUrl();
        // Exactly five decimals are required, as in javascript:funFromjs(0.12345).
        assertTrue(call, call.matches("javascript:funFromjs\\(\\d+\\.\\d{5}\\)"));
        // Takes the text between "(" and the final ")"; for javascript:funFromjs(0.12345) that
        // gives 0.12345.
        double moneys = Double.parseDouble(call.substring(call.indexOf('(') + 1, call.length() - 1));
        // The value must be at least 0.05 and no larger than the moneyzd balance read after the
        // reward.
        assertTrue(moneys >= 0.05 && moneys <= total);
    }

    @Test
    public void noRewardVideoForAnotherSitesPage() throws Exception {
        login();
        MainActivity activity = openTab(R.id.nav_youxi, YouxiFragment.class);
        WebView webView = activity.findViewById(R.id.mainWebView);
        webView.loadUrl("http://127.0.0.2:8080/gamedl");
        ((YouxiFragment.MyJavascriptInterface) shadowOf(webView).getJavascriptInterface("injectedObject")).startFunction();
        // One second of main-looper time and half a second of real time give any reward work a
        // chance to run before asserting that nothing was paid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        assertFalse(earned("5", "1"));
    }
}
