/*
 * Keeps the login files in app-private storage and talks to the backend. read and write hold
 * token.txt, user.txt and yqm.txt, and get returns a URL's body. report builds a signed ad-event
 * URL from the stored login and sends it on its own thread, ignoring the answer.
 */
package ten.ecnaillagip.xidexm.guanggaolm.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import ten.ecnaillagip.xidexm.guanggaolm.R;

//登录文件（token.txt、user.txt、yqm.txt）与后台请求，供各Activity使用
public class AppData {
    public static String read(Context context, String fileName) {
        try (FileInputStream in = context.openFileInput(fileName)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable file reads as an empty string, which callers take to mean
            // not logged in.
            return "";
        }
    }

    public static void write(Context context, String fileName, String content) throws IOException {
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    //GET请求，返回应答正文
    public static String get(String url) throws IOException {
        URLConnection conn = new URL(url).openConnection();
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(8000);
        try (InputStream in = conn.getInputStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    //后台线程上报广告事件，path为 /类型/动作/request_id
    public static void report(Context context, String path) {
        String token = read(context, "token.txt");
        String user = read(context, "user.txt");
        if (token.equals("") || user.equals("")) {
            return;
        }
        // sjc makes each report URL unique: it is the user followed by 32 random letters and
        // digits, so its length is the user's length plus 32.
        String sjc = user + RandStr.getRandomString(32);
        String sign = RandStr.md5Decode32(user + token + path + sjc + "YOUR_SIGN_SALT");
        // For token t1, user u1 and path /3/1/r9 this gives
        // server_url/guanggao/t1/u1/3/1/r9/sjc/sign, where sign is 32 hex digits.
        String url = context.getString(R.string.server_url) + "/guanggao/" + token + "/" + user + path + "/" + sjc + "/" + sign;
        new Thread(() -> {
            try {
                get(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read blocks until data arrives and returns -1 at end of stream, so with this non-empty
        // buffer the loop stops at end of stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
