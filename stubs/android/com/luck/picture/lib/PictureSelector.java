/*
 * create() stores the host's application Context in a static field, which obtainMultipleResult()
 * needs in order to copy content Uris; results read before any create() call keep only file and
 * schemeless paths, and maxSelectNum is never passed to the picker beyond asking for multiple
 * selection.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PictureSelector library: asks the system's picker for images (ACTION_GET_CONTENT)
 * and turns the returned Uris into local file paths (content Uris are copied to the cache dir).
 */
public final class PictureSelector {
    private static Context appContext;

    private final Activity activity;
    private final Fragment fragment;
    private int maxSelectNum = 9;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        Activity host = fragment != null ? fragment.getActivity() : activity;
        if (host != null) appContext = host.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(null, fragment);
    }

    /** Only images are offered. */
    public PictureSelector openGallery(int mimeType) {
        return this;
    }

    /** The system picker draws its own thumbnails. */
    public PictureSelector sizeMultiplier(float multiplier) {
        return this;
    }

    public PictureSelector maxSelectNum(int max) {
        maxSelectNum = max;
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        if (maxSelectNum > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        if (fragment != null) fragment.startActivityForResult(intent, requestCode);
        else activity.startActivityForResult(intent, requestCode);
    }

    /** The picked images of a picker result; Uris that cannot be read are left out. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
        }
        // A single pick can come back through getData() with no ClipData, so getData() is used
        // only when no clip item had a Uri.
        if (uris.isEmpty() && data != null && data.getData() != null) uris.add(data.getData());
        List<LocalMedia> result = new ArrayList<>();
        for (Uri uri : uris) {
            String path = toPath(uri);
            if (path != null) result.add(new LocalMedia(path));
        }
        return result;
    }

    private static String toPath(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) return uri.getPath();
        if (!"content".equals(scheme) || appContext == null) return null;
        File out = null;
        try {
            out = File.createTempFile("picture_", ".jpg", appContext.getCacheDir());
            try (InputStream in = appContext.getContentResolver().openInputStream(uri);
                 OutputStream os = new FileOutputStream(out)) {
                if (in == null) throw new IOException("No stream for " + uri);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) os.write(buffer, 0, n);
            }
            return out.getPath();
        } catch (IOException | SecurityException e) {
            if (out != null) out.delete();
            return null;
        }
    }
}
