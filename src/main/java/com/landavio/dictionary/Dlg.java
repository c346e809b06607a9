/*
 * Builds and shows a message dialog whose buttons all report to one observer callback, which
 * receives the pressed button's code and acts on it, as the permission retry prompt does.
 */
package com.landavio.dictionary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Dlg {
    /**
     * Passing 0 for the third label leaves out the neutral button, so a click can deliver only -1
     * for Yes or -2 for No.
     */
    public static void yesNoDialog(Context c, String text, st.UniObserver obs) {
        yesNoCancelDialog(c, text, R.string.yes, R.string.no, 0, obs);
    }

    /**
     * One button for each string id that is not 0; the pressed button's DialogInterface code
     * (-1 positive, -2 negative, -3 neutral) reaches the observer as param1.
     */
    public static void yesNoCancelDialog(Context c, String text, int yes, int no, int cancel,
                                         final st.UniObserver obs) {
        DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                obs.OnObserver(Integer.valueOf(which), null);
            }
        };
        AlertDialog.Builder b = new AlertDialog.Builder(c).setMessage(text);
        if (yes != 0)
            b.setPositiveButton(yes, cl);
        if (no != 0)
            b.setNegativeButton(no, cl);
        if (cancel != 0)
            b.setNeutralButton(cancel, cl);
        b.show();
    }
}
