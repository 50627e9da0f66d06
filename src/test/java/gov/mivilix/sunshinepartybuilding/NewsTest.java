/*
 * Tests the news screens against the test server: the home tab built from the index answer,
 * category lists with paging and subcategories, news detail with comments, more news and search,
 * and the secretary mailbox form. Each test logs a user in, builds the screen under test with the
 * intent it expects, and reads results from adapter counts, toasts and the intents the screen
 * starts.
 */
package gov.mivilix.sunshinepartybuilding;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.androidkun.PullToRefreshRecyclerView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import gov.mivilix.sunshinepartybuilding.bean.BannerBean;
import gov.mivilix.sunshinepartybuilding.bean.CategoryBean;
import gov.mivilix.sunshinepartybuilding.bean.NewsBean;
import gov.mivilix.sunshinepartybuilding.ui.activity.ADActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.MainActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.MoreNewsActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.NewsDetailActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.NewsListActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.SearchNewsActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.SecretaryMailboxActivity;
import gov.mivilix.sunshinepartybuilding.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTestBase {

    private static int count(android.app.Activity activity, int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }

    @Test
    public void homeTabFillsFromIndexAndOpensEachPart() throws Exception {
        MainActivity main = registerAndLogin("13800000011", false);
        final GridView grid = main.findViewById(R.id.home_gv_column);
        // The column grid has eight cells once the index answer arrives; the section titles and
        // the five home news rows are checked alongside.
        idleUntil(() -> grid.getChildCount() == 8);
        assertEquals("阳光党建", ((TextView) main.findViewById(R.id.home_tv_mivilix_name)).getText().toString());
        assertEquals("基层动态", ((TextView) main.findViewById(R.id.home_tv_jiceng_name)).getText().toString());
        assertEquals(5, count(main, R.id.home_rv_news));

        main.findViewById(R.id.home_banner).performClick();
        // The banner click passes its BannerBean, whose URL the ad screen's WebView then loads.
        Intent ad = idleUntilStarted(main, ADActivity.class);
        String page = ((BannerBean) ad.getSerializableExtra("bannerBean")).getUrl();
        assertEquals(page, shadowOf((WebView) start(ADActivity.class, ad).findViewById(R.id.ad_wv)).getLastLoadedUrl());

        click(main, R.id.home_ll_substrate);
        // Each idleUntilStarted consumes the intent it reads, so the next check sees only the next
        // started screen.
        assertEquals(2, ((CategoryBean) idleUntilStarted(main, NewsListActivity.class).getSerializableExtra("categoryBean")).getCatId());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("中央精神", ((CategoryBean) idleUntilStarted(main, NewsListActivity.class).getSerializableExtra("categoryBean")).getCatName());
        // Cell 6 opens the mailbox with its column name as an extra.
        grid.performItemClick(grid.getChildAt(6), 6, 6);
        assertEquals("书记信箱", idleUntilStarted(main, SecretaryMailboxActivity.class).getStringExtra("columnName"));
        // Cell 7 opens nothing and only shows the coming-soon toast.
        grid.performItemClick(grid.getChildAt(7), 7, 7);
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        click(main, R.id.right_toolbar);
        idleUntilStarted(main, SearchNewsActivity.class);
        click(main, R.id.home_ll_more_news);
        idleUntilStarted(main, MoreNewsActivity.class);

        // A second home screen is clicked and destroyed while the server's lock is held: before
        // the index answer the section click starts nothing, and settle delivers the late answer,
        // which must not throw.
        synchronized (server) { // the index answers only once the user has left
            ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
            click(left.get(), R.id.home_ll_mivilix);
            assertNull(nextStarted(left.get()));
            left.pause().stop().destroy();
        }
        settle();

        // With the server down, the news-update broadcast reloads the home tab; the error toast
        // begins with the error_response_500 text, and the grid's adapter then holds two cells.
        server.stop();
        main.sendBroadcast(new Intent("gov.mivilix.app.update.news"));
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(app.getString(R.string.error_response_500)));
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void categoryNewsPagesRefreshesAndSwitchesSubcategory() throws Exception {
        registerAndLogin("13800000012", false);
        Intent intent = new Intent().putExtra("categoryBean",
                new Gson().fromJson("{\"catId\":1,\"catName\":\"阳光党建\"}", CategoryBean.class));
        final NewsListActivity list = start(NewsListActivity.class, intent);
        final PullToRefreshRecyclerView rv = list.findViewById(R.id.news_list_rv);
        // Six adapter rows first, eight after one more page.
        idleUntil(() -> rv.getAdapter().getItemCount() == 6);
        rv.loadMore();
        idleUntil(() -> rv.getAdapter().getItemCount() == 8);
        rv.loadMore();
        // A third page shows the no-more toast; a refresh after a further loadMore still returns
        // to six rows.
        idleUntilToast("没有更多");
        rv.loadMore();
        rv.refresh();
        idleUntil(() -> rv.getAdapter().getItemCount() == 6);

        RecyclerView header = rv.findViewById(R.id.item_news_header_rv);
        assertEquals(2, header.getAdapter().getItemCount());
        // Measured and laid out by hand because RecyclerView creates no child views until layout,
        // and the click needs one.
        header.measure(0, 0);
        header.layout(0, 0, 320, 200);
        // Picking the first subcategory reloads the list with four rows.
        header.getChildAt(0).performClick();
        idleUntil(() -> rv.getAdapter().getItemCount() == 4);

        server.stop();
        final int shown = ShadowToast.shownToastCount();
        // With the server down, each failed refresh shows exactly one toast, so a failure does not
        // block the next refresh.
        rv.refresh();
        idleUntil(() -> ShadowToast.shownToastCount() == shown + 1);
        rv.refresh();
        idleUntil(() -> ShadowToast.shownToastCount() == shown + 2);
    }

    @Test
    public void newsDetailListsAndPostsComments() throws Exception {
        registerAndLogin("13800000013", false);
        // Built from JSON with an id, a category id and a page URL; the detail WebView loads that
        // URL.
        NewsBean news = new Gson().fromJson("{\"id\":\"3\",\"catid\":\"11\",\"url\":\"http://localhost:8089/n3\"}", NewsBean.class);
        Intent intent = new Intent().putExtra("newsBean", news);
        final NewsDetailActivity detail = start(NewsDetailActivity.class, intent);
        assertEquals("http://localhost:8089/n3", shadowOf((WebView) detail.findViewById(R.id.news_detail_wv_content)).getLastLoadedUrl());
        click(detail, R.id.news_detail_tv_commit);
        assertEquals("请输入回复内容！", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.news_detail_et_content, "说得好");
        click(detail, R.id.news_detail_tv_commit);
        idleUntilToast("评论成功");
        assertEquals("", ((EditText) detail.findViewById(R.id.news_detail_et_content)).getText().toString());

        final NewsDetailActivity again = start(NewsDetailActivity.class, intent);
        // Reopening the same news loads the comment list, now holding the one comment posted.
        idleUntil(() -> count(again, R.id.news_detail_rv) == 1);
    }

    @Test
    public void moreNewsAndSearch() throws Exception {
        registerAndLogin("13800000014", false);
        final MoreNewsActivity more = start(MoreNewsActivity.class, null);
        idleUntil(() -> count(more, R.id.more_news_rv) == 16);

        final SearchNewsActivity search = start(SearchNewsActivity.class, null);
        EditText box = search.findViewById(R.id.search_et_content);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索内容不能为空!", ShadowToast.getTextOfLatestToast());
        box.setText("党员");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> count(search, R.id.search_rv) == 3);
        box.setText("无此新闻");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query with no match shows the no-results toast and keeps the previous three results.
        idleUntilToast("暂无搜索结果!");
        assertEquals(3, count(search, R.id.search_rv));

        // Every request now gets a success code without data; the more-news list stays empty after
        // half a second of settling.
        answerAll(200, "{\"code\":200,\"msg\":\"成功\"}");
        MoreNewsActivity none = start(MoreNewsActivity.class, null);
        settle();
        assertEquals(0, count(none, R.id.more_news_rv));
    }

    @Test
    public void secretaryMailboxSendsMessage() throws Exception {
        registerAndLogin("13800000015", false);
        SecretaryMailboxActivity mailbox = start(SecretaryMailboxActivity.class,
                new Intent().putExtra("columnName", "书记信箱"));
        TextView time = mailbox.findViewById(R.id.secretary_mailbox_tv_time);
        // The event date starts as today, formatted by Utils.formatDate.
        assertEquals(Utils.formatDate(System.currentTimeMillis()), time.getText().toString());
        click(mailbox, R.id.secretary_mailbox_ll_time);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 is January, as the expected label shows.
        picker.updateDate(2026, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2026-01-05", time.getText().toString());

        type(mailbox, R.id.secretary_mailbox_et_address, "村委会");
        // Address filled but personnel missing, so the personnel prompt appears.
        click(mailbox, R.id.secretary_mailbox_tv_commit);
        assertEquals("请输入事件参与人员！", ShadowToast.getTextOfLatestToast());
        type(mailbox, R.id.secretary_mailbox_et_personnel, "王五");
        // Content of only spaces counts as missing.
        type(mailbox, R.id.secretary_mailbox_et_content, "   ");
        click(mailbox, R.id.secretary_mailbox_tv_commit);
        assertEquals("请描述事件经过！", ShadowToast.getTextOfLatestToast());
        type(mailbox, R.id.secretary_mailbox_et_content, "道路损坏");
        click(mailbox, R.id.secretary_mailbox_tv_commit);
        idleUntil(mailbox::isFinishing);
        // The server records each submitted message; the first one carries the picked date as
        // eventtime and the personnel as subject.
        Map<String, String> message = server.messages().get(0);
        assertEquals("2026-01-05", message.get("eventtime"));
        assertEquals("王五", message.get("subject"));
    }
}
