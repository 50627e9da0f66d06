/*
 * Drives the account flows end to end against the test server: launch through the splash screen,
 * login with a kept session, registration as a party member, and password recovery. Users come
 * from register or from the register screen, and waits on toasts and started activities cover
 * answers arriving on other threads.
 */
package gov.mivilix.sunshinepartybuilding;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import gov.mivilix.sunshinepartybuilding.application.MyApplication;
import gov.mivilix.sunshinepartybuilding.bean.UserBean;
import gov.mivilix.sunshinepartybuilding.service.RetrofitUtils;
import gov.mivilix.sunshinepartybuilding.ui.activity.AgreementActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.FindPasswordActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.LoginActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.MainActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.RegisterActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.SplashActivity;

import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    /** The launcher activity, started as a phone starts the app. */
    private Activity launch() throws Exception {
        // The launcher intent comes from the package manager, so the test follows the manifest's
        // launcher entry instead of naming an activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(cls, launch).setup().get();
    }

    @Test
    public void startShowsWelcomeImageThenLogin() throws Exception {
        assertTrue(app instanceof MyApplication);
        final Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        final ImageView bg = splash.findViewById(R.id.splash_iv_bg);
        final Object placeholder = bg.getDrawable();
        // The first drawable is kept, and the wait ends when the image view shows a different one.
        idleUntil(() -> bg.getDrawable() != placeholder);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Nothing has started yet; moving the looper clock 3 seconds lets the delayed start of
        // LoginActivity fire, and the splash finishes itself.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // With the server's lock held for the whole lifecycle, this second splash is gone before
        // its answer comes; settle then delivers that late answer, and the test fails if it
        // throws.
        synchronized (server) { // the stand-in answers only once the user has left
            Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        }
        settle();
    }

    @Test
    public void loginKeepsUserAndNextStartSkipsLogin() throws Exception {
        register("13800000001", "secret", false);
        LoginActivity login = start(LoginActivity.class, null);
        // Both empty fields are reported: showedToast finds the phone prompt and the password
        // prompt among all toasts shown.
        click(login, R.id.login_tv_login);
        assertTrue(ShadowToast.showedToast("请输入手机号！"));
        assertTrue(ShadowToast.showedToast("请输入密码！"));
        type(login, R.id.login_et_phone, "13800000001");
        type(login, R.id.login_et_password, "wrong");
        click(login, R.id.login_tv_login);
        idleUntilToast("密码错误");
        type(login, R.id.login_et_password, "secret");
        click(login, R.id.login_tv_login);
        idleUntilStarted(login, MainActivity.class);
        // A successful login keeps the phone number in shared preferences and the user, with the
        // masses group of a non-party registration, in LitePal.
        assertEquals("13800000001", MyApplication.sp.getString("userName", ""));
        assertEquals("群众", DataSupport.where("userId=?", MyApplication.userId).find(UserBean.class).get(0).getGroupName());

        // A new login screen starts MainActivity straight away, so the kept login skips the form.
        LoginActivity next = start(LoginActivity.class, null);
        assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerPartyMember() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class, null);
        // The agreement link opens AgreementActivity; building it from the recorded intent checks
        // that its WebView loads the agreement page.
        click(reg, R.id.register_tv_agreement);
        AgreementActivity agreement = start(AgreementActivity.class, idleUntilStarted(reg, AgreementActivity.class));
        assertEquals("http://agreement.example/html/protocol.html",
                shadowOf((WebView) agreement.findViewById(R.id.agreement_wv)).getLastLoadedUrl());

        type(reg, R.id.register_et_number, "13800000002");
        click(reg, R.id.register_tv_get_code);
        idleUntilToast("获取验证码成功！");
        View number = reg.findViewById(R.id.register_et_number);
        // A seven-digit number is refused when the field loses focus; the listener is called
        // directly because setText moves no focus.
        type(reg, R.id.register_et_number, "1380000");
        number.getOnFocusChangeListener().onFocusChange(number, false);
        assertEquals("您输入的手机号有误！", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.register_et_number, "13800000002");
        type(reg, R.id.register_et_code, server.smsCode("13800000002"));
        type(reg, R.id.register_et_password, "secret");
        type(reg, R.id.register_et_confirm_password, "secret");
        ((RadioGroup) reg.findViewById(R.id.register_rg_type)).check(R.id.register_rb_party_member);
        // Choosing the party-member type shows the extra block for real name and ID card number.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.register_ll_change_type).getVisibility());
        type(reg, R.id.register_et_name, "李四");
        type(reg, R.id.register_et_id_card, "110101199001011234");
        click(reg, R.id.register_tv_register);
        // With the agreement box unchecked, registering is refused at once, without waiting on the
        // server.
        assertEquals("请阅读服务并同意服务协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) reg.findViewById(R.id.register_cb_agreement)).setChecked(true);
        type(reg, R.id.register_et_confirm_password, "secret2");
        click(reg, R.id.register_tv_register);
        assertEquals("两次输入的密码不同！", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.register_et_confirm_password, "secret");
        click(reg, R.id.register_tv_register);
        idleUntilStarted(reg, LoginActivity.class);
        // Logging in through the service confirms the account landed in the party-member group.
        assertEquals("党员干部", RetrofitUtils.getInstance().login("13800000002", "secret").execute().body().getData().getGroupName());
    }

    @Test
    public void findPasswordSetsNewPassword() throws Exception {
        register("13800000003", "old", false);
        FindPasswordActivity find = start(FindPasswordActivity.class, null);
        type(find, R.id.find_password_et_phone, "13800000003");
        click(find, R.id.find_password_tv_get_code);
        idleUntilToast("获取验证码成功！");
        type(find, R.id.find_password_et_code, server.smsCode("13800000003"));
        click(find, R.id.find_password_tv_commit);
        // Committing without a new password shows the prompt; the wait for a third toast lets the
        // looper run before checking that still no screen opened.
        assertTrue(ShadowToast.showedToast("请输入密码！"));
        idleUntil(() -> ShadowToast.shownToastCount() > 2);
        assertNull(shadowOf(find).getNextStartedActivity());
        type(find, R.id.find_password_et_password, "new");
        click(find, R.id.find_password_tv_commit);
        idleUntilStarted(find, LoginActivity.class);
        // Code 200 for the new password shows the change reached the server.
        assertEquals(200, RetrofitUtils.getInstance().login("13800000003", "new").execute().body().getCode());
    }
}
