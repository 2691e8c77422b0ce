package ten.ecnaillagip.xidexm.guanggaolm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import server.Backend;
import ten.ecnaillagip.xidexm.guanggaolm.utils.AppData;

//Tests run against the backend stand-in on 127.0.0.1:8080, each as a fresh WeChat login.
@RunWith(RobolectricTestRunner.class)
public abstract class Fixture {
    /**
     * The application context, so files written here are the ones the activities read.
     */
    protected final Context context = RuntimeEnvironment.getApplication();
    protected JSONObject account;

    @Before
    public void startBackend() {
        Backend.start();
        // imageDelay is static, so reset it or one test's delay carries into the next.
        Backend.imageDelay = 0;
    }

    //Lets replies still on their way reach this test's screens, not the next test's.
    @After
    public void settle() throws InterruptedException {
        // 300 ms lets background threads finish. Idling the looper then delivers what they posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    //Logs a new account in as WXEntryActivity would, and returns {"token","user","yqm"}.
    protected JSONObject login() throws Exception {
        // A random code gives every test a new account, with no earnings from earlier tests.
        account = new JSONObject(get("/wxlogin/" + UUID.randomUUID()));
        for (String name : new String[]{"token", "user", "yqm"}) {
            // The same file names WXEntryActivity writes, so every screen sees a logged-in user.
            AppData.write(context, name + ".txt", account.getString(name));
        }
        return account;
    }

    protected static String get(String path) throws Exception {
        // Fixed local address of the backend the tests talk to.
        return AppData.get("http://127.0.0.1:8080" + path);
    }

    protected JSONObject teams() throws Exception {
        // Team data for the logged-in account. Its "shouyi" array lists recorded earnings.
        return new JSONObject(get("/teams/" + account.getString("token") + "/" + account.getString("user")));
    }

    //Whether the backend holds an earning of this ad type and act for the logged-in account.
    protected boolean earned(String type, String act) {
        try {
            JSONArray shouyi = teams().getJSONArray("shouyi");
            for (int i = 0; i < shouyi.length(); i++) {
                JSONObject row = shouyi.getJSONObject(i);
                if (row.getString("type").equals(type) && row.getString("act").equals(act)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // A network or JSON error fails the test instead of reading as false.
            throw new AssertionError(e);
        }
    }

    //Whether the WeChat SDK got a request since ShadowLog.clear() (it refuses it here: no WeChat app).
    protected static boolean handedToWeChat() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The prefix the WeChat SDK logs when it refuses a request.
            if (item.msg.startsWith("sendReq failed for wechat app signature check failed")) {
                return true;
            }
        }
        return false;
    }

    //MainActivity with the given tab's fragment shown.
    protected MainActivity openTab(int tab, Class<? extends Fragment> fragment) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(tab).performClick();
        // The click's transaction commits asynchronously, so wait until the fragment sits in
        // nav_host_fragment.
        waitUntil(() -> fragment.isInstance(shown(activity)));
        return activity;
    }

    protected static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    //Runs the main looper until the condition holds (background threads talk to the backend meanwhile).
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 10-second limit. The 20 ms sleeps give background threads time between looper runs.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs posted UI work, such as runOnUiThread results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
