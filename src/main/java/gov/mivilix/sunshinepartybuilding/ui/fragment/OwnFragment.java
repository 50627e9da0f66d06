/*
 * Personal center screen: it loads the logged-in user from the local database and shows user name,
 * group, nickname and avatar. From here the user can change the avatar or nickname, open the
 * password screen, or log out. Changes go to the server through the shared Retrofit service, and
 * the local UserBean is updated, saved and shown again only when the response code is 200. The
 * avatar bitmap is fetched on a worker thread and posted back to the main thread.
 */
package gov.mivilix.sunshinepartybuilding.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.application.MyApplication;
import gov.mivilix.sunshinepartybuilding.bean.UserBean;
import gov.mivilix.sunshinepartybuilding.database.CommonData;
import gov.mivilix.sunshinepartybuilding.service.RetrofitUtils;
import gov.mivilix.sunshinepartybuilding.ui.activity.ChangePasswordActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.LoginActivity;
import gov.mivilix.sunshinepartybuilding.ui.view.EditTextDialog;
import gov.mivilix.sunshinepartybuilding.utils.CallableThread;
import gov.mivilix.sunshinepartybuilding.utils.ImageUtils;

import org.litepal.crud.DataSupport;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 个人中心：用户信息、修改昵称、修改头像、修改密码、退出登录
 */
public class OwnFragment extends BaseFragment {

    private TextView center_toolbar;
    private ImageView own_iv_avatar;
    private TextView own_tv_nickname;
    private TextView own_tv_user_name;
    private TextView own_tv_group;
    private TextView own_tv_change_password;
    private TextView own_tv_logout;

    /**
     * Set in initData and changed by the response callbacks, so those callbacks rely on initData
     * having run first.
     */
    private UserBean userBean;
    /**
     * Kept so a successful rename can dismiss the same dialog; on failure it stays open for
     * another try.
     */
    private EditTextDialog nicknameDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_own;
    }

    @Override
    protected void initView() {
        center_toolbar = findViewById(R.id.center_toolbar);
        own_iv_avatar = findViewById(R.id.own_iv_avatar);
        own_tv_nickname = findViewById(R.id.own_tv_nickname);
        own_tv_user_name = findViewById(R.id.own_tv_user_name);
        own_tv_group = findViewById(R.id.own_tv_group);
        own_tv_change_password = findViewById(R.id.own_tv_change_password);
        own_tv_logout = findViewById(R.id.own_tv_logout);
    }

    @Override
    protected void initListener() {
        own_iv_avatar.setOnClickListener(this);
        own_tv_nickname.setOnClickListener(this);
        own_tv_change_password.setOnClickListener(this);
        own_tv_logout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        center_toolbar.setText("个人中心");

        // 登录时保存的用户信息
        userBean = DataSupport.where("userId=?", MyApplication.userId).find(UserBean.class).get(0);
        own_tv_user_name.setText(userBean.getUserName());
        own_tv_group.setText(userBean.getGroupName());
        own_tv_nickname.setText(userBean.getNickname());
        loadAvatar(userBean.getAvatar());
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.own_iv_avatar:  //修改头像
                // Opens the gallery for a single image; the pick comes back in onActivityResult
                // under CHOOSE_REQUEST.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.own_tv_nickname:  //修改昵称
                // A new dialog is created on each tap and replaces the stored reference. On
                // confirm, the trimmed text goes to modifyNickname; on cancel nothing is sent.
                nicknameDialog = new EditTextDialog(getContext(), R.style.common_dialog, new EditTextDialog.OnCloseListener() {
                    @Override
                    public void onClick(EditText editText, boolean confirm) {
                        if (confirm) {
                            modifyNickname(editText.getText().toString().trim());
                        }
                    }
                }).setTitle("修改昵称");
                nicknameDialog.show();
                break;
            case R.id.own_tv_change_password:  //修改密码
                startActivity(new Intent(getContext(), ChangePasswordActivity.class));
                break;
            case R.id.own_tv_logout:  //退出登录，下次启动不再自动登录
                // commit writes synchronously, so the empty userName is stored before the login
                // screen starts. The host activity is finished so Back cannot return here.
                MyApplication.sp.edit().putString("userName", "").commit();
                startActivity(new Intent(getContext(), LoginActivity.class));
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this picker's request with a successful result is handled. Since maxSelectNum is 1,
        // index 0 is the only picked image.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
            String path = PictureSelector.obtainMultipleResult(data).get(0).getPath();
            Map<String, Object> params = new HashMap<>();
            params.put("userId", MyApplication.userId);
            // The image is read from the local path and sent as a Base64 string inside the request
            // map.
            params.put("avatar", ImageUtils.bitmap2StrByBase64(ImageUtils.getBitmapLocal(path)));
            RetrofitUtils.getInstance().uploadavatar(params).enqueue(new Callback<CommonData<Object>>() {
                @Override
                public void onResponse(Call<CommonData<Object>> call, Response<CommonData<Object>> response) {
                    CommonData<Object> body = response.body();
                    // Retrofit delivers a null body here for non-2xx responses or empty bodies,
                    // not to onFailure.
                    if (body == null) {
                        toast(getString(R.string.error_response_500));
                    } else if (200 == body.getCode()) {
                        toast(body.getMsg());
                        // The server's data is taken as the new avatar address; String.valueOf
                        // turns a null data into the text "null".
                        userBean.setAvatar(String.valueOf(body.getData()));
                        userBean.save();
                        loadAvatar(userBean.getAvatar());
                    } else {
                        toast(body.getMsg());
                    }
                }

                @Override
                public void onFailure(Call<CommonData<Object>> call, Throwable t) {
                    // Reached on network or parsing errors; the exception message is appended to
                    // the generic error text.
                    toast(getString(R.string.error_response_500) + t.getMessage());
                }
            });
        }
    }

    /**
     * Sends the new nickname. On code 200 it closes the dialog, saves the name locally and updates
     * the label; otherwise it shows the server's message.
     */
    private void modifyNickname(final String nickname) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MyApplication.userId);
        params.put("nickname", nickname);
        RetrofitUtils.getInstance().modifyinfo(params).enqueue(new Callback<CommonData<Object>>() {
            @Override
            public void onResponse(Call<CommonData<Object>> call, Response<CommonData<Object>> response) {
                CommonData<Object> body = response.body();
                if (body == null) {
                    toast(getString(R.string.error_response_500));
                } else if (200 == body.getCode()) {
                    toast(body.getMsg());
                    // Refers to the dialog created in processClick, which was stored before this
                    // request could start.
                    nicknameDialog.dismiss();
                    userBean.setNickname(nickname);
                    userBean.save();
                    own_tv_nickname.setText(nickname);
                } else {
                    toast(body.getMsg());
                }
            }

            @Override
            public void onFailure(Call<CommonData<Object>> call, Throwable t) {
                toast(getString(R.string.error_response_500) + t.getMessage());
            }
        });
    }

    /**
     * 子线程读取头像，读取失败（null）时保留默认头像
     */
    private void loadAvatar(String avatar) {
        // done() runs on the worker thread, so the result is handed to a main-looper Handler
        // before it touches the ImageView.
        final Handler handler = new Handler(Looper.getMainLooper());
        // done() fires when the task ends either normally or with an exception. get() then returns
        // the bitmap or throws, and the catch only logs the error.
        final FutureTask<Bitmap> task = new FutureTask<Bitmap>(new CallableThread(avatar)) {
            @Override
            protected void done() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bitmap = get();
                            if (bitmap != null) {
                                own_iv_avatar.setImageBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        new Thread(task).start();
    }
}
