/*
 * Shows a vertically paged feed of videos loaded as JSON from a server, mixes express draw-feed
 * ads from the ad SDK into it, and lets the user share the current video with a WeChat friend.
 * onCreateView starts getNetData on a worker thread, which parses a page and posts to the
 * main-thread handler. The handler appends rows to datas and videos, asks for ads when the batch
 * holds five or more entries, and then sends message 0 on the first load (build the list) or 1 on
 * later loads (refresh it). Page callbacks call playVideo or releaseVideo on the visible child and
 * fetch another page at the bottom. Ad renders insert ad rows, and ad completion or click starts
 * putNetDataThread to report the event. The callbacks share datas, videos, the jgguanggao ad
 * count, the sfjzz loading flag, and the current VideoView and timer.
 */
package ten.ecnaillagip.xidexm.guanggaolm.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ten.ecnaillagip.xidexm.guanggaolm.R;
import ten.ecnaillagip.xidexm.guanggaolm.config.TTAdManagerHolder;
import ten.ecnaillagip.xidexm.guanggaolm.config.WangZhi;
import ten.ecnaillagip.xidexm.guanggaolm.utils.CustomProgressDialog;
import ten.ecnaillagip.xidexm.guanggaolm.utils.NetworkUtils;
import ten.ecnaillagip.xidexm.guanggaolm.utils.RandStr;
import ten.ecnaillagip.xidexm.guanggaolm.viewpager.OnViewPagerListener;
import ten.ecnaillagip.xidexm.guanggaolm.viewpager.ViewPagerLayoutManager;

public class HomeFragment extends Fragment {
    /**
     * Used both as Item.type and as the RecyclerView view type returned by getItemViewType.
     */
    private static final int TYPE_COMMON_ITEM = 1;
    private static final int TYPE_AD_ITEM = 2;
    /**
     * One JSONArray per video, indexed by Item.videoId; onBindViewHolder reads element 0 as the
     * video path, 1 as the thumbnail URL and 2 as the title. It is only appended to inside handler
     * posts, so it changes on the main thread.
     */
    private final List<JSONArray> videos = new ArrayList<>();
    /**
     * Adapter rows, with videos and ads mixed; MyAdapter holds this same list, so rows added here
     * appear once notifyDataSetChanged runs.
     */
    private final List<Item> datas = new ArrayList<>();
    private Context mContext;
    private RecyclerView mRecyclerView;
    private TTAdNative mTTAdNative;
    private VideoView videoview1;
    private ImageView img_play;
    private SeekBar seekBar;
    private boolean isChanging;
    private CustomProgressDialog customProgressDialog;
    /**
     * Playback position saved in onPause and restored in onResume.
     */
    private int media_length;
    private View root;
    /**
     * Size of datas when the last ad request was made; each rendered ad moves it back by two
     * before inserting.
     */
    private int dataszd;
    private Handler handler;
    private String url_wz;
    /**
     * Number of ad rows inserted so far; subtracting it from datas.size() gives the next free
     * videoId, e.g. 10 videos plus 2 ads gives 12 - 2 = 10.
     */
    private int jgguanggao = 0;
    /**
     * sfjzz marks a page fetch as started so onPageSelected won't start a second one; sfkyhdl
     * turns true after the first successful load, so later loads send message 1 instead of
     * rebuilding the list.
     */
    private Boolean sfjzz = false, sfkyhdl = false;
    private MyAdapter mAdapter;
    private int[] pmdyz;
    /**
     * Vertical scroll added up since the last page release.
     */
    private int mmRvScrollY = 0;
    /**
     * Set once the scroll passes two thirds of the screen height; it gates play and release so a
     * short drag that snaps back does not restart playback. playVideo clears it.
     */
    private Boolean sftzbbl = false;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Tap-to-pause state for the current video.
     */
    private boolean ifplay = false;
    private IWXAPI api;
    private ProgressBar pgbloading;
    /**
     * Kept so onDestroy can unregister the receiver that regToWx registers.
     */
    private BroadcastReceiver wxReceiver;


    /**
     * Only when a network is available does it set up the ad SDK, show the dialog and start the
     * first fetch. Without a network initListener never runs, because it is only reached through
     * message 0. WeChat registration happens in both cases.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        root = inflater.inflate(R.layout.activity_draw_native_video, container, false);
        url_wz = getString(R.string.video_url);
        customProgressDialog = new CustomProgressDialog(getActivity(), "加载中...");
        mContext = getActivity();
        pgbloading = root.findViewById(R.id.pgbloading);
        pmdyz = getpmY();
        // Created on the main thread, so both its posted runnables and its messages run there.
        handler = new ResultHandler();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Relaxes the main thread's StrictMode policy so no thread-policy check stops calls
            // made on it.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(mContext);

        if (networkType != NetworkUtils.NetworkType.NONE) {
            TTAdManagerHolder.init(mContext);
            mTTAdNative = TTAdManagerHolder.get().createAdNative(mContext);
            TTAdManagerHolder.get().requestPermissionIfNecessary(mContext);
            customProgressDialog.show();
            new getNetData().start();//获取网络数据
        }
        regToWx();
        return root;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the loading dialog so it does not stay up while the fragment is not visible.
        customProgressDialog.dismiss();
    }

    /**
     * Reads the whole app-private file as UTF-8 and returns "" on any exception, such as a missing
     * file. The result is used for yqm.txt, user.txt and token.txt.
     */
    public String readFileData(String fileName) {
        String res = "";
        try {
            FileInputStream fis = getActivity().openFileInput(fileName);
            int length = fis.available();
            byte[] buffer = new byte[length];
            fis.read(buffer);
            fis.close();
            res = new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Runs on its own thread. The response must be a JSON object whose "list" field is a string
     * holding a JSON array, and each element of that array is itself a JSON-array string
     * describing one video.
     */
    class getNetData extends Thread {
        @Override
        public void run() {
            InputStream inputStream = null;
            try {
                String cssz = url_wz + "/shipinlist";
                URL netUrl = new URL(cssz);
                URLConnection urlConn = netUrl.openConnection();
                // Both timeouts are 8 seconds; a timeout lands in the catch and sends message 2.
                urlConn.setConnectTimeout(8000);
                urlConn.setReadTimeout(8000);
                urlConn.connect();
                inputStream = urlConn.getInputStream();
                InputStreamReader streamReader = new InputStreamReader(inputStream);
                BufferedReader readerBuff = new BufferedReader(streamReader);
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = readerBuff.readLine()) != null) {
                    builder.append(line);
                }
                readerBuff.close();
                JSONObject xzzd = new JSONObject(builder.toString());
                String list_nr = xzzd.getString("list");
                JSONArray list_json = new JSONArray(list_nr);
                List<JSONArray> xinvideos = new ArrayList<>();
                for (int i = 0; i < list_json.length(); i++) {
                    String json_i = list_json.getString(i);
                    JSONArray jsondata = new JSONArray(json_i);
                    xinvideos.add(jsondata);
                }
                // Parsing stays on the worker thread and only the list mutation is posted. An
                // empty list changes nothing and sends no message.
                if (list_json.length() > 0) handler.post(() -> {//列表只在主线程改动
                    videos.addAll(xinvideos);
                    int wwd = datas.size();//含已插入的广告
                    int mysl = wwd - jgguanggao;
                    // Video ids continue from the last one: with mysl 10 and 6 entries this adds
                    // rows for videoIds 10 through 15.
                    for (int videoId = mysl; videoId < list_json.length() + mysl; videoId++) {
                        datas.add(new Item(TYPE_COMMON_ITEM, null, videoId));
                    }
                    // Ads are requested only for batches of five or more videos.
                    if (list_json.length() >= 5) loadExpressDrawNativeAd();//信息流
                    Message msg = new Message();
                    // The first successful load sends 0, which builds the RecyclerView; every
                    // later load sends 1, which only refreshes it.
                    if (!sfkyhdl) {
                        sfkyhdl = true;
                        msg.what = 0;
                        msg.obj = builder.toString();
                        handler.sendMessage(msg);
                    } else {
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                });

            } catch (JSONException | IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(2);
            }
            // Runs when the thread ends, whether or not parsing succeeded, so the next bottom page
            // can fetch again. Only JSON and IO exceptions are caught.
            sfjzz = false;
            super.run();
        }
    }

    /**
     * Records the list size, then requests two express draw-feed ads sized 1080x1920. Each
     * returned ad gets video and interaction listeners and is rendered, and a successful render
     * inserts it as a row. A load error shows the SDK's message as a toast.
     */
    private void loadExpressDrawNativeAd() {
        dataszd = datas.size();

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setExpressViewAcceptedSize(1080, 1920)
                .setAdCount(2)
                .build();
        mTTAdNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                showToast(s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // No ads means no rows are inserted and jgguanggao stays the same.
                if (ads == null || ads.isEmpty()) {
                    return;
                }

                for (TTNativeExpressAd ad : ads) {
                    ad.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                        @Override
                        public void onVideoLoad() {

                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {
                        }

                        @Override
                        public void onVideoAdStartPlay() {
                        }

                        @Override
                        public void onVideoAdPaused() {
                        }

                        @Override
                        public void onVideoAdContinuePlay() {
                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {

                        }

                        @Override
                        public void onVideoAdComplete() {//播放结束
                            // Reports completion as "/4/1/" plus the ad's request_id, taken from
                            // its media extra info.
                            String request_id = (String) ad.getMediaExtraInfo().get("request_id");
                            new putNetDataThread("/4/1/" + request_id).start();
                        }

                        @Override
                        public void onClickRetry() {
                        }
                    });
                    ad.setCanInterruptVideoPlay(true);
                    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {//点击
                            String request_id = (String) ad.getMediaExtraInfo().get("request_id");
                            // Clicks are reported the same way as completion, but under "/4/2/".
                            new putNetDataThread("/4/2/" + request_id).start();
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {//展示广告
                            // Each render steps back two rows from the batch end before inserting.
                            // With 20 rows, the first ad goes in at 17 and the second at 15, which
                            // pushes the first to 18. jgguanggao grows so later videoIds stay
                            // aligned.
                            dataszd = dataszd - 2;
                            datas.add(dataszd - 1, new Item(TYPE_AD_ITEM, ad, -1));
                            jgguanggao = jgguanggao + 1;
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    ad.render();
                }
            }
        });
        // Cleared as soon as the request is sent, without waiting for the ad callbacks.
        sfjzz = false;
    }

    /**
     * Message 0 means the first load finished, 1 means a later page was added, and 2 means the
     * fetch failed. The failure toast is shown only while attached, since showToast needs
     * getActivity.
     */
    class ResultHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    customProgressDialog.dismiss();
                    initListener();
                    break;
                case 1:
                    pgbloading.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2://加载失败
                    customProgressDialog.dismiss();
                    pgbloading.setVisibility(View.GONE);
                    if (getActivity() != null) {
                        showToast("加载失败，请检查网络");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Called once, from message 0. It attaches a vertical paging layout manager and an adapter
     * over the shared datas list, then wires scroll tracking and the page callbacks that drive
     * playback.
     */
    private void initListener() {
        mRecyclerView = root.findViewById(R.id.recycler);
        ViewPagerLayoutManager viewPagerLayoutManager = new ViewPagerLayoutManager(mContext, OrientationHelper.VERTICAL);
        mAdapter = new MyAdapter(datas);
        // Item.id is unique per row and does not change when ads are inserted mid-list, so holders
        // stay matched after notifyDataSetChanged.
        mAdapter.setHasStableIds(true);
        mRecyclerView.setLayoutManager(viewPagerLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                mmRvScrollY += dy;
                // The threshold uses integer division first: a 1920 px screen gives 1920 / 3 * 2 =
                // 1280 px.
                if (Math.abs(mmRvScrollY) > (pmdyz[1] / 3) * 2 && sftzbbl == false) {
                    sftzbbl = true;
                }
            }
        });
        viewPagerLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // Going forward releases child 0, going back releases child 1.
                int index = 0;
                if (isNext) {
                    index = 0;
                } else {
                    index = 1;
                }
                // Ad rows need no release; only video rows stop playback, and only after a large
                // enough scroll.
                if (datas.get(position).type == TYPE_COMMON_ITEM) {
                    if (sftzbbl) {
                        releaseVideo(index);
                    }
                }
                // Reset on every release so the next threshold is measured from the new page.
                mmRvScrollY = 0;//初始高度为0
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // Reaching the last row starts the next page fetch, unless one is already running,
                // and shows the bottom spinner.
                if (isBottom && sfjzz == false) {
                    sfjzz = true;
                    new getNetData().start();//获取网络数据
                    pgbloading.setVisibility(View.VISIBLE);
                }
                if (datas.get(position).type == TYPE_COMMON_ITEM) {
                    if (sftzbbl) {
                        playVideo();
                    }
                }

            }
        });
    }

    //播放
    private void playVideo() {
        // Child 0 is treated as the page on screen. The video path comes from the hidden ad_spid
        // text that onBindViewHolder filled in.
        View itemView = mRecyclerView.getChildAt(0);
        if (null != itemView) {//播放视频下标
            TextView ad_spid = itemView.findViewById(R.id.ad_spid);
            String spId = ad_spid.getText().toString();
            ImageView imgThumb = itemView.findViewById(R.id.img_thumb);
            itemView.findViewById(R.id.fenxiangan).setVisibility(View.VISIBLE);
            seekBar = itemView.findViewById(R.id.seekbar);
            // Stops the previous page's timer and suspends its VideoView before taking this
            // item's, so only one video plays and only one timer moves a seekbar.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            if (null != videoview1) {
                videoview1.suspend();
            }
            videoview1 = itemView.findViewById(R.id.videoview);
            img_play = itemView.findViewById(R.id.img_play);
            videoview1.setVideoPath(spId);
            videoview1.start();
            videoview1.setOnPreparedListener(mp -> {
                ifplay = true;//当前播放中
                // The seekbar is measured in milliseconds of the video. The 50 ms timer below
                // moves it on a timer thread and skips updates while the user drags (isChanging).
                seekBar.setMax(videoview1.getDuration());//设置进度条最大值
                seekBar.setProgress(0);
                seekBar.setOnSeekBarChangeListener(new MySeekbar());//绑定监听器
                itemView.findViewById(R.id.progressBarx).setVisibility(View.GONE);//隐藏缓冲中
                imgThumb.animate().alpha(0).setDuration(1000).start();
                mTimer = new Timer();//绑定计时器
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (isChanging) {
                            return;
                        }
                        if (videoview1.isPlaying()) {
                            seekBar.setProgress(videoview1.getCurrentPosition());
                        }
                    }
                };
                mTimer.schedule(mTimerTask, 0, 50);
            });
            // After the first completion, playback restarts and looping is turned on.
            videoview1.setOnCompletionListener(mp -> {
                mp.start();
                mp.setLooping(true);
            });

            //点击播放
            View v = itemView.findViewById(R.id.root_view);
            // Tapping the page toggles between pause, which shows the play icon, and resume.
            v.setOnClickListener(view -> {
                if (ifplay) {
                    if (videoview1 != null) {
                        ifplay = false;
                        img_play.setVisibility(View.VISIBLE);
                        videoview1.pause();
                    }
                } else {
                    if (videoview1 != null) {
                        ifplay = true;
                        img_play.setVisibility(View.GONE);
                        videoview1.start();
                    }
                }
            });

            ImageView xfsp = itemView.findViewById(R.id.fenxiangan);
            // Builds a WeChat video message pointing at url_wz + "/shipin?sp=<video
            // path>&yqm=<yqm.txt contents>". The title and description come from the title text,
            // and the thumbnail from the image URL stored in ad_img. It is sent to a chat session.
            // The dialog is closed here only if sendReq returns false.
            xfsp.setOnClickListener(view -> {//分享视频给微信好友
                customProgressDialog.show();
                TextView viewById = itemView.findViewById(R.id.ad_img);
                String mmurl = viewById.getText().toString();
                Bitmap httpBitmap = WangZhi.getHttpBitmap(mmurl);
                WXVideoObject video = new WXVideoObject();//初始化一个WXVideoObject对象，填写视频地址
                String yqm2 = readFileData("yqm.txt");
                String videoUrl = url_wz + "/shipin?sp=" + spId + "&yqm=" + yqm2;
                video.videoUrl = videoUrl;
                WXMediaMessage msg = new WXMediaMessage(video);//用 WXVideoObject 对象初始化一个 WXMediaMessage 对象
                TextView contentx = itemView.findViewById(R.id.ad_content);//标题
                String title2 = contentx.getText().toString();
                msg.title = title2;//标题
                msg.description = title2;//副标题
                // Thumbnail is scaled to 150x150 from the downloaded image, which is then
                // recycled.
                Bitmap thumb = Bitmap.createScaledBitmap(httpBitmap, 150, 150, true);//设置缩略图
                httpBitmap.recycle();
                msg.setThumbImage(thumb);
                SendMessageToWX.Req req = new SendMessageToWX.Req();//构造一个Req
                // The current time in milliseconds serves as the transaction id of the request.
                req.transaction = String.valueOf(System.currentTimeMillis());//transaction唯一标识一个请求
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;//发送给微信好友
                String openID = readFileData("user.txt");
                req.userOpenId = openID;// 此处openID为用户的openid
                if (!api.sendReq(req)) {//调用api接口发送数据到微信
                    customProgressDialog.dismiss();
                }
            });
            // Cleared after starting playback, so the next play or release needs another large
            // scroll.
            sftzbbl = false;
        }
    }

    /**
     * Dragging pauses playback; releasing seeks to the chosen point and resumes. isChanging stops
     * the timer from overwriting the thumb during a drag.
     */
    class MySeekbar implements SeekBar.OnSeekBarChangeListener {//监听器

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            //进度改变时
            if (fromUser) {
                // Only user moves seek; the timer's setProgress calls arrive with fromUser false.
                videoview1.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isChanging = true;
            videoview1.pause();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            img_play.setVisibility(View.GONE);
            videoview1.seekTo(seekBar.getProgress());
            isChanging = false;
            videoview1.start();
        }
    }

    /**
     * Stops the timer and suspends the current VideoView, then restores the thumbnail, buffering
     * spinner and hidden share button on the child that is leaving, so it looks unplayed when
     * scrolled back.
     */
    private void releaseVideo(int index) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (null != videoview1) {
            videoview1.suspend();
        }
        View itemView = mRecyclerView.getChildAt(index);
        if (null != itemView) {
            ImageView imgThumb = itemView.findViewById(R.id.img_thumb);
            itemView.findViewById(R.id.progressBarx).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.fenxiangan).setVisibility(View.GONE);
            imgThumb.animate().alpha(1).setDuration(100).start();
        }
    }

    /**
     * Saves the position so onResume can continue from the same point.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoview1 != null) {
            media_length = videoview1.getCurrentPosition();
            videoview1.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes whatever video was last active and marks it playing, so the next tap pauses it.
        if (videoview1 != null) {
            ifplay = true;
            img_play.setVisibility(View.GONE);
            videoview1.seekTo(media_length);
            videoview1.start();
        }
    }

    /**
     * Stops the progress timer, suspends the video and unregisters the WeChat refresh receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (null != videoview1) {
            videoview1.suspend();
        }
        if (wxReceiver != null) {
            getActivity().unregisterReceiver(wxReceiver);
        }
    }

    private void showToast(String msg) {
        // Uses the application context, which still needs the fragment to be attached.
        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns {width, height} of the default display in pixels; the height feeds the scroll
     * threshold.
     */
    private int[] getpmY() {
        int[] pmyz = new int[2];//宽度 高度
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        pmyz[0] = point.x;//屏幕宽度
        pmyz[1] = point.y;//屏幕高度
        return pmyz;
    }

    /**
     * Both row types use one layout; the row type decides which child views get filled and which
     * get hidden.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        List<Item> datas;

        public MyAdapter(List<Item> datas) {
            this.datas = datas;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_pager, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (datas != null) {
                Item item = datas.get(position);
                if (item.type == TYPE_COMMON_ITEM) {
                    try {
                        // Rows whose videoId is not yet present in videos are left unfilled.
                        if (videos.size() > item.videoId) {
                            String ad_img = (String) videos.get(item.videoId).get(1);//图片链接
                            holder.ad_img.setText(ad_img);
                            WangZhi.setHttpBitmap(ad_img, holder.img_thumb, holder.thumb_bj);

                            String ad_content = (String) videos.get(item.videoId).get(2);//标题
                            holder.ad_content.setText(ad_content);
                            String ad_spid = (String) videos.get(item.videoId).get(0);//视频
                            holder.ad_spid.setText(ad_spid);
                            // Video rows hide videoLayout, which only ever holds ad views.
                            holder.videoLayout.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (item.type == TYPE_AD_ITEM && item.ad != null) {
                    holder.videoview.setVisibility(View.GONE);
                    holder.seekbar.setVisibility(View.GONE);
                    holder.thumb_bj.setVisibility(View.GONE);
                    holder.progressBarx.setVisibility(View.GONE);
                    View adView = item.ad.getExpressAdView();//获取广告视图
                    holder.videoLayout.removeAllViews();//清理
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    holder.videoLayout.addView(adView);//添加视图
                }
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        @Override
        public int getItemViewType(int position) {
            return datas.get(position).type;
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        /**
         * Returns the Item's own counter id, which backs setHasStableIds.
         */
        @Override
        public long getItemId(int position) {
            return datas.get(position).id;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            FrameLayout videoLayout;
            TextView ad_spid, ad_content, ad_img;
            VideoView videoview;
            SeekBar seekbar;
            ImageView img_thumb, thumb_bj;
            ProgressBar progressBarx;
            RelativeLayout rootView;

            public ViewHolder(View view) {
                super(view);
                rootView = view.findViewById(R.id.root_view);
                videoLayout = view.findViewById(R.id.video_layout);
                ad_spid = view.findViewById(R.id.ad_spid);
                ad_img = view.findViewById(R.id.ad_img);
                thumb_bj = view.findViewById(R.id.thumb_bj);
                videoview = view.findViewById(R.id.videoview);
                seekbar = view.findViewById(R.id.seekbar);
                img_thumb = view.findViewById(R.id.img_thumb);
                progressBarx = view.findViewById(R.id.progressBarx);
                ad_content = view.findViewById(R.id.ad_content);
            }
        }
    }

    /**
     * One feed row. id comes from a static counter, so each Item made in the process gets a
     * distinct id. Video rows have a null ad, and ad rows use videoId -1.
     */
    private static class Item {
        private static long count = 0;
        public final long id = count++;
        public int type;
        public TTNativeExpressAd ad;
        public int videoId;

        public Item(int type, TTNativeExpressAd ad, int videoId) {
            this.type = type;
            this.ad = ad;
            this.videoId = videoId;
        }
    }

    /**
     * Registers the app with the WeChat SDK and registers it again whenever ACTION_REFRESH_WXAPP
     * is broadcast.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        getActivity().registerReceiver(wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp("YOUR_WX_APP_ID");
            }
        }, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
    }


    /**
     * Sends one ad event to the server; cs is the event path, such as "/4/1/<request_id>".
     */
    class putNetDataThread extends Thread { //向服务器上报广告播放完成与点击事件
        private String cs = "";

        public putNetDataThread(String cs) {
            this.cs = cs;
        }

        @Override
        public void run() {
            try {
                String token = readFileData("token.txt");
                String userID = readFileData("user.txt");
                // Nothing is sent when either file is empty or missing.
                if (token.equals("") || userID.equals("")) {
                } else {
                    // The URL becomes url_wz/guanggao/<token>/<userID><cs>/<userID + 32 random
                    // chars>/<RandStr.md5Decode32 of userID+token+cs+that value+salt>. The random
                    // suffix makes each request string different.
                    String randStr = RandStr.getRandomString(32);
                    String usera = userID + randStr;
                    String tokenmw = "/" + usera + "/" + RandStr.md5Decode32(userID + token + cs + usera + "YOUR_SIGN_SALT");
                    String urlString = url_wz + "/guanggao/" + token + "/" + userID + cs + tokenmw;
                    URL netUrl = new URL(urlString);
                    URLConnection urlConn = netUrl.openConnection();
                    urlConn.setConnectTimeout(8000);
                    urlConn.setReadTimeout(8000);
                    urlConn.connect();
                    // The response body is not read; opening and closing the stream is enough to
                    // send the request.
                    urlConn.getInputStream().close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            super.run();
        }
    }
}
