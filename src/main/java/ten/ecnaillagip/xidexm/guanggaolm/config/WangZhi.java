/*
 * Loads network images. getHttpBitmap downloads and decodes on the calling thread, and
 * setHttpBitmap runs it on a new thread and posts the result to each view.
 */
package ten.ecnaillagip.xidexm.guanggaolm.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class WangZhi {
    //下载并解码网络图片，失败返回null
    public static Bitmap getHttpBitmap(String url) {
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    //在后台下载图片，完成后显示在各view上（view已改显示别的图片时不再设置）
    public static void setHttpBitmap(String url, ImageView... views) {
        for (ImageView view : views) {
            // The tag is set before the download, so a later call with another URL overwrites it
            // and the check inside the post drops this older result.
            view.setTag(url);
        }
        new Thread(() -> {
            Bitmap bitmap = getHttpBitmap(url);
            for (ImageView view : views) {
                view.post(() -> {
                    if (url.equals(view.getTag())) {
                        // When the download or decode fails, null is set, which clears the view.
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }
}
