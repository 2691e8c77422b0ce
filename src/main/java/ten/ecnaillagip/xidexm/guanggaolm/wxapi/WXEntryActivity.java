/*
 * Receives WeChat's answer to the login request. The WeChat API turns each incoming intent into
 * onReq or onResp. A successful authorization code is exchanged at the backend's /wxlogin/ path
 * for token, user and yqm, which are saved through AppData before MainActivity opens. onResp
 * finishes the activity in every case.
 */
package ten.ecnaillagip.xidexm.guanggaolm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import ten.ecnaillagip.xidexm.guanggaolm.MainActivity;
import ten.ecnaillagip.xidexm.guanggaolm.R;
import ten.ecnaillagip.xidexm.guanggaolm.utils.AppData;

//微信回调：登录授权成功后向后台换取token、user、yqm
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled, denied or non-login answers just close the screen and leave the stored login
        // untouched.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        String url = getString(R.string.server_url) + "/wxlogin/" + ((SendAuth.Resp) resp).code;
        new Thread(() -> {
            try {
                JSONObject login = new JSONObject(AppData.get(url));
                // The files are written in the order token, user, yqm; a missing key throws at
                // that point and leaves the earlier files written.
                AppData.write(this, "token.txt", login.getString("token"));
                AppData.write(this, "user.txt", login.getString("user"));
                AppData.write(this, "yqm.txt", login.getString("yqm"));
                runOnUiThread(() -> startActivity(new Intent(this, MainActivity.class)));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            // This sits outside the try, so the screen also closes after a failed exchange, and
            // since it is posted after startActivity it runs after it.
            runOnUiThread(this::finish);
        }).start();
    }
}
