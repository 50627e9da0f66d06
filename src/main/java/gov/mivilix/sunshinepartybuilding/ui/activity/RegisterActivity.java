/*
 * Registration form with these fields: phone, SMS code, password and its confirmation, and a
 * user-type choice whose party-member option shows extra name and ID-card fields. It also has an
 * agreement checkbox. Focus listeners check each field as it loses focus, but they only show a
 * toast and never block sending. registerUser makes its own checks for the agreement and the
 * password match. It then posts the fields as a map and, on code 200, opens the login screen and
 * closes this one. getCheckCode asks the server to send an SMS code to the entered phone.
 */
package gov.mivilix.sunshinepartybuilding.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.database.CommonData;
import gov.mivilix.sunshinepartybuilding.service.RetrofitUtils;
import gov.mivilix.sunshinepartybuilding.utils.DataCheckUtils;
import gov.mivilix.sunshinepartybuilding.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity {
    private TextView center_toolbar;//标题
    private Context context = this;
    private EditText register_et_number;
    private EditText register_et_code;
    private TextView register_tv_get_code;
    private EditText register_et_password;
    private EditText register_et_confirm_password;
    private RadioGroup register_rg_type;
    private LinearLayout register_ll_change_type;
    private EditText register_et_name;
    private EditText register_et_id_card;
    private CheckBox register_cb_agreement;
    private TextView register_tv_agreement;
    private TextView register_tv_register;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        center_toolbar = findViewById(R.id.center_toolbar);
        register_et_number = findViewById(R.id.register_et_number);
        register_et_code = findViewById(R.id.register_et_code);
        register_tv_get_code = findViewById(R.id.register_tv_get_code);
        register_et_password = findViewById(R.id.register_et_password);
        register_et_confirm_password = findViewById(R.id.register_et_confirm_password);
        register_rg_type = findViewById(R.id.register_rg_type);
        register_ll_change_type = findViewById(R.id.register_ll_change_type);
        register_et_name = findViewById(R.id.register_et_name);
        register_et_id_card = findViewById(R.id.register_et_id_card);
        register_cb_agreement = findViewById(R.id.register_cb_agreement);
        register_tv_agreement = findViewById(R.id.register_tv_agreement);
        register_tv_register = findViewById(R.id.register_tv_register);
    }

    @Override
    protected void initListener() {
        register_tv_get_code.setOnClickListener(this);
        register_tv_agreement.setOnClickListener(this);
        register_tv_register.setOnClickListener(this);
        // The name and ID-card block is hidden for the ordinary-user choice and shown for the
        // party-member choice.
        register_rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (R.id.register_rb_people == checkedId) {
                    register_ll_change_type.setVisibility(View.GONE);
                } else if (R.id.register_rb_party_member == checkedId) {
                    register_ll_change_type.setVisibility(View.VISIBLE);
                }
            }
        });
        // The listener is set before this call, so selecting the default ordinary-user choice also
        // runs it and hides the extra fields at start.
        register_rg_type.check(R.id.register_rb_people);
        // Attaches the lose-focus checks to the phone, code, confirm-password, name and ID-card
        // fields.
        dataCheck();
    }

    @Override
    protected void initData() {
        center_toolbar.setText("注册");
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.register_tv_get_code://获取验证码
                getCheckCode();
                break;
            case R.id.register_tv_agreement://服务协议
                Intent intent = new Intent(context, AgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.register_tv_register://注册
                registerUser();
                break;
            default:
                break;
        }
    }

    //获取验证码
    public void getCheckCode() {
        String phone = register_et_number.getText().toString().trim();
        DataCheckUtils.checkPhone(phone);
        // Requests an SMS code for the trimmed phone. Code 200 shows a success toast, any other
        // code shows the server's message, and a null body shows the generic error.
        RetrofitUtils.getInstance().sms(phone).enqueue(new Callback<CommonData<Object>>() {
            @Override
            public void onResponse(Call<CommonData<Object>> call, Response<CommonData<Object>> response) {
                LogUtils.e("response:" + String.valueOf(response.body()));
                CommonData<Object> body = response.body();
                if (body != null) {
                    if (200 == body.getCode()) {
                        toast("获取验证码成功！");
                    } else {
                        toast(body.getMsg());
                    }
                } else {
                    toast(getString(R.string.error_response_500));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // The generic error text is followed directly by the exception message, with no
                // separator.
                toast(getString(R.string.error_response_500) + t.getMessage());
                LogUtils.e("失败" + t.getMessage());
            }
        });
    }

    //注册
    private void registerUser() {
        // Nothing is read or sent until the agreement box is ticked.
        if (!register_cb_agreement.isChecked()) {
            toast("请阅读服务并同意服务协议");
        } else {
            Map<String, Object> params = new HashMap<>();
            //手机号
            String phone = register_et_number.getText().toString().trim();
            // The phone number is sent under the key "username".
            params.put("username", phone);
            //密码
            String password = register_et_password.getText().toString().trim();
            String confirmPassword = register_et_confirm_password.getText().toString().trim();
            // Both values are trimmed before the comparison, so "abc " and "abc" count as equal
            // here. A mismatch returns before any request is made.
            if (!password.equals(confirmPassword)) {
                toast("两次输入的密码不同！");
                return;
            }
            params.put("password", password);
            //验证码
            String code = register_et_code.getText().toString().trim();
            // The code is sent whatever its length; the 4-character check exists only in the focus
            // listener.
            params.put("verify", code);
            int checkedRadioButtonId = register_rg_type.getCheckedRadioButtonId();
            LogUtils.e("checkedRadioButtonId" + checkedRadioButtonId);
            // Party members are sent group "2" plus realName and cardId. Anyone else is sent group
            // "1" with no name or card keys, even if those fields hold text.
            if (checkedRadioButtonId == R.id.register_rb_party_member) {
                //党员2，群众1
                params.put("group", "2");
                //姓名
                String realName = register_et_name.getText().toString().trim();
                //身份证
                String cardId = register_et_id_card.getText().toString().trim();
                params.put("realName", realName);
                params.put("cardId", cardId);
            } else {
                params.put("group", "1");
            }
            // Only the key names are logged, not the values.
            LogUtils.e("params:" + params.keySet());
            RetrofitUtils.getInstance().register(params).enqueue(new Callback() {
                @SuppressWarnings("unchecked")
                @Override
                public void onResponse(Call call, Response response) {
                    LogUtils.e("response" + String.valueOf(response.body()));
                    if (response.body() == null) {
                        toast(getString(R.string.error_response_500));
                    } else {
                        CommonData<Object> body = (CommonData<Object>) response.body();
                        // On success the server's message is shown, login opens, and finish
                        // removes the form so Back does not return to it.
                        if (200 == body.getCode()) {
                            toast(body.getMsg());
                            startActivity(new Intent(context, LoginActivity.class));
                            finish();
                        } else {
                            toast(body.getMsg());
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    toast(getString(R.string.error_response_500) + t.getMessage());
                }
            });
        }
    }

    //验证
    private void dataCheck() {
        //手机号
        register_et_number.setOnFocusChangeListener(new EditFocusChangeListener());
        //验证码
        register_et_code.setOnFocusChangeListener(new EditFocusChangeListener());
        //确认密码
        register_et_confirm_password.setOnFocusChangeListener(new EditFocusChangeListener());
        //姓名
        register_et_name.setOnFocusChangeListener(new EditFocusChangeListener());
        //身份证号
        register_et_id_card.setOnFocusChangeListener(new EditFocusChangeListener());
    }

    /**
     * Runs when one of the form fields loses focus and warns with a toast if the content looks
     * wrong. It does not clear the field or stop registration. Phone must be 11 characters, code
     * 4, and ID card 18; only lengths are checked, not the characters. Confirm-password must equal
     * password, and the name must match the pattern below.
     */
    class EditFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The cast holds because dataCheck attaches this listener only to EditText fields.
            String content = ((EditText) v).getText().toString();
            // Checks run only when focus leaves a field, not when it arrives.
            if (!hasFocus) {
                switch (v.getId()) {
                    case R.id.register_et_number:
                        if (11 != content.length()) {
                            toast("您输入的手机号有误！");
                        }
                        break;
                    case R.id.register_et_code:
                        if (4 != content.length()) {
                            toast("您输入的验证码有误！");
                        }
                        break;
                    case R.id.register_et_confirm_password:
                        // Unlike registerUser, nothing is trimmed here, so "abc " against "abc"
                        // warns on focus loss yet passes when submitted.
                        String password = register_et_password.getText().toString();
                        if (!password.equals(content)) {
                            toast("两次输入的密码不同！");
                        }
                        break;
                    case R.id.register_et_name:
                        // One or more characters in the range 一 to 龥 of CJK ideographs, and
                        // nothing else. An empty name, Latin letters, digits or spaces all fail.
                        String regex = "[一-龥]+";
                        Pattern p = Pattern.compile(regex);
                        Matcher m = p.matcher(content);
                        if (!m.matches()) {
                            toast("您输入的名字不符合规范！");
                        }
                        break;
                    case R.id.register_et_id_card:
                        if (18 != content.length()) {
                            toast("您输入的身份证号有误！");
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    }

}
