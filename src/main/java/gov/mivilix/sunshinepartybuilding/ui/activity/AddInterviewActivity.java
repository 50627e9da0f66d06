/*
 * Form screen for recording a visit: it gathers title, visited person, type, date, current address
 * and photos, then posts them through the publish endpoint. Location comes from a Baidu
 * LocationClient, whose listener stores the latest fix in location and fills the address field,
 * and a broadcast receiver restarts that client when GPS is switched on. Visit types load
 * asynchronously into items and feed the type picker. Photos live in two parallel lists,
 * imagesData for the grid and path for upload, with an add-button entry kept last. Submitting
 * validates the fields, Base64-encodes each photo and closes the screen on a 200 reply.
 */
package gov.mivilix.sunshinepartybuilding.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.application.MyApplication;
import gov.mivilix.sunshinepartybuilding.database.CommonData;
import gov.mivilix.sunshinepartybuilding.service.RetrofitUtils;
import gov.mivilix.sunshinepartybuilding.ui.view.CommonDialog;
import gov.mivilix.sunshinepartybuilding.utils.ImageUtils;
import gov.mivilix.sunshinepartybuilding.utils.LogUtils;
import gov.mivilix.sunshinepartybuilding.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddInterviewActivity extends BaseActivity {
    private static final int REQUEST_IMAGE = 11;
    private TextView center_toolbar;
    private LinearLayout add_interview_ll_time;
    private TextView add_interview_tv_time;
    private LinearLayout add_interview_ll_address;
    private TextView add_interview_tv_address;
    private EditText add_interview_et_title;
    private EditText add_interview_et_target;
    private TextView add_interview_tv_type;
    private EditText add_interview_et_content;
    private TextView add_interview_tv_commit;
    private GridView add_interview_gv_images;
    /**
     * Written by MyLocationListener on each fix and null until the first one; addInterviewInfo
     * reads its address and coordinates.
     */
    private BDLocation location = null;
    private TimePickerView timePickerView;
    /**
     * Visit type names, empty until getInterviewType succeeds; while empty, tapping the type field
     * opens no picker.
     */
    private List<String> items = new ArrayList<>();
    //图片数据
    private SimpleAdapter imagesAdapter;
    /**
     * Grid rows, each a map under the key "image": a file path String for a chosen photo, or a
     * drawable resource Integer for the add button, which is kept at the last index.
     */
    private List<Map<String, Object>> imagesData;
    private List<String> allPath;
    /**
     * Null until the first photo pick; while it is null, addInterviewInfo sends no images
     * parameter.
     */
    private List<String> path;
    private LocationClient mLocationClient;
    private String provider;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_interview;
    }

    @Override
    protected void initView() {
        center_toolbar = findViewById(R.id.center_toolbar);
        add_interview_ll_time = findViewById(R.id.add_interview_ll_time);
        add_interview_tv_time = findViewById(R.id.add_interview_tv_time);
        add_interview_ll_address = findViewById(R.id.add_interview_ll_address);
        add_interview_tv_address = findViewById(R.id.add_interview_tv_address);
        add_interview_et_title = findViewById(R.id.add_interview_et_title);
        add_interview_et_target = findViewById(R.id.add_interview_et_target);
        add_interview_tv_type = findViewById(R.id.add_interview_tv_type);
        add_interview_et_content = findViewById(R.id.add_interview_et_content);
        add_interview_tv_commit = findViewById(R.id.add_interview_tv_commit);
        add_interview_gv_images = findViewById(R.id.add_interview_gv_images);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initListener() {
        // A registration failure is only logged, so the screen still opens but without the restart
        // on a GPS toggle.
        try {
            registerBR(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        add_interview_tv_commit.setOnClickListener(this);
        add_interview_ll_time.setOnClickListener(this);
        add_interview_tv_type.setOnClickListener(this);
        //定位
        initLocation();
        //图片
        initGridView();
        //获取地理位置管理器
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);

        // GPS is preferred over the network provider; if neither is enabled the user is only
        // warned, and provider keeps its null default.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            provider = LocationManager.GPS_PROVIDER;
            LogUtils.e("GPS位置控制器");
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            provider = LocationManager.NETWORK_PROVIDER;
            LogUtils.e("网络位置控制器");
        } else {
            toastLong("请检查网络或GPS是否打开");
        }
    }


    @Override
    protected void initData() {
        center_toolbar.setText("添加走访信息");
        add_interview_tv_time.setText(Utils.formatDate(new Date()));
        Call<CommonData<List<String>>> interviewType = RetrofitUtils.getInstance().getInterviewType();
        interviewType.enqueue(new Callback<CommonData<List<String>>>() {
            @Override
            public void onResponse(Call<CommonData<List<String>>> call, Response<CommonData<List<String>>> response) {
                CommonData<List<String>> body = response.body();
                LogUtils.e("body:" + body);
                if (body != null) {
                    // Code 200 means success; any other code shows the server's message, and a
                    // null body shows the generic error text.
                    if (200 == body.getCode()) {
                        items.addAll(body.getData());
                    } else {
                        toast(body.getMsg());
                    }
                } else {
                    toast(getString(R.string.error_response_500));
                }
            }

            @Override
            public void onFailure(Call<CommonData<List<String>>> call, Throwable t) {
                toast(getString(R.string.error_response_500) + t.getMessage());
            }
        });
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.add_interview_ll_time:
                changeDateTime();
                break;
            case R.id.add_interview_tv_type:
                if (items.size() != 0) {
                    changeInterviewType(items);
                }
                break;
            case R.id.add_interview_tv_commit:
                addInterviewInfo();
                break;
        }
    }

    /**
     * Last GPS state read by the receiver; it decides between restarting location and warning the
     * user.
     */
    private boolean currentGPSState;

    public void registerBR(Context context) throws Exception {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }

    // 位置提供器状态变化时，GPS 打开则重新定位
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This action fires when any provider is toggled, so the GPS state is read again from
            // LocationManager rather than taken from the intent.
            if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                currentGPSState = getGPSState(context);
                LogUtils.e("currentGPSState:" + currentGPSState);
                // Restarting makes the client deliver a fresh fix to MyLocationListener, which
                // refreshes the address field.
                if (currentGPSState) {
                    mLocationClient.restart();
                } else {
                    toastLong("请检查网络或GPS是否打开");
                }
            }
        }
    };

    private boolean getGPSState(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 照片选择
     */
    private void multiImageSelector() {
        // Opens the gallery for at most 8 images per pick, with thumbnails loaded at 0.2 of full
        // size; the result comes back to onActivityResult under PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .sizeMultiplier(0.2f)// 加载图片大小 0~1之间
                .maxSelectNum(8)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any result other than RESULT_OK, leaves the grid unchanged.
        if (resultCode == RESULT_OK) {
            List<LocalMedia> selectList;
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    LogUtils.e("selectList:" + selectList.get(0).getPath());
                    // path keeps every shown image, at the same index as in imagesData
                    if (path == null) {
                        path = new ArrayList<>();
                    }
                    // Each selected photo is inserted at index i, so new photos go to the front in
                    // selection order and push the add-button entry along. For example, grid [A,
                    // +] plus pick [B, C] gives grid [B, C, A, +] and path [B, C, A].
                    for (int i = 0; i < selectList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("image", selectList.get(i).getPath());
                        // HashMap equality compares contents, so a path already in the grid is
                        // skipped in both lists, which keeps them aligned.
                        if (!imagesData.contains(map)) {
                            imagesData.add(i, map);
                            path.add(i, selectList.get(i).getPath());
                        }
                    }
                    imagesAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Undoes the receiver registration from initListener and stops the client started in
     * initLocation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        mLocationClient.stop();
    }

    /**
     * 时间修改
     */
    private void changeDateTime() {
        // The picker shows only year, month and day, with empty unit labels, and opens at today.
        // The chosen date is formatted by Utils.formatDate, the same format initData uses for the
        // default text.
        timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String dateTime = Utils.formatDate(date);
                add_interview_tv_time.setText(dateTime);
            }
        })
                .setContentSize(22)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .setCancelText("取消")
                .setSubmitText("确定")
                .build();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        timePickerView.setDate(calendar);
        timePickerView.show();
    }

    /**
     * 走访类型
     */
    private void changeInterviewType(final List<String> item) {
        // options1 is the row index in item, so item must be the same list handed to setPicker
        // below; only the first column is read.
        OptionsPickerView typePickerView = new OptionsPickerView.Builder(this,
                new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        String type = item.get(options1);
                        add_interview_tv_type.setText(type);
                    }
                })
                .setLinkage(true)
                .setContentTextSize(22)
                .setCancelText("取消")
                .setSubmitText("确定")
                .build();
        typePickerView.setPicker(item);
        typePickerView.show();
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        // 声明LocationClient类
        mLocationClient = new LocationClient(getApplicationContext());
        // Address info is requested so that each fix carries the text shown in the address field
        // and sent with the visit.
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);// 设置是否需要地址信息
        mLocationClient.setLocOption(option);
        // 注册监听函数
        MyLocationListener myListener = new MyLocationListener();
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.start();
    }

    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation bdLocation) {
            // Each callback replaces the stored fix, so a submission always uses the most recent
            // one.
            location = bdLocation;

            String addr = location.getAddrStr();
            LogUtils.e("addr" + addr);
            add_interview_tv_address.setText(addr);
        }
    }

    /**
     * 提交走访信息
     */
    private void addInterviewInfo() {
        // Checks run in the order title, visitors, address and stop at the first empty one; the
        // visit type and description are sent even when empty.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MyApplication.userId);
        String title = add_interview_et_title.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            toast("走访标题不能为空！");
            return;
        }
        params.put("title", title);
        String visitors = add_interview_et_target.getText().toString().trim();
        if (TextUtils.isEmpty(visitors)) {
            toast("走访对象不能为空！");
            return;
        }
        params.put("visitors", visitors);
        params.put("visitCategory", add_interview_tv_type.getText().toString().trim());
        // In this code only MyLocationListener fills the address field, so a non-empty value shows
        // that location holds a fix. The address actually sent is read again from location, not
        // from the field.
        String address = add_interview_tv_address.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            toast("请检查GPS是否打开");
            return;
        }
        params.put("address", location.getAddrStr());
        // Longitude comes first, then latitude, joined by a comma: 116.39 and 39.9 give
        // "116.39,39.9".
        params.put("location", location.getLongitude() + "," + location.getLatitude());
        params.put("content", add_interview_et_content.getText().toString().trim());
        //图片转 Base64 字符串上传
        if (path != null) {
            List<String> images = new ArrayList<>();
            // Photos are encoded in path order, which matches the grid minus the add-button entry;
            // one unreadable photo aborts the whole submission.
            for (String uri : path) {
                try {
                    images.add(ImageUtils.bitmap2StrByBase64(ImageUtils.getBitmapLocal(uri)));
                } catch (Exception e) {
                    e.printStackTrace();
                    toast("图片读取失败！");
                    return;
                }
            }
            params.put("images", images);
        }

        LogUtils.e("params:" + params.toString());

        // A 200 reply shows the server's message and closes the screen; any other code leaves the
        // form open for another try.
        RetrofitUtils.getInstance().publish(params).enqueue(new Callback<CommonData<Object>>() {
            @Override
            public void onResponse(Call<CommonData<Object>> call, Response<CommonData<Object>> response) {
                LogUtils.e("response:" + response.body());
                CommonData<Object> commonData = response.body();
                if (commonData != null) {
                    if (200 == commonData.getCode()) {
                        toast(commonData.getMsg());
                        finish();
                    } else {
                        toast(commonData.getMsg());
                    }
                } else {
                    toast("网络异常！");
                }
            }

            @Override
            public void onFailure(Call<CommonData<Object>> call, Throwable t) {
                LogUtils.e("失败：" + t.getMessage());
                toast(getString(R.string.error_response_500) + t.getMessage());
            }
        });
    }

    /**
     * 添加图片
     */
    private void initGridView() {
        // Nested scrolling is turned off only on Lollipop and later, where the method exists, so
        // the grid does not take part in its parent's nested scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            add_interview_gv_images.setNestedScrollingEnabled(false);
        }
        add_interview_gv_images.setFocusable(false);
        // The list starts with only the add-button entry, stored as a resource Integer.
        imagesData = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("image", R.mipmap.ic_add_interview_add);
        imagesData.add(map);
        int res = R.layout.item_add_interview_image;//布局xml
        String from[] = new String[]{"image"};//与数据源的键对应
        int to[] = new int[]{R.id.item_add_interview_iv_image};//与布局xml组件id对应
        // SimpleAdapter sends Integer values to setImageResource and String values to this
        // setViewImage overload, so only photo paths reach it; it loads each path as a file URI.
        imagesAdapter = new SimpleAdapter(this, imagesData, res, from, to) {
            @Override
            public void setViewImage(ImageView v, String value) {
                LogUtils.e("value:" + value);
                v.setImageURI(Uri.fromFile(new File(value)));
            }
        };
        add_interview_gv_images.setAdapter(imagesAdapter);
        LogUtils.e("imagesAdapter.getCount():" + imagesAdapter.getCount());
        add_interview_gv_images.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the add button, so a long press on it offers no delete.
                if (position != imagesData.size() - 1) {
                    deleteImage(position);
                }
                return false;
            }
        });
        add_interview_gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the last cell, the add button, opens the picker; tapping a photo does
                // nothing.
                if (position == imagesData.size() - 1) {
                    multiImageSelector();
                }
            }
        });
    }

    /**
     * Nothing changes unless the user confirms in the dialog.
     */
    private void deleteImage(final int position) {
        CommonDialog commonDialog = new CommonDialog(this, R.style.common_dialog,
                "确定要删除当前图片吗？", new CommonDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    dialog.dismiss();
                    // The same index is removed from both lists to keep them aligned; the position
                    // is below the add-button index, so path holds an entry there.
                    imagesData.remove(position);
                    path.remove(position);
                    imagesAdapter.notifyDataSetChanged();
                }
            }
        }).setTitle("提示");
        commonDialog.show();
    }


}
