/*
 * Robolectric tests that walk from the welcome screen to the news list. start() advances the
 * paused main looper until the welcome screen has finished, checks the intent it fired, and builds
 * the news screen from that same intent. Each test then inspects that screen. One test runs
 * against the local stub service and reads the channel bars and the first rows of the list. The
 * other removes the active network first and searches the shown dialogs for the error message.
 */
package com.alriRo.views;

import static com.alriRo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alriRo.stub.NewsServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The welcome screen leads to the news screen, which shows the service's channels and news. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeViewTest {

    /**
     * Each call consumes the welcome screen's started intent, so the news screen is built from
     * exactly the intent and extras the welcome screen fired, not from one the test composed.
     */
    private static WebNewsListView start() {
        Activity welcome = Robolectric.buildActivity(WelcomeView.class).setup().get();
        // Robolectric keeps the main looper paused, so work posted with a delay of up to two
        // seconds runs only when the clock is advanced here; the assertions below expect the
        // welcome screen to have moved on by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(WebNewsListView.class.getName(), next.getComponent().getClassName());
        assertEquals("welcome", next.getStringExtra("previous"));
        assertEquals("3_1", next.getStringExtra("WEB_CHANNEL_ID"));
        return Robolectric.buildActivity(WebNewsListView.class, next).setup().get();
    }

    /**
     * Throws ClassCastException if the view under id is not a TextView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void welcomeOpensNewsWithChannelsAndTitles() {
        NewsServer.start();
        WebNewsListView news = start();
        ListView list = news.findViewById(R.id.web_news_list_view);
        // Rows 1 and 2 are read below, so nothing is asserted until the list holds at least three
        // rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        LinearLayout bar = news.findViewById(R.id.column_title_layout);
        assertEquals("要闻", ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals("国内", ((TextView) bar.getChildAt(1)).getText().toString());
        LinearLayout bar2 = news.findViewById(R.id.column_title_layout2);
        assertEquals("国际", ((TextView) bar2.getChildAt(0)).getText().toString());
        // Row 0 is the gallery, so the first news titles sit at positions 1 and 2, which the next
        // two lines read; each row is inflated anew because no convertView is passed.
        assertEquals(1 + 20 + 1, list.getAdapter().getCount()); // top gallery, a page, "more 20"
        assertEquals("要闻：代表与委员（45）", text(list.getAdapter().getView(1, null, list), R.id.web_news_list_title));
        assertEquals("要闻：委员与民生（44）", text(list.getAdapter().getView(2, null, list), R.id.web_news_list_title));
    }

    @Test
    public void withoutNetworkShowsErrorDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectivityManager reports no connection when the news screen
        // opens below.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebNewsListView news = start();
        // Runs the tasks already queued on the main looper so that a dialog posted there is
        // showing before the scan.
        shadowOf(Looper.getMainLooper()).idle();
        boolean shown = false;
        // Every dialog shown so far is scanned. Only an AlertDialog that is still showing and
        // whose message equals the error string counts, and the type check guards the cast inside
        // the condition.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && news.getString(R.string.dialog_error_message)
                    .equals(shadowOf((AlertDialog) d).getMessage().toString())) {
                shown = true;
            }
        }
        assertTrue(shown);
    }
}
