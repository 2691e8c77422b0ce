/*
 * Drives the home feed in MainActivity against the backend. It covers paging, ad reports, video
 * playback and sharing, and the further batch loaded at the last page. It also covers the
 * no-network case and a failed first load.
 */
package ten.ecnaillagip.xidexm.guanggaolm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import server.Backend;

public class HomeFragmentTest extends Fixture {
    @Test
    public void feedPagesLoadsMorePlaysAndShares() throws Exception {
        login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // The first batch must hold 7 items, positions 0 to 6, which the paging loop below walks
        // through.
        waitUntil(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 7);
        //the first page is a draw ad: its play-complete and click are reported
        ViewGroup adLayout = page(recycler).findViewById(R.id.video_layout);
        // The ad view appears in video_layout asynchronously, so the test waits for that single
        // child before clicking it.
        waitUntil(() -> adLayout.getChildCount() == 1);
        adLayout.getChildAt(0).performClick();
        waitUntil(() -> earned("4", "1") && earned("4", "2"));
        //the next page, a video: its title is bound and, once settled, it plays; a tap pauses it
        scrollOnePage(recycler);
        View page = page(recycler);
        TextView title = page.findViewById(R.id.ad_content);
        assertTrue(title.getText().length() > 0);
        VideoView video = page.findViewById(R.id.videoview);
        ShadowVideoView player = shadowOf(video);
        // The player's path must equal the text bound to ad_spid, and playback has started once
        // the scroll settles.
        assertEquals(((TextView) page.findViewById(R.id.ad_spid)).getText().toString(), player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // The prepared callback is fired by hand before the tap that should pause playback.
        player.getOnPreparedListener().onPrepared(null);
        page.findViewById(R.id.root_view).performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_play).getVisibility());
        //sharing it captures the thumbnail and hands the WeChat request to the SDK
        ShadowLog.clear();
        page.findViewById(R.id.fenxiangan).performClick();
        assertTrue(handedToWeChat());
        //page by page to the last one, which fetches the next batch
        for (int position = 2; position < 7; position++) {
            scrollOnePage(recycler);
        }
        waitUntil(() -> recycler.getAdapter().getItemCount() == 14);
        assertEquals(View.GONE, activity.findViewById(R.id.pgbloading).getVisibility());
    }

    private static void scrollOnePage(RecyclerView recycler) {
        // One RecyclerView height is one page, and idling the looper for 2 seconds lets the smooth
        // scroll, the snap and the idle-state callback run.
        recycler.smoothScrollBy(0, recycler.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static View page(RecyclerView recycler) {
        // After a snap the settled page fills the screen, so child 0 is taken as the current page.
        return recycler.getChildAt(0);
    }

    @Test
    public void loadsNothingWithoutNetwork() throws Exception {
        login();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes NetworkUtils report NONE, and the feed is then expected
        // never to get an adapter.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pause gives any background load time to run before the looper is idled and the
        // adapter checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter());
    }

    @Test
    public void aFailedFirstLoadClosesTheDialogAndSaysSo() throws Exception {
        login();
        // With the backend stopped, the first request fails, which must both dismiss the loading
        // dialog and show the failure toast.
        Backend.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("加载失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
