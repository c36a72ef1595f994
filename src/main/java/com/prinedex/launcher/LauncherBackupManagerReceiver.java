/*
 * Turns a backup or restore result broadcast into a toast and follow-up broadcasts. The "result"
 * extra picks the case. Cases 0, 2, 10 and 11 also send a reload or reload-failed broadcast and
 * the kill-auto-scene-restore broadcast, while the other listed codes only show a message or do
 * nothing.
 */
package com.prinedex.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class LauncherBackupManagerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra reads as -1, which no case matches, so it falls to the default message.
		int resultCode = intent.getIntExtra("result", -1);
		
		Intent restoreDoneIntent = new Intent("com.prinedex.intent.action.RELOAD_LAUNCHER");
		Intent reloadFailedIntent = new Intent("com.prinedex.intent.action.RELOAD_FAIL_LAUNCHER");
		Intent killAutoSceneRestoreActivityIntent = new Intent("com.prinedex.intent.action.KILL_AUTO_SCENE_RESTORE_ACTIVITY");
		
		switch (resultCode) {
			case 0:{
				String message = context.getResources().getString(R.string.Restore_Successful);
				showToast(context,message);
				// reloadSettings is passed on only when the sender set it to true.
				if (intent.getBooleanExtra("reloadSettings", false)) {
					restoreDoneIntent.putExtra("reloadSettings", true);
				}
				// Defaults to true, so the sender must pass false to leave this extra off the
				// reload broadcast.
				boolean recreateSceneManager = intent.getBooleanExtra("recreateSceneManager", true);
				if (recreateSceneManager) {
					restoreDoneIntent.putExtra("recreateSceneManager", true);
				}
				
				context.sendBroadcast(restoreDoneIntent);
				context.sendBroadcast(killAutoSceneRestoreActivityIntent);
				
				// Also defaults to true: unless the sender passes false, a PREFERENCE_CHANGED
				// broadcast with finish=true follows the reload.
				boolean finishLauncher = intent.getBooleanExtra("finishLauncher", true);
				if (finishLauncher) {
					Intent finishIntent = new Intent("com.prinedex.intent.action.PREFERENCE_CHANGED");
					finishIntent.putExtra("finish", true);
					context.sendBroadcast(finishIntent);
				}
				break;
			}
			case 1:{
				String message = context.getResources().getString(R.string.backup_toast_export_success);
				showToast(context,message);
				break;
			}
			case 2:{
				String message = context.getResources().getString(R.string.Restore_Failed_Try_Again);
				showToast(context,message);
				context.sendBroadcast(reloadFailedIntent);
				context.sendBroadcast(killAutoSceneRestoreActivityIntent);
				break;
			}
			case 3:{
				String message = context.getResources().getString(R.string.backup_toast_export_failed);
				showToast(context,message);
				break;
			}
			case 4:{
				String message = context.getResources().getString(R.string.backup_toast_delete_success);
				showToast(context,message);
				break;
			}
			case 5:{	
				String message = context.getResources().getString(R.string.backup_toast_delete_failed);
				showToast(context,message);	
				break;
			}
			case 6:{	
				String message = context.getResources().getString(R.string.setting_backup_toast_activity_not_found);
				showToast(context,message);
				break;
			}
			case 7:{
				String message = context.getResources().getString(R.string.setting_backup_toast_security_exception);
				showToast(context,message);
				break;
			}
			case 8:{
				// Code 8 is accepted silently, with no toast and no broadcast.
				break; // do nothing.	
			}
			case 9:{
				String message = context.getResources().getString(R.string.setting_backup_toast_is_not_a_scenefile);
				showToast(context,message);
				break;
			}
			// Like case 0, but no extras are passed on and no finish broadcast is sent.
			case 10:{
				String message = context.getResources().getString(R.string.Restore_Successful);
				showToast(context,message);
				context.sendBroadcast(restoreDoneIntent);
				context.sendBroadcast(killAutoSceneRestoreActivityIntent);
				break;
			}
			// Handled the same way as case 2.
			case 11:{
				String message = context.getResources().getString(R.string.Restore_Failed_Try_Again);
				showToast(context,message);
				context.sendBroadcast(reloadFailedIntent);
				context.sendBroadcast(killAutoSceneRestoreActivityIntent);
				break;
			}
			// Any code not listed, including the -1 default, shows the invalid-backup message.
			default:{
				String message = context.getResources().getString(R.string.Invalid_Backup_File_Try_Again);
				showToast(context,message);
			}
		}
	
	}

	private void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	

}
