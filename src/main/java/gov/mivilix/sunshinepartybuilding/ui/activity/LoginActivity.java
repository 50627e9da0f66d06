/*
 * Shows a phone-and-password login form and sends the pair to the login service through Retrofit.
 * On a response with code 200 it records the user in MyApplication.sp, in the static fields of
 * MyApplication and in the LitePal table, then opens MainActivity and finishes. autoLogin, run
 * while listeners are set up, skips the form when a user name is already stored. The userId placed
 * in MyApplication here is the key MainActivity later uses to look up the stored user.
 */
package gov.mivilix.sunshinepartybuilding.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.application.MyApplication;
import gov.mivilix.sunshinepartybuilding.bean.UserBean;
import gov.mivilix.sunshinepartybuilding.database.CommonData;
import gov.mivilix.sunshinepartybuilding.service.RetrofitUtils;
import gov.mivilix.sunshinepartybuilding.utils.DataCheckUtils;
import gov.mivilix.sunshinepartybuilding.utils.LogUtils;

import org.litepal.crud.DataSupport;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {
    /**
     * Keeps the activity as a Context so Intents can be built inside listeners and callbacks,
     * where this would mean the inner object.
     */
    private Context context = this;

    private EditText login_et_phone;
    private EditText login_et_password;
    private TextView login_tv_login;
    private TextView login_tv_register;
    private TextView login_tv_find_password;


    private TextView center_toolbar;  //ToolBar中间的标题控件

    private SharedPreferences sp;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        center_toolbar = findViewById(R.id.center_toolbar);
        login_et_phone = findViewById(R.id.login_et_phone);
        login_et_password = findViewById(R.id.login_et_password);

        login_tv_login = findViewById(R.id.login_tv_login);
        login_tv_register = findViewById(R.id.login_tv_register);
        login_tv_find_password = findViewById(R.id.login_tv_find_password);
    }

    @Override
    protected void initListener() {
        // The activity itself is the listener for all three views, and processClick tells them
        // apart by view id.
        login_tv_login.setOnClickListener(this);
        login_tv_register.setOnClickListener(this);
        login_tv_find_password.setOnClickListener(this);

        // Running autoLogin here means a returning user never uses the form: MainActivity opens
        // and this activity finishes.
        autoLogin();
    }

    @Override
    protected void initData() {
        center_toolbar.setText("登录");
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.login_tv_login:  //登录
                login();
                break;
            case R.id.login_tv_register: //跳转到注册页面
                Intent intent_register = new Intent(context, RegisterActivity.class);
                startActivity(intent_register);
                break;
            case R.id.login_tv_find_password:  //跳转到找回密码界面
                Intent intent_find = new Intent(context, FindPasswordActivity.class);
                startActivity(intent_find);
                break;
        }
    }



    private void login() {
        //获取手机号码和密码[字符串]
        String phone = login_et_phone.getText().toString().trim();
        String password = login_et_password.getText().toString().trim();

        //检查手机号码和密码合法性
        DataCheckUtils.checkPhone(phone);
        DataCheckUtils.checkPassword(password);

        LogUtils.e("phone"+phone);

        // The request runs asynchronously, and its result arrives in the callback. Only code 200
        // counts as success; any other code shows the server's msg as a toast.
        RetrofitUtils.getInstance().login(phone, password).enqueue(new Callback<CommonData<UserBean>>() {
            @Override
            public void onResponse(Call<CommonData<UserBean>> call, Response<CommonData<UserBean>> response) {
                LogUtils.e("response:"+response.body());
                // A missing body is reported with the generic error string.
                if (response == null || response.body() == null) {
                    toast(getString(R.string.error_response_500));
                } else {
                    if (200 == response.body().getCode()) {
                        toast("登录成功！");
                        handlerData(response.body());
                    } else {
                        toast(response.body().getMsg());
                    }
                }
            }
            @Override
            public void onFailure(Call<CommonData<UserBean>> call, Throwable t) {
                LogUtils.e("失败！"+t.getMessage());
                // A network or parsing failure shows the generic error string followed by the
                // Throwable's message.
                toast(getString(R.string.error_response_500)+t.getMessage());
            }
        });
    }

    /**
     * Deletes rows with this userId first, so the save below leaves one row for the user, since
     * MainActivity reads only the first match. The steps run in order: write preferences, set the
     * MyApplication fields, commit, save the bean, then open MainActivity.
     */
    private void handlerData(CommonData<UserBean> body) {
        //先清除指定的数据
        DataSupport.deleteAll(UserBean.class, "userId=?", body.getData().getUserId());

        //将个人信息保存到sp
        UserBean userBean = body.getData();
        // commit writes synchronously before it returns, so a later autoLogin finds userName even
        // if the app stops right after this.
        SharedPreferences.Editor edit = MyApplication.sp.edit();
        edit.putString("userId", userBean.getUserId());
        edit.putString("userName", userBean.getUserName());
        edit.putString("groupName", userBean.getGroupName());

        //将sp数据保存到application
        MyApplication.userId=userBean.getUserId();
        MyApplication.groupName=userBean.getGroupName();

        //提交sp
        edit.commit();

        /**存入数据库中*/
        userBean.save();

        /**跳转到MainActivity*/
        startMain();
    }

    /**
     * finish removes the login screen from the back stack, so pressing back in MainActivity does
     * not return here.
     */
    private void startMain() {
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 当登录成功过，就记录登录信息，
     * 如果上次并未退出登录，则不用登录Activity，直接点入MainActivity
     */
    private void autoLogin() {
        // The empty default covers a missing key: with no stored name, the login form stays on
        // screen.
        String userName = MyApplication.sp.getString("userName", "");
        if (!userName.isEmpty()) {
            startMain();
        }
    }

}
