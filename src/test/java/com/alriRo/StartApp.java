/*
 * Drives the app under Robolectric with native graphics, so that drawing produces real pixels. It
 * starts NewsServer and runs WelcomeView until its delayed launch has fired. It then builds
 * WebNewsListView from the captured intent and waits for the list to fill. Finally it lays out the
 * window at display size, prints every visible text and saves a PNG.
 */
package com.alriRo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alriRo.stub.NewsServer;
import com.alriRo.views.R;
import com.alriRo.views.WebNewsListView;
import com.alriRo.views.WelcomeView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric against the stub server: the welcome screen, then the news
 * screen; prints the texts on the screen and writes a screenshot. Not a test (run with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        NewsServer.start();
        Activity welcome = Robolectric.buildActivity(WelcomeView.class).setup().get();
        // Two seconds of looper time runs past the welcome screen's 1500 ms delayed launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        Activity news = Robolectric.buildActivity(WebNewsListView.class, next).setup().get();
        ListView list = news.findViewById(R.id.web_news_list_view);
        // The adapter must exist and hold at least two rows before the run continues.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Gives about 2 s, in 40 steps of 50 ms, for callbacks posted from image-loading threads
        // to run on the main looper.
        for (int i = 0; i < 40; i++) { // pictures
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = news.getWindow().getDecorView();
        int w = news.getResources().getDisplayMetrics().widthPixels;
        int h = news.getResources().getDisplayMetrics().heightPixels;
        // The window is measured and laid out explicitly at the exact screen size, so every view
        // has bounds before printing and drawing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first; a view that is not VISIBLE is skipped along with all its
     * children, and only non-empty texts are printed.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
