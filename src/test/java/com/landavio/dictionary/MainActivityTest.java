/*
 * Robolectric tests that drive MainActivity through its dictionary checkboxes, install button,
 * menu and dialogs. They check the files written to the keyboard's vocab folder or to Downloads
 * byte for byte against the bundled assets. Each test builds its own activity, and helpers find
 * views, read the latest dialog's message and press its buttons. Several tests assert that mkdir
 * on the keyboard folder succeeds, so they rely on each test starting without that folder.
 */
package com.landavio.dictionary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The folders the app is expected to write to: a keyboard folder under external storage, its
     * vocab subfolder, and the public Downloads folder used as the fallback.
     */
    private final File keyboard = new File(Environment.getExternalStorageDirectory(), "jbak2Keyboard");
    private final File vocab = new File(keyboard, "vocab");
    private final File downloads =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    /**
     * The grant comes after setup, so onCreate runs without it; tests passing false make install
     * take the permission request path instead.
     */
    private MainActivity start(boolean granted) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (granted)
            shadowOf(a.getApplication()).grantPermissions(WRITE);
        return a;
    }

    /**
     * Child i of the dictionary list: 0 is English, 1 German and 2 Russian, the order the first
     * test asserts.
     */
    private CheckBox box(MainActivity a, int i) {
        return (CheckBox) ((LinearLayout) a.findViewById(R.id.ll_dict)).getChildAt(i);
    }

    private Button install(MainActivity a) {
        return (Button) a.findViewById(R.id.install);
    }

    /**
     * Expects at least one AlertDialog to have been shown; the message of the newest one is
     * returned.
     */
    private String message() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling the main looper runs work left pending after the click, so effects such as file
        // writes or a new permission request are in place before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean sameAsAsset(File f) throws Exception {
        // Each asset is found by the checked file's name, under a path relative to the working
        // directory, so the tests must run from the module root.
        byte[] asset = Files.readAllBytes(new File("src/main/assets", f.getName()).toPath());
        return Arrays.equals(asset, Files.readAllBytes(f.toPath()));
    }

    @Test
    public void startScreenShowsVersionSortedUntickedListAndHint() {
        MainActivity a = start(false);
        assertEquals("Version 1.0", ((TextView) a.findViewById(R.id.ver)).getText().toString());
        List<String> labels = new ArrayList<String>();
        // Only the first three children are read; they must be in alphabetical label order and all
        // unticked.
        for (int i = 0; i < 3; i++) {
            labels.add(box(a, i).getText().toString());
            assertFalse(box(a, i).isChecked());
        }
        assertEquals(Arrays.asList("English", "German", "Russian"), labels);
        // The idle state of the install button: the prompt appears as a hint, the text is empty
        // and clicks are ignored.
        assertEquals(a.getString(R.string.btn_sel_dict), install(a).getHint().toString());
        assertEquals("", install(a).getText().toString());
        assertFalse(install(a).isClickable());
    }

    @Test
    public void tickingADictionaryEnablesInstallAndUntickingDisablesIt() {
        MainActivity a = start(false);
        // Ticking German copies the prompt into the text and makes the button clickable; unticking
        // the same box returns it to the idle state.
        box(a, 1).performClick();
        assertEquals(a.getString(R.string.btn_sel_dict), install(a).getText().toString());
        assertTrue(install(a).isClickable());
        box(a, 1).performClick();
        assertEquals("", install(a).getText().toString());
        assertFalse(install(a).isClickable());
    }

    @Test
    public void otherAppsMenuOpensTheStorePage() {
        MainActivity a = start(false);
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_other_app));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse(st.ALL_APP_INMARKET), i.getData());
    }

    @Test
    public void installCopiesIntoVocabAndReplacesOnlyThatLanguage() throws Exception {
        MainActivity a = start(true);
        // The keyboard folder exists but vocab does not, so the install has to create vocab
        // itself.
        assertTrue(keyboard.mkdir());
        box(a, 0).performClick();
        box(a, 1).performClick();
        install(a).performClick();
        assertTrue(sameAsAsset(new File(vocab, "en_main.dic")));
        assertTrue(sameAsAsset(new File(vocab, "de_main.dic")));
        assertEquals(a.getString(R.string.installing) + vocab.getAbsolutePath()
                + a.getString(R.string.installing2), message());
        // A successful install clears every tick.
        assertFalse(box(a, 0).isChecked() || box(a, 1).isChecked());

        // Reinstalling English must remove the older en_ file in vocab while the ru_ file stays.
        assertTrue(new File(vocab, "en_old.dic").createNewFile());
        assertTrue(new File(vocab, "ru_old.dic").createNewFile());
        box(a, 0).performClick();
        install(a).performClick();
        assertFalse(new File(vocab, "en_old.dic").exists());
        assertTrue(new File(vocab, "ru_old.dic").exists());
        assertTrue(sameAsAsset(new File(vocab, "en_main.dic")));

        // A directory at the path ru_main.dic makes the Russian copy fail, and the test expects
        // that failure to keep Russian ticked.
        assertTrue(new File(vocab, "ru_main.dic/x").mkdirs());
        box(a, 2).performClick();
        install(a).performClick();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(box(a, 2).isChecked());
    }

    @Test
    public void missingKeyboardFolderOffersDownloadsNoSavesNothingYesSaves() throws Exception {
        MainActivity a = start(true);
        // In Downloads the stale en_main.dic.old must go while en_other.dic stays, unlike vocab,
        // where en_old.dic is removed.
        assertTrue(new File(downloads, "en_main.dic.old").createNewFile());
        assertTrue(new File(downloads, "en_other.dic").createNewFile());
        box(a, 0).performClick();
        install(a).performClick();
        String question = a.getString(R.string.not_found_app_folder) + a.getString(R.string.save_app_folder);
        assertEquals(question, message());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(new File(downloads, "en_main.dic").exists());

        // No leaves English ticked, so install can be pressed again straight away.
        install(a).performClick();
        assertEquals(question, message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(sameAsAsset(new File(downloads, "en_main.dic")));
        assertFalse(new File(downloads, "en_main.dic.old").exists());
        assertTrue(new File(downloads, "en_other.dic").exists());
        // The message for Downloads has no installing2 suffix, unlike the vocab case.
        assertEquals(a.getString(R.string.installing) + downloads, message());
    }

    @Test
    public void vocabThatCannotBeMadeOffersOnlyDownloads() throws Exception {
        MainActivity a = start(true);
        assertTrue(keyboard.mkdir());
        // A plain file named vocab blocks creating the folder, which must lead to a single prompt
        // offering Downloads.
        assertTrue(vocab.createNewFile());
        box(a, 0).performClick();
        install(a).performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(a.getString(R.string.not_found_vocab_folder) + a.getString(R.string.save_app_folder),
                message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(sameAsAsset(new File(downloads, "en_main.dic")));
    }

    @Test
    public void installAsksForPermissionAndGoesOnOnceGranted() throws Exception {
        MainActivity a = start(false);
        assertTrue(keyboard.mkdir());
        box(a, 0).performClick();
        // Without permission the install stops at the system request and writes nothing.
        install(a).performClick();
        PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Perm.REQUEST_CODE, asked.requestCode);
        assertArrayEquals(Perm.getPermissionStartArray(), asked.requestedPermissions);
        assertFalse(vocab.exists());

        // Reports a denial; the activity must answer with the storage explanation prompt.
        a.onRequestPermissionsResult(Perm.REQUEST_CODE, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.perm_storage), message());
        press(DialogInterface.BUTTON_POSITIVE);
        PermissionsRequest again = shadowOf(a).getLastRequestedPermission();
        assertNotSame(asked, again);
        assertArrayEquals(new String[] {WRITE}, again.requestedPermissions);

        // The shadow grant comes before the result callback, so any permission check the activity
        // makes while resuming the install passes.
        shadowOf(a.getApplication()).grantPermissions(WRITE);
        a.onRequestPermissionsResult(Perm.REQUEST_CODE, again.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(sameAsAsset(new File(vocab, "en_main.dic")));
    }
}
