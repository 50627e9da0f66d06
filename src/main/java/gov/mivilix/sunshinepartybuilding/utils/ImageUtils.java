/*
 * Converts images between forms: an HTTP URL or a local file path into a Bitmap, and a Bitmap into
 * a one-line Base64 PNG string.
 */
package gov.mivilix.sunshinepartybuilding.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：网络图片、本地图片、Base64 字符串
 */
public class ImageUtils {

    /**
     * 读取网络图片（需在子线程中调用）
     */
    public static Bitmap getBitmap(String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        // Only connecting is bounded, at 5 seconds; reading the body has no timeout here.
        conn.setConnectTimeout(5000);
        InputStream in = conn.getInputStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            // Releases the stream and then the connection even when decoding throws.
            in.close();
            conn.disconnect();
        }
    }

    public static Bitmap getBitmapLocal(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static String bitmap2StrByBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect; NO_WRAP keeps the Base64 text free
        // of line breaks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
