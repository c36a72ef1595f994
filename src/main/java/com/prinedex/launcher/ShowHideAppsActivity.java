/*
 * Edits the launcher's hidden-app entries through a checkable, label-sorted, filterable list.
 * onCreate sets up the views and waits for the first idle moment to run refreshAppList. That
 * method queries all launcher activities, collects those whose component key is among
 * hiddenAppSettings' entries into selectedApps, and shows that set through listAdapter. Row taps,
 * row checkboxes and the Select all and Deselect all menu items change both selectedApps and the
 * flattened component names held by hiddenAppSettings. After the activity pauses, an idle handler
 * reloads the launcher model and saves the settings under the "hidden_apps" key.
 */
package com.prinedex.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinedex.tiffany.widget.OnItemClickListener;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShowHideAppsActivity extends Activity{

	LayoutInflater layoutInflater;
	com.prinedex.tiffany.widget.TFListView listView;

	TextView emptyView;
	/**
	 * The ResolveInfo objects whose checkbox is on. Both adapters write it through setChecked and
	 * setCheckedAt, and getView reads it for every row; refreshAppList replaces it with a new set.
	 */
	Set selectedApps;
	AppCheckChangeListener checkChangeListener = new AppCheckChangeListener(this);
	private PackageManager packageManager;

	/**
	 * The adapter attached to the list; it holds only the apps that were hidden when
	 * refreshAppList last ran.
	 */
	AppInfoAdapter listAdapter;
	/**
	 * Holds every launcher activity; here it is not attached to the list, and the check listener
	 * uses it only to reach selectedApps.
	 */
	AppInfoAdapter allAppsAdapter;

	LauncherHiddenAppSettings hiddenAppSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Launcher.applyDisplaySetting(this, Launcher.readDisplaySetting(this));
		setContentView(R.layout.show_hide_apps_activity);
		setTitle(R.string.mainmenu_hidden_apps);
		packageManager = getPackageManager();
		layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		emptyView = (TextView)this.findViewById(R.id.empty_view);
		listView = (com.prinedex.tiffany.widget.TFListView) findViewById(R.id.list);
		listView.setEmptyTextView(emptyView);
		listView.setOnItemClickListener(itemClickListener);
		listView.setFilterEnabled(true);

		// The application-wide settings object; this screen edits it in place and onPause persists
		// it.
		hiddenAppSettings = ((LauncherApplication)this.getApplicationContext()).hiddenAppSettings;

		// Defers the package query and list build until the main queue is idle, so onCreate
		// returns without doing it; returning false removes the handler after one run.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

			@Override
			public boolean queueIdle() {
				refreshAppList();
				// Set only after loading, so the no-result text does not appear while the list is
				// still empty because the query has not run.
				emptyView.setText(R.string.select_apps_emptyview_noresult);
				return false;
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Stores the new intent so later getIntent calls return it rather than the one that first
		// started the activity.
		this.setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();


	}
	@Override
	protected void onPause() {
		super.onPause();

		// Runs once, at the next idle moment after pausing; it reloads the launcher model and then
		// hands the "launcherHide" preferences and the "hidden_apps" key to saveKey.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

			@Override
			public boolean queueIdle() {
				SharedPreferences prefs = getSharedPreferences("launcherHide", Launcher.PREFERENCES_MODE);
				LauncherModel model =((LauncherApplication)ShowHideAppsActivity.this.getApplicationContext()).getModel();
				model.reloadApps();
				hiddenAppSettings.saveKey(prefs, "hidden_apps");

				return false;
			}
		});


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Select all").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Marks every row the adapter currently holds and records its key; after
				// filtering, that can be a subset of the hidden apps. notifyDataSetChanged then
				// redraws the checkboxes from selectedApps.
				for(int i = 0; i < listAdapter.getCount(); i++) {
					listAdapter.setCheckedAt(i, true);
					ResolveInfo info = listAdapter.getResolveInfo(i);
					ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
					hiddenAppSettings.addEntry(component.flattenToString());
				}
				listAdapter.notifyDataSetChanged();
				return false;
			}
		});
		menu.add("Deselect all").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The reverse of Select all: it drops every current row from selectedApps and
				// removes its key from hiddenAppSettings.
				for(int i = 0; i < listAdapter.getCount(); i++) {
					listAdapter.setCheckedAt(i, false);
					ResolveInfo info = listAdapter.getResolveInfo(i);
					ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
					hiddenAppSettings.removeEntry(component.flattenToString());
				}
				listAdapter.notifyDataSetChanged();
				return false;
			}
		});
		menu.add("Search").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				showSearchInput();
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void startSearch(String initialQuery, boolean selectInitialQuery,
			Bundle appSearchData, boolean globalSearch) {
		
		// Routes the system search request to the soft keyboard over the list; super is not
		// called, so no search dialog opens.
		showSearchInput();
	}
	
	final void showSearchInput() {
		// Focuses the list, restarts its input connection and forces the soft keyboard open; the
		// list has filtering enabled in onCreate.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		listView.requestFocus();
		imm.restartInput(listView);
		imm.showSoftInput(listView, InputMethodManager.SHOW_FORCED);
	}
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(com.prinedex.tiffany.widget.TFAdapterView parent,
				View view, int index, long id) {
			// A tap flips the row's checkbox; the listener set in getView then updates
			// selectedApps and hiddenAppSettings.
			Object viewHolder = view.getTag();
			if (viewHolder != null && viewHolder instanceof AppViewHolder) {
				AppViewHolder holder = (AppViewHolder) viewHolder;
				boolean checked = holder.checkBox.isChecked();

				holder.checkBox.setChecked(!checked);
			}
		}
	};

	/**
	 * Cached child views of one row, stored as the row's tag so recycled rows skip findViewById.
	 */
	static class AppViewHolder {
		TextView label;
		ImageView icon;
		CheckBox checkBox;
	}


	/**
	 * allAppsAdapter gets every launcher activity. listAdapter gets only those whose key matches a
	 * stored hidden key. If toArray returns null, the shown list is empty.
	 */
	void refreshAppList() {

		List apps = queryLauncherActivities();
		// allAppsAdapter gets the same list both as its initial items and as its current items.
		allAppsAdapter = new AppInfoAdapter(this, this, apps);
		allAppsAdapter.setItems(apps);

		String[] selectedAppsKey = hiddenAppSettings.toArray();
		// Each refresh starts from an empty set; break stops comparing an app after its first
		// matching key.
		selectedApps = new HashSet();
		if (selectedAppsKey != null) {
			Iterator it = apps.iterator();
			while (it.hasNext()) {
				ResolveInfo app = (ResolveInfo)it.next();
				for(String key : selectedAppsKey) {
					// Keys are compared in the same package/class form that addEntry receives,
					// so entries written here and in the listeners match.
					if (componentKey(app).equals(key)) {
						selectedApps.add(app);
						break;
					}
				}
			}
		}


		// A HashSet has no useful order, so setItems sorts this copy by label before it is shown.
		List viewAdapterItems = new ArrayList(selectedApps);
		listAdapter = new AppInfoAdapter(this, this.getApplicationContext(), viewAdapterItems);
		listAdapter.setItems(viewAdapterItems);
		listView.setListAdapter(listAdapter);

	}

	List queryLauncherActivities(){

		// Matches every activity declared with ACTION_MAIN and CATEGORY_LAUNCHER, which are the
		// ones a home screen lists.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		SystemClock.uptimeMillis();

		// query package manager
		List apps = packageManager.queryIntentActivities(mainIntent, 0 /* no flags */);

		// Copies the result into a new ArrayList that callers can sort and change.
		List modAppList = new ArrayList();
		Iterator it = apps.iterator();
		while(it.hasNext()) {
			modAppList.add((ResolveInfo)it.next());
		}

		SystemClock.uptimeMillis();

		if (modAppList == null) {
			return new ArrayList();
		}

		return modAppList;

	}


	/**
	 * Return an ArrayList of resolved packages. If filtering is turned on, only
	 * packages with a defined mapping will be returned.
	 */
	List filterApps(List apps, boolean filterPackages, Map packageNames) {

		final List results = new ArrayList();

		if (apps != null) {
			for (ResolveInfo info : (List<ResolveInfo>) apps) {
				final String packageName = info.activityInfo.packageName;
				if (matchesFilter(filterPackages, packageNames, packageName)) {
					results.add(info);
				}
			}
		}
		return results;
	}
	/**
	 * For example, with filterPackages true and a map keyed by "com.example.a", only activities
	 * from that package pass; a null map lets none pass, and filterPackages false lets all pass.
	 */
	private static boolean matchesFilter(boolean filterPackages,
			Map labels, String packageName) {
		// If we are not filtering, short-circuit the boolean logic
		return !filterPackages || (labels != null && labels.containsKey(packageName));
	}

	/**
	 * Orders ResolveInfo items by their icon-cache labels with the default locale's Collator, so
	 * case and accents follow local rules rather than raw char order. A null item or label sorts
	 * first; when both are null the result is still -1.
	 */
	static class AlphaComparator implements Comparator {
		final ShowHideAppsActivity activity;

		public int compare(Object object1, Object object2) {
			return this.compareLabels((ResolveInfo) object1, (ResolveInfo) object2);
		}

		AlphaComparator(ShowHideAppsActivity activity) {
			this.activity = activity;
			this.collator = Collator.getInstance();
		}
		private final Collator collator;

		public final int compareLabels(ResolveInfo info1, ResolveInfo info2) {
			String label1 = null;
			String label2 = null;
			if (info1 != null) {
				label1 = activity.getAppLabel(info1).toString();
			}
			if (info2 != null) {
				label2 = activity.getAppLabel(info2).toString();
			}
			if ((info1 == null) || (label1 == null))
				return -1;
			if ((info2 == null) || (label2 == null))
				return 1;
			return this.collator.compare(label1, label2);
		}
	}

	/**
	 * Builds the component from the application's package name and the activity class, then asks
	 * the shared icon cache for the label.
	 */
	CharSequence getAppLabel(ResolveInfo info) {
		ComponentName name = new ComponentName(
				info.activityInfo.applicationInfo.packageName.toString(),
				info.activityInfo.name);
		LauncherApplication app = (LauncherApplication)getApplication();
		return app.getIconCache().getLabel(name, info);
	}

	/**
	 * The same lookup as getAppLabel, but it returns the icon bitmap and passes null as the third
	 * argument.
	 */
	Bitmap getAppIcon(ResolveInfo info) {
		ComponentName name = new ComponentName(info.activityInfo.applicationInfo.packageName.toString(), info.activityInfo.name);
		LauncherApplication app = (LauncherApplication)getApplication();
		return app.getIconCache().getIcon(name, info, null);
	}

	/**
	 * Produces the "package/class" string used as the hidden-app key; the menu items and the check
	 * listener build the same form inline.
	 */
	private static String componentKey(ResolveInfo info) {{
		ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		return component.flattenToString();
	}}

	/**
	 * Adapter over ResolveInfo items with a prefix filter. initialItems keeps the list given to
	 * the constructor, and items is the sorted copy currently shown, replaced by setItems.
	 * labelsByPackage maps package names to lowercased labels for the filter, and filteredLabels
	 * keeps the last filter result.
	 */
	static class AppInfoAdapter extends BaseAdapter implements Filterable {
		final ShowHideAppsActivity activity;
		public int getCount() {
			if (items == null) {
				return 0;
			} else {
				return items.size();
			}
		}

		public Object getItem(int position) {
			if (items == null) {
				return null;
			} else {
				return items.get(position);
			}
		}

		public long getItemId(int position) {
			return 0L;
		}

		public Filter getFilter() {
			return this.filter;
		}


		private List items;
		private List initialItems;

		private Filter filter;
		AlphaComparator comparator;

		Map labelsByPackage;
		/**
		 * Guards labelsByPackage, which setItems writes on the UI thread while performFiltering
		 * reads it on the Filter's worker thread.
		 */
		final Object lock;
		/**
		 * Stays null until the first filter result arrives; once it is set, refresh keeps only the
		 * packages it contains.
		 */
		Map filteredLabels;

		static class AppFilter extends Filter {
			final AppInfoAdapter adapter;

			AppFilter(AppInfoAdapter adapter) {
				this.adapter = adapter;
			}

			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				final FilterResults results = new FilterResults();

				if (prefix != null && prefix.length() != 0) {
					final String prefixString = prefix.toString().toLowerCase();
					final String spacePrefixString = " " + prefixString;
					final Map matchingLabels = new HashMap();

					synchronized (this.adapter.lock) {
						Map allLabels = this.adapter.labelsByPackage;
						for (String appCompName : (Set<String>) adapter.labelsByPackage.keySet()) {
							final String lableAndPack = (String)allLabels.get(appCompName);
							if (lableAndPack != null) { 
								final String lableAndPackLow = lableAndPack
								.toLowerCase();
								
								if (lableAndPackLow.startsWith(prefixString)
										|| lableAndPackLow
										.indexOf(spacePrefixString) != -1) {
									matchingLabels.put(appCompName, lableAndPackLow);
								}
							}
						}
						results.values = matchingLabels;
						results.count = matchingLabels.size();
					}


				} else {
					// An empty or null prefix returns a copy of every label, so refresh keeps
					// every package that has been labelled.
					synchronized (this.adapter.lock) {
						results.values = new HashMap(
								this.adapter.labelsByPackage);
						results.count = this.adapter.labelsByPackage.size();
					}
				}
				return results;

			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Runs on the UI thread. It stores the map, and refresh then rebuilds items from
				// initialItems; a zero count invalidates the list instead of reporting a change.
				this.adapter.filteredLabels = ((Map) results.values);
				this.adapter.refresh();

				if (results.count > 0)
					this.adapter.notifyDataSetChanged();
				else
					this.adapter.notifyDataSetInvalidated();
			}
		}

		/**
		 * Copies the list, records each package's lowercased launcher label (the package name when
		 * the label is null), then sorts the copy. Entries are only added, and two activities in
		 * one package share a key, so the later label wins.
		 */
		void setItems(List items) {
			this.items = new ArrayList(items);
			synchronized(lock) {

				for (ResolveInfo info : (List<ResolveInfo>) this.items) {
					String pack = info.activityInfo.packageName;
					CharSequence launchLabel = activity.getAppLabel(info);
					if (launchLabel != null) {
						pack = launchLabel.toString();
					}
					labelsByPackage.put(info.activityInfo.packageName, pack.toLowerCase());
				}
			}

			sortList(this.items);
		}

		void refresh() {
			// A non-null filteredLabels turns filtering on, and only initialItems whose package is
			// a key in it survive.
			setItems(activity.filterApps(this.initialItems, this.filteredLabels != null, this.filteredLabels));

			sortItems();
		}
		private void sortItems() {
			sortList(this.items);
		}

		public void sortList(List paramArrayList) {
			// Sorts the given list in place, using the label comparator.
			Collections.sort(paramArrayList, this.comparator);
		}

		/**
		 * Only initialItems is set here. items stays null until setItems runs, so getCount returns
		 * 0 and getItem returns null before then.
		 */
		public AppInfoAdapter(final ShowHideAppsActivity activity,  final Context context,  List paramArrayList) {
			this.activity = activity;
			
			this.comparator = new AlphaComparator(activity);
			this.filter = new AppFilter(this);
			this.labelsByPackage = new HashMap();
			this.lock = new Object();

			this.filteredLabels = null;
			this.initialItems = paramArrayList;

		}

		public View getView(final int position, View convertView, final ViewGroup parent) {

			if (position >= this.items.size()) {
				return null;
			}
			AppViewHolder viewHolder;
			// Row views are inflated and cached only when no recycled view is passed in.
			if (convertView == null) {
				convertView = (View) this.activity.layoutInflater.inflate(R.layout.select_app_list_item, parent, false);
				viewHolder = new AppViewHolder();
				viewHolder.label = ((TextView) convertView.findViewById(R.id.app_name));
				viewHolder.icon = ((ImageView) convertView.findViewById(R.id.icon));
				viewHolder.checkBox = ((CheckBox) convertView.findViewById(R.id.checkbox));
				convertView.setTag(viewHolder);
			} else {
				viewHolder =  (AppViewHolder)convertView.getTag();
			}
			ResolveInfo info = (ResolveInfo) this.items.get(position);

			if (info != null) {
				// The listener is detached while the stored state is applied. Otherwise setChecked
				// on a recycled row would fire it and write a hidden-app entry as if the user had
				// tapped the row.
				viewHolder.checkBox.setOnCheckedChangeListener(null);
				viewHolder.label.setText(activity.getAppLabel(info));
				viewHolder.icon.setImageBitmap(activity.getAppIcon(info));
				viewHolder.checkBox.setChecked(activity.selectedApps.contains(info));
				viewHolder.checkBox.setOnCheckedChangeListener(activity.checkChangeListener);
			}
			return convertView;
		}

		/**
		 * Changes only selectedApps. Callers update hiddenAppSettings themselves and call
		 * notifyDataSetChanged to redraw.
		 */
		public void setCheckedAt(int position, boolean checked) {
			ResolveInfo info = (ResolveInfo)items.get(position);
			if (checked) {
				activity.selectedApps.add(info);
			} else {
				activity.selectedApps.remove(info);
			}
		}

		/**
		 * Like setCheckedAt, but looks the item up by object instead of by position.
		 */
		public void setChecked(ResolveInfo info, boolean checked) {
			if (checked) {
				activity.selectedApps.add(info);
			} else {
				activity.selectedApps.remove(info);
			}
		}

		public ResolveInfo getResolveInfo(int paramInt) {
			return (ResolveInfo)this.items.get(paramInt);
		}

	}


	static class AppCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
		final ShowHideAppsActivity activity;
		AppCheckChangeListener(ShowHideAppsActivity activity) {
			this.activity = activity;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			ResolveInfo info = null;
			// Finds the visible row that owns the toggled checkbox. Child i sits at adapter
			// position first visible index + i; for example, child 2 with first visible index 10
			// is item 12.
			for(int i = 0; i < activity.listView.getChildCount(); i++) {
				AppViewHolder holder = (AppViewHolder)activity.listView.getChildAt(i).getTag();
				if (holder.checkBox.equals(buttonView)) {
					info = (ResolveInfo)activity.listAdapter.getResolveInfo(i + activity.listView.getFirstVisibleIndex());
					break;
				}
			}

			if (info != null) {
				// Updates the shared selectedApps set and the stored key together, so a later
				// redraw of the row shows the new state.
				activity.allAppsAdapter.setChecked(info, isChecked);

				ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
				if (isChecked) {
					activity.hiddenAppSettings.addEntry(component.flattenToString());
				} else {
					activity.hiddenAppSettings.removeEntry(component.flattenToString());
				}
			}
		}
	}

}
