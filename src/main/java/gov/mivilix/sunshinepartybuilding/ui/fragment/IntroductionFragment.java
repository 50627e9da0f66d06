/*
 * Displays a fixed about page from the server in a WebView under a fixed toolbar title.
 * initListener configures the view, and initData then loads the page.
 */
package gov.mivilix.sunshinepartybuilding.ui.fragment;

import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import gov.mivilix.sunshinepartybuilding.R;

public class IntroductionFragment extends BaseFragment {

    private WebView introduction_wv;
    private TextView center_toolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_introduction;
    }

    @Override
    protected void initView() {
        center_toolbar = findViewById(R.id.center_toolbar);
        introduction_wv = findViewById(R.id.introduction_wv);
    }

    @Override
    protected void initListener() {

        // 控件不设置焦点
        introduction_wv.setFocusable(false);

        // 设置网页参数
        WebSettings webSettings = introduction_wv.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // JavaScript is enabled, so scripts in the loaded page run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);  //支持缩放
        // From API 19 up, images load automatically. On older versions this is set to false, so
        // images do not load on their own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
    }

    @Override
    protected void initData() {
        center_toolbar.setText("关于我们");

        introduction_wv.loadUrl("http://portal.example/html/about.html");
    }

    @Override
    protected void processClick(View v) {

    }
}
