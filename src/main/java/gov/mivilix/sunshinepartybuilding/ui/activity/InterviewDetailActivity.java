/*
 * Shows one visit record passed in the starting Intent under the "interviewBean" extra. Text views
 * are filled from the record, its URL is loaded into a WebView, and its location is marked on a
 * Baidu TextureMapView. initListener sets up the WebView client and settings, and initData reads
 * the record and fills the views. The map view follows the activity through onResume, onPause and
 * onDestroy. When the WebView finishes a page, it broadcasts the update action that
 * InterviewActivity listens for, so that list reloads its current tab from page 1.
 */
package gov.mivilix.sunshinepartybuilding.ui.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.bean.InterviewBean;
import gov.mivilix.sunshinepartybuilding.utils.LogUtils;
import gov.mivilix.sunshinepartybuilding.utils.Utils;

public class InterviewDetailActivity extends BaseActivity {

    private TextView center_toolbar;
    private ImageView right_toolbar;
    private TextureMapView interview_detail_tmv;
    private TextView interview_detail_tv_title;
    private TextView interview_detail_tv_user;
    private TextView interview_detail_tv_address;
    private TextView interview_detail_tv_target;
    private TextView interview_detail_tv_time;
    private TextView interview_detail_tv_type;
    private WebView interview_detail_wv_content;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_interview_detail;
    }

    @Override
    protected void initView() {
        center_toolbar = findViewById(R.id.center_toolbar);
        right_toolbar = findViewById(R.id.right_toolbar);
        interview_detail_tmv = findViewById(R.id.interview_detail_tmv);
        interview_detail_tv_title = findViewById(R.id.interview_detail_tv_title);
        interview_detail_tv_user = findViewById(R.id.interview_detail_tv_user);
        interview_detail_tv_address = findViewById(R.id.interview_detail_tv_address);
        interview_detail_tv_target = findViewById(R.id.interview_detail_tv_target);
        interview_detail_tv_time = findViewById(R.id.interview_detail_tv_time);
        interview_detail_tv_type = findViewById(R.id.interview_detail_tv_type);
        interview_detail_wv_content = findViewById(R.id.interview_detail_wv_content);
    }

    @Override
    protected void initListener() {
        initMapView();
        initWebView();
    }

    @Override
    protected void initData() {
        center_toolbar.setText("群众走访");

        // getSerializableExtra returns null when the extra is absent, and the calls below
        // dereference the result without a check. Every caller must therefore put an InterviewBean
        // under this key.
        InterviewBean interviewBean = (InterviewBean) getIntent().getSerializableExtra("interviewBean");
        LogUtils.e("interviewBean:" + interviewBean);

        interview_detail_tv_title.setText(interviewBean.getTitle());
        // inputtime is multiplied by 1000 before formatting, so it is read as seconds: 1500000000
        // becomes 1500000000000 ms. The L suffix keeps the product in long arithmetic.
        interview_detail_tv_time.setText(Utils.formatDate(interviewBean.getInputtime() * 1000L));
        interview_detail_tv_user.setText(interviewBean.getNickname());
        interview_detail_tv_address.setText(interviewBean.getInterviewarea());
        interview_detail_tv_target.setText(interviewBean.getInterviewvisitor());
        interview_detail_tv_type.setText(interviewBean.getInterviewtype());
        interview_detail_wv_content.loadUrl(interviewBean.getUrl());

        //设置地图的显示与缩放
        initMapLocationInfo(interviewBean);
    }

    /**
     * 在地图上标记信息
     */
    private void initMapLocationInfo(InterviewBean interviewBean) {
        BaiduMap map = interview_detail_tmv.getMap();
        // Setting the same maximum and minimum pins the zoom at level 18, so the marker is always
        // shown at that scale.
        map.setMaxAndMinZoomLevel(18, 18);

        // The location string is split as "longitude,latitude". For "116.40,39.90", index 1 gives
        // latitude 39.90 and index 0 gives longitude 116.40, and LatLng takes them latitude first.
        // A value without a comma throws ArrayIndexOutOfBoundsException.
        String[] lngAndLat = interviewBean.getLocation().split(",");//经纬度

        LatLng latLng = new LatLng(Double.valueOf(lngAndLat[1]), Double.valueOf(lngAndLat[0]));
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
        map.setMapStatus(msu);

        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_interview_detail_location);

        OverlayOptions option = new MarkerOptions()
                .position(latLng)
                .icon(bitmap)
                .zIndex(20)
                .draggable(true)
                .perspective(true);

        map.addOverlay(option);

        TextView tv = new TextView(this);
        tv.setText(interviewBean.getInterviewarea());
        // The info window shows the visit area as plain text at the marker position. Its y offset
        // of -80 places it away from the point instead of over the marker icon.
        InfoWindow infoWindow = new InfoWindow(tv, latLng, -80);
        map.showInfoWindow(infoWindow);
    }

    @Override
    protected void processClick(View v) {

    }

    // 地图随界面暂停、恢复和销毁
    @Override
    protected void onResume() {
        super.onResume();
        interview_detail_tmv.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        interview_detail_tmv.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        interview_detail_tmv.onDestroy();
    }

    /**
     * 初始化地图
     */
    private void initMapView() {
        interview_detail_tmv.getMap();
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        interview_detail_wv_content.setFocusable(false);
        interview_detail_wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //通知走访列表刷新
                sendBroadcast(new Intent("gov.mivilix.app.update.interview"));
            }
        });

        WebSettings webSettings = interview_detail_wv_content.getSettings();
        // JavaScript and zoom are turned on for the loaded page, and the single-column layout fits
        // the content to the view width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);

    }

}
