package ten.ecnaillagip.xidexm.guanggaolm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import server.Backend;
import ten.ecnaillagip.xidexm.guanggaolm.utils.AppData;

//Tests run against the backend stand-in on 127.0.0.1:8080, each as a fresh WeChat login.
@RunWith(RobolectricTestRunner.class)
public abstract class Fixture {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected JSONObject account;

    @Before
    public void startBackend() {
        Backend.start();
    }

    //Logs a new account in as WXEntryActivity would, and returns {"token","user","yqm"}.
    protected JSONObject login() throws Exception {
        account = new JSONObject(get("/wxlogin/" + UUID.randomUUID()));
        for (String name : new String[]{"token", "user", "yqm"}) {
            AppData.write(context, name + ".txt", account.getString(name));
        }
        return account;
    }

    protected static String get(String path) throws Exception {
        return AppData.get("http://127.0.0.1:8080" + path);
    }

    protected JSONObject teams() throws Exception {
        return new JSONObject(get("/teams/" + account.getString("token") + "/" + account.getString("user")));
    }

    //Runs the main looper until the condition holds (background threads talk to the backend meanwhile).
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
