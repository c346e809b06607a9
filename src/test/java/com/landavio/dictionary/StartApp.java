/*
 * Launches the app as the home screen does and prints its first screen to standard output, with no
 * assertions. It resolves the package's launcher intent, loads the activity class that intent
 * names and runs it through setup. It then prints the version line, an [x] or [ ] line for each
 * dictionary checkbox, and the install button's text, or its hint when the text is empty.
 */
package com.landavio.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher would and prints its screen: mvn -q test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.landavio.dictionary");
        // getLaunchIntentForPackage returns null when no launcher activity is declared, and the
        // run then fails here with a NullPointerException.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, launch).setup().get();
        System.out.println(((TextView) a.findViewById(R.id.ver)).getText());
        LinearLayout list = (LinearLayout) a.findViewById(R.id.ll_dict);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox cb = (CheckBox) list.getChildAt(i);
            System.out.println((cb.isChecked() ? "[x] " : "[ ] ") + cb.getText());
        }
        Button b = (Button) a.findViewById(R.id.install);
        System.out.println(b.getText().length() > 0 ? "Button: " + b.getText() : "Button hint: " + b.getHint());
    }
}
