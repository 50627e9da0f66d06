/*
 * Base for the screen tests: each test gets a fresh StandInServer at the app's server_url address,
 * stopped afterwards. Tests build activities with Robolectric, type and click on views, and poll
 * the main looper with idleUntil while HTTP answers arrive on other threads. nextStarted and
 * idleUntilStarted read which screen opened; register and registerAndLogin set up a user through
 * the app's RetrofitUtils.
 */
package gov.mivilix.sunshinepartybuilding;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import gov.mivilix.sunshinepartybuilding.service.RetrofitUtils;
import gov.mivilix.sunshinepartybuilding.ui.activity.LoginActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.MainActivity;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in for each test and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Also read for issued SMS codes and received messages, and used by tests as a lock.
     */
    protected StandInServer server;
    protected Application app;
    private HttpServer fixedAnswer;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start(app.getString(R.string.server_url));
    }

    @After
    public void stopServer() {
        server.stop();
        if (fixedAnswer != null) fixedAnswer.stop(0);
    }

    /** Stops the stand-in; every request at its address then gets this status and body. */
    protected void answerAll(final int status, String json) throws Exception {
        // Stopped first so the port is free; the replacement binds the same host and port taken
        // from server_url.
        server.stop();
        final byte[] body = json.getBytes(StandardCharsets.UTF_8);
        URI uri = URI.create(app.getString(R.string.server_url));
        fixedAnswer = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        fixedAnswer.createContext("/", ex -> {
            // A length of -1 tells HttpServer there is no body, as for answerAll(500, ""); 0 would
            // mean a chunked body.
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fixedAnswer.start();
    }

    /** Runs the main looper until the condition holds (answers arrive from other threads). */
    protected void idleUntil(Callable<Boolean> condition) {
        // 10 seconds of wall time in all; each pass runs looper tasks due within 10 ms of
        // simulated time, then sleeps 10 ms so network threads can deliver. A condition already
        // true returns without idling.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // The timeout's AssertionError is an Error and passes straight through; only
            // exceptions from the condition or the sleep are wrapped.
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for half a second of real time, so that answers on their way arrive. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    protected void idleUntilToast(final String text) {
        // Matches any toast shown so far in the test, not only the latest.
        idleUntil(() -> ShadowToast.showedToast(text));
    }

    /** The next activity the app started, leaving out the system's permission screens. */
    protected static Intent nextStarted(Activity from) {
        Intent next;
        // Each call consumes queued intents: permission requests are dropped, and the first other
        // intent, or null once the queue is empty, is returned.
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    protected Intent idleUntilStarted(final Activity from, Class<? extends Activity> expected) {
        // One-element array because the lambda cannot assign a captured local; it keeps the intent
        // that ended the wait.
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted(from)) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Robolectric does not launch started activities by itself, so tests pass a recorded
        // intent here to build the next screen.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    /**
     * Sets the text without focusing the field, so focus-change listeners do not run; AccountTest
     * calls one by hand.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns true only when a click listener is set, so an unwired view fails.
        assertTrue(view.performClick());
    }

    /** A picture file, as the system's picker hands one back. */
    protected Uri photo(String name) throws Exception {
        File photo = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(photo);
    }

    /** Registers a user with the stand-in through the app's service, as RegisterActivity does. */
    protected void register(String mobile, String password, boolean partyMember) throws Exception {
        // The SMS request makes the server issue the code that smsCode reads; group is "2" for a
        // party member, "1" otherwise.
        RetrofitUtils.getInstance().sms(mobile).execute();
        Map<String, Object> params = new HashMap<>();
        params.put("username", mobile);
        params.put("password", password);
        params.put("verify", server.smsCode(mobile));
        params.put("group", partyMember ? "2" : "1");
        params.put("realName", "张三");
        params.put("cardId", "110101199001011234");
        assertEquals(200, RetrofitUtils.getInstance().register(params).execute().body().getCode());
    }

    /** Logs in on the login screen and returns the MainActivity it opens. */
    protected MainActivity registerAndLogin(String mobile, boolean partyMember) throws Exception {
        register(mobile, "secret", partyMember);
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.login_et_phone, mobile);
        type(login, R.id.login_et_password, "secret");
        click(login, R.id.login_tv_login);
        return start(MainActivity.class, idleUntilStarted(login, MainActivity.class));
    }
}
