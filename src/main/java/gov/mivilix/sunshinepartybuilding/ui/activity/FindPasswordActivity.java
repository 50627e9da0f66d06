/*
 * Resets a forgotten password by phone number in two steps. The get-code view sends the trimmed
 * phone through RetrofitUtils.sms, and the commit view sends the phone, the new password and the
 * typed code through forgetpwd. Both requests run asynchronously, and their Retrofit callbacks
 * toast the outcome. A reset reply with code 200 clears the stored "userName", opens LoginActivity
 * and finishes this screen. The two steps share nothing but the text fields, so the code field has
 * to be filled before committing.
 */
package gov.mivilix.sunshinepartybuilding.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.application.MyApplication;
import gov.mivilix.sunshinepartybuilding.database.CommonData;
import gov.mivilix.sunshinepartybuilding.service.RetrofitUtils;
import gov.mivilix.sunshinepartybuilding.utils.DataCheckUtils;
import gov.mivilix.sunshinepartybuilding.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindPasswordActivity extends BaseActivity {

    private TextView center_toolbar;
    private EditText find_password_et_phone;
    private EditText find_password_et_code;
    private EditText find_password_et_password;
    private TextView find_password_tv_get_code;
    private TextView find_password_tv_commit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_password;
    }

    @Override
    protected void initView() {
        center_toolbar = findViewById(R.id.center_toolbar);
        find_password_et_phone = findViewById(R.id.find_password_et_phone);
        find_password_et_code = findViewById(R.id.find_password_et_code);
        find_password_et_password = findViewById(R.id.find_password_et_password);
        find_password_tv_get_code = findViewById(R.id.find_password_tv_get_code);
        find_password_tv_commit = findViewById(R.id.find_password_tv_commit);
    }

    @Override
    protected void initListener() {
        find_password_tv_get_code.setOnClickListener(this);
        find_password_tv_commit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        center_toolbar.setText("找回密码");
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.find_password_tv_get_code:
                //获取验证码
                getCheckCode();
                break;
            case R.id.find_password_tv_commit:
                //找回密码
                findPassword();
                break;
        }
    }

    public void getCheckCode() {
        String phone = find_password_et_phone.getText().toString().trim();
        // The trimmed phone goes through DataCheckUtils.checkPhone before the sms request is
        // enqueued. Nothing here disables the get-code view, so each tap sends another request.
        DataCheckUtils.checkPhone(phone);

        RetrofitUtils.getInstance().sms(phone).enqueue(new Callback<CommonData<Object>>() {
            @Override
            public void onResponse(Call<CommonData<Object>> call, Response<CommonData<Object>> response) {
                LogUtils.e("response:" + String.valueOf(response.body()));

                CommonData<Object> body = response.body();
                // A null body, as Retrofit returns for a non-2xx reply, gets the generic network
                // toast. Code 200 gets a success toast, and any other code shows the server's own
                // message.
                if (body == null) {
                    toast("网络异常！");
                } else if (200 == body.getCode()) {
                    toast("获取验证码成功！");
                } else {
                    toast(body.getMsg());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                LogUtils.e("失败" + t.getMessage());
            }
        });
    }

    /**
     * 找回密码
     */
    private void findPassword() {

        String phone = find_password_et_phone.getText().toString().trim();
        String password = find_password_et_password.getText().toString().trim();
        // The code is read but not passed to DataCheckUtils, so an empty code is still sent to
        // forgetpwd.
        String code = find_password_et_code.getText().toString().trim();

        DataCheckUtils.checkPhone(phone);
        DataCheckUtils.checkPassword(password);

        RetrofitUtils.getInstance().forgetpwd(phone, password, code).enqueue(new Callback<CommonData<Object>>() {
            @Override
            public void onResponse(Call<CommonData<Object>> call, Response<CommonData<Object>> response) {
                LogUtils.e("body:" + String.valueOf(response.body()));

                if (response.body() == null) {
                    LogUtils.e("网络异常！");
                    toast("网络异常！");
                } else {
                    handlerData(response.body());
                }

            }

            @Override
            public void onFailure(Call<CommonData<Object>> call, Throwable t) {
                LogUtils.e("失败" + t.getMessage());
                toast("失败" + t.getMessage());
            }
        });
    }

    private void handlerData(CommonData body) {
        // Success is handled as on the change-password screen. Code 200 overwrites "userName" with
        // an empty string, commits it synchronously and hands over to LoginActivity, whose Intent
        // is built here from the application context.
        if (200 == body.getCode()) {
            toast("密码修改成功！请登录");
            MyApplication.sp.edit().putString("userName", "").commit();
            this.startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            this.finish();
        } else {
            toast(body.getMsg());
        }
    }

}
