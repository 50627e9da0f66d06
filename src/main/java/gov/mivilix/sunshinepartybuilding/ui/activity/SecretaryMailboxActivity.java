/*
 * Lets a user file an event report: the screen collects place, participants and a description from
 * text fields, plus a date from a year-month-day wheel, then sends them in one request and closes
 * itself when the server answers with code 200. The time label starts at today's date and each
 * pick overwrites it, so the submitted eventtime is whatever the label shows at commit time.
 * Validation stops at the first blank field. The toolbar title comes from the "columnName" intent
 * extra.
 */
package gov.mivilix.sunshinepartybuilding.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.application.MyApplication;
import gov.mivilix.sunshinepartybuilding.database.CommonData;
import gov.mivilix.sunshinepartybuilding.service.RetrofitUtils;
import gov.mivilix.sunshinepartybuilding.utils.LogUtils;
import gov.mivilix.sunshinepartybuilding.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SecretaryMailboxActivity extends BaseActivity {

    private TextView center_toolbar;
    private ImageView right_toolbar;
    private LinearLayout secretary_mailbox_ll_time;
    /**
     * A new picker is built on every tap of the time row, and only the latest instance is kept
     * here.
     */
    private TimePickerView timePickerView;
    private TextView secretary_mailbox_tv_time;
    private EditText secretary_mailbox_et_address;
    private EditText secretary_mailbox_et_personnel;
    private EditText secretary_mailbox_et_content;
    private TextView secretary_mailbox_tv_commit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_secretary_mailbox;
    }

    @Override
    protected void initView() {
        center_toolbar = findViewById(R.id.center_toolbar);
        right_toolbar = findViewById(R.id.right_toolbar);
        secretary_mailbox_et_address = findViewById(R.id.secretary_mailbox_et_address);
        secretary_mailbox_tv_time = findViewById(R.id.secretary_mailbox_tv_time);
        secretary_mailbox_ll_time = findViewById(R.id.secretary_mailbox_ll_time);
        secretary_mailbox_et_personnel = findViewById(R.id.secretary_mailbox_et_personnel);
        secretary_mailbox_et_content = findViewById(R.id.secretary_mailbox_et_content);
        secretary_mailbox_tv_commit = findViewById(R.id.secretary_mailbox_tv_commit);
    }

    @Override
    protected void initListener() {
        secretary_mailbox_ll_time.setOnClickListener(this);
        secretary_mailbox_tv_commit.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        String columnName = getIntent().getStringExtra("columnName");

        center_toolbar.setText(columnName);

        // Pre-fills today's date, so a report sent without picking still carries an eventtime in
        // the same format the picker writes.
        secretary_mailbox_tv_time.setText(Utils.formatDate(new Date()));
    }

    @Override
    protected void processClick(View v) {

        switch (v.getId()) {

            case R.id.secretary_mailbox_ll_time:
                changeDateTime();
                break;

            case R.id.secretary_mailbox_tv_commit:
                commitMessage();
                break;

            default:
                break;
        }
    }

    // 显示时间选择器
    private void changeDateTime() {


        // The type mask turns on only the year, month and day wheels, so the user does not choose
        // a time of day. The result goes through Utils.formatDate, the same as the initial label.
        timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // 选中事件回调
                String dateTime = Utils.formatDate(date);
                secretary_mailbox_tv_time.setText(dateTime);
            }
        }).setContentSize(22)//设置滚轮文字大小
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .setCancelText("取消")
                .setSubmitText("确定").build();

        // The wheels open on the current date, not on the date already shown in the label.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        timePickerView.setDate(calendar);
        timePickerView.show();
    }

    // 提交事件信息
    private void commitMessage() {

        // 创建参数
        Map<String, Object> params = new HashMap<>();
        // userId goes into the map before validation, but the whole map is dropped if any field is
        // blank.
        params.put("userId", MyApplication.userId);

        String address = secretary_mailbox_et_address.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            toast("请输入事件发生地点！");
            return;
        } else {
            params.put("address", address);
        }

        String personnel = secretary_mailbox_et_personnel.getText().toString().trim();
        if (TextUtils.isEmpty(personnel)) {
            toast("请输入事件参与人员！");
            return;
        } else {
            // The participants field is sent under the key "subject".
            params.put("subject", personnel);
        }

        String content = secretary_mailbox_et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toast("请描述事件经过！");
            return;
        } else {
            params.put("content", content);
        }

        // The label is read as-is. It holds either today's date from initData or the last picked
        // date, so it has no emptiness check.
        String time = secretary_mailbox_tv_time.getText().toString();
        params.put("eventtime", time);

        // The callback is raw-typed, so the body is cast to CommonData. A non-200 code only shows
        // the server's message and keeps the form open for another try.
        RetrofitUtils.getInstance().sendMessage(params).enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                CommonData body = (CommonData) response.body();
                LogUtils.e("body:" + body);
                // Retrofit leaves body() null for unsuccessful HTTP statuses, and that case falls
                // to the generic error string.
                if (null != body) {

                    // 接口返回成功
                    if (200 == body.getCode()) {

                        toast(body.getMsg());

                        // 成功后关闭页面
                        sendSuccessful();

                    } else {
                        toast(body.getMsg());
                    }
                } else {
                    toast(getString(R.string.error_response_500));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Network and conversion failures append the exception message to the same generic
                // error.
                toast(getString(R.string.error_response_500) + t.getMessage());
            }
        });
    }

    /**
     * Only closes the screen, because the caller has already shown the success toast.
     */
    private void sendSuccessful() {
        finish();
    }
}
