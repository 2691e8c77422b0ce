/*
 * Checks the news tab. It covers the newest news and the news named by an id argument, each bound
 * to the id, title and WebView. It also checks that opening the tab starts FullVideoActivity and
 * leads to a type 2, act 1 earning. Finally, the invite poster must load its QR code off the main
 * thread and hand a share to WeChat.
 */
package ten.ecnaillagip.xidexm.guanggaolm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import server.Backend;
import ten.ecnaillagip.xidexm.guanggaolm.ui.dashboard.DashxxFragment;

public class DashxxFragmentTest extends Fixture {
    @Test
    public void showsTheNewestNewsAndReportsTheInterstitial() throws Exception {
        login();
        MainActivity activity = openTab(R.id.nav_dashboard, DashxxFragment.class);
        JSONObject news = new JSONObject(get("/newsxx/")).getJSONObject("news");
        TextView id = activity.findViewById(R.id.list_id);
        // The id text stays empty until the background fetch binds it, so waiting for it means the
        // news item has arrived.
        waitUntil(() -> id.getText().length() > 0);
        assertNews(activity, news);
        // getNextStartedActivity returns the earliest start not yet checked, so the ad screen must
        // be the first one opened.
        assertEquals(FullVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        waitUntil(() -> earned("2", "1"));
    }

    @Test
    public void showsTheNewsOfItsIdArgument() throws Exception {
        login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DashxxFragment fragment = new DashxxFragment();
        Bundle arguments = new Bundle();
        arguments.putString("id", "1");
        fragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).commit();
        // The view is looked up through the fragment because the replace only takes effect once
        // waitUntil idles the looper.
        waitUntil(() -> fragment.getView() != null && ((TextView) fragment.getView().findViewById(R.id.list_id)).getText().length() > 0);
        assertNews(activity, new JSONObject(get("/newsxx/1")).getJSONObject("news"));
    }

    private static void assertNews(MainActivity activity, JSONObject news) throws Exception {
        View root = shown(activity).getView();
        assertEquals(news.getString("id"), ((TextView) root.findViewById(R.id.list_id)).getText().toString());
        assertEquals(news.getString("title"), ((TextView) root.findViewById(R.id.textViewxx1)).getText().toString());
        String html = shadowOf((WebView) root.findViewById(R.id.xxnr)).getLastLoadData().data;
        // The WebView body must hold the date, then two line breaks, then the content.
        assertTrue(html.contains(news.getString("date") + "<br /><br />" + news.getString("content")));
    }

    @Test
    public void posterShowsTheInviteQrAndIsSharedToWeChat() throws Exception {
        login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        //on a slow network the screen opens at once and the QR code comes later
        Backend.imageDelay = 2000;
        long start = System.currentTimeMillis();
        activity.findViewById(R.id.nav_dashboard).performClick();
        // Running the transaction at once and timing it shows that the 2000 ms image delay is not
        // spent on the main thread.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(System.currentTimeMillis() - start < 2000);
        ImageView qr = activity.findViewById(R.id.urlWdyqmId);
        waitUntil(() -> qr.getDrawable() != null);
        View share = activity.findViewById(R.id.fenxiangan);
        ShadowLog.clear();
        share.performClick();
        assertTrue(handedToWeChat());
        // After the share, the button is still visible.
        assertEquals(View.VISIBLE, share.getVisibility());
    }
}
