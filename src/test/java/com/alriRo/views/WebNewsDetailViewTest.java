/*
 * Tests the news detail screen against the stub service. Each test starts the server and opens
 * WebNewsDetailView with a channel and news id, waiting for the title to fill because the fetch
 * runs in the background. The tests compare the screen with a direct StaticValues fetch and check
 * what DBManager stored. They also walk the channel's stored list with simulated swipes and check
 * the error dialog shown without a network.
 */
package com.alriRo.views;

import static com.alriRo.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alriRo.items.WebNewsDetail;
import com.alriRo.items.WebNewsList;
import com.alriRo.stub.NewsServer;
import com.alriRo.utils.DBManager;
import com.alriRo.utils.StaticValues;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The news detail screen on the stub service. */
@RunWith(RobolectricTestRunner.class)
public class WebNewsDetailViewTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DBManager db;
    private WebNewsDetailView activity;

    @Before
    public void setUp() {
        NewsServer.start();
        db = new DBManager(app);
    }

    /**
     * Each call replaces activity, so the title, picture and swipe helpers act on the most
     * recently opened screen.
     */
    private WebNewsDetailView open(String newsId) {
        Intent intent = new Intent(app, WebNewsDetailView.class).putExtra("previous", "web_news_list")
                .putExtra("WEB_CHANNEL_ID", "3_1").putExtra("WEB_NEWS_ID", newsId);
        activity = Robolectric.buildActivity(WebNewsDetailView.class, intent).setup().get();
        // An empty title means the detail has not loaded yet.
        waitFor(() -> title().length() > 0);
        return activity;
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.web_news_detail_title)).getText().toString();
    }

    private Bitmap picture() {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.web_news_detail_pic)).getDrawable();
        // Returns null while no picture is set; the cast expects any picture to be a
        // BitmapDrawable.
        return d == null ? null : d.getBitmap();
    }

    private void swipe(float fromX, float toX) {
        // Sends a horizontal gesture at y 300 over 40 ms, with one move at the midpoint; a larger
        // toX than fromX swipes right.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void detailIsFetchedSavedAndItsPictureCached() {
        WebNewsDetail fetched = StaticValues.getWebNewsDetail("3_1", "1045");
        open("1045");
        assertEquals(fetched.getDetailTitle(), title());
        assertEquals(fetched.getDetailContent(),
                ((TextView) activity.findViewById(R.id.web_news_detail_content)).getText().toString());
        assertEquals(fetched.getDetailTitle(), db.getWebNewsDetail("1045").getDetailTitle());
        String pic = fetched.getDetailPic();
        waitFor(() -> picture() != null); // fetched off the main thread
        // The picture is stored under its URL with the webnews_image type, and a lookup with an
        // empty channel still finds it.
        assertArrayEquals(StaticValues.getImageBytes(pic), db.getImageData(pic, "", "webnews_image"));

        // the second open reads the item and its picture from the DB
        fetched.setDetailTitle("已保存的标题");
        // Changing the stored title and replacing the picture with a 7 by 5 PNG lets the second
        // open prove both came from the database: the title matches and the bitmap is 7 wide.
        db.saveWebNewsDetail(fetched);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        db.updateImage(png.toByteArray(), pic, "3_1", "webnews_image");
        open("1045");
        assertEquals("已保存的标题", title());
        waitFor(() -> picture() != null && picture().getWidth() == 7);
    }

    @Test
    public void swipesMoveThroughTheChannelAndStopAtBothEnds() {
        List<WebNewsList> list = StaticValues.getWebNewsLists("3_1", null);
        // Saving the fetched 20-item list as page 0 gives the swipes the channel's order to walk.
        db.saveWebNewsLists(list, 0);
        open("1045");
        swipe(100, 400); // right: the previous item; there is none
        assertEquals(app.getString(R.string.web_news_nomore_text), ShadowToast.getTextOfLatestToast());
        swipe(400, 100); // left: the next item
        waitFor(() -> title().equals(list.get(1).getNewsTitle()));

        // The twentieth item is the last one stored, so a left swipe finds no next item and a
        // right swipe goes back to the nineteenth.
        open(list.get(19).getNewsId());
        // Resetting the toasts stops the next check from passing on the toast left by the first
        // item.
        ShadowToast.reset();
        swipe(400, 100);
        assertEquals(app.getString(R.string.web_news_nomore_text), ShadowToast.getTextOfLatestToast());
        swipe(100, 400);
        waitFor(() -> title().equals(list.get(18).getNewsTitle()));

        // Back finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkTheErrorDialogShows() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen shows dialog_error_message instead of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, WebNewsDetailView.class).putExtra("WEB_CHANNEL_ID", "3_1")
                .putExtra("WEB_NEWS_ID", "1045");
        Robolectric.buildActivity(WebNewsDetailView.class, intent).setup();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.dialog_error_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
