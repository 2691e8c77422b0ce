/*
 * Lets the user submit an inviter's invite code. The button builds a backend URL from the stored
 * login, the id extra and the trimmed code, and fetches it on a background thread. It then shows
 * the backend's msg and closes the screen only when the answer's code is 0.
 */
package ten.ecnaillagip.xidexm.guanggaolm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import ten.ecnaillagip.xidexm.guanggaolm.utils.AppData;

//填写邀请人的邀请码
public class Yaoqingma extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yaoqingma);
        EditText input = findViewById(R.id.yqm_code);
        findViewById(R.id.yqm_submit).setOnClickListener(v -> {
            String code = input.getText().toString().trim();
            if (code.equals("")) {
                Toast.makeText(this, R.string.yqm_empty, Toast.LENGTH_LONG).show();
                return;
            }
            // With token t, user u, id extra 5 and code AB12, the part after server_url is
            // /yaoqingma/t/u/5/AB12.
            String url = getString(R.string.server_url) + "/yaoqingma/" + AppData.read(this, "token.txt") + "/"
                    + AppData.read(this, "user.txt") + "/" + getIntent().getStringExtra("id") + "/" + code;
            new Thread(() -> {
                try {
                    JSONObject answer = new JSONObject(AppData.get(url));
                    runOnUiThread(() -> {
                        Toast.makeText(this, answer.optString("msg"), Toast.LENGTH_LONG).show();
                        // A missing code field defaults to 1, so it counts as a refusal and the
                        // screen stays open for another try.
                        if (answer.optInt("code", 1) == 0) {
                            finish();
                        }
                    });
                } catch (IOException | JSONException e) {
                    // Network or parse failures are only logged, and the user sees no toast.
                    e.printStackTrace();
                }
            }).start();
        });
    }
}
