/*
 * Inflates the aboutinfo layout and does nothing else; the screen holds no state or behaviour.
 */
package com.alriRo.views;

import android.app.Activity;
import android.os.Bundle;

/**
 * 关于: 软件简介和版本号.
 */
public class About extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutinfo);
    }
}
