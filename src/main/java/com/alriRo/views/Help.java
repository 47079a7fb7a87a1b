/*
 * Inflates the help layout and does nothing else; all the screen's content comes from that layout.
 */
package com.alriRo.views;

import android.app.Activity;
import android.os.Bundle;

/**
 * 帮助: 静态的使用说明.
 */
public class Help extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
    }
}
