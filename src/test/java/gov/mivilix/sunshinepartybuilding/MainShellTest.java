/*
 * Tests the main screen's shell: the personal-centre tab's nickname, avatar, password and logout
 * actions, then tab switching, permission handling and the double back press. content commits
 * pending fragment work before reading which fragment fills the main container, and kept reads the
 * current user's LitePal row so local copies can be compared with the server's.
 */
package gov.mivilix.sunshinepartybuilding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import gov.mivilix.sunshinepartybuilding.application.MyApplication;
import gov.mivilix.sunshinepartybuilding.bean.UserBean;
import gov.mivilix.sunshinepartybuilding.service.RetrofitUtils;
import gov.mivilix.sunshinepartybuilding.ui.activity.ChangePasswordActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.InterviewActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.LoginActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.MainActivity;
import gov.mivilix.sunshinepartybuilding.ui.fragment.HomeFragment;
import gov.mivilix.sunshinepartybuilding.ui.fragment.IntroductionFragment;
import gov.mivilix.sunshinepartybuilding.ui.fragment.OwnFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainShellTest extends AppTestBase {

    private static Object content(MainActivity main) {
        // Fragment transactions commit through the looper, so it is idled before the lookup.
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fl_content);
    }

    private UserBean kept() {
        return DataSupport.where("userId=?", MyApplication.userId).find(UserBean.class).get(0);
    }

    @Test
    public void personalCentreChangesNicknameAvatarAndPasswordThenLogsOut() throws Exception {
        MainActivity main = registerAndLogin("13800000031", false);
        click(main, R.id.main_rb_own);
        assertTrue(content(main) instanceof OwnFragment);
        // A non-party member's group label shows the masses group.
        assertEquals("群众", ((TextView) main.findViewById(R.id.own_tv_group)).getText().toString());
        final ImageView avatar = main.findViewById(R.id.own_iv_avatar);
        // The avatar loads asynchronously; the wait ends once a bitmap shows.
        idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);

        click(main, R.id.own_tv_nickname);
        // The nickname dialog's input and confirm button; success dismisses it and updates both
        // the label and the stored row.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText("小明");
        dialog.findViewById(R.id.submit).performClick();
        idleUntilToast("修改成功");
        assertFalse(dialog.isShowing());
        assertEquals("小明", ((TextView) main.findViewById(R.id.own_tv_nickname)).getText().toString());
        assertEquals("小明", kept().getNickname());

        click(main, R.id.own_iv_avatar);
        // nextStarted skips any permission request the avatar click raised, leaving the picker
        // intent to answer.
        Intent picker = nextStarted(main);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo("avatar.png")));
        idleUntilToast("上传成功");
        String uploaded = RetrofitUtils.getInstance().login("13800000031", "secret").execute().body().getData().getAvatar();
        // The avatar path is read back from the server through login and must match the copy kept
        // locally.
        assertTrue(uploaded.contains("uploadfile/avatar/"));
        assertEquals(uploaded, kept().getAvatar());

        click(main, R.id.own_tv_change_password);
        ChangePasswordActivity change = start(ChangePasswordActivity.class, idleUntilStarted(main, ChangePasswordActivity.class));
        type(change, R.id.change_password_et_old_password, "wrong");
        type(change, R.id.change_password_et_new_password, "secret2");
        type(change, R.id.change_password_et_confirm_password, "secret2");
        click(change, R.id.change_password_tv_commit);
        // A wrong old password is rejected by the server's answer.
        idleUntilToast("原密码错误");
        type(change, R.id.change_password_et_old_password, "secret");
        click(change, R.id.change_password_tv_commit);
        idleUntilStarted(change, LoginActivity.class);
        // After success the screen moves to login and only the new password is checked to work.
        assertEquals(200, RetrofitUtils.getInstance().login("13800000031", "secret2").execute().body().getCode());

        MainActivity again = registerAndLogin("13800000032", false);
        // Non-party members get no visit tab: the button is GONE.
        assertEquals(View.GONE, again.findViewById(R.id.main_rb_interview).getVisibility());
        click(again, R.id.main_rb_own);
        // Idling commits the personal-centre fragment so its logout button exists to click.
        idle();
        click(again, R.id.own_tv_logout);
        idleUntilStarted(again, LoginActivity.class);
        assertTrue(again.isFinishing());
        // Logout clears the kept login: a new login screen now starts nothing, unlike after a
        // plain login.
        assertNull(nextStarted(start(LoginActivity.class, null)));

        // Every request now gets status 500 with no body; the change-password screen shows its
        // network-error toast and stays open.
        answerAll(500, "");
        ChangePasswordActivity failed = start(ChangePasswordActivity.class, null);
        type(failed, R.id.change_password_et_old_password, "secret2");
        type(failed, R.id.change_password_et_new_password, "secret3");
        type(failed, R.id.change_password_et_confirm_password, "secret3");
        click(failed, R.id.change_password_tv_commit);
        idleUntilToast("网络异常！");
        assertFalse(failed.isFinishing());
    }

    @Test
    public void tabsSwapFragmentsVisitsReturnReloadsHomeAndBackTwiceLeaves() throws Exception {
        MainActivity main = registerAndLogin("13800000034", true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_rb_interview).getVisibility());
        assertTrue(content(main) instanceof HomeFragment);
        click(main, R.id.main_rb_introduction);
        assertTrue(content(main) instanceof IntroductionFragment);
        assertEquals("http://portal.example/html/about.html",
                shadowOf((WebView) main.findViewById(R.id.introduction_wv)).getLastLoadedUrl());
        click(main, R.id.main_rb_interview);
        // The visit tab starts InterviewActivity instead of swapping fragments; a cancelled result
        // brings back the home fragment.
        Intent visits = nextStarted(main);
        assertEquals(InterviewActivity.class.getName(), visits.getComponent().getClassName());
        shadowOf(main).receiveResult(visits, Activity.RESULT_CANCELED, null);
        assertTrue(content(main) instanceof HomeFragment);

        // -1 is PackageManager.PERMISSION_DENIED; even with the phone-state permission refused,
        // the map SDK ends up initialized.
        main.onRequestPermissionsResult(22, new String[]{android.Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        assertTrue(SDKInitializer.isInitialized());

        // The first back press only warns; the second, with no clock advance between them,
        // finishes the activity.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
