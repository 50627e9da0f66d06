/*
 * Shows a banner's web page: it reads the BannerBean passed in the launching Intent under
 * "bannerBean", puts its title in the toolbar and loads its URL in the WebView.
 */
package gov.mivilix.sunshinepartybuilding.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.bean.BannerBean;

public class ADActivity extends BaseActivity {
    private TextView center_toolbar;
    private WebView ad_wv;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad_activity;
    }

    @Override
    protected void initView() {
        center_toolbar = findViewById(R.id.center_toolbar);
        ad_wv = findViewById(R.id.ad_wv);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // The launching Intent must carry a BannerBean under this key; without it bannerBean is
        // null and the next line throws.
        BannerBean bannerBean = (BannerBean) getIntent().getSerializableExtra("bannerBean");
        center_toolbar.setText(bannerBean.getTitle());
        ad_wv.loadUrl(bannerBean.getUrl());
    }

    @Override
    protected void processClick(View v) {

    }
}
