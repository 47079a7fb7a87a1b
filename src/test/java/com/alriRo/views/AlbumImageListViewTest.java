/*
 * Drives the album tab against the stub service. Each test starts the server, opens
 * AlbumImageListView through Robolectric and polls with waitFor until the grid, dialogs or started
 * intents settle, since loading runs off the main thread. Helpers read grid titles from the
 * visible cells and the top-left pixel of image views. A DBManager on the same context checks what
 * the screen stored: album rows, their image bytes and the album update time.
 */
package com.alriRo.views;

import static com.alriRo.TestSupport.noNetworkOnMainThread;
import static com.alriRo.TestSupport.waitFor;
import static com.alriRo.TestSupport.withoutService;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alriRo.items.AlbumImage;
import com.alriRo.items.BlogLogin;
import com.alriRo.stub.NewsServer;
import com.alriRo.utils.DBManager;
import com.alriRo.utils.StaticValues;
import com.alriRo.views.blog.BlogLoginPage;
import com.alriRo.views.blog.BlogMyPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** 图片频道（任务13、14），对着 stubs 里的服务：图集 501 春到京城（图1,2,3），502 会场内外（图4,5,1） */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumImageListViewTest {

    @Rule
    public final TestRule mainThread = noNetworkOnMainThread();

    /**
     * These are the top-left colours expected from the stub's first and second pictures; both have
     * full alpha, so neither equals the 0 that pixel returns without a bitmap.
     */
    private static final int RED = Color.rgb(200, 40, 40), GREEN = Color.rgb(40, 160, 60);

    @Before
    public void startServer() throws Exception {
        NewsServer.start();
    }

    private static AdapterView<?> grid(AlbumImageListView a) {
        return (AdapterView<?>) a.findViewById(R.id.album_image_list_gridview);
    }

    private static List<String> titles(AlbumImageListView a) {
        List<String> titles = new ArrayList<String>();
        // Only cells the grid has laid out as children are counted, so the size reaches 2 once
        // both albums show.
        for (int i = 0; i < grid(a).getChildCount(); i++)
            titles.add(((TextView) grid(a).getChildAt(i).findViewById(R.id.album_image_list_item_text)).getText().toString());
        return titles;
    }

    private static int pixel(ImageView view) {
        Drawable d = view.getDrawable();
        // A missing or non-bitmap drawable gives 0, which keeps a colour wait polling until the
        // downloaded picture is set.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
    }

    private static AlbumImageListView open() {
        // setup runs create, start and resume, which starts the screen's loading.
        return Robolectric.buildActivity(AlbumImageListView.class).setup().get();
    }

    @Test
    public void albumTabShowsTheAlbumsAndSavesTheirPictures() throws Exception {
        // Enters the album screen as a user would, from the news screen's album tab, and builds
        // the activity from the intent that click started.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WebNewsListView.class).putExtra("previous", "welcome").putExtra("WEB_CHANNEL_ID", "3_1");
        WebNewsListView newsScreen = Robolectric.buildActivity(WebNewsListView.class, start).setup().get();
        newsScreen.findViewById(R.id.album_image_view).performClick();
        final AlbumImageListView a = Robolectric.buildActivity(AlbumImageListView.class, shadowOf(newsScreen).getNextStartedActivity()).setup().get();
        final DBManager db = new DBManager(a);
        // Waits for both titles, for the second album's picture to be saved to the database, and
        // for the first cell to show the red picture.
        waitFor(() -> titles(a).size() == 2 && db.getAlbumImages().get(1).getImageData() != null
                && pixel((ImageView) grid(a).getChildAt(0).findViewById(R.id.album_image_list_item_image)) == RED);
        assertEquals(Arrays.asList("春到京城", "会场内外"), titles(a));
        // The stub's update time is stored under album_image_update once the list has loaded.
        assertEquals("2012-03-05 08:00:00", db.getSystemValue("album_image_update"));
        assertNotNull(db.getAlbumImages().get(0).getImageData());
    }

    @Test
    public void sameUpdateTimeShowsTheSavedListAndAFailedDownloadIsTriedAgain() throws Exception {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        // Storing the stub's own update time plus one saved album makes the screen show that row
        // instead of downloading.
        db.setUpdateTime("album_image_update", "2012-03-05 08:00:00");
        AlbumImage saved = new AlbumImage();
        saved.setImageId("501");
        saved.setImageTxt("已保存的图集");
        db.saveAlbumImages(Arrays.asList(saved), 0);
        final AlbumImageListView a = open();
        waitFor(() -> titles(a).size() == 1);
        assertEquals("已保存的图集", titles(a).get(0));

        // An older stored time forces a reload, but with only the lhmobile.do path cut off the
        // download fails. The later open still loading two albums shows the list is tried again.
        db.setUpdateTime("album_image_update", "2012-03-05 07:00:00");
        withoutService("lhmobile.do", () -> { // 时间变了, 图集却没下载下来
            open();
            waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        });
        final AlbumImageListView again = open();
        waitFor(() -> titles(again).size() == 2);
    }

    @Test
    public void noAnswerOrNoNetworkShowsItsDialog() throws Exception {
        // A service that answers with nothing gives dialog_error_message2, unlike the no-network
        // case below, which shows dialog_error_message in a showing alert.
        withoutService(() -> { // 服务没有图集: 暂无图片
            AlbumImageListView a = open();
            waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
            assertEquals(a.getString(R.string.dialog_error_message2), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        });
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        final AlbumImageListView a = open();
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.dialog_error_message), shadowOf(dialog).getMessage());
    }

    @Test
    public void tabsAndBackKey() throws Exception {
        final AlbumImageListView a = open();
        waitFor(() -> titles(a).size() == 2);
        // Back asks before exiting, and the negative button leaves the screen running.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.dialog_exit_message), shadowOf(exit).getMessage());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(a.isFinishing());
        // The people tab opens the WAP address in a view intent; the news tab starts the news list
        // on channel 3_1 and finishes this screen.
        a.findViewById(R.id.people_view_a).performClick();
        Intent wap = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wap.getAction());
        assertEquals(StaticValues.getWapUrl(), wap.getDataString());
        a.findViewById(R.id.web_news_view_a).performClick();
        Intent news = shadowOf(a).getNextStartedActivity();
        assertEquals(WebNewsListView.class.getName(), news.getComponent().getClassName());
        assertEquals("3_1", news.getStringExtra("WEB_CHANNEL_ID"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void microblogTabWithoutTheServiceShowsOnlyTheLoginNetworkDialogThenMyPage() throws Exception {
        final AlbumImageListView a = open();
        waitFor(() -> titles(a).size() == 2);
        BlogLogin user = new BlogLogin();
        user.setName("reader01");
        user.setPassword("pass123");
        // A saved default user makes the microblog tab sign in first. With the service cut off,
        // the login page opens and the only non-progress dialog shown is the login network
        // message.
        new DBManager(a).saveBlogDefaultUser(user);
        withoutService(() -> {
            a.findViewById(R.id.microblog_a).performClick();
            waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        });
        assertEquals(BlogLoginPage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        List<CharSequence> messages = new ArrayList<CharSequence>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (!(d instanceof ProgressDialog)) messages.add(shadowOf((AlertDialog) d).getMessage());
        assertEquals(Arrays.asList((CharSequence) a.getString(R.string.dialog_error_message_login_net)), messages);
        // With the service back, the same tab signs in and opens my page.
        a.findViewById(R.id.microblog_a).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(BlogMyPage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new DBManager(a).getBlogIndex().isEmpty()); // 我的主页的文章已保存
    }

    @Test
    public void tapAnAlbumShowsItsGallery() throws Exception {
        final AlbumImageListView a = open();
        waitFor(() -> titles(a).size() == 2);
        // Tapping the first cell opens the gallery with album 501's id.
        grid(a).performItemClick(grid(a).getChildAt(0), 0, 0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(GalleryImageViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("501", intent.getStringExtra("newsId"));

        final GalleryImageViewActivity g = Robolectric.buildActivity(GalleryImageViewActivity.class, intent).setup().get();
        final AdapterView<?> gallery = (AdapterView<?>) g.findViewById(R.id.giv_gallery);
        final android.widget.ImageSwitcher big = (android.widget.ImageSwitcher) g.findViewById(R.id.giv_imgswitcher);
        // Album 501 holds three pictures: the strip and the large switcher both show the red first
        // one, and selecting the second turns the switcher green.
        waitFor(() -> gallery.getCount() == 3 && pixel((ImageView) gallery.getChildAt(0)) == RED
                && pixel((ImageView) big.getCurrentView()) == RED);
        gallery.setSelection(1);
        waitFor(() -> pixel((ImageView) big.getCurrentView()) == GREEN);
        // The back button finishes the gallery.
        g.findViewById(R.id.album_image_goback).performClick();
        assertTrue(g.isFinishing());
    }
}
