/*
 * Lists the component-name strings from LauncherLockSettings and shows each as a row with an icon
 * and a label. Icons and labels come from the application's IconCache. PackageManager is the
 * fallback when the cache holds only the default icon, or a label that is missing or equal to the
 * package name.
 */
package com.prinedex.launcher.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinedex.launcher.IconCache;
import com.prinedex.launcher.LauncherApplication;
import com.prinedex.launcher.LauncherLockSettings;
import com.prinedex.launcher.R;

import java.util.ArrayList;

// 잠금모드에서 사용되는 ApplicationInfo 비슷한 항목들리스트로 만들기위함.
public class ShortcutAdapter extends BaseAdapter {

	private Context context;
	private ArrayList items;
	private LayoutInflater inflater;
	private PackageManager packageManager;

	public ShortcutAdapter(LauncherLockSettings tickerButton, Context context, LayoutInflater inflater) {
		this.context = context;
		items = new ArrayList();
		this.inflater = inflater;
		packageManager = context.getPackageManager();
		LauncherApplication app = (LauncherApplication) context.getApplicationContext();
		// Without the application object or its icon cache the list stays empty, so getCount
		// returns 0.
		if (app == null || app.iconCache == null)
			return;
		String[] itemNames = tickerButton.toArray();
		int itemCount = itemNames.length;
		for (int i = 0; i < itemCount; i++) {
			// Each string must be a flattened component name such as
			// "com.example.notes/.MainActivity" for getView to parse it.
			items.add(itemNames[i]);
		}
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

	public View getView(int position, View convertView, ViewGroup parent) {

		View itemView = null;
		if (convertView == null) {
			itemView = inflater.inflate(R.layout.app_accessory_button, parent, false);
		} else {
			itemView = convertView;
		}
		LauncherApplication app = (LauncherApplication) context.getApplicationContext();
		// Repeats the constructor's checks, since the cache is read again for every row.
		if (app == null)
			return null;
		IconCache iconCache = app.iconCache;
		if (iconCache == null)
			return null;
		CharSequence label = null;
		// 컴포넌트 이름으로 IconCache에서 아이콘과 라벨을 얻어온다.
		ComponentName componentName = ComponentName.unflattenFromString((String) items.get(position));
		Bitmap bitmap = null;
		Drawable icon = null;
		bitmap = iconCache.getCachedIcon(componentName);
		icon = new BitmapDrawable(context.getResources(), bitmap);
		label = iconCache.getCachedLabel(componentName);
		// A cached bitmap that is the cache's own default icon means no app icon was cached, so
		// the activity icon is requested from PackageManager.
		if (icon == null || bitmap == iconCache.getDefaultActivityIcon()) {
			try {
				icon = packageManager.getActivityIcon(componentName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (icon == null) {
				icon = packageManager.getDefaultActivityIcon();
			}
		}
		// For example, a cached label of "com.example.notes" for that component is replaced by the
		// application label from PackageManager.
		if (label == null || label.equals(componentName.getPackageName())) {
			ApplicationInfo info = null;
			try {
				info = packageManager.getApplicationInfo(componentName.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (info != null) {
				label = packageManager.getApplicationLabel(info);
			}
			// Last resort: the package name itself.
			if (label == null) {
				label = componentName.getPackageName();
			}
		}
		ImageView iv = (ImageView) itemView.findViewById(R.id.icon);
		iv.setImageDrawable(icon);
		TextView tv = (TextView) itemView.findViewById(R.id.title);
		tv.setText(label);
		return itemView;
	}
}
