/*
 * Hosts the main screen with a bottom tab bar. The home, introduction and personal-centre tabs
 * replace the fragment in main_fl_content. The interview tab instead opens InterviewActivity for a
 * result and reruns initData on return. That tab is made visible only when the stored user for
 * MyApplication.userId belongs to group "党员干部". Location and phone-state permissions are requested
 * with code 22, and the Baidu map SDK is initialized once they are settled. A second back press
 * within 2000 ms closes the activity.
 */
package gov.mivilix.sunshinepartybuilding.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.application.MyApplication;
import gov.mivilix.sunshinepartybuilding.bean.UserBean;
import gov.mivilix.sunshinepartybuilding.ui.fragment.HomeFragment;
import gov.mivilix.sunshinepartybuilding.ui.fragment.IntroductionFragment;
import gov.mivilix.sunshinepartybuilding.ui.fragment.OwnFragment;
import gov.mivilix.sunshinepartybuilding.utils.LogUtils;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 主界面
 *
 */
public class MainActivity extends BaseActivity {
    private Context context=this;
    private RadioGroup main_rg;  //底部RadioGroup
    private RadioButton main_rb_home;  //底部RadioButton 主页
    private RadioButton main_rb_interview;  //底部RadioButton 面对面谈话
    private RadioButton main_rb_introduction; //底部RadioButton 掌上介绍
    private RadioButton main_rb_own;  //底部RadioButton 个人中心

    /**
     * Starting at 0 makes the first back press always show the toast, because the current time
     * minus 0 is far above 2000.
     */
    private long exitTime=0;  //连续点击返回二次退出


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        main_rg= findViewById(R.id.main_rg);
        main_rb_home= findViewById(R.id.main_rb_home);
        main_rb_interview= findViewById(R.id.main_rb_interview);
        main_rb_introduction= findViewById(R.id.main_rb_introduction);
        main_rb_own= findViewById(R.id.main_rb_own);
    }

    @Override
    protected void initListener() {
        main_rb_home.setOnClickListener(this);
        main_rb_interview.setOnClickListener(this);
        main_rb_introduction.setOnClickListener(this);
        main_rb_own.setOnClickListener(this);

        // The permission request starts during listener setup, and any system dialog appears over
        // the first screen.
        applyPermission();
    }

    @Override
    protected void initData() {
        // Checks the home button so the bar matches the HomeFragment added on the next line.
        main_rg.check(R.id.main_rb_home);  //checked
        addFragment(new HomeFragment());


        /*登录时groupName为【党员干部】时，才能访问面对面谈话*/
        List<UserBean> all = DataSupport.where("userId=?", MyApplication.userId).find(UserBean.class);
        UserBean userBean = all.get(0);
        // Otherwise visibility stays as the layout sets it. This code only ever shows the button
        // and never hides it again.
        if (userBean!=null && "党员干部".equals(userBean.getGroupName())){
            main_rb_interview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()){
            case R.id.main_rb_home:  //主页
                // Each tap builds a new fragment instance and replace drops the old one, so a
                // tab's state is not kept between switches.
                addFragment(new HomeFragment());
                break;
            case R.id.main_rb_interview:  //面对面谈话
                Intent intent=new Intent(context, InterviewActivity.class);
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(intent, 1);
                break;
            case R.id.main_rb_introduction:  //掌上介绍
                addFragment(new IntroductionFragment());
                break;
            case R.id.main_rb_own:  //个人中心
                addFragment(new OwnFragment());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code reruns initData. That resets the bar to home, replaces the content with
        // a new HomeFragment and checks the interview button's visibility again.
        if (requestCode==1){
            initData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The SDK is initialized for request 22 whatever grantResults holds.
        if (requestCode==22){
            SDKInitializer.initialize(MyApplication.context);
        }

    }

    @Override
    public void onBackPressed() {
        // Example: exitTime 0 and a press at 10000 gives 10000 > 2000, so the toast shows and
        // exitTime becomes 10000. A press at 11500 gives 1500 and finishes. A press at 12500
        // instead gives 2500 and shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) { //比较两次按键时间差
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish(); //如果两次按键时间间隔小于2000毫秒，则退出
        }
    }

    /*
     * 添加新的Fragment到Activity中
     */
    public void addFragment(Fragment fragment){
        FragmentManager fragmentManager = getSupportFragmentManager(); //支持低版本,4.0版本之前需要继承FragmentActivity
        // commit schedules the transaction; the fragment manager runs it later, not inside this
        // call.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        //replace 实现原理中存在先remove掉已经add的Fragment,然后add新的Fragment
        fragmentTransaction.replace(R.id.main_fl_content,fragment);

        //必须调用这个，replace/add才会生效
        fragmentTransaction.commit();
    }

    /**
     * Makes one request, 22, since a second request while one is pending is dropped: location
     * and phone state when location is missing, else phone state alone. The map SDK starts now if
     * both are already granted, otherwise in onRequestPermissionsResult.
     */
    private void applyPermission() {
        int locationPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int phoneStatePermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {     //获取定位权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_SETTINGS}, 22);
        } else if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {    //获取地图显示权限
            LogUtils.e("----------------1-----------------");
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_SETTINGS}, 22);

        } else {
            // Both permissions are already held, so no result callback will come, and the SDK must
            // be initialized here.
            SDKInitializer.initialize(MyApplication.context);
            LogUtils.e("----------------2-----------------");
        }
    }
}
