package com.mobclick.android;

import android.content.Context;

/** Stand-in for the analytics SDK: the two calls the screens make, doing nothing. */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
