/*
 * Builds the app sort dialog for the folder open in the all-apps view. The folder's apps are
 * released and sorted, all non-folder apps are sorted, and the two lists are shown one after the
 * other in a list backed by AppInfoAdapter. The OK button hands that adapter to AllApps2D through
 * SortConfirmListener. The cancel button, a cancel and a dismiss all end in onClosed, which tells
 * the launcher the dialog closed.
 */
package com.prinedex.launcher.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.prinedex.launcher.AllApps2D;
import com.prinedex.launcher.AppInfoAdapter;
import com.prinedex.launcher.ApplicationInfo;
import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.LauncherModel;
import com.prinedex.launcher.MenuFolderInfo;
import com.prinedex.launcher.R;

import java.util.ArrayList;
import java.util.Collections;

public class AppSortDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

	private LayoutInflater inflater;
	Launcher launcher;

	public AppSortDialog(Launcher launcher, LayoutInflater inflater) {
		this.launcher = launcher;
		this.inflater = inflater;
	}

	public Dialog createDialog() {
		// Requires the all-apps view to be an AllApps2D with a folder open; a null folder info
		// fails on the next line.
		MenuFolderInfo openFolderInfo = ((AllApps2D) launcher.getAllAppsView()).getOpenFolderInfo();
		ArrayList<ApplicationInfo> sortApps = new ArrayList<ApplicationInfo>();
		// 폴더 안 앱들.
		ArrayList<ApplicationInfo> comps = openFolderInfo.releaseFolder();
		ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>(comps);
		// 전체 앱들.
		ArrayList<ApplicationInfo> systemApp = ((AllApps2D) launcher.getAllAppsView()).getAppList();
		ArrayList<ApplicationInfo> systemApps = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo app : systemApp) {
			// Folder entries in the full list are skipped, so the second part of the list holds
			// apps only.
			if (app instanceof MenuFolderInfo == false) {
				systemApps.add(app);
			}
		}

		// 정렬.
		Collections.sort(apps, LauncherModel.sComponentComparator);
		Collections.sort(systemApps, LauncherModel.sComponentComparator);

		// 폴더 안 앱들 먼저 넣고.
		for (ApplicationInfo tempApp : apps) {
			sortApps.add(tempApp);
		}
		// 전체 앱 나머지 넣어줌.
		for (ApplicationInfo tempApp : systemApps) {
			sortApps.add(tempApp);
		}

		View sortAppsView = inflater.inflate(R.layout.dialog_appsort_list, null);
		ListView sortList = (ListView) sortAppsView.findViewById(R.id.appsort_list);
		AppInfoAdapter arrAdapterSortApps = new AppInfoAdapter(launcher, inflater, sortApps, apps, sortList);

		sortList.setAdapter(arrAdapterSortApps);

		AlertDialog.Builder sortAlert = new AlertDialog.Builder(launcher);
		sortAlert.setTitle(launcher.getString(R.string.dialog_sort_title));
		sortAlert.setInverseBackgroundForced(true);
		sortAlert.setPositiveButton(launcher.getString(android.R.string.ok), new SortConfirmListener(this, arrAdapterSortApps));
		sortAlert.setNegativeButton(launcher.getString(android.R.string.cancel), new SortCancelListener(this));
		sortAlert.setView(sortAppsView, 0, 0, 0, 0);

		AlertDialog dialog = sortAlert.create();

		// A cancel button click runs onClosed and then the dismiss runs it again, so one closing
		// can notify the launcher twice.
		dialog.setOnCancelListener(this);
		dialog.setOnDismissListener(this);

		return dialog;
	}

	public void onCancel(DialogInterface dialog) {
		onClosed();
	}

	public void onDismiss(DialogInterface dialog) {
		onClosed();
	}

	/**
	 * Shared end point for every closing path; SortCancelListener also calls it directly.
	 */
	final void onClosed() {
		launcher.onSortDialogClosed();
	}
}
