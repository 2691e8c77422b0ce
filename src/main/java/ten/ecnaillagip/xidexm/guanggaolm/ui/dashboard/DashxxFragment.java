/*
 * Shows one news article fetched from the server, starts a full-screen video activity and an
 * interstitial express ad, and lets the user share a screenshot of the article with an invite QR
 * code to a WeChat chat. A getthread background thread downloads the article JSON and posts it to
 * ResultHandler, which fills the id, title and WebView on the main thread, so handler must exist
 * before that thread starts. Ad show, click and install callbacks each start a putNetDataThread
 * that reports the event through a signed URL built from the stored token and user. Small files in
 * app-private storage supply the invite key, the user id and the token. The WeChat API and its
 * refresh receiver are set up in onCreateView, and the receiver and the ad are released in
 * onDestroy.
 */
package ten.ecnaillagip.xidexm.guanggaolm.ui.dashboard;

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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ten.ecnaillagip.xidexm.guanggaolm.FullVideoActivity;
import ten.ecnaillagip.xidexm.guanggaolm.R;
import ten.ecnaillagip.xidexm.guanggaolm.config.TTAdManagerHolder;
import ten.ecnaillagip.xidexm.guanggaolm.config.WangZhi;
import ten.ecnaillagip.xidexm.guanggaolm.utils.CustomProgressDialog;
import ten.ecnaillagip.xidexm.guanggaolm.utils.RandStr;

public class DashxxFragment extends Fragment {

    /**
     * Created in regToWx during onCreateView, so it is set before the share button can be clicked.
     */
    private IWXAPI api;
    /**
     * Path suffix "/" plus the "id" argument; it stays empty without arguments. With id 42 the
     * article path ends in "/newsxx//42".
     */
    private String xid="";
    /**
     * Kept so ResultHandler can look up views after the download finishes.
     */
    private View root;
    /**
     * Server base URL from resources, used as the prefix for the article, QR image and ad report
     * requests.
     */
    private String url_wz;
    /**
     * A ResultHandler built on the main thread in onCreateView, so messages posted by background
     * threads are handled on the UI thread.
     */
    private Handler handler;
    private CustomProgressDialog customProgressDialog;
    /**
     * Kept so onDestroy can unregister the same receiver that regToWx registered.
     */
    private BroadcastReceiver wxReceiver;

    //管理InteractionAd曝光，广告类型为interactionAd时
    private TTNativeExpressAd mTTAd;
    private TTAdNative mTTAdNative;
    /**
     * Set true on the first onDownloadActive callback and never reset here.
     */
    private boolean mHasShowDownloadActive = false;
    /**
     * Builds the view, starts the video activity, the ad request, the article download and WeChat
     * registration, then wires the share button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_dashboardxx, container, false);
        url_wz=getString(R.string.server_url);
        customProgressDialog=new CustomProgressDialog(getActivity(),"加载中...");

        //进行原生配置
        Intent intent = new Intent(getActivity(),FullVideoActivity.class);
        // Runs on every view creation, so the video activity opens each time this fragment builds
        // its view.
        startActivity(intent);
        FragmentActivity activity = getActivity();
        //初始化TTAdManager
        TTAdManagerHolder.init(activity);
        //创建TTAdNative对象
        mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        //请求权限
        TTAdManagerHolder.get().requestPermissionIfNecessary(activity);
        // Requests one interstitial express ad at 300 by 300 dp. The result arrives later through
        // the listener in loadExpressAd.
        loadExpressAd("YOUR_AD_CODE_ID", 300, 300); //请求广告



        // Must come before thread.start below, because the thread's run ends with
        // handler.sendMessage or sendEmptyMessage.
        handler=new ResultHandler();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Replaces the current thread policy with one that permits every operation, on
            // Lollipop and later.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        if (getArguments() != null) {
            // The argument can be any type and only its toString is used. If arguments exist but
            // hold no "id", toString is called on null and throws NullPointerException.
            Object id_chuan=getArguments().get("id");
            xid="/"+id_chuan.toString();
        }
        getthread thread=new getthread();
        thread.start();
        regToWx();
        // Invite key from yqm.txt. readFileData returns "" when the file is missing, so the QR URL
        // then ends in "key=".
        String usert=readFileData("yqm.txt");
        ImageView urlWdyqmIdimage=root.findViewById(R.id.urlWdyqmId);
        WangZhi.setHttpBitmap(url_wz+"/appqrcode?key="+usert, urlWdyqmIdimage);
        // Alpha 0 keeps the QR image in the layout but invisible until the share click reveals it
        // for the screenshot.
        urlWdyqmIdimage.animate().alpha(0).setDuration(200).start();
        TextView urlWdyqmWa= root.findViewById(R.id.urlWdyqmWa);
        urlWdyqmWa.animate().alpha(0).setDuration(0).start();
        ImageView fenxiang= root.findViewById(R.id.fenxiangan);
        fenxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click shows the QR and its caption, hides the share button, captures the
                // article view, sends it, and then restores the original visibility.
                customProgressDialog.show();
                //展示生成二维码
                urlWdyqmWa.animate().alpha(1).setDuration(0).start();
                urlWdyqmIdimage.animate().alpha(1).setDuration(0).start();
                //隐藏分享按钮
                fenxiang.setVisibility(View.GONE);
                //生成所需截图
                View bitmapView = getActivity().getWindow().getDecorView().findViewById(R.id.wenzhangzwm);
                // Captures the view with id wenzhangzwm as a bitmap the size of that view.
                Bitmap bitmap=viewToBitmap(bitmapView);
                //初始化 WXImageObject 和 WXMediaMessage 对象
                WXImageObject imageObject = new WXImageObject(bitmap);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObject;
                //设置缩略图
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                bitmap.recycle();
                msg.setThumbImage(thumbBmp);
                //构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis()); //transaction字段用于唯一标识一个请求
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                // Open id read from user.txt, or "" when that file can't be read.
                req.userOpenId=readFileData("user.txt");
                // 调用api接口，发送数据到微信
                if (!api.sendReq(req)) {
                    customProgressDialog.dismiss();
                }
                //具体申请隐藏
                urlWdyqmIdimage.animate().alpha(0).setDuration(0).start();
                //恢复分享按钮
                fenxiang.setVisibility(View.VISIBLE);
                //修饰字被隐藏
                urlWdyqmWa.animate().alpha(0).setDuration(0).start();
            }
        });
        return root;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes a progress dialog left open after a successful share once the fragment stops.
        customProgressDialog.dismiss();
    }

    //刷新数据类
    class getthread extends Thread
    {
        @Override
        public void run()
        {
            String urlPath;
            try{
                urlPath=url_wz+"/newsxx/"+xid;
                //连接网络
                URL url=new URL(urlPath);
                URLConnection urlcon = url.openConnection();
                //处理网络超时
                urlcon.setConnectTimeout(8000);
                urlcon.setReadTimeout(8000);
                urlcon.connect();
                // 通过网络流获取到获取到网站的源代码(html)
                InputStream in=urlcon.getInputStream();
                InputStreamReader isr=new InputStreamReader(in);
                BufferedReader br=new BufferedReader(isr);
                StringBuilder lod = new StringBuilder();
                String data = "";
                // readLine drops line breaks, so the lines are joined with nothing between them.
                // That is harmless for JSON.
                while ((data = br.readLine()) != null) {
                    lod.append(data);
                }
                br.close();
                //发送接收消息
                Message message=new Message();
                message.what=0;
                // The StringBuilder itself is sent. The handler turns it into a string with
                // toString.
                message.obj=lod;
                handler.sendMessage(message);
            }catch (IOException e){
                e.printStackTrace();
                handler.sendEmptyMessage(1);
            }
            super.run();
        }
    }
    //刷新数据类
    class ResultHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what==0)
            {
                try {
                    JSONObject object=new JSONObject(msg.obj.toString());
                    // The "news" value is read as text and parsed again, so it must hold a JSON
                    // object with id, title, date and content. A missing key throws JSONException,
                    // which is only printed.
                    String jsctxt=object.getString("news");
                    JSONObject objectnw=new JSONObject(jsctxt);
                    String id=objectnw.getString("id");
                    String title=objectnw.getString("title");
                    String date=objectnw.getString("date");
                    String nrs=objectnw.getString("content");
                    TextView id_eid=root.findViewById(R.id.list_id);
                    TextView title_eid=root.findViewById(R.id.textViewxx1);
                    WebView nr_eid= root.findViewById(R.id.xxnr);
                    WebSettings webSettings = nr_eid.getSettings();
                    webSettings.setUseWideViewPort(true);
                    webSettings.setLoadWithOverviewMode(true);
                    id_eid.setText(id);
                    title_eid.setText(title);
                    // Date and content are joined with two line breaks and wrapped in the HTML
                    // page from getHtmlData.
                    nr_eid.loadData(getHtmlData(date+"<br /><br />"+nrs), "text/html; charset=UTF-8", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if(msg.what==1 && getActivity()!=null)
            {
                showToast("加载失败，请检查网络");
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Wraps body HTML in a page whose viewport fits the device width. Its CSS stretches images to
     * full width and removes all margins.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:100%; height:auto;}*{margin:0px;}</style></head><body>";
        String end = "</body></html>";
        return head + bodyHTML + end;
    }
    //读取应用私有文件内容，失败时返回空字符串
    public String readFileData(String filePath) {
        String result = "";
        try {
            //打开应用私有目录下的文件
            FileInputStream in = getActivity().openFileInput(filePath);
            int length = in.available();//获取文本文件的长度
            //读取文本文件内容
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            //转换成字符串
            result = new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    //添加联网记录
    class  putNetDataThread extends  Thread{
        private String path="";
        public putNetDataThread(String strings){
            this.path=strings;
        }
        @Override
        public void run() {
            try {
                String token=readFileData("token.txt");
                String user=readFileData("user.txt");
                if(!token.equals("")&&!user.equals(""))
                {
                    // The nonce is the user followed by 32 random characters from
                    // RandStr.getRandomString.
                    String sjc=user+RandStr.getRandomString(32);
                    // The signature covers user, token, event path, nonce and a fixed salt, joined
                    // in that order. Changing the order or any part changes the hash.
                    String strw=RandStr.md5Decode32(user+token+path+sjc+"YOUR_SIGN_SALT");
                    strw="/"+sjc+"/"+strw;
                    // With token "t", user "u" and path "/2/1/r", the URL is base +
                    // "/guanggao/t/u/2/1/r/" + nonce + "/" + signature.
                    String urlpath=url_wz+"/guanggao/"+token+"/"+user+path+strw;
                    URL url=new URL(urlpath);
                    URLConnection urlcon = url.openConnection();
                    //处理网络超时
                    urlcon.setConnectTimeout(8000);
                    urlcon.setReadTimeout(8000);
                    urlcon.connect();
                    // 获取输入流，完成请求
                    urlcon.getInputStream().close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            super.run();
        }
    }


    //运行广告请求
    private void loadExpressAd(String codeId, int expressViewWidth,int expressViewHeight) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setAdCount(1) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight) //期望模板广告view的size,单位dp
                .build();
        //请求广告，结果回调
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is kept. A later load replaces this reference.
                mTTAd = ads.get(0);
                // The ad rotates its content every 30 000 ms.
                mTTAd.setSlideIntervalTime(30*1000); //设置轮播间隔 ms,不调用则不进行轮播展示
                bindAdListener(mTTAd);
                // Rendering is asynchronous. The ad is shown in onRenderSuccess of the listener
                // bound just before.
                mTTAd.render(); //调用render开始渲染广告
            }
        });
    }

    //添加监听
    private void bindAdListener(TTNativeExpressAd ad) {
        //设置广告互动监听回调
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                // request_id comes from the ad's media extra info map and is cast to String.
                String request=(String)ad.getMediaExtraInfo().get("request_id");
                // 调用子线程后台发送
                putNetDataThread putthread=new putNetDataThread("/2/2/"+request);
                putthread.start();
            }


            @Override
            public void onAdShow(View view, int type) {
                String request=(String)ad.getMediaExtraInfo().get("request_id");
                // 调用子线程后台发送
                putNetDataThread putthread=new putNetDataThread("/2/1/"+request);
                putthread.start();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp
                // 在渲染成功回调时展示广告
                mTTAd.showInteractionExpressAd(getActivity());
            }

            @Override
            public void onAdDismiss() {
            }
        });

        //如果是下载类型的广告，可以注册下载监听器
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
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
            public void onInstalled(String fileName, String appName) {
                String request=(String)ad.getMediaExtraInfo().get("request_id");
                // 调用子线程后台发送
                putNetDataThread putthread=new putNetDataThread("/2/3/"+request);
                putthread.start();
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTTAd != null) {
            mTTAd.destroy();//调用destroy销毁广告
        }
        if (wxReceiver != null) {
            getActivity().unregisterReceiver(wxReceiver);
        }
    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the view's size. A zero width or height makes
     * createBitmap throw IllegalArgumentException.
     */
    private Bitmap viewToBitmap(View view){
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the negative scroll offset draws the currently visible part of the view at
        // the bitmap's origin.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Creates the WeChat API with signature checking on and registers the app id. A receiver
     * re-registers it whenever the refresh broadcast arrives.
     */
    private void regToWx(){
        //通过WXAPIFactory工厂获取IWXApI的示例
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID",true);        //将应用的appid注册到微信
        api.registerApp("YOUR_WX_APP_ID");    //广播，当用户的微信客户端被升级或者卸载时，需要更新appid
        getActivity().registerReceiver(wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //将该app注册到微信
                api.registerApp("YOUR_WX_APP_ID");
            }
        }, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
    }
}
