/*
 * Wraps ImageUtils.getBitmap as a Callable so an image load can run through an executor. Any
 * exception is printed and null is returned.
 */
package gov.mivilix.sunshinepartybuilding.utils;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;

public class CallableThread implements Callable<Bitmap> {
    private String path;

    public CallableThread(String path) {
        this.path = path;
    }

    @Override
    public Bitmap call() {
        Bitmap bitmap = null;
        try {
            bitmap = ImageUtils.getBitmap(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
