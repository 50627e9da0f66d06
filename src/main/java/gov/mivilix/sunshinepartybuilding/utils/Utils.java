/*
 * Static helpers for screens: short toasts, hiding the soft keyboard, and formatting times as
 * year-month-day text.
 */
package gov.mivilix.sunshinepartybuilding.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具：提示、输入法、日期格式
 */
public class Utils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void hideInputWindow(Activity activity) {
        // Only a focused view gives a window token to hide the keyboard from; with no focus the
        // call does nothing.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 毫秒时间格式化为 yyyy-MM-dd
     */
    public static String formatDate(long millis) {
        return formatDate(new Date(millis));
    }

    public static String formatDate(Date date) {
        // A new formatter each call, as SimpleDateFormat is not thread-safe; the day follows the
        // default time zone, so one instant can format as different days on devices in different
        // zones.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
