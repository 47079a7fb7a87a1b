/*
 * Tests the news list screen against the stub service. Each test starts the server, opens
 * WebNewsListView on channel 3_1 as the welcome screen does and polls until the expected rows
 * show. Polling is needed because news, pictures, sign-in and update checks run on worker threads
 * and post back to the main looper. Helpers count rows and read titles from the list adapter,
 * reach the channel bar, click the load-more footer and join its worker, and read started intents
 * and dialogs. A DBManager on the application context checks stored lists, times and images.
 */
package com.alriRo.views;

import static com.alriRo.TestSupport.noNetworkOnMainThread;
import static com.alriRo.TestSupport.waitFor;
import static com.alriRo.TestSupport.withoutService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alriRo.items.BlogLogin;
import com.alriRo.items.WebNewsList;
import com.alriRo.stub.NewsServer;
import com.alriRo.utils.DBManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The news screen on the stub service. */
@RunWith(RobolectricTestRunner.class)
public class WebNewsListViewTest {

    @Rule
    public final TestRule mainThread = noNetworkOnMainThread();

    private ActivityController<WebNewsListView> controller;
    private WebNewsListView activity;
    private DBManager db;

    @Before
    public void setUp() {
        NewsServer.start();
        db = new DBManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Restores the version the other tests expect after the update test raises it.
        NewsServer.setVersion(1);
    }

    /** Opens the news screen as the welcome screen does and waits until n news rows show. */
    private WebNewsListView open(int n) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebNewsListView.class)
                .putExtra("previous", "welcome").putExtra("WEB_CHANNEL_ID", "3_1");
        // The controller is kept so tests can stop, destroy or restart this same activity.
        controller = Robolectric.buildActivity(WebNewsListView.class, intent).setup();
        activity = controller.get();
        waitFor(() -> rows() == n);
        return activity;
    }

    private ListView newsList() {
        return (ListView) activity.findViewById(R.id.web_news_list_view);
    }

    /** News rows shown: the adapter less the top header and the "more 20" footer. */
    private int rows() {
        ListView list = newsList();
        // Returns -1 while the list is hidden or has no adapter, so a wait for a row count can't
        // match before the list shows.
        return list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                ? list.getAdapter().getCount() - 2 : -1;
    }

    private String title(int row) {
        // Row indexes skip the header at adapter position 0; each item is a map holding its title
        // under news_title1.
        return (String) ((HashMap<?, ?>) newsList().getAdapter().getItem(row + 1)).get("news_title1");
    }

    private TextView bar(int i) {
        return (TextView) ((LinearLayout) activity.findViewById(R.id.column_title_layout)).getChildAt(i);
    }

    /** Clicks "more 20" and waits until its worker is done, before the main thread has run what it posted. */
    private void loadMore() throws InterruptedException {
        // The footer view is built fresh from the adapter rather than found on screen. Clicking
        // its loading_button starts the thread held in the private field loadNews, which is then
        // joined.
        newsList().getAdapter().getView(newsList().getAdapter().getCount() - 1, null, newsList())
                .findViewById(R.id.loading_button).performClick();
        ((Thread) ReflectionHelpers.getField(activity, "loadNews")).join();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    private void menu(int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
    }

    @Test
    public void listReloadsOnlyWhenThePublishTimeChanges() {
        open(20);
        assertEquals(20, db.getWebNewsLists("3_1").size());
        controller.pause().stop().destroy();
        // Only the sixth item is stored as page 0, so a reopen that shows one row must have read
        // the database.
        List<WebNewsList> one = new ArrayList<WebNewsList>(db.getWebNewsLists("3_1").subList(5, 6));
        db.saveWebNewsLists(one, 0);
        open(1); // same publish time: the stored list shows
        assertEquals(one.get(0).getNewsTitle(), title(0));
        controller.pause().stop().destroy();
        // A stored time unlike the stub's makes the screen fetch and store the full 20 rows again.
        db.setUpdateTime("web_news_update3_1", "2012-03-04 09:00:00");
        open(20); // the service's time differs: reloaded
        assertEquals(db.getWebNewsLists("3_1").get(0).getNewsTitle(), title(0));
    }

    @Test
    public void channelBarShowsAChannelAndTheThirdOpensItsLink() throws Exception {
        open(20);
        assertEquals("要闻", bar(0).getText().toString());
        // The second bar entry switches to channel 3_2, whose six rows start with 国内 items.
        bar(1).performClick();
        waitFor(() -> rows() == 6 && title(0).startsWith("国内"));
        // After a second page is loaded, a changed stored time for 3_2 makes the next click build
        // a new adapter. The list comes back with one header and six rows, so neither a second
        // header nor the extra page is kept.
        loadMore();
        db.setUpdateTime("web_news_update3_2", "2012-03-04 09:00:00");
        Object adapter = newsList().getAdapter();
        bar(1).performClick(); // reloaded in full: one top header still
        waitFor(() -> newsList().getAdapter() != adapter);
        assertEquals(1, newsList().getHeaderViewsCount());
        assertEquals(6, rows());
        // The third bar entry is a link and opens the browser instead of a channel.
        bar(2).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://wap.newsapp.example/2012lh/", browser.getDataString());
    }

    @Test
    public void moreListsTheOtherChannelsAndEditColumnMovesOne() {
        open(20);
        bar(3).performClick(); // "更多"
        ListView more = (ListView) activity.findViewById(R.id.web_channel_list_view);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(3, more.getAdapter().getCount()); // 科技, 图片 and the "edit column" footer
        // Position 0 is 科技, which loads five rows.
        more.performItemClick(null, 0, 0);
        waitFor(() -> rows() == 5 && title(0).startsWith("科技"));

        bar(3).performClick();
        ((ViewGroup) more.getAdapter().getView(2, null, more)).getChildAt(0).performClick();
        Intent edit = nextStarted();
        assertEquals(CustomView.class.getName(), edit.getComponent().getClassName());
        CustomView custom = Robolectric.buildActivity(CustomView.class, edit).setup().get();
        ListView columns = (ListView) custom.findViewById(R.id.custom_column_list);
        // The editor lists ten rows.
        assertEquals(10, columns.getAdapter().getCount());
        columns.performItemClick(null, 1, 1); // 国内: one of the bar's first three, stays
        columns.performItemClick(null, 3, 3); // 国际: bar -> more
        // Row 7 is the first after the bar entries, so 国际 now sorts into the more column while 国内
        // stays at row 1.
        HashMap<?, ?> row = (HashMap<?, ?>) columns.getAdapter().getItem(7); // after the bar: 国际, 科技, 图片
        assertEquals("国际", row.get("name"));
        assertEquals(custom.getString(R.string.more_column), row.get("sort"));
        assertEquals("国内", ((HashMap<?, ?>) columns.getAdapter().getItem(1)).get("name"));
        custom.finish();

        // Restarting the screen re-reads the columns: the bar keeps 国内 second, 社会 moves up into
        // the second bar row, and the more list holds 国际, 科技 and 图片 plus its footer.
        controller.pause().stop().restart().start().resume();
        assertEquals("国内", bar(1).getText().toString());
        assertEquals("社会", ((TextView) ((LinearLayout) activity.findViewById(R.id.column_title_layout2)).getChildAt(0)).getText().toString());
        assertEquals(3, more.getAdapter().getCount() - 1); // 国际, 科技, 图片
    }

    @Test
    public void aChannelWithNoNewsShowsTheEmptyText() {
        // Channel 3_11 has no news in the stub.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebNewsListView.class)
                .putExtra("previous", "welcome").putExtra("WEB_CHANNEL_ID", "3_11");
        activity = Robolectric.buildActivity(WebNewsListView.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.web_news_null_value).getVisibility() == View.VISIBLE);
        // Running the main looper for one more second checks that the empty text stays shown
        // rather than being replaced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_news_null_value).getVisibility());
    }

    @Test
    public void loadMoreAppendsTheNextPage() throws Exception {
        open(20);
        loadMore();
        assertEquals(20, rows()); // the adapter's rows change only on the main thread
        // Page two starts at 1025 and is appended to the stored list, giving 40 rows both on
        // screen and in the database.
        waitFor(() -> rows() == 40);
        List<WebNewsList> stored = db.getWebNewsLists("3_1");
        assertEquals(40, stored.size());
        assertEquals("1025", stored.get(20).getNewsId());
        assertEquals(stored.get(20).getNewsTitle(), title(20));
    }

    @Test
    public void picturesLoadInTheBackgroundAndAreCached() {
        open(20);
        String pic = db.getWebNewsLists("3_1").get(0).getNewsPic();
        Gallery top = (Gallery) activity.findViewById(R.id.web_news_top_gallery);
        // Waits for the first row's map to hold a decoded bitmap and for the top gallery's first
        // image view to have a drawable, then checks the first picture was stored under channel
        // 3_1.
        waitFor(() -> ((HashMap<?, ?>) newsList().getAdapter().getItem(1)).get("news_image") instanceof Bitmap
                && ((ImageView) top.getAdapter().getView(0, null, top)
                        .findViewById(R.id.web_news_top_image)).getDrawable() != null);
        assertNotNull(db.getImageData(pic, "3_1", "webnews_image"));
    }

    @Test
    public void aNewsItemOpensItsDetailOrItsOwnUrl() {
        open(20);
        // Position 1 is the first news row, 1045, which opens the detail screen with its channel.
        newsList().performItemClick(null, 1, 1);
        Intent detail = nextStarted();
        assertEquals(WebNewsDetailView.class.getName(), detail.getComponent().getClassName());
        assertEquals("1045", detail.getStringExtra("WEB_NEWS_ID"));
        assertEquals("3_1", detail.getStringExtra("WEB_CHANNEL_ID"));
        newsList().performItemClick(null, 5, 5); // 1041 has its own URL
        assertEquals("http://wap.newsapp.example/2012lh/live.html", nextStarted().getDataString());
        Gallery top = (Gallery) activity.findViewById(R.id.web_news_top_gallery);
        // The top gallery's position 1 opens item 1042's detail.
        top.performItemClick(null, 1, 1);
        assertEquals("1042", nextStarted().getStringExtra("WEB_NEWS_ID"));
    }

    @Test
    public void menuRefreshSettingsHelpAndExit() {
        open(20);
        // Leaving one stored item under an unchanged time shows that refresh fetches all 20 rows
        // again regardless.
        db.saveWebNewsLists(new ArrayList<WebNewsList>(db.getWebNewsLists("3_1").subList(0, 1)), 0);
        menu(R.id.menu_refresh);
        waitFor(() -> db.getWebNewsLists("3_1").size() == 20 && rows() == 20);

        // Settings opens the wireless settings screen.
        menu(R.id.menu_set);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());

        menu(R.id.menu_help);
        // Help shows a popup whose two entries open the Help and About screens; each screen is
        // built and one of its text views is compared with its string resource.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.menu_help_help).performClick();
        Help help = Robolectric.buildActivity(Help.class, nextStarted()).setup().get();
        ViewGroup helpText = (ViewGroup) ((ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(help.getString(R.string.help_item2), ((TextView) helpText.getChildAt(1)).getText().toString());
        popup.getContentView().findViewById(R.id.menu_help_about).performClick();
        About about = Robolectric.buildActivity(About.class, nextStarted()).setup().get();
        LinearLayout info = (LinearLayout) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.textaboutinfo), ((TextView) info.getChildAt(1)).getText().toString());

        menu(R.id.menu_exit);
        // The looper is idled so anything the confirm posted runs before the check.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateCheckOffersANewerVersionOrSaysUpToDate() {
        open(20);
        // On version 1, the check says the app is up to date.
        menu(R.id.menu_update);
        waitFor(() -> !(latestDialog() instanceof ProgressDialog));
        assertEquals(activity.getString(R.string.dialog_update_msg), message(latestDialog()));

        // On version 2, each pass confirms the offered update, and the wait matches what each
        // storage state leads to.
        NewsServer.setVersion(2);
        for (String storage : new String[] { Environment.MEDIA_REMOVED, Environment.MEDIA_MOUNTED }) {
            ShadowEnvironment.setExternalStorageState(storage);
            menu(R.id.menu_update);
            waitFor(() -> !(latestDialog() instanceof ProgressDialog));
            assertEquals(activity.getString(R.string.dialog_update_message), message(latestDialog()));
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // no SD card: the toast; with one: the APK is saved and installed
            waitFor(() -> storage.equals(Environment.MEDIA_MOUNTED)
                    ? shadowOf(activity).peekNextStartedActivity() != null : ShadowToast.getTextOfLatestToast() != null);
        }
        // The sdcard toast comes from the first pass, with storage removed.
        assertEquals(activity.getString(R.string.sdcard), ShadowToast.getTextOfLatestToast());
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent carries the APK type and points at a file that is not empty.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void aFailedSignInLeavesTheScreensOwnErrorDialog() throws Exception {
        open(20);
        BlogLogin user = new BlogLogin();
        user.setName("reader01");
        user.setPassword("pass123");
        db.saveBlogDefaultUser(user);
        withoutService(() -> {
            // Signing in with the service cut off opens the login page and shows the login network
            // message.
            activity.findViewById(R.id.microblog).performClick();
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        });
        assertEquals(activity.getString(R.string.dialog_error_message_login_net), message(latestDialog()));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // After that failure, refresh with no network still shows the screen's own
        // dialog_error_message.
        shadowOf(cm).setActiveNetworkInfo(null);
        menu(R.id.menu_refresh);
        waitFor(() -> !(latestDialog() instanceof ProgressDialog));
        assertEquals(activity.getString(R.string.dialog_error_message), message(latestDialog()));
    }

    @Test
    public void backAsksBeforeExitAndTheTabsOpenTheirScreens() {
        open(20);
        // Back asks before exiting and leaves the screen running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.dialog_exit_message), message(latestDialog()));
        assertTrue(!activity.isFinishing());

        // The people tab opens the WAP site, and the album tab starts the album screen and
        // finishes this one.
        activity.findViewById(R.id.people_view).performClick();
        assertEquals("http://wap.newsapp.example", nextStarted().getDataString());
        activity.findViewById(R.id.album_image_view).performClick();
        assertEquals(AlbumImageListView.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
