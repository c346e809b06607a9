/*
 * Static helpers for screen size and orientation, short toasts, a pause and a one-button message
 * dialog. Every helper that needs a Context takes MainActivity.inst, so they work only after that
 * activity's onCreate has run. UniObserver is the callback type handed to Dlg; MainActivity and
 * helpDlg subclass it anonymously.
 */
package com.landavio.dictionary;

import android.content.Context;
import android.widget.Toast;

public class st {
    public static final String ALL_APP_INMARKET = "https://play.google.com/store/apps/developer?id=Sample+Developer";

    public static int getWidthDisplay(Context c) {
        return (c.getResources().getDisplayMetrics().widthPixels);
    }

    public static int getHeightDisplay(Context c) {
        return (c.getResources().getDisplayMetrics().heightPixels);
    }

    public static int getOrientation(Context c) {
        return (c.getResources().getConfiguration().orientation);
    }
    public static Context getContext() {
        return (MainActivity.inst);
    };

    public static void toast(String txt) {
        Context c = getContext();
        Toast.makeText(c, txt, 700).show();
    }

    public static void toast(int id) {
        Context c = getContext();
        Toast.makeText(c, c.getString(id), 700).show();
    }

    /**
     * Joins the strings for all ids; with cr each is followed by a newline, e.g. two ids give
     * "A\nB\n".
     */
    public static  void  toast(boolean cr, Integer... id) {
        String out = "";
        Context c = getContext();
        for (int i = 0; i<id.length; i++) {
            if(cr)
                out += c.getString(id[i]) + "\n";
            else
                out += c.getString(id[i]);
        }
        Toast.makeText(c, out, 700).show();
    }

    /**
     * An interruption ends the wait early and is ignored.
     */
    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        }
        catch (Exception e) {};
    }

    public static void helpDlg(String title) {
        // Only R.string.ok is given; the two other arguments are 0 and the observer returns 0
        // whatever is chosen.
        Dlg.yesNoCancelDialog(getContext(), title, R.string.ok, 0, 0, new UniObserver() {
            @Override
            public int OnObserver(Object param1, Object param2) {
                return 0;
            }
        });
    }

    /**
     * Holds two optional values that Observ passes to OnObserver; saveDownloadFolder instead reads
     * param1 as the dialog button code.
     */
    public static abstract class UniObserver {
        Object m_param1;
        Object m_param2;
        public UniObserver(Object param1, Object param2){
            m_param1 = param1;
            m_param2 = param2;
        }
        public UniObserver(){};
        public int Observ() {
            return OnObserver(m_param1, m_param2);
        };
        public abstract int OnObserver(Object param1, Object param2);
    }
}
