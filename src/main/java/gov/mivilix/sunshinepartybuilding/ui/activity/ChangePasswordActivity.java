/*
 * Lets a signed-in user change their password. A tap on the commit view reads the three text
 * fields and runs them through DataCheckUtils. It then sends the old and new password with
 * MyApplication.userId through RetrofitUtils.modifyPwd. The reply arrives asynchronously: a body
 * with code 200 clears the stored "userName", opens LoginActivity and closes this screen. Any
 * other code shows the server message, and a transport failure shows the 500 error string followed
 * by the exception message.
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends BaseActivity {

    private TextView center_toolbar;
    private EditText change_password_et_old_password;
    private EditText change_password_et_new_password;
    private EditText change_password_et_confirm_password;
    private TextView change_password_tv_commit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void initView() {
        center_toolbar = findViewById(R.id.center_toolbar);
        change_password_et_old_password = findViewById(R.id.change_password_et_old_password);
        change_password_et_new_password = findViewById(R.id.change_password_et_new_password);
        change_password_et_confirm_password = findViewById(R.id.change_password_et_confirm_password);
        change_password_tv_commit = findViewById(R.id.change_password_tv_commit);
    }

    @Override
    protected void initListener() {
        change_password_tv_commit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        center_toolbar.setText("修改密码");
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.change_password_tv_commit:
                //修改密码
                modifyPassword();
                break;
        }
    }

    /**
     * 修改密码
     */
    private void modifyPassword() {
        // Each value is trimmed, so spaces typed before or after the text in a field are never
        // part of the password that is sent.
        String oldPassword = change_password_et_old_password.getText().toString().trim();
        String newPassword = change_password_et_new_password.getText().toString().trim();
        String confirmPassword = change_password_et_confirm_password.getText().toString().trim();

        DataCheckUtils.checkPassword(oldPassword);
        DataCheckUtils.checkPassword(newPassword);
        DataCheckUtils.checkPassword(confirmPassword);
        DataCheckUtils.confirmPassword(newPassword, confirmPassword);
        // Stops here without a request when the two new-password fields differ. Because of the
        // trimming above, "abc" and "abc " count as equal and pass this check.
        if (!confirmPassword.equals(newPassword)) {
            return;
        }

        // The third field, confirmPassword, goes to the server as the new password; it equals
        // newPassword.
        RetrofitUtils.getInstance().modifyPwd(MyApplication.userId, oldPassword, confirmPassword).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // The Callback is raw, so the body has to be cast. A null body, which Retrofit
                // gives for a non-2xx reply, skips handlerData.
                CommonData body = (CommonData) response.body();
                DataCheckUtils.checkResponse(body);

                if (body != null) {
                    handlerData(body);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                toast(getString(R.string.error_response_500) + t.getMessage());
            }
        });
    }

    private void handlerData(CommonData body) {
        // Only code 200 counts as success. The "userName" preference is overwritten with an empty
        // string and committed synchronously before LoginActivity starts, and finish removes this
        // screen from the back stack.
        if (200 == body.getCode()) {
            toast("密码修改成功，请重新登录！");
            MyApplication.sp.edit().putString("userName", "").commit();
            this.startActivity(new Intent(this, LoginActivity.class));
            this.finish();
        } else {
            toast(body.getMsg());
        }
    }

}
