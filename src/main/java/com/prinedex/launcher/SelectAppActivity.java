/*
 * Lets the user pick launcher apps across three tabs: the full list minus apps passed as gone, its
 * system apps and its user apps, each with its own adapter. The mode comes from the intent's
 * selectMode extra or from saved state. Modes 1 and 2 edit the application's lock or hidden-app
 * list, while mode 0 returns the chosen component names to the caller. onResume picks the target
 * list and queues populateLists, which builds checkedItems and the three adapters. For modes other
 * than 0, onPause writes the selection back to the target list and saves it to shared preferences.
 */
package com.prinedex.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.prinedex.tiffany.widget.OnItemClickListener;
import com.prinedex.tiffany.widget.TFAdapterView;
import com.prinedex.tiffany.widget.TFListView;
import com.prinedex.tiffany.widget.TFNaviBarTabActivity;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 선택할 응용프로그램을 나열하여 화면에 보여준다.
 */
public class SelectAppActivity extends TFNaviBarTabActivity {
// Attributes
	// 2: 숨김할 응용프로그램 선택, 1: 잠금할 응용프로그램 선택, 0: 이외의 응용프로그램 선택, -1: 미정
	public int selectMode = -1;
	
	/**
	 * Views for the system-app tab (first), the user-app tab (second) and the full-list tab
	 * (third); the tab listener points currentListView at one of them.
	 */
	TFListView firstListView;
	TFListView secondListView;
	TFListView thirdListView;	
	/**
	 * inSubList, defaultListView and defaultAdapter are read only by onBackPressed here, which
	 * restores them as the current list and adapter when leaving a sub-list.
	 */
	protected boolean inSubList;
	protected TFListView defaultListView;
	EditText searchBox;
	LauncherAppList appList;

	/**
	 * Component names to re-check in mode 0, taken from saved state or from the selection just
	 * before a rebuild; populateLists prefers them to the intent's selectedApps extra.
	 */
	private String[] savedCheckedApps;
	TextView firstEmptyView;
	TextView secondEmptyView;
	TextView thirdEmptyView;
	/**
	 * checkedItems holds ResolveInfo objects from the latest populateLists query, so it is rebuilt
	 * on each population. previouslyChecked holds flattened component names instead, so it stays
	 * valid across rebuilds.
	 */
	Set checkedItems;
	Set previouslyChecked;
	protected SelectAppActivity$AppInfoAdapter defaultAdapter;
	/**
	 * Adapter of the visible tab; search filtering and the options-menu actions act on it alone.
	 */
	SelectAppActivity$AppInfoAdapter currentAdapter;
	TFListView currentListView;
	/**
	 * fullAdapter backs the full-list tab and is the adapter whose selection is read on confirm
	 * and on pause.
	 */
	SelectAppActivity$AppInfoAdapter fullAdapter;
	SelectAppActivity$AppInfoAdapter firstAdapter;
	SelectAppActivity$AppInfoAdapter secondAdapter;
    Button countButton;

    LayoutInflater layoutInflater;
    private PackageManager packageManager;
// Variables
	SelectAppActivity$AppCheckChangeListener checkChangeListener = new SelectAppActivity$AppCheckChangeListener(this);
	/**
	 * Size of the list after gone apps are removed; it is the denominator in getCountLabel.
	 */
	private int totalCount;
	private FrameLayout detailContainer;
	private LinearLayout tabContainer;

    @Override
    /**
     * 액티비티가 생성될 때 불려지고 layout을 셋팅한다.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_app_activity);
        
		final TabHost tabHost = getTabHost();
		
		final String firstTabName = getString(R.string.select_app_first_tab);
		final String secondTabName = getString(R.string.select_app_second_tab);
		final String thirdTabName = getString(R.string.select_app_third_tab);
		 
		final TextView firstTabIndicator = (TextView)getLayoutInflater().inflate(R.layout.tab_indicator, null);
		final TextView secondTabIndicator = (TextView)getLayoutInflater().inflate(R.layout.tab_indicator, null);
		final TextView thirdTabIndicator = (TextView)getLayoutInflater().inflate(R.layout.tab_indicator, null);
        
        TabHost.TabSpec firstTabSpec = tabHost.newTabSpec(firstTabName);
		firstTabIndicator.setText(firstTabName);
		firstTabSpec.setIndicator(firstTabIndicator);
		
        TabHost.TabSpec SecondTabSpec = tabHost.newTabSpec(secondTabName);
        secondTabIndicator.setText(secondTabName);
		SecondTabSpec.setIndicator(secondTabIndicator);
		
        TabHost.TabSpec thirdTabSpec = tabHost.newTabSpec(thirdTabName);
        thirdTabIndicator.setText(thirdTabName);
		thirdTabSpec.setIndicator(thirdTabIndicator);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflates the shared content that holds all three tabs' views into the tab host, so the
		// setContent ids below resolve.
		inflater.inflate(R.layout.default_tab_content, tabHost.getTabContentView() , true);
		
        firstTabSpec.setContent(R.id.first_tab);
        SecondTabSpec.setContent(R.id.second_tab);
        thirdTabSpec.setContent(R.id.default_tab);
        
        
		// The full-list tab is added first, so it is the tab shown at start, matching
		// currentListView being set to thirdListView below.
		tabHost.addTab(thirdTabSpec);
		tabHost.addTab(firstTabSpec);
		tabHost.addTab(SecondTabSpec);
		
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(final String tabId) {
				if (tabId.equals(firstTabName)) {
					currentListView = firstListView;
					currentAdapter = firstAdapter;
					countButton.setVisibility(View.GONE);
				} else if (tabId.equals(secondTabName)) {
					currentListView = secondListView;
					currentAdapter = secondAdapter;
					countButton.setVisibility(View.GONE);
				} else if (tabId.equals(thirdTabName)) {
					currentListView = thirdListView;
					currentAdapter = fullAdapter;
					// The count button shows only on the full-list tab in hide mode (2), where its
					// n/total count matches the list on screen.
					countButton.setVisibility((selectMode == 2)? View.VISIBLE : View.GONE);					
				}
				if(currentAdapter != null) {
					// Re-applies the current search text to the newly shown adapter, since each
					// adapter keeps its own filter.
					currentAdapter.getFilter().filter(searchBox.getText());
					currentAdapter.notifyDataSetChanged();
					currentAdapter.notifyDataSetInvalidated();
				}
			}
		});

        // Setup search box
		searchBox = (EditText) findViewById(R.id.search_box);
		
		searchBox.addTextChangedListener(new TextWatcher(){

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only the current tab's adapter is filtered as the user types; the other adapters
				// pick up the text on the next tab change.
				if(currentAdapter!=null)currentAdapter.getFilter().filter(s);

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
			
		});
		// Set package manager
        packageManager = this.getPackageManager();
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Setup top-level data view
        firstEmptyView = (TextView)findViewById(R.id.first_text);
        secondEmptyView = (TextView)findViewById(R.id.second_text);
        thirdEmptyView = (TextView)findViewById(R.id.default_text);
        firstListView = (TFListView)findViewById(R.id.first_listview);
        firstListView.setEmptyView(firstEmptyView);
        firstListView.setOnItemClickListener( itemClickListener);
        firstListView.setTextFilterEnabled(true);
        secondListView = (TFListView)findViewById(R.id.second_listview);
        secondListView.setEmptyView(secondEmptyView);
        secondListView.setOnItemClickListener( itemClickListener);
        secondListView.setTextFilterEnabled(true);
        thirdListView = (TFListView)findViewById(R.id.default_listview);
        thirdListView.setEmptyView(thirdEmptyView);
        thirdListView.setOnItemClickListener( itemClickListener);
        thirdListView.setTextFilterEnabled(true);
        // Matches the full-list tab, which is the first tab added.
        currentListView = thirdListView;
        final Button confirmButton = (Button)findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                confirmSelection();
            }
        });
        final Button cancelButton = (Button)findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                cancelSelection();
            }
        });
        tabContainer = (LinearLayout)findViewById(R.id.tab_container);
        detailContainer = (FrameLayout)findViewById(R.id.detail_container);
		
        countButton = (Button)findViewById(R.id.count_button);
        countButton.setOnClickListener(
        		new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SelectAppActivity.this, ShowHideAppsActivity.class);
						// Uses request code 0; onActivityResult repopulates the lists when this
						// activity returns.
						startActivityForResult(intent, 0);						
					}        			
        		});
        // Set default hidden
        confirmButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        searchBox.setVisibility(View.GONE);
        countButton.setVisibility(View.GONE);
    	detailContainer.setVisibility(View.GONE);
        inSubList = false;
        
        // Created once here so that onPause and syncPreviousChecked can use it before any
        // population.
        previouslyChecked = new HashSet();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Replaces the stored intent so the next onResume reads the new selectMode, selectedApps
    	// and needUpdate extras.
    	setIntent(intent);
    }
    
    @Override
    /**
     * 액티비티가 다른 액티비티에게 제어권을 양도하기 직전에 호출되면
     * 자신의 현재 상태를 보관한다.
     */
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Mode 0 also saves the checked apps as flattened component names, since ResolveInfo
    	// objects are rebuilt on each population.
    	outState.putInt("selectmode", selectMode);
    	if ( ( selectMode == 0 ) && ( checkedItems != null ) ) {
        	List ckarrList = new ArrayList();
        	for ( Iterator itr = checkedItems.iterator(); itr.hasNext(); ) {
        		ResolveInfo info = (ResolveInfo) itr.next();
        		ckarrList.add( new ComponentName(info.activityInfo.packageName, info.activityInfo.name).flattenToString() );
        	}
    		outState.putStringArray("check", (String[]) ckarrList.toArray( new String[0] ) );
    	}
    }

    @Override
    /**
     * 재사용된 액티비티가 보관한 상태를 회복시킨다.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	selectMode = savedInstanceState.getInt("selectmode", -1);
    	// Only mode 0 reads back the checks; in modes 1 and 2, populateLists reads the target app
    	// list instead.
    	if ( selectMode == 0 )
    		savedCheckedApps = savedInstanceState.getStringArray("check");
    }
    
    @Override
    /**
     * 액티비티가 다른 액티비티에게 제어권을 양도하고 있는 상태에서
     * 사용자가 다시 이 액티비티에 돌아왔을 때 호출된다.
     */
    protected void onResume() 
    {
        super.onResume();
        // Load data from intent

        syncPreviousChecked();
        
        int	prvSM = -1;
        Intent intent = getIntent();
        if ( intent != null ) {
        	prvSM = intent.getIntExtra("selectMode",-1);
        }
        // A selectMode extra in the intent wins. Otherwise the current mode (e.g. 2 after a
        // restore) is kept and copied into prvSM. If both are -1, the mode stays undecided and
        // populateLists does nothing.
        if ( prvSM != -1 ) 
        	selectMode = prvSM;
        else {
        	if ( selectMode == -1 )
        		selectMode = prvSM;
        	else
        		prvSM = selectMode;
        }
        // Setup bottom button and app list
        countButton.setVisibility((prvSM == 2)? View.VISIBLE : View.GONE);
        // Mode 2 edits the application's hidden-app settings and mode 1 its lock settings. Mode 0
        // has no target list and hands its result back through an intent.
        if ( prvSM == 2 )
        	appList = ((LauncherApplication)getApplicationContext()).hiddenAppSettings;
        else if ( prvSM == 1 )
        	appList = ((LauncherApplication)getApplicationContext()).lockSettings;
        else
        	appList = null;
		// Population runs once the message queue is idle, after resume finishes; returning false
		// removes the handler, so it runs once per resume.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
		    	public boolean queueIdle() {
		    		// Mode 0 snapshots the current full-list selection first, so a rebuild (e.g.
		    		// after returning from another activity) re-checks the same components instead
		    		// of the intent's original list.
		    		if ( selectMode == 0 && fullAdapter != null ) {
		    			List keep = new ArrayList();
		    			for ( Object o : fullAdapter.getSelectedApps() ) {
		    				keep.add(componentKey((ResolveInfo) o));
		    			}
		    			savedCheckedApps = (String[]) keep.toArray(new String[0]);
		    		}
		    		populateLists();
		    		firstEmptyView.setText(R.string.activity_not_found);
		    		secondEmptyView.setText(R.string.activity_not_found);
		    		thirdEmptyView.setText(R.string.activity_not_found);
		    		return false;
		    	}	        	
	        });
    }
    
    @Override
    protected void onPause() 
    {    	
    	super.onPause();
    	
    	// Only modes other than 0 persist on pause; mode 0 reports its choice through
    	// confirmSelection.
    	if ( selectMode != 0 )
    	Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
		    public boolean queueIdle() {
		    	

		    	List addIts = new ArrayList();
		    	List remIts = new ArrayList();
		    	List newCheckedApps = new ArrayList();
		    	List newUncheckedApps = new ArrayList();

		    	// fullAdapter covers every app that is not gone, so its selected and unselected
		    	// arrays split the whole list into additions and removals.
		    	List checkedList = Arrays.asList(fullAdapter.getSelectedApps());
		    	List temp = Arrays.asList(fullAdapter.getUnselectedApps());
		    	for ( Iterator itr = checkedList.iterator(); itr.hasNext(); ) {
		    		final ResolveInfo info = (ResolveInfo)itr.next();
		    		final ComponentName compname = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);

		    		// Matching is by flattened component name, so previouslyChecked stays valid
		    		// across populateLists passes.
		    		if ( previouslyChecked.contains(compname.flattenToString()) ) {
		    			addIts.add(compname.flattenToString());
		    		}
		    		else {
		    			// Newly checked apps are gathered separately so they can be appended after
		    			// the kept ones, in label order.
		    			newCheckedApps.add(info);
		    		}
		    	}
		    	Collator collator = Collator.getInstance( Locale.getDefault() );
		    	Comparator comparator  = new Comparator() {
		    		public int compare(Object a, Object b) {
		    			ResolveInfo resolveInfoA = (ResolveInfo) a;
		    			ResolveInfo resolveInfoB = (ResolveInfo) b;
		    			CharSequence sa = getAppLabel(resolveInfoA);
		    			CharSequence sb = getAppLabel(resolveInfoB);
		    			// A missing label compares as equal, leaving that entry wherever the
		    			// binary search lands.
		    			if (sa == null || sb == null) return 0;
		    			return collator.compare(sa, sb);
		    		}
		    	};
		    	for ( Iterator itr = newCheckedApps.iterator(); itr.hasNext(); ) {
		    		// Insert into the new list sorted by app label
		    		final ResolveInfo info = (ResolveInfo)itr.next();
		    		int inst = Collections.binarySearch(newUncheckedApps, info, comparator);
		    		// binarySearch returns -(insertion point) - 1 when the label is absent, so
		    		// e.g. -3 becomes index 2; on an equal label it returns that index and the new
		    		// app goes before it.
		    		inst = (inst < 0) ? -(inst) - 1 : inst;
		    		newUncheckedApps.add(inst, info);
		    	}
		    	for ( Iterator itr = newUncheckedApps.iterator(); itr.hasNext(); ) {
		    		final ResolveInfo info = (ResolveInfo)itr.next();
		    		final ComponentName compname = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		    		addIts.add( compname.flattenToString() );
		    	}

		    	for ( Iterator itr = temp.iterator(); itr.hasNext(); ) {
		    		final ResolveInfo info = (ResolveInfo)itr.next();
		    		final ComponentName compname = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    				remIts.add(compname.flattenToString());
		    	}
		    	
		    	// addIts lists previously checked apps first, in the full list's order, then newly
		    	// checked ones in label order; e.g. kept [A, C] plus new [Z, B] gives [A, C, B,
		    	// Z].
		    	appList.addEntries((String[]) addIts.toArray(new String[0]));
		    	// Removal is requested for every unselected app, whether or not it was in the
		    	// list.
		    	appList.removeEntries((String[]) remIts.toArray(new String[0]));
		    	
		    	SharedPreferences pref = null;
		    	String key = null;
		    	if ( selectMode == 2 ) {
		    		pref = getSharedPreferences("launcherHide", Launcher.PREFERENCES_MODE);
		    		
			    	final LauncherApplication app = (LauncherApplication) getApplicationContext();
					
			    	final LauncherModel model = app.getModel();					
					
					// Hide mode also asks the launcher model to reload its apps after the list
					// changes.
					model.reloadApps();
		    		key = "hidden_apps";
		    	} else if ( selectMode == 1 ) {
		    		key = "locked_apps";
		    		pref = getSharedPreferences("launcherlock", Launcher.PREFERENCES_MODE);
		    	}
		    	
		    	// Writes the updated list under hidden_apps or locked_apps in the matching
		    	// preferences file.
		    	appList.saveKey(pref, key);

		    	return false;
		    }
		    });
    }

    @Override
    public void onBackPressed() {
    	// In mode 0, back confirms rather than cancels, so the caller receives the current
    	// selection with RESULT_OK.
    	if ( selectMode == 0 ) {
    		confirmSelection();
    	}
    	else if (inSubList) {
    		tabContainer.setVisibility(View.VISIBLE);
    		detailContainer.setVisibility(View.GONE);
    		currentListView = defaultListView;
    		currentAdapter = defaultAdapter;
    		inSubList = false;
    		// Invalidates the restored adapter so its list view redraws.
    		defaultAdapter.notifyDataSetInvalidated();
    	} else {
    		super.onBackPressed();
    	}
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
    	menu.add(R.string.reset_selected_app).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Marks every row of the current adapter as selected; the other tabs' adapters are
				// not touched here.
				for (int i = 0; i < currentAdapter.getCount(); i++){
					currentAdapter.setItemSelected(i, true);
				}
				currentAdapter.notifyDataSetChanged();
				countButton.setText(getCountLabel());
				return false;
			}
    	});
    	menu.add(R.string.reset_all_apps).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				for (int i = 0; i < currentAdapter.getCount(); i++){
					// Clears the selection on every row of the current adapter.
					currentAdapter.setItemSelected(i, false);
				}
				currentAdapter.notifyDataSetChanged();
				countButton.setText(getCountLabel());
				return false;
			}
    	});
    	menu.add(R.string.app_list_onsearch).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
    		@Override
    		public boolean onMenuItemClick(MenuItem item) {
    			// Opens the search box, whose text filters the current tab.
    			showSearchKeyboard();
				return false;
    		}    		
    	});
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Search requests open the soft keyboard on the search box instead of starting a search.
     */
    @Override
    public void startSearch(final String initialQuery, final boolean selectInitialQuery,
            final Bundle appSearchData, final boolean globalSearch) {
    	showSearchKeyboard();
    }
    
	final void showSearchKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The search box, hidden until a search is asked for, must hold focus before the keyboard
        // is shown, so typed text reaches its watcher, which filters the current list.
        searchBox.setVisibility(View.VISIBLE);
        searchBox.requestFocus();
        imm.restartInput(searchBox);
        imm.showSoftInput(searchBox, InputMethodManager.SHOW_FORCED);
	}
    
	/**
	 * Populates the app lists with their adapters.
	 */
    void populateLists(){
    	// Nothing is shown until a mode is known; modes 1 and 2 also need the target list that
    	// onResume sets.
    	if ( selectMode == -1 ) return;
    	if ( selectMode > 0 && appList == null ) return;

    	List apps = queryLauncherApps();
    	
    	String[] checks = null;
    	if ( selectMode == 0 ) {
    		// Checks come first from saved or snapshotted names, then from the caller's
    		// selectedApps extra; modes 1 and 2 use the target list's entries.
    		if ( savedCheckedApps != null )
    			checks = savedCheckedApps;
    		else
    			checks = getIntent().getStringArrayExtra("selectedApps");
    	}
    	else
    		checks = appList.toArray();
    	checkedItems = new HashSet();
    	if ( checks != null ) {
        	// Matching by flattened component name fills checkedItems with this query's
        	// ResolveInfo objects; a name with no installed launcher activity is left out.
        	for ( Iterator apitr = apps.iterator(); apitr.hasNext(); ) {
        		ResolveInfo availableInfo = (ResolveInfo) apitr.next();
        		for ( String appName : checks ) {
        			if ( componentKey(availableInfo).equals(appName) ) {
        				checkedItems.add(availableInfo);
            			break;
        			}
        		}
        	}
    	}
    	
    	// Gone apps are removed before splitting, so the system and user tabs are subsets of the
    	// full list and totalCount excludes the gone apps.
    	List thirdList = filterHiddenApps(apps);
    	totalCount = thirdList.size();
    	fullAdapter = new SelectAppActivity$AppInfoAdapter(this, this, thirdList);
    	fullAdapter.setAppList(thirdList);
    	thirdListView.setAdapter(fullAdapter);
    	
    	// System apps have FLAG_SYSTEM set and user apps do not, so the two tabs divide the full
    	// list between them.
    	List firstList = filterSystemApps(thirdList); 
    	firstAdapter = new SelectAppActivity$AppInfoAdapter(this, this, firstList);
    	firstAdapter.setAppList(firstList);
    	firstListView.setAdapter(firstAdapter);

    	List secondList = filterUserApps(thirdList); 
    	secondAdapter = new SelectAppActivity$AppInfoAdapter(this, this, secondList);
    	secondAdapter.setAppList(secondList);
    	secondListView.setAdapter(secondAdapter);
    	
    	// Keeps the visible tab bound to its freshly built adapter.
    	currentAdapter = (currentListView == firstListView) ? firstAdapter
    			: (currentListView == secondListView) ? secondAdapter : fullAdapter;
    	
    	
           
    	Button selButton = countButton;
    	// Only hide mode shows the count, so only that mode refreshes the label here.
    	if ( (selectMode == 2) && (fullAdapter != null) && (checkedItems != null) ) {              
    		selButton.setText(getCountLabel());
    	}
    	// Runs after checkedItems is rebuilt, so a pending needUpdate records the checks just
    	// loaded.
    	syncPreviousChecked();
   	}
    
    private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(final TFAdapterView parent, final View view, final int position, final long id) {
			final Object tag = view.getTag();
			// Rows without a view holder are ignored.
			if(tag == null || !(tag instanceof SelectAppActivity$AppViewHolder)) return;
			final SelectAppActivity$AppViewHolder vHolder = (SelectAppActivity$AppViewHolder) tag;
			final boolean checked = vHolder.checkBox.isChecked();
			// Flipping the checkbox makes a tap anywhere on the row act like a tap on the box.
			vHolder.checkBox.setChecked(!checked);
		}

	};

    /**
     * Lists each activity that answers the main launcher intent, so an app with two such
     * activities appears twice.
     */
    List queryLauncherApps() {
    	final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    	mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    	SystemClock.uptimeMillis();
    	final List<ResolveInfo> rawApps = packageManager.queryIntentActivities(mainIntent, 0);
    	final List apps = new ArrayList();
    	for (ResolveInfo app : rawApps){
    		apps.add(app);
    	}
    	SystemClock.uptimeMillis();
    	return (apps==null) ? new ArrayList() : apps;
    }

    List filterHiddenApps(final List apps) {
    	final Intent defaultIntent = getIntent();
    	String[] deletedApps = null;
    	if ( defaultIntent != null ) {
    		// goneApps holds flattened component names to leave out entirely; without that extra,
    		// every app is kept.
    		deletedApps = defaultIntent.getStringArrayExtra("goneApps");
    	}
    	List appf = new ArrayList();
	    for ( Iterator apitr = apps.iterator(); apitr.hasNext(); ) {
	    	ResolveInfo app = (ResolveInfo) apitr.next();
	    	if ( deletedApps != null ) {
	    		final ComponentName targetCom = new ComponentName(app.activityInfo.packageName, app.activityInfo.name);
	    		boolean found = false;
	    		for ( String appName : deletedApps ) {
	    			if ( appName.equals(targetCom.flattenToString()) ) {
	    				found = true;
	    				break;
	    			}
	    		}
	    		if ( found ) continue;
	    	}
	    	appf.add(app);
	    }
    	return (appf == null ) ? new ArrayList() : appf;
    }

    List filterSystemApps(final List apps) {
    	
    	final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    	mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    	SystemClock.uptimeMillis();
    	final List appf = new ArrayList();
    	for ( Iterator apitr = apps.iterator(); apitr.hasNext(); ) {
    		ResolveInfo app = (ResolveInfo) apitr.next();
    		if ( ( app.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ) {
    			appf.add(app);
    		}
    	}
    	SystemClock.uptimeMillis();
    	return (appf == null ) ? new ArrayList() : appf;
    }
    
    List filterUserApps(final List apps) {
    	
    	final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    	mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    	SystemClock.uptimeMillis();
    	final List appf = new ArrayList();
    	for ( Iterator apitr = apps.iterator(); apitr.hasNext(); ) {
    		ResolveInfo app = (ResolveInfo) apitr.next();
    		if ( ( app.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ) {
    			appf.add(app);
    		}
    	}
    	SystemClock.uptimeMillis();
    	return (appf == null ) ? new ArrayList() : appf;
    }


    /**
     * When selectedOnly is true, keeps apps whose package is a key of selectedApps; otherwise
     * keeps every app. A null apps list gives an empty result, and a null map with selectedOnly
     * keeps nothing.
     */
    List filterByPackages(final List apps, final boolean selectedOnly, final Map selectedApps) {
    	final List filteredApps = new ArrayList();
    	if (apps != null) {
    		for (Object object : apps) {
    			final ResolveInfo app = (ResolveInfo) object;
    			if (matchesPackage(selectedOnly, selectedApps, app.activityInfo.packageName)) {
    				filteredApps.add(app);
    			}
    		}
    	}
    	return filteredApps;
    }

    private static boolean matchesPackage(final boolean selectedOnly, final Map selectedApps, final String packageName) {
    	return (!selectedOnly || (selectedApps != null && selectedApps.containsKey(packageName)));
    }

	/**
	 * Produces the flattened package/class form used for every app list this activity stores or
	 * passes.
	 */
	private static String componentKey(final ResolveInfo info){
		final ComponentName name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		return name.flattenToString();
	}

    /**
     * Labels and icons come from the application's shared icon cache, keyed by component.
     */
    CharSequence getAppLabel(ResolveInfo app){
    	final ComponentName comp = new ComponentName(app.activityInfo.applicationInfo.packageName, app.activityInfo.name);
    	return ((LauncherApplication) getApplication()).getIconCache().getLabel(comp, app);
    }

    Bitmap getAppIcon(final ResolveInfo app){
    	final ComponentName comp = new ComponentName(app.activityInfo.applicationInfo.packageName, app.activityInfo.name);
    	return ((LauncherApplication) getApplication()).getIconCache().getIcon(comp, app, null);
    }

	/**
	 * Acts only while the intent carries needUpdate true and checkedItems exists, then clears the
	 * flag so later calls leave previouslyChecked alone. The names it records are the baseline
	 * that onPause keeps first and in order.
	 */
	private void syncPreviousChecked(){
		final Intent intent = getIntent();
		if(intent != null && checkedItems != null && intent.getBooleanExtra("needUpdate", false)){
			intent.putExtra("needUpdate", false);
			previouslyChecked.clear();
		    for ( Iterator itr = checkedItems.iterator(); itr.hasNext(); ) {
		    	final ResolveInfo info = (ResolveInfo)itr.next();
				previouslyChecked.add(componentKey(info));
		    }
		}
		
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Request 0 is the count button's activity; the lists are rebuilt when it returns.
    	if ( requestCode == 0 )
    		populateLists();
    }

    final String getCountLabel(){
		// E.g. 3 checked of 10 listed gives the selected_app string followed by " : 3/10".
		return String.format(getString(R.string.selected_app)  + " : %d/%d",
				Integer.valueOf(checkedItems.size()), Integer.valueOf(totalCount));
    }

    final void confirmSelection(){

    	List checkedApps = new ArrayList();
    	
    	// Reads the full list's adapter, so selections made on the system and user tabs are both
    	// included.
    	List checkedList = Arrays.asList(fullAdapter.getSelectedApps());
    	for ( Iterator itr = checkedList.iterator(); itr.hasNext(); ) {
    		final ResolveInfo info = (ResolveInfo)itr.next();
    		
    		final ComponentName compname = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    		checkedApps.add( compname.flattenToString() );
    	}

    	Intent returnIntent = new Intent();
    	// Returned as flattened component names, the same form that populateLists reads from
    	// selectedApps.
    	returnIntent.putExtra("selectedApps", (String[])checkedApps.toArray(new String[0]));
    		
    	setResult(RESULT_OK, returnIntent);
    	finish();
    }

    final void cancelSelection() {
    	// Cancelling returns no data.
    	setResult(RESULT_CANCELED);
    	finish();
    }

}
