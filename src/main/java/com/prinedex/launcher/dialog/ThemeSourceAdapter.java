package com.prinedex.launcher.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeSourceAdapter extends BaseAdapter {

	final LauncherOptionsDialog host;
	private final ArrayList items = new ArrayList();
	private final LayoutInflater inflater;

	public ThemeSourceAdapter(LauncherOptionsDialog _host, Launcher launcher) {
		host = _host;
		inflater = (LayoutInflater) launcher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void loadItems(Launcher launcher) {

		// Clearing first lets loadItems be called again without duplicating rows.
		items.clear();

		Resources res = launcher.getResources();

		final Intent imagePick = new Intent(Intent.ACTION_GET_CONTENT);
		imagePick.setType("image/*");
		List<ResolveInfo> resolveInfos = launcher.getPackageManager().queryIntentActivities(imagePick, 0);
		// 선호하는 이미지 선택 액티비티가 있으면 무조건 그걸로 실행해야 한다.
		ResolveInfo tempInfo = null;
		for (ResolveInfo tempResolve : resolveInfos) {
			// The first activity whose package has a preference wins and ends the search.
			if (hasPreferredActivity(launcher, tempResolve.activityInfo.packageName)) {
				tempInfo = tempResolve;
				break;
			}
		}
		if (tempInfo == null) {
			// 선호하는 이미지 선택 액티비티가 없음.
			for (ResolveInfo tempResolve : resolveInfos) {
				addItem(launcher, tempResolve);
			}
		} else {
			addItem(launcher, tempInfo);
		}
		items.add(new ThemeSourceItem(this, res, R.string.theme_get_sample, R.drawable.ic_list_theme3d, "theme"));

	}

	private boolean hasPreferredActivity(Launcher launcher, String packageName) {
		List comps = new ArrayList();
		ArrayList<IntentFilter> filters = new ArrayList();
		launcher.getPackageManager().getPreferredActivities(filters, comps, packageName);
		// Any preferred activity registered for the package counts, whatever intent it was set
		// for.
		if (comps.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	private void addItem(Launcher launcher, ResolveInfo resolveInfo) {
		final PackageManager pm = launcher.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		// 목록의 액티비티를 직접 지정한다.
		intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
		launcher.preparePickIntent(intent, 12);

		// The label and icon are loaded from the resolved activity.
		items.add(new ThemeSourceItem(this, resolveInfo.loadLabel(pm), resolveInfo.loadIcon(pm), intent));
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ThemeSourceItem item = (ThemeSourceItem) getItem(position);
		TextView tv;
		if (convertView == null) {
			tv = (TextView) inflater.inflate(R.layout.text_list_item, parent, false);
		} else {
			tv = (TextView) convertView;
		}

		// The row's tag is its ThemeSourceItem, whose own tag holds either the pick intent or
		// "theme".
		tv.setTag(item);
		tv.setText(item.label);
		tv.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);

		return tv;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}
}
