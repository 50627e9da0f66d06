/*
 * Shows a splash screen for three seconds, then opens the login screen. At the same time it asks
 * the server for a welcome image to paint over the default background. The two paths share the
 * finish flag: the timer sets it just before leaving, and the image callback checks it, so a late
 * answer does not load into a screen that is going away. onDestroy clears the handler, so the
 * timed jump is dropped if the activity is destroyed first.
 */
package gov.mivilix.sunshinepartybuilding.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.database.CommonData;
import gov.mivilix.sunshinepartybuilding.service.RetrofitUtils;

import retrofit2.Call;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {

    private Context context = this;

    private ImageView splash_iv_bg;

    /**
     * Only the timer sets this flag, and the welcome callback reads it.
     */
    private boolean finish = false;

    /**
     * Built during field initialisation on the activity's thread, so the delayed Runnable runs on
     * that thread's looper.
     */
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        splash_iv_bg = findViewById(R.id.splash_iv_bg);
    }

    @Override
    protected void initListener() {
        // The 3000 ms timer starts here, independent of the welcome request made in initData. It
        // is dropped in onDestroy when the user leaves first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish = true;
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            }
        }, 3000);
    }

    @Override
    protected void initData() {

        RetrofitUtils.getInstance().welcome().enqueue(new retrofit2.Callback() {

            @Override
            public void onResponse(Call call, Response response) {

                CommonData<String> body = (CommonData<String>) response.body();
                if (null != body) {
                    if (200 == body.getCode()) {
                        // The data string holds the image address. An empty string skips loading
                        // and leaves the layout's own background.
                        if (body.getData().length() != 0) {
                            // isDestroyed exists only from API 17, so older devices check the
                            // finish flag alone.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                // Skip loading once the jump to login has begun or the
                                // activity is destroyed.
                                if (!finish && !isDestroyed())
                                    Glide.with(context)
                                            .load(body.getData())
                                            .into(splash_iv_bg);
                            } else {
                                if (!finish)
                                    Glide.with(context)
                                            .load(body.getData())
                                            .into(splash_iv_bg);
                            }
                        }
                    } else {
                        // 刷新闪图失败，提示信息
                        toast(body.getMsg());
                    }
                } else {
                    toast(getString(R.string.error_response_500));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                toast(getString(R.string.error_response_500) + t.getMessage());
            }
        });
    }

    @Override
    protected void processClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message and Runnable on this handler, which here is
        // the login jump.
        handler.removeCallbacksAndMessages(null);
    }
}
