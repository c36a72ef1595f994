/*
 * Screen of backup and import actions built on a LauncherBackupManager. Six of its buttons are
 * hidden at start, leaving backup, scene backup, clear widgets and a list of other installed home
 * apps to import from. The hidden import button opens FilePickerActivity with request code 1, and
 * onActivityResult passes the returned path to loadScene.
 */
package com.prinedex.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class LauncherBackupActivity extends Activity {
	private String tag = "LauncherBackupActivity";
	LauncherBackupManager backupManager;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the import button below; a cancelled picker gives no RESULT_OK,
		// so nothing is loaded.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String path = data.getStringExtra("path");
			backupManager.loadScene(path);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup);
		Button importButton = (Button) findViewById(R.id.backup_import);
		Button backupButton = (Button) findViewById(R.id.backup_backup);
		Button restoreButton = (Button) findViewById(R.id.backup_restore);
		Button resetButton = (Button) findViewById(R.id.backup_reset);
		Button finishButton = (Button) findViewById(R.id.backup_finish);
		Button deleteDbButton = (Button) findViewById(R.id.backup_delete);
		Button clearButton = (Button) findViewById(R.id.backup_clear_widget);
		Button killButton = (Button) findViewById(R.id.backup_kill);
		Button sceneBackupButton = (Button) findViewById(R.id.backup_scene_backup);
		ListView alternativeList = (ListView) findViewById(R.id.backup_alternative_list);

		// Hidden buttons keep their click listeners, so showing one again restores its action;
		// restore and reset get no listener at all.
		importButton.setVisibility(View.GONE);
		restoreButton.setVisibility(View.GONE);
		resetButton.setVisibility(View.GONE);
		deleteDbButton.setVisibility(View.GONE);
		killButton.setVisibility(View.GONE);
		finishButton.setVisibility(View.GONE);

		resetButton.setEnabled(true);

		this.backupManager = new LauncherBackupManager(this);

		importButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LauncherBackupActivity.this.startActivityForResult(new Intent(LauncherBackupActivity.this,
					FilePickerActivity.class), 1);
			}
		});

		backupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag passed to backup is the only difference between this button and the
				// scene backup button.
				LauncherBackupActivity.this.backupManager.backup(LauncherBackupActivity.this, false);
			}
		});

		deleteDbButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LauncherBackupManager manager = LauncherBackupActivity.this.backupManager;
				// Opens launcher.db at this app's database path, drops its tables through
				// DatabaseAssistant and closes it again.
				SQLiteDatabase database = manager.context.openOrCreateDatabase(
					manager.context.getDatabasePath("launcher.db").toString(), 2, null);
				new DatabaseAssistant(manager.context, database).dropTables();
				database.close();
				Toast.makeText(manager.context, "Delete database tables complete.", Toast.LENGTH_SHORT).show();
			}
		});

		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LauncherBackupActivity.this.finish();
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LauncherBackupActivity.this.backupManager.clearWidgets();
			}
		});

		killButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LauncherBackupManager manager = LauncherBackupActivity.this.backupManager;
				// The broadcast carries finish=true; what happens next is up to its receiver.
				Intent intent = new Intent("com.prinedex.intent.action.PREFERENCE_CHANGED");
				intent.putExtra("finish", true);
				manager.context.sendBroadcast(intent);
				Toast.makeText(manager.context, "HomeShell has been killed.", Toast.LENGTH_SHORT).show();
			}
		});

		sceneBackupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LauncherBackupActivity.this.backupManager.backup(LauncherBackupActivity.this, true);
			}
		});

		// The two arrays are parallel: a label and the package it stands for share an index.
		String[] alternativeLaunchers = new String[] {
			"LauncherPro", "SamsungLauncher", "ADWLauncher", "SSKIN" };
		String[] alternativePackages = new String[] {
			"com.fede.launcher", "com.sec.android.app.twlauncher", "org.adw.launcher", "net.sskin.butterfly" };
		final ArrayList installedPackages = new ArrayList();
		ArrayList alternativeList2 = new ArrayList();
		PackageManager packageManager = this.getPackageManager();
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		List homeApplications = packageManager.queryIntentActivities(homeIntent,
			PackageManager.GET_ACTIVITIES);
		// Each home-screen activity found is matched against the known packages. A package appears
		// once per matching activity, in query order, and if none match the list stays empty.
		for (int i = 0; i < homeApplications.size(); i++) {
			ResolveInfo resolveInfo = (ResolveInfo) homeApplications.get(i);
			int pkgLen = alternativePackages.length;
			for (int j = 0; j < pkgLen; j++) {
				if (((String) alternativePackages[j]).equals(resolveInfo.activityInfo.packageName)) {
					alternativeList2.add(alternativeLaunchers[j]);
					// Labels and packages are added together, so a clicked list position indexes
					// installedPackages directly.
					installedPackages.add(alternativePackages[j]);
				}
			}
		}

		alternativeList
			.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, alternativeList2));
		// With no choice mode, a tap only triggers the import; nothing stays checked.
		alternativeList.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		alternativeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			private final ArrayList mList = installedPackages;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String packageName = (String) this.mList.get(position);
				LauncherBackupActivity.this.backupManager.importFrom(LauncherBackupActivity.this, packageName);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
