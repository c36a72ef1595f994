/*
 * Shows four backup sections (data, user option, lock and hidden), each with backup, restore and
 * copy buttons whose click listeners carry the section's type string. onResume reads the backup
 * list from one fixed path and fills in each section's date, enabling restore and copy only when
 * an entry of that type exists. Dialogs are built on demand in onCreateDialog from an id and an
 * optional "type" argument, and each gets listener objects bound to this activity. A broadcast
 * receiver is registered in onCreate and unregistered in onDestroy, so the two calls must stay
 * paired.
 */
package com.prinedex.spareparts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prinedex.launcher.R;
import com.prinedex.launcher.LauncherBackupManager;
import com.prinedex.launcher.LauncherBackupManager.BackupFileData;
import com.prinedex.tiffany.widget.TFNaviBarContentsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/*
 * Backup을 설정하는 MenuActivity
 */
public class NemusSparePartsBackupSettingActivity extends TFNaviBarContentsActivity{

	/**
	 * The same path is passed to getBackupFileList for the section dates and to getBackupFileNames
	 * for the restore dialog's file list.
	 */
	public static final String DEFAULT_BACKUP_PATH = "/sdcard/nemuslauncher/backup/backup.xml";
	
	/**
	 * Each section is a frame whose children share the ids title, backup_date, button_backup,
	 * button_restore and button_copy, so one lookup routine serves all four.
	 */
	private FrameLayout dataSection, userOptionSection, lockSection, hiddenSection;
	/**
	 * Created in onCreate, and again in onResume if still null, because refreshBackupInfo
	 * dereferences it.
	 */
	LauncherBackupManager backupManager;
	
	/**
	 * Built as a field initializer so that the instance registered in onCreate is the same one
	 * unregistered in onDestroy.
	 */
	BroadcastReceiver backupChangeReceiver  = new BackupResultReceiver(this);
		
	@Override
	protected void onCreate(Bundle savedInstanceState){

	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.backup_activity);
		
	    // The availability check runs only when the manager is created here; a failed check shows
	    // DIALOG_BACKUP_UNAVAILABLE, whose dismiss and cancel listeners are the finisher classes.
	    if( backupManager == null ){
	    	backupManager = new LauncherBackupManager(this);
	    	if( !backupManager.isBackupAvailable() ){
	    		showDialog(DIALOG_BACKUP_UNAVAILABLE);
	    	}
	    }

		dataSection = (FrameLayout) findViewById(R.id.data_section);
		hiddenSection = (FrameLayout) findViewById(R.id.hidden_section);
		lockSection = (FrameLayout) findViewById(R.id.lock_section);
		userOptionSection = (FrameLayout) findViewById(R.id.useroption_section);

	    ((TextView)dataSection.findViewById(R.id.title)).setText(getString(R.string.backup_data_title));
	    ((TextView)hiddenSection.findViewById(R.id.title)).setText(getString(R.string.backup_data_hidden));
	    ((TextView)lockSection.findViewById(R.id.title)).setText(getString(R.string.backup_data_lock));
	    ((TextView)userOptionSection.findViewById(R.id.title)).setText(getString(R.string.backup_data_user_option));
	    
		// These type strings must match the BackupFileData.type values checked in updateSection
		// and the branches in createOptionDialog.
		bindOptionButtons(dataSection, "data");
		bindOptionButtons(userOptionSection, "useroption");
		bindOptionButtons(lockSection, "lock");
		bindOptionButtons(hiddenSection, "hidden");
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.prinedex.intent.action.BACKUPMANAGER");
		registerReceiver(backupChangeReceiver, intentFilter);
	}

	/**
	 * Each listener gets this activity and the section's type, which is how a later dialog knows
	 * which section it acts on.
	 */
	void bindOptionButtons(View section, final String type){
		
		TextView buttonBackup = (TextView)section.findViewById(R.id.button_backup);
		TextView buttonRestore = (TextView)section.findViewById(R.id.button_restore);
		TextView buttonCopy = (TextView)section.findViewById(R.id.button_copy);

		buttonBackup.setOnClickListener(new BackupClickListener(this, type));
		buttonRestore.setOnClickListener(new RestoreClickListener(this, type));
		buttonCopy.setOnClickListener(new CopyClickListener(this, type));
	}
	
	@Override
    protected void onResume() {

        super.onResume();

	    if( backupManager == null ){
	    	backupManager = new LauncherBackupManager(this);
	    }

	    refreshBackupInfo();

		
    }

	/**
	 * The list is read once and shared by all four sections.
	 */
	void refreshBackupInfo(){
		ArrayList<BackupFileData> backups = backupManager.getBackupFileList(DEFAULT_BACKUP_PATH);
		
		updateSection("data", backups, dataSection);
		updateSection("useroption", backups, userOptionSection);
		updateSection("lock", backups, lockSection);
		updateSection("hidden", backups, hiddenSection);
	}

	private void updateSection(String type, ArrayList<BackupFileData> backups, View section){
		TextView date = (TextView)section.findViewById(R.id.backup_date);
		TextView buttonRestore = (TextView)section.findViewById(R.id.button_restore);
		TextView buttonCopy = (TextView)section.findViewById(R.id.button_copy);
	
		// The first entry whose type matches wins; later entries of the same type are ignored.
		for(BackupFileData it : backups){
			if( it.type.equals(type) ){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				// time holds epoch milliseconds as a string, formatted in the default time zone; a
				// non-numeric value makes Long.parseLong throw NumberFormatException.
				date.setText(sdf.format(new Date(Long.parseLong(it.time))));
				buttonRestore.setEnabled(true);
				buttonCopy.setEnabled(true);
				return;
			}
		}
		// With no matching entry, restore and copy stay disabled so they cannot be started for an
		// empty section.
		date.setText("None");
		buttonRestore.setEnabled(false);
		buttonCopy.setEnabled(false);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		unregisterReceiver(backupChangeReceiver);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {

		// Passes null args, so any dialog created through this path has a null type.
		return onCreateDialog(id, null);
	}	

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		Dialog dialog;
	
		String type = null;

		if( args != null ){
			type = args.getString("type");
		}

		switch (id) {
			case DIALOG_BACKUP_OPTION:{       
				// createOptionDialog calls type.equals, so this id needs args carrying a "type"
				// string.
				dialog = createOptionDialog(DIALOG_BACKUP_OPTION, getString(R.string.backup), getString(R.string.backup_msg),
						new BackupRunListener(this, type), null, type);
				break;
			}
			case DIALOG_RESTORE_OPTION:{
				String[] datum = backupManager.getBackupFileNames(DEFAULT_BACKUP_PATH);
				dialog = createFileListDialog(DIALOG_RESTORE_OPTION, getString(R.string.restore), getString(R.string.restore_msg),
						new BackupWriteListener(this, type), null, datum);
				break;
			}
			case DIALOG_COPY_OPTION:{
				dialog = createSimpleDialog(DIALOG_COPY_OPTION, getString(R.string.copy), getString(R.string.copy_msg),
						new BackupReadListener(this, type), null);
				break;
			}
			case DIALOG_BACKUP_UNAVAILABLE:{
				dialog = createUnavailableDialog();
				break;
			}
			default:{
				dialog = super.onCreateDialog(id, args);
				break;
			}
		}
		return dialog;
	}

	static final int DIALOG_BACKUP_OPTION = 0;
	static final int DIALOG_RESTORE_OPTION = 1;
	static final int DIALOG_COPY_OPTION = 2;
	static final int DIALOG_BACKUP_UNAVAILABLE = 3;

	/**
	 * The content text is the R.string.detail heading plus, on a new line, the detail for the
	 * given type; an unknown type leaves only the heading.
	 */
	Dialog createOptionDialog(final int requestCode, String title, String text, OnClickListener listener,
			OnClickListener closeClickListener, String type) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater LayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView contentView = (TextView) LayoutInflater.inflate(R.layout.simple_text_view, null);
		String detailText = getString(R.string.detail);
	
		if( type.equals("data") ){
			detailText += "\n" + getString(R.string.backup_detail_data);
		}else if(type.equals("useroption")){
			detailText += "\n" + getString(R.string.backup_detail_user_option);
		}else if(type.equals("lock")){
			detailText += "\n" + getString(R.string.backup_detail_lock);
		}else if(type.equals("hidden")){
			detailText += "\n" + getString(R.string.backup_detail_hidden);
		}
		
		contentView.setText(detailText);
	
		builder.setView(contentView);
		builder.setMessage(text).setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, closeClickListener);

		AlertDialog dialog = builder.create();

		dialog.setOnDismissListener(new SettingDismissRemover(this, requestCode));
		dialog.setOnCancelListener(new SettingCancelRemover(this, requestCode));

		return dialog;

	}

	Dialog createSimpleDialog(final int requestCode, String title, String text, OnClickListener listener,
			OnClickListener closeClickListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);			
		builder.setMessage(text).setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, closeClickListener);

		AlertDialog dialog = builder.create();

		dialog.setOnDismissListener(new BackupDismissRemover(this, requestCode));
		dialog.setOnCancelListener(new BackupCancelRemover(this, requestCode));

		return dialog;

	}

	/**
	 * Lists the given file names under a heading in a text view placed above the OK and Cancel
	 * buttons.
	 */
	Dialog createFileListDialog(final int requestCode, String title, String text, OnClickListener listener,
			OnClickListener closeClickListener, String[] files) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
		LayoutInflater LayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		TextView contentView = (TextView) LayoutInflater.inflate(R.layout.simple_text_view, null);
		if(files.length > 0){
			// List at most the first eleven files, then an ellipsis
			int num = 0;
			StringBuffer sb = new StringBuffer(getString(R.string.select_backup_file_list));
			for(String file : files){
				// With 15 files, entries 0 to 10 are appended, an ellipsis follows the eleventh,
				// and the last four are skipped; with exactly 11 files the ellipsis still appears.
				if(num == 10){
					sb.append("\n - " + file);
					sb.append("\n ... ");
				}else if( num < 10 ){
					sb.append("\n - " + file);
				}
				num++;
			}
			contentView.setText(sb.toString());
			builder.setView(contentView);
		}else{
			// With no files the text view is hidden and never set on the builder, so only the
			// message shows.
			contentView.setVisibility(View.GONE);
		}
	
		
		builder.setMessage(text).setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, closeClickListener);
	
		AlertDialog dialog = builder.create();
	
		dialog.setOnDismissListener(new BackupDismissDialogRemover(this, requestCode));
		dialog.setOnCancelListener(new BackupCancelDialogRemover(this, requestCode));
	
		return dialog;
	
	}

	/**
	 * Has only an OK button; dismissal and cancel both go to the finisher listeners.
	 */
	Dialog createUnavailableDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.backup_unavailable)).setPositiveButton(android.R.string.ok, new BackupCloseClickListener(this));
	
		AlertDialog dialog = builder.create();
	
		dialog.setOnDismissListener(new BackupDismissFinisher(this));
		dialog.setOnCancelListener(new BackupCancelFinisher(this));
	
		return dialog;
	
	}

}
