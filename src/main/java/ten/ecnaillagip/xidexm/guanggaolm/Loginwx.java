/*
 * Entry screen that routes by login state. A non-empty token.txt means an earlier WeChat login
 * succeeded, so it goes straight to MainActivity. Otherwise it shows a button that sends a WeChat
 * authorization request, and WXEntryActivity handles the answer.
 */
package ten.ecnaillagip.xidexm.guanggaolm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import ten.ecnaillagip.xidexm.guanggaolm.utils.AppData;

//启动页：已登录直接进入主界面，否则微信登录
public class Loginwx extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppData.read(this, "token.txt").equals("")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Returning here skips setContentView and the WeChat setup for an activity that is
            // already finishing.
            return;
        }
        setContentView(R.layout.activity_loginwx);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        findViewById(R.id.wxlogin).setOnClickListener(v -> {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            if (!api.sendReq(req)) {
                Toast.makeText(this, R.string.wx_not_installed, Toast.LENGTH_LONG).show();
            }
        });
    }
}
