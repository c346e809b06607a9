// Stand-in for the ad service, which is not rebuilt here: it loads and shows no ad.
package com.landavio.dictionary;

import android.app.Activity;

public class Ads {
    public static int count_failed_load = 0;

    public static void show(Activity act, int place) {}

    public static void destroy() {}
}
