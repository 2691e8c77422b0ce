/*
 * Shows a logged-in user's team, earnings and withdrawal history, and lets the user withdraw, add
 * a payout account, share a screenshot through the WeChat SDK and log out; it also shows one
 * banner ad. Worker threads read token.txt and user.txt from app-private storage, call paths under
 * server_url, and post the raw response to ResultHandler with a what code: 0 for the team page, 1
 * for withdrawal, 2 for adding an account, 3 for a network failure. ResultHandler runs on the main
 * thread, parses the JSON and fills the text views and list adapters. Ad show, click and install
 * events are reported by signed request threads. Tapping a team member opens a nested instance of
 * this fragment whose id argument narrows the team request.
 */
package ten.ecnaillagip.xidexm.guanggaolm.ui.team;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ten.ecnaillagip.xidexm.guanggaolm.Loginwx;
import ten.ecnaillagip.xidexm.guanggaolm.R;
import ten.ecnaillagip.xidexm.guanggaolm.Yaoqingma;
import ten.ecnaillagip.xidexm.guanggaolm.config.TTAdManagerHolder;
import ten.ecnaillagip.xidexm.guanggaolm.config.WangZhi;
import ten.ecnaillagip.xidexm.guanggaolm.utils.CustomProgressDialog;
import ten.ecnaillagip.xidexm.guanggaolm.utils.RandStr;

public class TeamFragment extends Fragment {

    /**
     * Passed to WXAPIFactory.createWXAPI and registerApp in regToWx, and again whenever the
     * refresh broadcast arrives.
     */
    private static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * Base server URL read from the server_url string resource; every request path and the QR code
     * URL are appended to it.
     */
    private String url_wz;
    /**
     * ResultHandler and the click listeners look views up through this after onCreateView has
     * returned.
     */
    View root;
    /**
     * One dialog shared by every action: it is shown before each request or navigation and closed
     * by ResultHandler for codes 1 to 3, by a failed share, or by onStop.
     */
    private CustomProgressDialog customProgressDialog;

    /**
     * Created in onCreateView before any worker thread starts, because every thread posts its
     * result through it.
     */
    private Handler handler;
    /**
     * Either empty or "/" plus the id argument; it is appended to the team request so a nested
     * fragment asks for that member's team.
     */
    private String xid = "";

    private FrameLayout mExpressContainer;

    private TTAdNative mTTAdNative;
    /**
     * Set to true on the first onDownloadActive callback and never reset.
     */
    private boolean mHasShowDownloadActive = false;
    /**
     * The banner taken from the latest load result; onDestroy destroys it.
     */
    private TTNativeExpressAd mTTAd;
    private IWXAPI api;
    /**
     * Kept so that onDestroyView can unregister the receiver that regToWx registered.
     */
    private BroadcastReceiver wxReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_team, container, false);

        url_wz = getString(R.string.server_url);
        customProgressDialog = new CustomProgressDialog(getActivity(),"加载中...");

        final FragmentActivity activity = getActivity();
        mExpressContainer =  root.findViewById(R.id.express_container);

        // The holder must be initialised before get() is called on the next lines.
        TTAdManagerHolder.init(activity);
        mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        TTAdManagerHolder.get().requestPermissionIfNecessary(activity);
        // Requests one banner for this slot with an accepted template size of 600 by 300; the
        // result arrives later through the listener in loadExpressAd.
        loadExpressAd("945671523",600,300);
        handler = new ResultHandler();
        // On API 21 and above, installs a permit-all thread policy for the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Must be set before FetchThread starts, because the thread reads xid when it builds the
        // URL; an id argument of 42 makes the request end in /42. When arguments are present they
        // must contain id, or toString throws.
        if (getArguments() != null) {
            xid = "/" + getArguments().get("id").toString();
        }
        // Loads team, earnings and withdrawal data in the background; the three lists stay behind
        // their progress bars until code 0 is handled.
        new FetchThread().start();
        Button button_tc = root.findViewById(R.id.buttontc);
        button_tc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the three files makes readFileData return "", so the worker threads
                // skip their requests afterwards; the login activity is then started and this
                // activity finished.
                customProgressDialog.show();
                writeFileData("token.txt");
                writeFileData("user.txt");
                writeFileData("yqm.txt");
                Intent intent = new Intent();
                intent.setClass(getContext(), Loginwx.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }
        });
        final Button teamsanniu = root.findViewById(R.id.teamsanniu);
        final Button shouyianniu = root.findViewById(R.id.shouyianniu);
        final Button tixan = root.findViewById(R.id.tixian);
        final LinearLayout teams = root.findViewById(R.id.teams);
        final LinearLayout shouyis = root.findViewById(R.id.shouyis);
        final LinearLayout tixians = root.findViewById(R.id.tixians);
        // Each of the three tab buttons gives itself corners_bg_talanse and the other two
        // corners_bg_tahuise, and shows only its own panel, so one panel is visible after any tap.
        teamsanniu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamsanniu.setBackgroundResource(R.drawable.corners_bg_talanse);
                shouyianniu.setBackgroundResource(R.drawable.corners_bg_tahuise);
                tixan.setBackgroundResource(R.drawable.corners_bg_tahuise);
                teams.setVisibility(View.VISIBLE);
                shouyis.setVisibility(View.GONE);
                tixians.setVisibility(View.GONE);
            }
        });
        shouyianniu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shouyianniu.setBackgroundResource(R.drawable.corners_bg_talanse);
                teamsanniu.setBackgroundResource(R.drawable.corners_bg_tahuise);
                tixan.setBackgroundResource(R.drawable.corners_bg_tahuise);
                teams.setVisibility(View.GONE);
                shouyis.setVisibility(View.VISIBLE);
                tixians.setVisibility(View.GONE);
            }
        });
        tixan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shouyianniu.setBackgroundResource(R.drawable.corners_bg_tahuise);
                teamsanniu.setBackgroundResource(R.drawable.corners_bg_tahuise);
                tixan.setBackgroundResource(R.drawable.corners_bg_talanse);
                teams.setVisibility(View.GONE);
                shouyis.setVisibility(View.GONE);
                tixians.setVisibility(View.VISIBLE);
            }
        });


        Button tix = root.findViewById(R.id.buttontx);
        final EditText edt_tx = root.findViewById(R.id.editTexttx);
        tix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInput();
                String money = edt_tx.getText().toString();
                if(money.equals("")) {
                    showToast("请输入提现金额");
                }else {
                    // Input that is not a number parses as 0, so "abc" and "0.5" both fail the
                    // minimum of 1 and clear the field; "1.50" passes and is sent as typed, not as
                    // the parsed double.
                    double je;
                    try {
                        je = Double.parseDouble(money);
                    } catch (NumberFormatException e) {
                        je = 0;//不是数字时按不足1元处理
                    }
                    if(je < 1){
                        showToast("提现最小金额1元");
                        edt_tx.setText("");
                    }else {
                        edt_tx.setText("");
                        // A withdrawal is sent only when sflsdl.txt reads as empty; because
                        // readFileData returns "" on any read failure, a missing file also lets it
                        // through.
                        String sflsdl = readFileData("sflsdl.txt");
                        if(sflsdl.equals("")) {
                            customProgressDialog.show();
                            new WithdrawThread(money).start();
                        }else {
                            showToast("请先登录！");
                        }
                    }
                }
            }
        });
        final RelativeLayout addzfb = root.findViewById(R.id.addzfb);
        // Setting even a null listener makes the overlay clickable, so taps on it are consumed
        // instead of reaching the views beneath.
        addzfb.setOnClickListener(null);
        TextView gb_zfb = root.findViewById(R.id.addzfbgb);
        gb_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInput();
                addzfb.setVisibility(View.GONE);
            }
        });
        final Button addzfb_button = root.findViewById(R.id.buttonzfb);
        final EditText addzfb_zfbzh = root.findViewById(R.id.editTextzfb);
        final EditText addzfb_zfbmz = root.findViewById(R.id.editTextxm);
        addzfb_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInput();
                String zfbzh = addzfb_zfbzh.getText().toString();
                String zfbmz = addzfb_zfbmz.getText().toString();
                // Both fields must be non-empty; they are cleared before the thread starts, and
                // the thread keeps its own copies of the values.
                if(zfbzh.equals("")) {
                    showToast("请输入要提现的支付宝帐号");
                }else if(zfbmz.equals("")) {
                    showToast("请输入支付宝的真实姓名");
                }else {
                    customProgressDialog.show();
                    addzfb_zfbzh.setText("");
                    addzfb_zfbmz.setText("");
                    new AddAlipayThread(zfbzh,zfbmz).start();
                }
            }
        });
        // Must run before the share button can be tapped, because the share handler uses the api
        // set here.
        regToWx();
        String yqm = readFileData("yqm.txt");
        final ImageView urlWdyqmIdimage = root.findViewById(R.id.urlWdyqmId);
        // Hands WangZhi.setHttpBitmap the QR code endpoint keyed by the code stored in yqm.txt; an
        // empty file gives a URL that ends in key=.
        WangZhi.setHttpBitmap(url_wz + "/appqrcode?key=" + yqm, urlWdyqmIdimage);
        // The QR image and its caption start transparent but keep their layout space; they are
        // made opaque only while the share screenshot is taken.
        urlWdyqmIdimage.animate().alpha(0f).setDuration(200).start();
        final TextView urlWdyqmWa = root.findViewById(R.id.urlWdyqmWa);
        urlWdyqmWa.animate().alpha(0f).setDuration(0).start();
        final ImageView fenxiang = root.findViewById(R.id.fenxiangan);
        fenxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customProgressDialog.show();
                // The screenshot captures view zzdnraa from the activity's decor view, so the QR
                // image and caption are made opaque and the share button hidden first; all three
                // are restored after sendReq.
                urlWdyqmWa.animate().alpha(1f).setDuration(0).start();
                urlWdyqmIdimage.animate().alpha(1f).setDuration(0).start();
                fenxiang.setVisibility(View.GONE);
                View view = getActivity().getWindow().getDecorView().findViewById(R.id.zzdnraa);
                Bitmap bitmap = viewToBitmap(view);
                // The full-size bitmap becomes the shared image, and a 150 by 150 scaled copy
                // becomes the thumbnail.
                WXImageObject wxImg = new WXImageObject(bitmap);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = wxImg;
                Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                bitmap.recycle();
                msg.setThumbImage(newBitmap);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds is the transaction id, so two shares get
                // different ids unless they fall in the same millisecond.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                req.userOpenId = readFileData("user.txt");
                // If sendReq returns false the dialog is closed here; otherwise it stays open
                // until onStop runs when the activity is no longer visible.
                if (!api.sendReq(req)) {
                    customProgressDialog.dismiss();
                }
                urlWdyqmIdimage.animate().alpha(0f).setDuration(0).start();
                fenxiang.setVisibility(View.VISIBLE);
                urlWdyqmWa.animate().alpha(0f).setDuration(0).start();
            }
        });

        return root;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the dialog left open by a share, a navigation or a pending request once the
        // fragment stops.
        customProgressDialog.dismiss();
    }

    // 网络数据
    class FetchThread extends Thread {

        public FetchThread() {
        }

        @Override
        public void run() {
            try {
                String token = readFileData("token.txt");
                String user = readFileData("user.txt");
                // Runs only when both token.txt and user.txt are non-empty; the URL is
                // server/teams/token/user followed by xid. On IOException nothing is posted, so
                // the lists keep their progress bars.
                if(!token.equals("") && !user.equals("")){
                    //连接
                    String urlString = url_wz + "/teams/" + token + "/" + user + xid;
                    URL url = new URL(urlString);
                    URLConnection conn = url.openConnection();
                    // Connect and read are each limited to 8 seconds; a timeout surfaces as an
                    // IOException.
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(isr);
                    String inputLine = null;
                    StringBuilder resultData = new StringBuilder();
                    // readLine strips line endings, so a multi-line body is joined into one line
                    // before ResultHandler parses it.
                    while (((inputLine = reader.readLine()) != null)) {
                        resultData.append(inputLine);
                    }
                    reader.close();
                    Message msg = new Message();
                    msg.what = 0;
                    // The StringBuilder itself is posted; ResultHandler calls toString on it.
                    msg.obj = resultData;
                    handler.sendMessage(msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    // 提现
    class WithdrawThread extends Thread {

        /**
         * The amount exactly as typed; it goes into the path without URL encoding.
         */
        private final String money;

        public WithdrawThread(String money) {
            this.money = money;
        }

        @Override
        public void run() {
            try {
                String token = readFileData("token.txt");
                String user = readFileData("user.txt");
                if(!token.equals("") && !user.equals("")){
                    //连接
                    String urlString = url_wz + "/tixian/" + token + "/" + user + "/" + money;
                    URL url = new URL(urlString);
                    URLConnection conn = url.openConnection();
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(isr);
                    String inputLine = null;
                    StringBuilder resultData = new StringBuilder();
                    while (((inputLine = reader.readLine()) != null)) {
                        resultData.append(inputLine);
                    }
                    reader.close();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = resultData;
                    handler.sendMessage(msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failure posts code 3, so the dialog is closed and a network-error toast is
                // shown. If token or user is empty nothing is posted, and the dialog stays open
                // until onStop.
                handler.sendEmptyMessage(3);
            }
            super.run();
        }
    }

    // 新增支付宝账号
    class AddAlipayThread extends Thread {

        private final String zfbzh;
        private final String zfbmz;

        public AddAlipayThread(String zfbzh, String zfbmz) {
            this.zfbzh = zfbzh;
            this.zfbmz = zfbmz;
        }

        @Override
        public void run() {
            try{
                String token = readFileData("token.txt");
                String user = readFileData("user.txt");
                if(!token.equals("") && !user.equals("")){
                    //连接
                    String urlString = url_wz + "/addzfb/" + token + "/" + user + "/" + URLEncoder.encode(zfbzh, "UTF-8").replace("+", "%20") + "/" + URLEncoder.encode(zfbmz, "UTF-8").replace("+", "%20");
                    URL url = new URL(urlString);
                    URLConnection conn = url.openConnection();
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(isr);
                    String inputLine = null;
                    StringBuilder resultData = new StringBuilder();
                    while (((inputLine = reader.readLine()) != null)) {
                        resultData.append(inputLine);
                    }
                    reader.close();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = resultData;
                    handler.sendMessage(msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(3);
            }
            super.run();
        }
    }

    // 处理网络数据结果
    @SuppressLint("HandlerLeak")
    class ResultHandler extends Handler{
        /**
         * Created on the main thread in onCreateView, so messages from the worker threads are
         * handled there. It returns early once the fragment has no activity, which the
         * getActivity-based adapters and toasts below depend on.
         */
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (getActivity() == null) {
                return;//已离开页面
            }
            switch (msg.what) {
                case 0:
                    try {
                        ListView listViewx;
                        List<Map<String, Object>> teamlist = new ArrayList<>();
                        List<Map<String, Object>> shouyilist = new ArrayList<>();
                        List<Map<String, Object>> tixianlist = new ArrayList<>();
                        // getString on a JSON null yields the text "null", which is why the member
                        // totals below are compared with "null"; a missing key throws
                        // JSONException and skips the whole update.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        String id = jsonObject.getString("id");
                        String count = jsonObject.getString("count");
                        String money = jsonObject.getString("money");
                        String moneyzd = jsonObject.getString("moneyzd");
                        // list, shouyi and tixian are read as strings and parsed again as arrays,
                        // which works whether the server sends arrays or strings that contain
                        // arrays.
                        String list = jsonObject.getString("list");
                        String jsonshouyi = jsonObject.getString("shouyi");
                        String suanli = jsonObject.getString("power");
                        String nickname = jsonObject.getString("nickname");
                        String headimgurl = jsonObject.getString("headimgurl");
                        String txcount = jsonObject.getString("txcount");
                        String tixian = jsonObject.getString("tixian");
                        JSONArray jsonArray1 = new JSONArray(list);
                        // Each member becomes a map keyed by the adapter's from-names; teamnum
                        // gets a fixed prefix and the two totals are merged into one line.
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                            String memberId = jsonObject1.getString("id");
                            String teamnum = jsonObject1.getString("teamnum");
                            String nickname1 = jsonObject1.getString("nickname");
                            String headimgurl1 = jsonObject1.getString("headimgurl");
                            String time = jsonObject1.getString("time");
                            String zongshouyi = jsonObject1.getString("zongshouyi");
                            String zdsryi = jsonObject1.getString("zdsryi");
                            Map<String, Object> listitem = new HashMap<>();
                            listitem.put("id", memberId);
                            listitem.put("nickname", nickname1);
                            listitem.put("headimgurl", headimgurl1);
                            listitem.put("teamnum", "团队人数：" + teamnum);
                            listitem.put("time", time);
                            // With zongshouyi null and zdsryi 3.2, the line reads 今收入：0.00000 /
                            // 总收入：3.2.
                            if (zongshouyi.equals("null")) {
                                zongshouyi = "0.00000";
                            }
                            if (zdsryi.equals("null")) {
                                zdsryi = "0.00000";
                            }
                            listitem.put("zongshouyi", "今收入：" + zongshouyi + " / 总收入：" + zdsryi);
                            teamlist.add(listitem);
                        }
                        TextView tt = root.findViewById(R.id.textViewxx1);
                        tt.setText("共 " + count + " 人 / 算力：" + suanli + " \r\n（1人加10算力，并共享分红龙收益）");
                        JSONArray array = new JSONArray(jsonshouyi);
                        for (int i1 = 0; i1 < array.length(); i1++) {
                            JSONObject jsonObject2 = array.getJSONObject(i1);
                            String type = jsonObject2.getString("type");
                            String act = jsonObject2.getString("act");
                            String cishu = jsonObject2.getString("cishu");
                            String money1 = jsonObject2.getString("money");
                            String ip = jsonObject2.getString("ip");
                            String dtime = jsonObject2.getString("dtime");
                            Map<String, Object> listitem1 = new HashMap<>();
                            // type and act codes are turned into labels; unknown codes become
                            // empty strings, so a row with act 9, cishu 4 and money 0.1 shows " ：4
                            // 次，￥：0.1".
                            type = type(type);
                            listitem1.put("type", type);
                            act = act(act);
                            listitem1.put("act", act + " ：" + cishu + " 次，￥：" + money1);
                            listitem1.put("ip", ip);
                            listitem1.put("dtime", dtime);
                            shouyilist.add(listitem1);
                        }
                        TextView shouyi = root.findViewById(R.id.textshouyi);
                        shouyi.setText("今日 " + money + " ￥ / 总：" + moneyzd + " ￥");
                        JSONArray array2 = new JSONArray(tixian);
                        for (int i2 = 0; i2 < array2.length(); i2++) {
                            JSONObject jsonObject3 = array2.getJSONObject(i2);
                            String money2 = jsonObject3.getString("money");
                            String dtime = jsonObject3.getString("dtime");
                            String stutas = jsonObject3.getString("stutas");
                            Map<String, Object> listitem2 = new HashMap<>();
                            stutas = txtype(stutas);
                            listitem2.put("txstutas", stutas);
                            listitem2.put("txmoney", money2);
                            listitem2.put("txdtime", dtime);
                            tixianlist.add(listitem2);
                        }
                        TextView te = root.findViewById(R.id.texttix);
                        // The same money value appears in both the earnings summary and this
                        // withdrawal summary.
                        te.setText("已提 " + txcount + " ￥ / 可提 " + money + "￥");
                        TextView te1 = root.findViewById(R.id.yaoqingma);
                        te1.setText(nickname);
                        ImageView img_tx = root.findViewById(R.id.wodetx);
                        WangZhi.setHttpBitmap(headimgurl, img_tx);
                        Button fzyqr = root.findViewById(R.id.fzyqr);
                        // Reattached on every code-0 message; it captures this response's id and
                        // passes it to Yaoqingma as the id extra.
                        fzyqr.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customProgressDialog.show();
                                Intent intent = new Intent(getActivity(), Yaoqingma.class);
                                intent.putExtra("id", id);
                                startActivity(intent);
                            }
                        });
                        listViewx = root.findViewById(R.id.listview);
                        // The from and to arrays pair by position: id goes to list_id, headimgurl
                        // goes to tdtoux, and so on.
                        SimpleAdapter adapterx = new SimpleAdapter(getActivity(),
                                teamlist, R.layout.team_item,
                                new String[]{"id", "teamnum", "time", "zongshouyi", "nickname", "headimgurl"},
                                new int[]{R.id.list_id, R.id.list_num, R.id.list_time, R.id.teamzsy, R.id.list_haxi, R.id.tdtoux});
                        // ImageView targets get the URL string through WangZhi.setHttpBitmap;
                        // returning false for other views lets SimpleAdapter set their text as
                        // usual.
                        adapterx.setViewBinder(new SimpleAdapter.ViewBinder() {
                            @Override
                            public boolean setViewValue(View view, Object data, String textRepresentation) {
                                if (view instanceof ImageView) {
                                    ImageView i = (ImageView) view;
                                    WangZhi.setHttpBitmap((String) data, i);
                                    return true;
                                }
                                return false;
                            }
                        });
                        listViewx.setAdapter(adapterx);
                        // Each list's progress bar is hidden only after that list's adapter has
                        // been set.
                        root.findViewById(R.id.progressBarx).setVisibility(View.GONE);
                        listViewx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                customProgressDialog.show();
                                // The id is read back from the row's list_id text, so it depends
                                // on list_id being bound to the id key above. The new fragment
                                // receives it as an argument, and adding to the back stack lets
                                // Back return here.
                                String id = ((TextView) view.findViewById(R.id.list_id)).getText().toString();
                                TeamFragment newFragment = new TeamFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("id", id);
                                newFragment.setArguments(bundle);
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                // Replace the nav host content with this fragment,
                                // and add the transaction to the back stack so the user can navigate back
                                transaction.addToBackStack(null);
                                transaction.replace(R.id.nav_host_fragment, newFragment).commit();
                            }
                        });
                        ListView listViewshouyi = root.findViewById(R.id.listviewshouyi);
                        SimpleAdapter adaptershouyi = new SimpleAdapter(getActivity(),
                                shouyilist, R.layout.shouy_item,
                                new String[]{"type", "act", "ip", "dtime"},
                                new int[]{R.id.ggtype, R.id.caozuo, R.id.shouyip, R.id.shouytime});
                        listViewshouyi.setAdapter(adaptershouyi);
                        root.findViewById(R.id.progressBarxshouyi).setVisibility(View.GONE);
                        ListView listViewtx = root.findViewById(R.id.listviewtix);
                        SimpleAdapter adaptertx = new SimpleAdapter(getActivity(),
                                tixianlist, R.layout.txitem,
                                new String[]{"txmoney", "txstutas", "txdtime"},
                                new int[]{R.id.tx_money, R.id.tx_statu, R.id.tx_time});
                        listViewtx.setAdapter(adaptertx);
                        root.findViewById(R.id.progressBarxtix).setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        // Code 2 from the server opens the account overlay; the toast text always
                        // comes from the server's msg.
                        customProgressDialog.dismiss();
                        JSONObject jsonObject4 = new JSONObject(msg.obj.toString());
                        int code = jsonObject4.getInt("code");
                        String msgcode = jsonObject4.getString("msg");
                        showToast(msgcode);
                        if(code == 2) {
                            root.findViewById(R.id.addzfb).setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        customProgressDialog.dismiss();
                        JSONObject jsonObject5 = new JSONObject(msg.obj.toString());
                        int code = jsonObject5.getInt("code");
                        String msgcode = jsonObject5.getString("msg");
                        showToast(msgcode);
                        // Code 0 closes the overlay; any other code leaves it open with the
                        // server's message.
                        if(code == 0) {
                            root.findViewById(R.id.addzfb).setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // Posted by the withdrawal and account threads on IOException.
                    customProgressDialog.dismiss();
                    showToast("网络连接失败，请稍后再试");
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Maps ad type codes "1" to "9" to display labels; any other value, including "null", yields
     * an empty string. Called once per earnings row.
     */
    private String type(String type) {
        switch (type) {
            case "1":
                type = "Banner广告";
                break;
            case "2":
                type = "插屏广告";
                break;
            case "3":
                type = "全屏视频广告";
                break;
            case "4":
                type = "Draw视频广告";
                break;
            case "5":
                type = "激励视频广告";
                break;
            case "6":
                type = "开屏广告";
                break;
            case "7":
                type = "信息流广告";
                break;
            case "8":
                type = "现金红包";
                break;
            case "9":
                type = "红包龙现金";
                break;
            default:
                type = "";
                break;
        }
        return type;
    }

    /**
     * Only "0" and "1" have labels; any other status shows as empty.
     */
    private String txtype(String sta) {
        switch (sta){
            case "0":
                sta = "审核中";
                break;
            case "1":
                sta = "完成";
                break;
            default:
                sta = "";
                break;
        }
        return sta;
    }

    /**
     * Uses the same numbering as the event paths bindAdListener reports: 1 for show, 2 for click,
     * 3 for install.
     */
    private String act(String act) {
        switch (act) {
            case "1":
                act = "展示";
                break;
            case "2":
                act = "点击";
                break;
            case "3":
                act = "安装";
                break;
            default:
                act = "";
                break;
        }
        return act;
    }

    /**
     * A long toast that uses the current activity as its context.
     */
    private void showToast(String content) {
        Toast.makeText(getActivity(), content, Toast.LENGTH_LONG).show();
    }

    // 模板Banner广告
    private void loadExpressAd(String codeId, int expressViewWidth, int expressViewHeight) {
        // Empties the container first, so a reload never leaves an older banner showing; onError
        // empties it again.
        mExpressContainer.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setAdCount(1) //请求1条广告
                .setExpressViewAcceptedSize(expressViewWidth,expressViewHeight)//期望模板广告view的size
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                mExpressContainer.removeAllViews();
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0){
                    return;
                }
                mTTAd = ads.get(0);
                // 30 * 1000 = 30000 ms between carousel slides.
                mTTAd.setSlideIntervalTime(30*1000);
                // Listeners are bound before render, so onRenderSuccess arrives and adds the
                // rendered view to the container.
                bindAdListener(mTTAd);
                mTTAd.render();
            }
        });
    }

    private void bindAdListener(final TTNativeExpressAd expressAd) {
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                // request_id from the ad's extra info ties each report to this ad; a click sends
                // the path /1/2/ followed by that id.
                Map<String, Object> map = expressAd.getMediaExtraInfo();
                String request_id = (String) map.get("request_id");
                new putNetDataThread("/1/2/" + request_id).start();
            }

            @Override
            public void onAdShow(View view, int type) {
                Map<String, Object> map = expressAd.getMediaExtraInfo();
                String request_id = (String) map.get("request_id");
                new putNetDataThread("/1/1/" + request_id).start();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Replaces whatever the container held with the rendered view.
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
            }
        });
        //dislike设置
        bindDislike(expressAd, false);
        // Download callbacks are attached only for ads whose interaction type is download.
        if (expressAd.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        expressAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                }
            }
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                showToast("下载暂停，点击继续");
            }
            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                showToast("下载失败，点击重新下载");
            }
            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }
            @Override
            public void onInstalled(String fileName, String appName) {
                Map<String, Object> map = expressAd.getMediaExtraInfo();
                String request_id = (String) map.get("request_id");
                new putNetDataThread("/1/3/" + request_id).start();
            }
        });
    }

    /**
     * Reports one ad event; path has the form /1/event/request_id and is signed before sending.
     */
    class putNetDataThread extends Thread {
        private String path = "";

        public putNetDataThread(String str) {
            this.path = str;
        }

        @Override
        public void run() {
            try{
                    String token = readFileData("token.txt");
                    String user = readFileData("user.txt");
                if (!token.equals("") && !user.equals("")) {
                    // cm is user followed by 32 random characters from RandStr. The last segment
                    // is RandStr.md5Decode32 of user, token, path, cm and the fixed salt, joined
                    // in that order. For path /1/1/r the URL becomes
                    // server/guanggao/token/user/1/1/r/cm/sig.
                    String cm = user + RandStr.getRandomString(32);
                    String s = "/" + cm + "/" + RandStr.md5Decode32(user + token + path + cm + "YOUR_SIGN_SALT");
                    String urlString = url_wz + "/guanggao/" + token + "/" + user + path + s;
                    URL a_put = new URL(urlString);
                    URLConnection conn = a_put.openConnection();
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);
                    conn.connect();
                    // Only the request matters: the response stream is opened so the request is
                    // sent, then closed unread.
                    conn.getInputStream().close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    /**
     * With customStyle true, it only checks the filter words and returns; nothing is attached in
     * that branch.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }
        } else {
            ad.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    mExpressContainer.removeAllViews();
                }
                @Override
                public void onCancel() {
                }
                @Override
                public void onRefuse() {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //释放资源
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in regToWx, which runs in every onCreateView, so each view
        // gets one registration and one unregistration.
        getActivity().unregisterReceiver(wxReceiver);
    }

    /**
     * Reads the whole private file, using available() as its size, and decodes it as UTF-8. Any
     * exception, including a missing file, returns "", and callers treat "" as absent or logged
     * out.
     */
    public String readFileData(String fileName) {
        String result = "";
        try {
            FileInputStream fileInputStream = getActivity().openFileInput(fileName);
            int length = fileInputStream.available();
            byte [] buffer = new byte[length];
            fileInputStream.read(buffer);
            fileInputStream.close();
            result = new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 覆盖指定文件里的内容
     *
     * @param fileName  文件名
     */
    private void writeFileData(String fileName) {
        try {
            // Opening with MODE_PRIVATE truncates the file, and writing no bytes leaves it empty,
            // so readFileData then returns "".
            FileOutputStream fileOutputStream = getActivity().openFileOutput(fileName, Context.MODE_PRIVATE);
            fileOutputStream.write("".getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  隐藏软键盘
     */
    protected void hideInput() {
        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null before the window has a decor view; in that case there is no
        // keyboard to hide.
        View v = getActivity().getWindow().peekDecorView();
        if (null !=v) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     *  截图
     */
    private Bitmap viewToBitmap(View view){
        // The view must already be laid out with non-zero width and height, because createBitmap
        // rejects zero sizes. Translating by the negative scroll offset draws the visible part at
        // the bitmap origin: a view scrolled down 100 px is drawn from y = -100.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-view.getScrollX(), - view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    // 注册到微信
    private void regToWx() {
        // Created with signature checking on; registration is repeated by the receiver whenever
        // the refresh broadcast arrives.
        api = WXAPIFactory.createWXAPI(getActivity(), APP_ID, true);
        api.registerApp(APP_ID);
        getActivity().registerReceiver(wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp(APP_ID);
            }
        }, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
    }
}
