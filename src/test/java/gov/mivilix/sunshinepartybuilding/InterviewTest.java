/*
 * Tests the visit list and the add-visit form against the test server. publish posts visits
 * through the app's service as whichever user logged in last, so tests log authors in before
 * publishing. The list test checks paging, tabs, refresh and failures through adapter counts; the
 * form test primes location, geocoder and photo picker, submits, reads the stored visit back and
 * opens its detail screen.
 */
package gov.mivilix.sunshinepartybuilding;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.androidkun.PullToRefreshRecyclerView;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import gov.mivilix.sunshinepartybuilding.application.MyApplication;
import gov.mivilix.sunshinepartybuilding.bean.InterviewBean;
import gov.mivilix.sunshinepartybuilding.service.RetrofitUtils;
import gov.mivilix.sunshinepartybuilding.ui.activity.AddInterviewActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.InterviewActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.InterviewDetailActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InterviewTest extends AppTestBase {

    /**
     * Posts as MyApplication.userId, the user who logged in last, and requires code 200.
     */
    private void publish(String title) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MyApplication.userId);
        params.put("title", title);
        params.put("visitors", "赵六");
        params.put("address", "幸福村");
        params.put("location", "116.4,39.9");
        assertEquals(200, RetrofitUtils.getInstance().publish(params).execute().body().getCode());
    }

    private static int count(Activity activity) {
        return ((PullToRefreshRecyclerView) activity.findViewById(R.id.interview_rv)).getAdapter().getItemCount();
    }

    @Test
    public void visitListTabsPagesAndRefreshes() throws Exception {
        registerAndLogin("13800000021", true);
        // One visit by another user, so the all-visits tab differs from this user's own list.
        publish("别人的走访");
        MainActivity main = registerAndLogin("13800000022", true);
        for (int i = 1; i <= 6; i++) {
            publish("走访" + i);
        }
        click(main, R.id.main_rb_interview);
        final InterviewActivity list = start(InterviewActivity.class, idleUntilStarted(main, InterviewActivity.class));
        final PullToRefreshRecyclerView rv = list.findViewById(R.id.interview_rv);
        // This user's six visits arrive five per page, as the counts show: the first page holds 5,
        // and loadMore adds the sixth.
        idleUntil(() -> count(list) == 5);
        rv.loadMore();
        idleUntil(() -> count(list) == 6);
        // The update broadcast reloads from the first page, dropping back to 5 rows.
        list.sendBroadcast(new Intent("gov.mivilix.app.update.interview"));
        idleUntil(() -> count(list) == 5);
        rv.loadMore();
        idleUntil(() -> count(list) == 6);
        rv.loadMore();
        // Paging past the end shows the no-more toast and leaves the six rows in place.
        idleUntilToast("没有更多");
        assertEquals(6, count(list));

        // The all tab includes the other user's visit: 5 on the first page, then all 7, and
        // refresh returns to the first page.
        click(list, R.id.interview_ll_all);
        idleUntil(() -> count(list) == 5);
        rv.loadMore();
        idleUntil(() -> count(list) == 7);
        rv.refresh();
        idleUntil(() -> count(list) == 5);
        // The top row is the last visit published, and clicking it passes that InterviewBean to
        // the detail screen.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = idleUntilStarted(list, InterviewDetailActivity.class);
        assertEquals("走访6", ((InterviewBean) detail.getSerializableExtra("interviewBean")).getTitle());

        // With the server down, each failed loadMore shows exactly one toast, and a failed load
        // does not stop the next from running.
        server.stop();
        final int shown = ShadowToast.shownToastCount();
        rv.loadMore();
        idleUntil(() -> ShadowToast.shownToastCount() == shown + 1);
        rv.loadMore();
        idleUntil(() -> ShadowToast.shownToastCount() == shown + 2);
    }

    @Test
    public void addVisitWithTypeDatePlaceAndPhotoThenShowItsDetail() throws Exception {
        registerAndLogin("13800000023", true);
        // The GPS provider's last known location and the geocoder's answer are primed, so the
        // form's place field can be filled without a device.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市东城区幸福村");
        shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));

        // Not made visible: Robolectric's ImageDecoder can't decode the file thumbnails that a layout pass shows.
        final AddInterviewActivity add = Robolectric.buildActivity(AddInterviewActivity.class).create().start().resume().get();
        final TextView type = add.findViewById(R.id.add_interview_tv_type);
        // The click is repeated on each poll until a dialog exists, so the test does not depend on
        // when the type picker becomes available.
        idleUntil(() -> type.performClick() && ShadowDialog.getLatestDialog() != null);
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second entry of the type list is the policy-talk type asserted next.
        shadowOf(types).clickOnItem(1);
        assertEquals("政策宣讲", type.getText().toString());
        click(add, R.id.add_interview_ll_time);
        // The time row opens a dialog of its own, not the type list again.
        assertTrue(ShadowDialog.getLatestDialog() != types);
        assertEquals("北京市东城区幸福村", ((TextView) add.findViewById(R.id.add_interview_tv_address)).getText().toString());

        GridView images = add.findViewById(R.id.add_interview_gv_images);
        pickPhoto(add, images, "a.png");
        pickPhoto(add, images, "b.png");
        // Two photos plus the grid's trailing cell, the one pickPhoto clicks to open the picker,
        // make 3.
        assertEquals(3, images.getAdapter().getCount());
        // A long press on the first photo asks for confirmation; confirming removes it, leaving
        // one photo and the trailing cell.
        images.getOnItemLongClickListener().onItemLongClick(images, null, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除当前图片吗？", ((TextView) confirm.findViewById(R.id.content)).getText().toString());
        confirm.findViewById(R.id.submit).performClick();
        assertEquals(2, images.getAdapter().getCount());

        click(add, R.id.add_interview_tv_commit);
        assertEquals("走访标题不能为空！", ShadowToast.getTextOfLatestToast());
        type(add, R.id.add_interview_et_title, "入户走访");
        click(add, R.id.add_interview_tv_commit);
        assertEquals("走访对象不能为空！", ShadowToast.getTextOfLatestToast());
        type(add, R.id.add_interview_et_target, "孙七");
        type(add, R.id.add_interview_et_content, "了解生活情况");
        click(add, R.id.add_interview_tv_commit);
        idleUntil(add::isFinishing);

        Map<String, Object> own = new HashMap<>();
        own.put("userId", MyApplication.userId);
        // Page 1 filtered by this user's id holds exactly the one visit just sent.
        List<InterviewBean> visits = RetrofitUtils.getInstance().published(own, 1).execute().body().getData();
        assertEquals(1, visits.size());
        InterviewBean visit = visits.get(0);
        // The stored location is longitude then latitude from the primed GPS fix, the same order
        // publish uses.
        assertEquals("116.4,39.9", visit.getLocation());
        assertEquals("政策宣讲", visit.getInterviewtype());
        assertEquals(1, RetrofitUtils.getInstance().published(new HashMap<String, Object>(), 1).execute().body().getData().size());

        InterviewDetailActivity detail = start(InterviewDetailActivity.class, new Intent().putExtra("interviewBean", visit));
        assertEquals("入户走访", ((TextView) detail.findViewById(R.id.interview_detail_tv_title)).getText().toString());
        assertEquals("孙七", ((TextView) detail.findViewById(R.id.interview_detail_tv_target)).getText().toString());
        assertEquals(visit.getUrl(), shadowOf((android.webkit.WebView) detail.findViewById(R.id.interview_detail_wv_content)).getLastLoadedUrl());
        String page = new OkHttpClient().newCall(new Request.Builder().url(visit.getUrl()).build()).execute().body().string();
        // Splitting on the image tag gives two parts, so the visit page holds exactly one image,
        // matching the one photo kept.
        assertEquals(2, page.split("<img").length);
        BaiduMap map = ((TextureMapView) detail.findViewById(R.id.interview_detail_tmv)).getMap();
        LatLng at = new LatLng(39.9, 116.4);
        // LatLng takes latitude first, the reverse of the stored string; the map is centred on the
        // visit and carries a marker there with the address in its info window.
        assertEquals(at, map.getMapStatus().target);
        assertEquals(at, ((MarkerOptions) map.getOverlays().get(0)).getPosition());
        assertEquals("北京市东城区幸福村", ((TextView) map.getInfoWindow().getView()).getText().toString());
    }

    private void pickPhoto(Activity add, GridView images, String name) throws Exception {
        // The grid's last cell starts the picker: a GET_CONTENT request for result, answered with
        // a fresh PNG file as if the user had chosen it.
        int last = images.getAdapter().getCount() - 1;
        images.performItemClick(null, last, last);
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo(name)));
    }
}
