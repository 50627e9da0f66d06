/*
 * Application entry point that starts crash reporting, keeps the app context and the private
 * "config" preferences, then loads the saved userId and groupName into static fields that other
 * screens read.
 */
package gov.mivilix.sunshinepartybuilding.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.bugly.crashreport.CrashReport;

import org.litepal.LitePalApplication;

public class MyApplication extends LitePalApplication {
    public static Context context = null;
    public static SharedPreferences sp;
    public static String userId;
    public static String groupName;

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext());
        context = getApplicationContext();
        sp = getSharedPreferences("config", MODE_PRIVATE);
        initLoginData();
    }

    private void initLoginData() {
        // An empty string, not null, stands for no saved value.
        userId = sp.getString("userId", "");
        groupName = sp.getString("groupName", "");
    }
}
