/*
 * Lists the bundled .dic assets as one checkbox per language and copies the checked ones into the
 * keyboard's "vocab" folder under external storage, or into Downloads when the user accepts that
 * fallback. State lives in static fields: inst is the Context every static helper uses, ardict
 * holds the dictionary records in display order, and m_path carries the target folder from
 * checkFolder to save. Tapping a checkbox flips its record and refreshes the install button.
 * install checks permission, then folders, then calls save, whose success clears all choices and
 * rebuilds the list.
 */
package com.landavio.dictionary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class MainActivity extends Activity {
	/**
	 * Target folder for save; checkFolder overwrites it on every call, so after both checks in
	 * install it names the "vocab" subfolder.
	 */
	public static String m_path = "";
    public static LinearLayout ll_dict = null;
    public static Button btn_ins = null;
	public static MainActivity inst = null;
	/**
	 * Dictionary records sorted by display name; after makeCheckBox a record's index is also its
	 * checkbox id.
	 */
	public static ArrayList<arrayDict> ardict = new ArrayList<arrayDict>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Set before anything else because createDictionaryLayout and the dialogs use it as their
		// Context.
		inst = this;
        setContentView(R.layout.activity_main);

        // btn_ins is assigned inside this try, so a failure in the version lookup leaves it at its
        // previous value; checkInstallButton skips the button while it is null.
        try {
            String vers = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String app = getString(R.string.version) + " " + vers;
            TextView tv = findViewById(R.id.ver);
            btn_ins = findViewById(R.id.install);
            tv.setText(app);
        }
        catch (Throwable e) {}
        ll_dict = findViewById(R.id.ll_dict);
        createDictionaryLayout();
        Ads.count_failed_load = 0;
        Ads.show(this, 1);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        Ads.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_other_app) {
            Intent i = new Intent(android.content.Intent.ACTION_VIEW);
            i.setData(Uri.parse(st.ALL_APP_INMARKET));
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onClickXml(View view){
        switch (view.getId()) {
            case R.id.install:
                // Without permission the install waits for onRequestPermissionsResult, which calls
                // install once every requested permission is granted.
                if (!Perm.checkPermission(inst)) {
                    String[]s = Perm.getPermissionStartArray();
                    Perm.requestPermission(inst, s, Perm.REQUEST_CODE);
                }
                else
                    install();
                break;
        }
    }

    public void install() {
		String save_folder = "";
		// True only when at least one dictionary is checked; the call also refreshes the button
		// state.
		if (checkInstallButton()) {
			save_folder = Environment.getExternalStorageDirectory() .getAbsolutePath() + "/jbak2Keyboard";
			// The keyboard folder must already exist; only the "vocab" subfolder is created here.
			if (checkFolder(save_folder, true) == true) {
				if (checkFolder(save_folder + "/vocab", false) == true) {
					save(m_path, true, true);
				}
			}
		}
	}

	/**
	 * Returns false when the keyboard folder is missing or the "vocab" subfolder can't be
	 * created; the user is then offered the Downloads folder instead. A missing "vocab"
	 * subfolder is created.
	 */
	public static boolean checkFolder(String folder, boolean keyboard_folder) {
		// Stored even when the check fails; saveDownloadFolder replaces it with Downloads if the
		// user says Yes.
		m_path = folder;
		File f = new File(folder);
		if (f.isDirectory() == false) {
			if (keyboard_folder == true) {
				saveDownloadFolder(inst.getString(R.string.not_found_app_folder) + inst.getString(R.string.save_app_folder));
				return (false);
			} else {
				File nf = new File(folder);
				if (nf.mkdir() == false) {
					saveDownloadFolder(inst.getString(R.string.not_found_vocab_folder) + inst.getString(R.string.save_app_folder));
					return (false);
				}
			}
		}
		return (true);
	}

	public static void saveDownloadFolder(String text) {
		st.UniObserver uni = new st.UniObserver() {
			@Override
			public int OnObserver(Object param1, Object param2) {
				// Only the Yes button triggers saving to Downloads. That save keeps other
				// dictionary files there and shows the shorter message.
				if ((Integer) param1 == DialogInterface.BUTTON_POSITIVE) {
					m_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
					save(m_path, false, false);
				}
				return 0;
			}
		};
		Dlg.yesNoDialog(inst, text, uni);
	}

	public static void createDictionaryLayout() {
		AssetManager	myAssetManager = inst.getAssets();
		String[] fil;

		try {
			// Only the asset root is listed, so files in asset subfolders are never offered.
			fil = myAssetManager.list("");
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		ArrayList<arrayDict> artemp = new ArrayList<arrayDict>();
		int cnt = 0;
		for (int i = 0; i < fil.length; i++) {
			// Needs an underscore after at least one character, e.g. "en_main.dic" gives the code
			// "en"; a name starting with "_" is skipped.
			if (fil[i].endsWith(".dic") == true && fil[i].indexOf("_") >= 1) {
				String nlang = fil[i].substring(0, fil[i].indexOf("_"));
				arrayDict arrec = new arrayDict();
				// The name depends on the device locale; upper-casing the first letter and
				// lower-casing the rest turns e.g. "ENGLISH" into "English".
				arrec.displayName = new Locale(nlang).getDisplayName();
				arrec.displayName = arrec.displayName.substring(0, 1).toUpperCase() +
						arrec.displayName.substring(1).toLowerCase();
				arrec.filename = fil[i];
				arrec.id_checkbox = 0;
				artemp.add(arrec);
				cnt++;
			}
		}
		// cnt equals artemp.size(), so every slot is filled before sorting.
		String[] ar = new String[cnt];
		for (int i = 0; i <artemp.size(); i++) {
			ar[i] = artemp.get(i). displayName;
		}
		Arrays.sort(ar);
		// Records are rebuilt as new objects, so earlier check flags are dropped.
		ardict.clear();
		for (int i = 0; i < ar.length; i++) {
			for (int j = 0; j < artemp.size(); j++) {
				// Two files with the same display name both match each of their sorted entries;
				// contains stops the second pass from adding them again, so each record appears
				// once.
				if (ar[i].compareToIgnoreCase(artemp.get(j). displayName) == 0 && !ardict.contains(artemp.get(j))) {
					ardict.add(artemp.get(j));
				}
			}
		}
		makeCheckBox();
		checkInstallButton();
	}

	static View.OnClickListener m_ClickListenerCB = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// makeCheckBox set the ids to list indexes, so only the record at that index flips.
			int id = v.getId();
			for (int i = 0; i < ardict.size(); i++) {
				if (ardict.get(i).id_checkbox == id) {
					if (ardict.get(i).check == true)
						ardict.get(i).check = false;
					else
						ardict.get(i).check = true;
				}
			}
			checkInstallButton();
		}
	};

	public static void makeCheckBox() {
		if (ll_dict != null){
			// Cleared first so a rebuild after install does not duplicate rows; every box starts
			// unchecked to match the fresh records.
			ll_dict.removeAllViews();
			for (int i = 0; i < ardict.size(); i++) {
				CheckBox cb = new CheckBox(inst);
				cb.setChecked(false);
				cb.setText(ardict.get(i).displayName);
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1)
					cb.setPadding(60,0,0,0);
				ardict.get(i).id_checkbox = i;
				cb.setId(i);
				cb.setOnClickListener(m_ClickListenerCB);
				ll_dict.addView(cb);
			}
		}
	}

	public static boolean checkInstallButton() {
		if (MainActivity.btn_ins != null) {
			boolean check = false;
			for (int i = 0; i < ardict.size(); i++) {
				if (ardict.get(i).check == true) {
					check = true;
					break;
				}
			}
			// With nothing selected the label moves to the hint and the button stops accepting
			// clicks; a selection restores both.
			if (check == false){
				btn_ins.setText("");
				btn_ins.setHint(R.string.btn_sel_dict);
				btn_ins.setClickable(false);
			}
			else {
				btn_ins.setHint("");
				btn_ins.setText(R.string.btn_sel_dict);
				btn_ins.setClickable(true);
			}
			return (check);
		}
		// Without a button no install can start, so false is returned.
		return (false);
	}

	public static class arrayDict {
		int id_checkbox = 0;
		boolean check = false;
		String displayName = "";
		String filename = "";
	}

	public static void save(String folder_app, boolean delete_all_dicfile, boolean msg) {
		boolean save = false;
		arrayDict rec;
		for (int i = 0; i < ardict.size(); i++) {
			rec = ardict.get(i);
			if (rec.check == false) continue;
			File fold_list = new File(folder_app + "/");
			String[] file = fold_list.list();
			if (file != null && file.length > 0) {
				for (int j = 0; j < file.length; j++) {
					String tmp = file[j];
					// The prefix is the language code plus underscore, e.g. "en_" for
					// "en_main.dic"; with delete_all_dicfile every file with that prefix goes,
					// otherwise only names containing the exact filename.
					if (tmp.startsWith(rec.filename.substring(0, rec.filename.indexOf("_") + 1)) == true) {
						if (delete_all_dicfile == true) {
							File ff = new File(folder_app + "/" + file[j]);
							ff.delete();
						} else { // удаляем только такой словарь
							if (file[j].contains(rec.filename) == true) {
								File ff = new File(folder_app + "/" + file[j]);
								ff.delete();
							}
						}
					}
				}
			}
			// A failed copy is printed and the loop moves on to the next checked record; save
			// becomes true if any copy finished.
			try {
				FileOutputStream fd;
				File destFile = new File(folder_app.trim() + "/" + rec.filename);
				fd = new FileOutputStream(destFile);
				// Copied in 10 KB chunks until read returns no more bytes.
				byte[] buffer = new byte[10240];
				InputStream is;
				int len1 = 0;
				is = inst.getAssets().open(rec.filename);
				while ((len1 = is.read(buffer)) > 0) {
					fd.write(buffer, 0, len1);
				}
				is.close();
				fd.flush();
				fd.close();
				save = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The message names the folder; msg adds the second string, which the Downloads fallback
		// leaves out.
		if (save == true) {
			if (msg == true) {
				st.helpDlg(inst.getString(R.string.installing) + folder_app +
						inst.getString(R.string.installing2));
			} else {
				st.helpDlg(inst.getString(R.string.installing) + folder_app);
			}
			postInstall();
		}
	}

	/**
	 * Unchecks every record, then rebuilds the list from assets, which also resets the install
	 * button to its unselected state.
	 */
	public static void postInstall() {
		for (int i = 0; i < ardict.size(); i++) {
			ardict.get(i).check = false;
		}
		createDictionaryLayout();
	}

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Collects only the denied permissions, keeping their order from the request.
        ArrayList<String> al = new ArrayList<String>();
        for (int i=0; i<grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                al.add(permissions[i]);
            }
        }
        // Denied ones go to Perm.postRequestPermission; install runs only when none were denied,
        // which includes an empty result array.
        if (al.size() > 0) {
            String ss[] = new String[al.size()];
            ss = al.toArray(ss);
            Perm.postRequestPermission(inst, ss);
        }
        else
            install();
    }
}
