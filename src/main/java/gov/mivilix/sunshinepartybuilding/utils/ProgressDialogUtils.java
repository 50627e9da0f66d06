/*
 * Builds a fresh ProgressDialog with a loading message on each call and stores it in a static
 * field, replacing the one kept before.
 */
package gov.mivilix.sunshinepartybuilding.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 加载数据时的进度条
 */
public class ProgressDialogUtils {

    private static ProgressDialog progressDialog;

    public static ProgressDialog getInstance(Context context) {
        progressDialog = new ProgressDialog(context, 0);
        progressDialog.setMessage("正在加载数据...");
        // Changes the window's layout attributes in place: centred, fully opaque, with the
        // background dimmed all the way.
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.alpha = 1f; //设置窗口透明度
        lp.dimAmount = 1.0f; //调暗周围生暗度，移位为0全透明，为1窗口将周围全调暗

        return progressDialog;
    }

}
