/*
 * Shows the service agreement: it sets the toolbar title and loads a fixed agreement page URL into
 * a WebView that initWebView configures.
 */
package gov.mivilix.sunshinepartybuilding.ui.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import gov.mivilix.sunshinepartybuilding.R;

public class AgreementActivity extends BaseActivity {
    private TextView center_toolbar;
    private WebView agreement_wv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    protected void initView() {
        center_toolbar = findViewById(R.id.center_toolbar);
        agreement_wv = findViewById(R.id.agreement_wv);
    }

    @Override
    protected void initListener() {
        initWebView();
    }

    @Override
    protected void initData() {
        center_toolbar.setText("服务协议");
        agreement_wv.loadUrl("http://agreement.example/html/protocol.html");
    }

    @Override
    protected void processClick(View v) {

    }

    /**
     * Sets up the WebView before the page is loaded: it takes no focus, lays content out in a
     * single column, runs the page's JavaScript and allows zoom.
     */
    private void initWebView() {
        agreement_wv.setFocusable(false);
        WebSettings webSettings = agreement_wv.getSettings();
        //单列布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //启用支持javaScript
        webSettings.setJavaScriptEnabled(true);
        //支持缩放
        webSettings.setSupportZoom(true);
    }
}
