/*
 * Shows a server-hosted game page in a WebView and lets that page trigger rewarded video ads whose
 * verified rewards are reported back to the server. The page calls injectedObject.startFunction,
 * which posts message 0 to MessageHandler on the main thread; if the WebView is still on the
 * server's origin, loadExpressAd requests and shows a reward video. A verified reward starts
 * putNetDataThread, whose reply is posted as message 1, parsed into moneys, and pushed into the
 * page through funFromjs on the next onResume. Ad clicks and installs are reported by
 * ReportThread. The share button captures the screen with an invite QR code briefly revealed and
 * sends it to WeChat.
 */
package ten.ecnaillagip.xidexm.guanggaolm.ui.youxi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ten.ecnaillagip.xidexm.guanggaolm.R;
import ten.ecnaillagip.xidexm.guanggaolm.config.TTAdManagerHolder;
import ten.ecnaillagip.xidexm.guanggaolm.config.WangZhi;
import ten.ecnaillagip.xidexm.guanggaolm.utils.CustomProgressDialog;
import ten.ecnaillagip.xidexm.guanggaolm.utils.RandStr;

public class YouxiFragment extends Fragment {
    View root;
    private WebView webView;
    private TTNativeExpressAd mTTAd;
    private FrameLayout mExpressContainer;
    private TTAdNative mTTAdNative;
    private TTAdDislike mTTAdDislike;
    private final long startTime = 0;
    private TTRewardVideoAd mttRewardVideoAd;
    private String serverUrl;
    /**
     * Set to false by the download listener's idle callback and to true on the first
     * active-download callback.
     */
    private boolean mHasShowDownloadActive = false;
    private Handler handler;
    /**
     * Stays empty until a reward reply is parsed; onResume only injects it into the page when it
     * is non-empty.
     */
    private String moneys = "";
    private IWXAPI api;
    private CustomProgressDialog customProgressDialog;
    /**
     * Kept as a field so onDestroy can unregister the same receiver that regToWx registered.
     */
    private BroadcastReceiver wxReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //loading
        root = inflater.inflate(R.layout.fragment_youxi, container, false);
        // Stays up until the page reports progress 100, sendReq fails in the share handler, or
        // onStop runs.
        customProgressDialog = new CustomProgressDialog(getActivity(), "加载中...");
        customProgressDialog.show();

        //my url
        String token = readFileData("token.txt");
        String user = readFileData("user.txt");

        // readFileData returns "" on any failure, so a missing file leaves an empty path segment;
        // with token "abc" and user "42" the page is serverUrl + "/gamedl/abc/42".
        serverUrl = getString(R.string.server_url);
        String urls = serverUrl + "/gamedl/" + token + "/" + user;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lifts every StrictMode thread check for the calling main thread, so disk or network
            // work done there is not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        webView = root.findViewById(R.id.mainWebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        // Exposes MyJavascriptInterface to page scripts as window.injectedObject; its methods run
        // off the main thread, which is why they only post to handler.
        webView.addJavascriptInterface(new MyJavascriptInterface(), "injectedObject");
        webView.loadUrl(urls);
        // Keeps every link the page follows inside this WebView instead of handing it to an
        // external browser.
        webView.setWebViewClient(new HelloWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // This callback can fire more than once at 100, so dismiss may be called
                // repeatedly.
                if (newProgress >= 100) {
                    customProgressDialog.dismiss();
                }
            }
        });

        //ads
        FragmentActivity actt = getActivity();
        // The ad manager is initialised here before createAdNative, and mTTAdNative is what
        // loadExpressAd later uses to request videos.
        TTAdManagerHolder.init(actt);
        mTTAdNative = TTAdManagerHolder.get().createAdNative(actt);
        TTAdManagerHolder.get().requestPermissionIfNecessary(actt);

        // Built on the main thread, so the default Handler constructor binds it to the main Looper
        // and worker threads and the JavaScript bridge can hand UI work to it.
        handler = new MessageHandler();

        regToWx();
        //扫码
        String yqm = readFileData("yqm.txt");
        ImageView urlWdyqmId = root.findViewById(R.id.urlWdyqmId);
        // Loads the invite-code QR image into a view that starts hidden and is only shown while a
        // screenshot is taken.
        WangZhi.setHttpBitmap(serverUrl + "/appqrcode?key=" + yqm, urlWdyqmId);
        // Hidden through alpha rather than visibility, so the view keeps its place in the layout
        // and is drawn again once alpha returns to 1.
        urlWdyqmId.animate().alpha(0).setDuration(200).start();//隐藏
        TextView urlWdyqmWa = root.findViewById(R.id.urlWdyqmWa);
        urlWdyqmWa.animate().alpha(0).setDuration(0).start();//隐藏
        ImageView fenxiangan = root.findViewById(R.id.fenxiangan);
        fenxiangan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customProgressDialog.show();
                // The QR code and caption are revealed and the share button removed just before
                // capture, so the screenshot shows the code and not the button.
                urlWdyqmWa.animate().alpha(1).setDuration(0).start();//显示
                urlWdyqmId.animate().alpha(1).setDuration(0).start();//显示
                fenxiangan.setVisibility(View.GONE);
                //获取当前界面的view
                View window_decor_view = getActivity().getWindow().getDecorView();
                View root_view = window_decor_view.findViewById(R.id.root_view);
                Bitmap bitmap = viewToBitmap(root_view);
                WXImageObject wxImageObject = new WXImageObject(bitmap);
                WXMediaMessage wxMediaMessage = new WXMediaMessage();
                wxMediaMessage.mediaObject = wxImageObject;
                // The thumbnail has to be scaled before the source bitmap is recycled, because a
                // recycled bitmap can no longer be read.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                bitmap.recycle();
                wxMediaMessage.setThumbImage(thumbBmp);
                //微信发送请求到客户端
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the transaction id that identifies
                // this request.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = wxMediaMessage;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                req.userOpenId = readFileData("user.txt");
                // On a successful send the dialog stays up until onStop, which runs once the
                // fragment leaves the foreground.
                if (!api.sendReq(req)) {
                    customProgressDialog.dismiss();
                }
                // Restores the hidden state so the on-screen page looks the same as before
                // sharing.
                urlWdyqmId.animate().alpha(0).setDuration(0).start();//隐藏
                fenxiangan.setVisibility(View.VISIBLE);
                urlWdyqmWa.animate().alpha(0).setDuration(0).start();
            }
        });

        return root;
    }

    @Override
    public void onStop() {
        super.onStop();
        customProgressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // moneys is spliced into the script unquoted, so a reply value of 12.5 runs
        // funFromjs(12.5); it is only sent while the page is on the server's origin.
        if (moneys.length() != 0 && isServerPage(webView.getUrl())) {
            webView.loadUrl("javascript:funFromjs(" + moneys + ")");
        }
    }

    /**
     * Matches origin only: host ignoring case, scheme ignoring case, and port, while path and
     * query are ignored. A URL without a port yields -1, so the same host written with an explicit
     * default port does not match.
     */
    private boolean isServerPage(String pageUrl) {
        if (pageUrl == null || serverUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri server = Uri.parse(serverUrl);
        return server.getHost() != null
                && server.getHost().equalsIgnoreCase(page.getHost())
                && server.getScheme() != null
                && server.getScheme().equalsIgnoreCase(page.getScheme())
                && server.getPort() == page.getPort();
    }

    /**
     * Reads a whole file from the app's private storage, sizing the buffer from available(), and
     * decodes it as UTF-8; any exception, such as a missing file, yields "".
     */
    public String readFileData(String fileName) {
        String result = "";
        try {
            FileInputStream fis = getActivity().openFileInput(fileName);
            //获取文件长度
            int length = fis.available();

            byte[] buffer = new byte[length];
            fis.read(buffer);
            fis.close();
            //将byte数组转换成指定格式的字符串
            result = new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Requests a reward video for the given slot id and shows it as soon as its metadata loads,
     * then attaches listeners that report clicks and installs and credit the reward.
     */
    private void loadExpressAd(String codeId) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(2) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(500, 500) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(1080, 1920)//这个参数设置即可，不影响模板广告的size
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id,必传参数
                .setOrientation(TTAdConstant.VERTICAL) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .setMediaExtra("media_extra") //用户透传的信息，可不传
                .build();
        //请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Load failures are only shown as a toast; nothing is retried.
                showToast(message);
            }

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，会有效减少视频播放卡顿。
            @Override
            public void onRewardVideoCached() {
            }

            //视频广告素材加载到，如title,视频url等，不包括视频文件
            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                mttRewardVideoAd = ad;
                mttRewardVideoAd.showRewardVideoAd(getActivity());
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // The request_id from the ad's media extra is appended to the report path,
                        // giving "/5/2/<request_id>" for a click on the video bar.
                        Map<String, Object> map = ad.getMediaExtraInfo();
                        String request_id = (String) map.get("request_id");//消耗request_id
                        ReportThread thread = new ReportThread("/5/2/" + request_id);//点击下载按钮
                        thread.start();
                    }

                    @Override
                    public void onAdClose() {
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                    }

                    @Override

                    //视频播放完成后，奖励校验回调，rewardVerify：是否有效，rewardAmount：奖励梳理，rewardName：奖励名称
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                        // Only a verified reward is sent to the server; the empty argument makes
                        // the path "/advertisement/<token>/<user>/<s>/<md5>".
                        if (rewardVerify) {
                            putNetDataThread thread = new putNetDataThread("");
                            thread.start();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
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
                        Map<String, Object> map = ad.getMediaExtraInfo();
                        String request_id = (String) map.get("request_id");//消耗request_id
                        // Installs are reported the same way as clicks, under "/5/3/<request_id>".
                        ReportThread thread = new ReportThread("/5/3/" + request_id);
                        thread.start();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
        // Paired with the registerReceiver call in regToWx so the receiver does not outlive the
        // fragment.
        if (wxReceiver != null) {
            getActivity().unregisterReceiver(wxReceiver);
        }
    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    private static class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the navigation is handled, since it was already
            // loaded into the same view.
            view.loadUrl(url);
            return true;
        }
    }

    private Bitmap viewToBitmap(View view) {
        //创建截图大小的图片
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //新建一个画布
        Canvas canvas = new Canvas(bitmap);
        //把view中的内容绘制在指定的canvas上
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        // The earlier translate by the negative scroll offsets places the visible region at the
        // bitmap's origin before drawing.
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Creates the WeChat API object, registers the app id, and registers it again whenever WeChat
     * broadcasts its refresh action.
     */
    private void regToWx() {
        //通过WXAPIFactory工厂，获取IWXApI的示例
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", true);
        //将应用的appId注册到微信
        api.registerApp("YOUR_WX_APP_ID");
        //建议动态监听微信启动广播进行注册到微信
        getActivity().registerReceiver(wxReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                //将该app注册到微信
                api.registerApp("YOUR_WX_APP_ID");
            }
        }, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
    }

    /**
     * Sends one signed GET to the ad-report endpoint and discards the response; it sends nothing
     * when token or user is empty.
     */
    class ReportThread extends Thread {
        private String path = "";

        public ReportThread(String s) {
            path = s;
        }

        @Override
        public void run() {
            try {
                String token = readFileData("token.txt");
                String userId = readFileData("user.txt");
                if (token.equals("") || userId.equals("")) {
                    return;
                }
                // The signature is the md5 of userId, token, path, s and a salt, where s is the
                // user id plus 32 random characters; for user "42" and path "/5/2/r1" the URL is
                // serverUrl + "/guanggao/<token>/42/5/2/r1/42<random>/<md5>".
                String randomString = RandStr.getRandomString(32);
                String s = userId + randomString;
                String md5 = RandStr.md5Decode32(userId + token + path + s + "YOUR_SIGN_SALT");
                String urls = serverUrl + "/guanggao/" + token + "/" + userId + path + "/" + s + "/" + md5;
                URL url = new URL(urls);
                URLConnection urlConnection = url.openConnection();
                urlConnection.setConnectTimeout(8000);
                urlConnection.setReadTimeout(8000);
                urlConnection.connect();
                // Opening the input stream is what sends the request; closing it at once discards
                // the body.
                urlConnection.getInputStream().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // No Runnable was passed to this thread, so Thread.run does nothing here.
            super.run();
        }
    }

    /**
     * Sends the signed reward request, reads the whole reply into one string and posts it as
     * message 1; an IOException posts message 2 instead.
     */
    class putNetDataThread extends Thread {
        private String cs = "";
        private String result = "";

        public putNetDataThread(String cs) {
            this.cs = cs;
        }

        @Override
        public void run() {
            try {
                String token = readFileData("token.txt");
                String userId = readFileData("user.txt");
                // Returning here posts no message at all, so the page gets no feedback when the
                // stored token or user is missing.
                if (token.equals("") || userId.equals("")) {
                    return;
                }
                String randomString = RandStr.getRandomString(32);
                String s = userId + randomString;
                String md5 = RandStr.md5Decode32(userId + token + cs + s + "YOUR_SIGN_SALT");
                String urls = serverUrl + "/advertisement/" + token + "/" + userId + cs + "/" + s + "/" + md5;
                URL url = new URL(urls);
                URLConnection urlConnection = url.openConnection();
                urlConnection.setConnectTimeout(8000);
                urlConnection.setReadTimeout(8000);
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bufferedReader.close();
                Message message = new Message();
                message.what = 1;
                // The builder itself is sent; MessageHandler turns it into text with toString
                // before parsing.
                message.obj = stringBuilder;
                handler.sendMessage(message);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(2);
            }
            super.run();
        }
    }

    /**
     * Callable from page scripts; it only posts message 0 so the ad request runs on the main
     * thread.
     */
    public class MyJavascriptInterface {
        @JavascriptInterface
        public void startFunction() {
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);  //通知主线程加载激励视频广告
        }
    }

    /**
     * Runs on the main thread: 0 starts an ad if the page is still on the server's origin, 1
     * stores the reply's moneys field, and 2 reports a failed reward request.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    if (isServerPage(webView.getUrl())) {
                        loadExpressAd("AD_CODE_ID_PLACEHOLDER");
                    }
                    break;
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // A reply that is not JSON or has no moneys field throws here and leaves
                        // the previous moneys value unchanged.
                        moneys = jsonObject.getString("moneys");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // The reply can arrive after the fragment is detached, when getActivity
                    // returns null and a toast could not be shown.
                    if (getActivity() != null) {
                        showToast("网络连接失败，奖励未能领取");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
