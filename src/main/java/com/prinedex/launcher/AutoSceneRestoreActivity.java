/*
 * Restores the launcher from a scene passed in as the intent's data URI. onCreate copies the URI's
 * content into a temporary file. If the copy succeeds and the file passes the scene check, it
 * registers a receiver for a kill broadcast and asks for confirmation; otherwise it broadcasts
 * result code 9 and finishes. Confirming runs the XML import on a worker thread behind a progress
 * dialog, and the kill broadcast then closes the activity.
 */
package com.prinedex.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AutoSceneRestoreActivity extends Activity
{
	private ProgressBar progressBar;
	
	LauncherBackupManager backupManager;
	
	/**
	 * Set to this in onCreate. The kill receiver reaches the activity through this field, which is
	 * assigned before the receiver is registered.
	 */
	AutoSceneRestoreActivity activity;
	File sceneFile;
	private final String tempFileName = "downloaded.tmp";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.autoscene_restor);
		progressBar = (ProgressBar) findViewById(R.id.autoscene_restore_progress);
		
		activity = this;
		
		String tempDirectoryPath = LauncherBackupManager.prepareDirectory("/sdcard/com.prinedex.launcher/Scene");
		sceneFile = new File(tempDirectoryPath + "/" + tempFileName);
		// The content is copied first because isValidScene and importXml take a file path, not a
		// URI.
		boolean copied = copyUriToFile(sceneFile);
		
		backupManager = new LauncherBackupManager(getApplicationContext());
		
		if (copied && LauncherBackupManager.isValidScene(sceneFile.toString())){
			IntentFilter filter = new IntentFilter("com.prinedex.intent.action.KILL_AUTO_SCENE_RESTORE_ACTIVITY");
			registerReceiver(killReceiver, filter);
			
			showDialog(0, null);
		}
		else {
			Intent intent = new Intent("com.prinedex.intent.action.SCENEMANAGER");
			intent.putExtra("result", 9);
			sendBroadcast(intent);
			finish();
		}
	}
	
	/**
	 * Copies the intent's data URI into destFile in 1024-byte chunks. Returns true only if the
	 * whole stream was copied and both streams closed. An open, read or write failure is printed
	 * and gives false, leaving any partial output in the file.
	 */
	private boolean copyUriToFile(File destFile) {
		boolean result = false;
		
		Uri uri = getIntent().getData();
		ContentResolver resolver = getContentResolver();
		InputStream bufferedInputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		try {
			InputStream inputStream = resolver.openInputStream(uri);
			bufferedInputStream = new BufferedInputStream(inputStream);
			
			OutputStream fileOutputStream = new FileOutputStream(destFile);
			bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			
			int len = 0;
			byte[] buff = new byte[1024];
			while ((len=bufferedInputStream.read(buff))!=-1) {
				bufferedOutputStream.write(buff, 0, len);
			}
			
			bufferedInputStream.close();
			bufferedOutputStream.close();
			
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// On the failure path these are the only closes, and errors from closing are ignored.
			try { if (bufferedInputStream != null) bufferedInputStream.close(); } catch (IOException e) { }
			try { if (bufferedOutputStream != null) bufferedOutputStream.close(); } catch (IOException e) { }
		}
		
		return result;
	}
	
    private class KillAutoSceneRestoreActivityReceiver extends BroadcastReceiver {
    	private AutoSceneRestoreActivity activity;

    	KillAutoSceneRestoreActivityReceiver(AutoSceneRestoreActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        	activity.activity.finish();
        }

    }
	/**
	 * Built with this during field initialization, before onCreate runs, and registered only when
	 * the scene is valid.
	 */
	private AutoSceneRestoreActivity.KillAutoSceneRestoreActivityReceiver killReceiver = new AutoSceneRestoreActivity.KillAutoSceneRestoreActivityReceiver(this);


	private class DoXmlToDBImport implements Runnable {
		private AutoSceneRestoreActivity activity; 
		private File file;
		
		public DoXmlToDBImport(AutoSceneRestoreActivity activity, File file) {
			this.activity = activity;
			this.file = file;
		}

		/**
		 * Runs on the thread started by the Yes button, which keeps the import off the UI thread.
		 */
		public void run() {
			activity.backupManager.importXml(file.getPath());
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle state) {

		Dialog dialog;
		switch (id) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog is not cancelable and back presses are ignored, so it closes only through
			// Yes or No.
			builder.setMessage("Are you sure restoring by this scene? It can't be canceled.")
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The import starts before the progress dialog is shown. Nothing in this class
					// dismisses that dialog, so the kill broadcast's finish() is what closes the
					// screen.
					new Thread(new DoXmlToDBImport(activity, sceneFile)).start();
					Toast.makeText(activity, "Start importing a scene of the NemusLauncher.", Toast.LENGTH_SHORT).show();
					showDialog(1, null);
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});
			AlertDialog alert = builder.create();
			
			
			return alert;
		case 1:
			dialog = ProgressDialog.show(activity, "", "Loading. Please wait..");
			break;
		default:
			dialog = super.onCreateDialog(id, state);
			break;
		}

		return dialog;
	}
	
	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(killReceiver);
		} catch (IllegalArgumentException e) {
			// the receiver is only registered for a valid scene
		}

		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// back key is ignored
	}
}
