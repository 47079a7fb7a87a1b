/*
 * Shows the welcome layout, then after 1500 ms opens the news list with a fixed channel id and an
 * extra naming this screen as the previous one.
 */
package com.alriRo.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * 欢迎页: 显示欢迎图片, 然后打开新闻页
 */
public class WelcomeView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(WelcomeView.this, WebNewsListView.class);
                intent.putExtra("previous", "welcome");
                intent.putExtra("WEB_CHANNEL_ID", "3_1");
                startActivity(intent);
                // Finishing removes the welcome screen from the back stack, so Back on the news
                // list does not return here.
                finish();
            }
        }, 1500);
    }
}
