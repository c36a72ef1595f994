/*
 * Builds the view-mode dialog: two radio-button layout choices above a single-choice list of mode
 * labels. The list shows firstLabels when the all-apps tab mode is 2 and secondLabels when it is
 * 0. When a radio button turns on, the check listeners swap these labels and the container
 * backgrounds, and a tap on a container checks its radio button. A list tap posts
 * DeferredModeApply, which calls applyLayout, then setViewMode, then dismisses the dialog.
 */
package com.prinedex.launcher.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.prinedex.launcher.AllApps2D;
import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.R;

public class ViewModeDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

	Launcher launcher;

	private LayoutInflater inflater;
	String[] firstLabels;
	String[] secondLabels;

	public ViewModeDialog(Launcher launcher, LayoutInflater inflater) {
		this.launcher = launcher;
		firstLabels = this.launcher.getResources().getStringArray(R.array.viewmode_item);
		secondLabels = this.launcher.getResources().getStringArray(R.array.viewmode_item_2);
		this.inflater = inflater;
	}

	public Dialog createDialog() {

		View layoutView = inflater.inflate(R.layout.dialog_viewmode, null);

		ListView list = (ListView) layoutView.findViewById(R.id.list);

		// 모드 따라. .
		AllApps2D apps = ((AllApps2D) launcher.getAllAppsView());
		// Any other tab mode leaves the list without an adapter until a radio button is checked.
		if (apps.getTabMode() == 2) {
			list.setAdapter(new ArrayAdapter<String>(launcher.getApplicationContext(), R.layout.dialog_viewmode_listitem,
					firstLabels));
		} else if (apps.getTabMode() == 0) {
			list.setAdapter(new ArrayAdapter<String>(launcher.getApplicationContext(), R.layout.dialog_viewmode_listitem,
					secondLabels));
		}
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Buttons.
		RadioButton radio0 = (RadioButton) layoutView.findViewById(R.id.radio_layout_0);
		RadioButton radio1 = (RadioButton) layoutView.findViewById(R.id.radio_layout_1);
		FrameLayout layout0 = (FrameLayout) layoutView.findViewById(R.id.radio_layout_0_container);
		FrameLayout layout1 = (FrameLayout) layoutView.findViewById(R.id.radio_layout_1_container);

		final AlertDialog.Builder alert2 = new AlertDialog.Builder(launcher);

		alert2.setTitle(launcher.getString(R.string.dialog_sort_title));
		alert2.setInverseBackgroundForced(true);
		alert2.setView(layoutView, 0, 0, 0, 0);

		// The dialog is created before the listeners are attached because they keep a reference to
		// it.
		AlertDialog dlg = alert2.create();
		dlg.setOnCancelListener(this);
		dlg.setOnDismissListener(this);

		// Item Click.
		list.setOnItemClickListener(new ModeItemClickListener(this, radio1, dlg));

		// Radio Button Click.
		radio0.setOnCheckedChangeListener(new FirstModeCheckListener(this, dlg, layout0, layout1));

		// Radio Button Click.
		radio1.setOnCheckedChangeListener(new SecondModeCheckListener(this, dlg, layout0, layout1));

		// First Layout Click.
		layout0.setOnClickListener(new FirstLayoutClickListener(this, radio0, radio1));

		// Second Layout Click.
		layout1.setOnClickListener(new SecondLayoutClickListener(this, radio1, radio0));

		return dlg;
	}

	/**
	 * param 0 highlights layout0 and clears layout1; any other value does the opposite. Both
	 * drawables are loaded anew on every call.
	 */
	final void updateBackgrounds(int param, Context context, FrameLayout layout0, FrameLayout layout1) {
		// 버튼 선택 모드 변경.
		final Resources res = context.getResources();
		Drawable bgNone = res.getDrawable(R.drawable.portrait_none_bg_m);
		Drawable bgNormal0 = res.getDrawable(R.drawable.portrait_normal0_bg_m);

		switch (param) {
		case 0:
			layout0.setBackgroundDrawable(bgNormal0);
			layout1.setBackgroundDrawable(bgNone);
			break;

		default:
			layout0.setBackgroundDrawable(bgNone);
			layout1.setBackgroundDrawable(bgNormal0);
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		dismissDialog();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		dismissDialog();
	}

	/**
	 * Called on both cancel and dismiss; any exception from removing dialog 1 is swallowed.
	 */
	private void dismissDialog() {
		try {
			launcher.removeDialog(1);
		} catch (Exception ex) {
		}
	}

	/**
	 * viewMode is the clicked list position, passed unchanged to setSortMode; with no all-apps
	 * view nothing happens.
	 */
	final void setViewMode(int viewMode) {
		AllApps2D apps = ((AllApps2D) launcher.getAllAppsView());

		if (apps != null) {
			apps.setSortMode(viewMode);
		}
	}

	/**
	 * Radio 0 maps to tab mode 0 and radio 1 to tab mode 2; for example, applyLayout(1) calls
	 * setTabMode(2).
	 */
	final void applyLayout(int param) {
		AllApps2D apps = ((AllApps2D) launcher.getAllAppsView());
		if (apps != null) {
			switch (param) {
			case 0:
				apps.setTabMode(0);
				break;

			case 1:
				apps.setTabMode(2);
				break;
			}
			// Runs for any param, even one that matched no case.
			launcher.refreshAllApps();
		}
	}

}
