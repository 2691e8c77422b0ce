/*
 * Covers both login screens: Loginwx with and without a stored token, and WXEntryActivity handling
 * a successful and a cancelled authorization.
 */
package ten.ecnaillagip.xidexm.guanggaolm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ten.ecnaillagip.xidexm.guanggaolm.utils.AppData;
import ten.ecnaillagip.xidexm.guanggaolm.wxapi.WXEntryActivity;

public class LoginTest extends Fixture {
    @Test
    public void withoutTokenStaysOnLoginAndSaysWhenWeChatIsMissing() {
        Activity activity = Robolectric.buildActivity(Loginwx.class).setup().get();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.wxlogin).performClick();
        // No WeChat app is present under Robolectric, so sendReq fails and the not-installed toast
        // appears.
        assertEquals(activity.getString(R.string.wx_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTokenOpensMainActivity() throws Exception {
        login();
        Activity activity = Robolectric.buildActivity(Loginwx.class).setup().get();
        // login() wrote token.txt, so Loginwx finishes in onCreate and hands over to MainActivity.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void successfulAuthWritesTheBackendsAnswerAndOpensMainActivity() throws Exception {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // A code that differs on every run keeps this login apart from those of other tests.
        resp.code = "auth-" + System.nanoTime();
        activity.onResp(resp);
        waitUntil(activity::isFinishing);
        // Asking the backend again with the same code is expected to return the same answer, which
        // the saved files must match.
        JSONObject answer = new JSONObject(get("/wxlogin/" + resp.code));
        for (String name : new String[]{"token", "user", "yqm"}) {
            assertEquals(answer.getString(name), AppData.read(context, name + ".txt"));
        }
        // The activity started before finishing must be MainActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusedAuthOnlyFinishes() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled answer finishes at once on the main thread, so the checks need no waiting.
        activity.onResp(resp);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No token was written, so the stored login reads as empty.
        assertEquals("", AppData.read(context, "token.txt"));
    }
}
