/*
 * Keeps the launcher's home-screen items and app-drawer entries in static lists and maps, loads
 * them from the favorites provider and the allapps table, and writes each change back. All loads
 * and writes run on one background "launcher-loader" thread; a call made from that thread runs
 * inline, and any other call is posted to it, so database work happens in the order it was
 * requested. Package, storage, locale, configuration and search broadcasts reach onReceive, which
 * either queues a PackageUpdatedTask or restarts the LoaderTask. Results reach the UI through a
 * weakly held Callbacks, posted through deferredHandler. setCallbacks must be called before
 * startLoader, because a load with no callbacks returns without starting.
 */
package com.prinedex.launcher;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.os.Process;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Registered as a broadcast receiver, so the same instance that holds the loaded state also reacts
 * to package and configuration changes.
 */
public class LauncherModel extends BroadcastReceiver {
	private static final String TAG = "Launcher.Model";

	/**
	 * Held around every direct SQLiteDatabase open on launcher.db in this class, so the updates,
	 * transactions, deletes and the section query do not interleave with each other.
	 */
	static final Object sDatabaseLock = new Object();

	/**
	 * A single thread, so runnables posted to sWorkerHandler run one at a time in posting order; a
	 * write posted before a load is applied before that load reads the table.
	 */
	private static final HandlerThread sWorkerThread = new HandlerThread(
			"launcher-loader");
	static {
		// Started in the static initializer so that its Looper exists when sWorkerHandler is built
		// from it just below.
		sWorkerThread.start();
	}
	static final Handler sWorkerHandler = new Handler(sWorkerThread.getLooper());

	/**
	 * Guards the callbacksRef assignment, the replacement of loaderTask and the clearing of the
	 * loaded flags in reloadApps and startLoaderTask.
	 */
	final Object lock = new Object();
	/**
	 * Receives every runnable that hands results to the callbacks, so binding happens off the
	 * worker thread.
	 */
	DeferredHandler deferredHandler = new DeferredHandler();
	/**
	 * The load currently queued or running; a finished task clears it only if it is still the
	 * current one.
	 */
	LoaderTask loaderTask;

	/**
	 * LoaderTask skips loading the workspace or the apps while the matching flag is true;
	 * reloadApps clears both flags so the next load reads everything again.
	 */
	boolean allAppsLoaded;
	boolean workspaceLoaded;
	/**
	 * Stays true until a LoaderTask finishes without being stopped. Until then onReceive drops
	 * package add, change and remove broadcasts, because the first full load reads the package
	 * manager anyway.
	 */
	boolean beforeFirstLoad = true;

	/**
	 * While this is true, onReceive returns on the external-applications broadcasts before
	 * reaching their branches.
	 */
	boolean externalAppsAvailable = true;

	/**
	 * Built once from the package manager's default activity icon; getDefaultIcon hands out
	 * bitmaps made from it rather than the field itself.
	 */
	private Bitmap defaultIcon;

	final LauncherApplication app;
	AllAppsList allApps;
	IconCache iconCache;

	int cellCellHeightIndex;
	int cellCellWidthIndex;

	/**
	 * Static, so every model instance shares it. loadWorkspace fills it with the favorites rows
	 * whose container is -100.
	 */
	static final ArrayList<ItemInfo> sWorkspaceItems = new ArrayList<ItemInfo>();
	/**
	 * The drawer's top level: apps that are outside folders plus the MenuFolderInfo folders.
	 * loadAllApps replaces it and PackageUpdatedTask edits it, both while holding this list's
	 * monitor.
	 */
	static final ArrayList<ApplicationInfo> sAppItems = new ArrayList<ApplicationInfo>();

	/**
	 * Every item loaded from the current scene's favorites, keyed by its _id, including shortcuts
	 * that sit inside folders.
	 */
	static final HashMap<Long, ItemInfo> sItemsById = new HashMap<Long, ItemInfo>();

	/**
	 * Folders keyed by row id. A shortcut row may arrive before its folder's row, because
	 * getUserFolder creates the entry on first mention and the folder row later fills in the same
	 * object.
	 */
	static final HashMap<Long, FolderInfo> sFolderMap = new HashMap<Long, FolderInfo>();

	static HashMap<Long, FolderInfo> sFoldersById;

	/**
	 * The app-widget rows (itemType 4) of the last workspace load.
	 */
	static final ArrayList<LauncherAppWidgetInfo> sAppWidgets = new ArrayList<LauncherAppWidgetInfo>();

	/**
	 * Grid size of the home screen, set through setCellCount and read through the static getters.
	 */
	private static int cellCountX;
	private static int cellCountY;

	/**
	 * Rebuilt in startLoaderTask, so the title comparators follow the locale that is current when
	 * a load starts.
	 */
	private static Collator sCollator = Collator.getInstance(Locale
			.getDefault());
	/**
	 * Orders by the collator over titles and breaks ties with the flattened component name, so two
	 * apps with equal titles still get a fixed order.
	 */
	public static final Comparator<ApplicationInfo> sTitleComparator = new Comparator<ApplicationInfo>() {

		@Override
		public int compare(ApplicationInfo a, ApplicationInfo b) {
			return compareByTitle(a, b);
		}

	};

	/**
	 * The drawer's page order: by the stored appIndex, then by component.
	 */
	public static final Comparator sIndexComparator = new LauncherModel$IndexComparator();

	/**
	 * Orders by package name, then by class name, both through the collator; an item with a null
	 * componentName compares equal to anything.
	 */
	public static final Comparator<ApplicationInfo> sComponentComparator = new Comparator<ApplicationInfo>() {

		@Override
		public int compare(ApplicationInfo a, ApplicationInfo b) {
			return compareByComponent(a, b);
		}
	};

  /**
   * Orders drawer sections by their letter through compareTitles; a section with a null title
   * compares equal to every other section.
   */
  public static final Comparator<LauncherModel$AppSectionInfo> sSectionComparator
  = new Comparator<LauncherModel$AppSectionInfo>() {
    public int compare(LauncherModel$AppSectionInfo a, LauncherModel$AppSectionInfo b) {
      return compareSections(a, b);
    }
  };
  
	/**
	 * Treats every pair as equal; Collections.sort is stable, so sorting with this keeps the list
	 * in its current order.
	 */
	public static final Comparator<ApplicationInfo> sCountComparator = new Comparator<ApplicationInfo>() {

		@Override
		public int compare(ApplicationInfo a, ApplicationInfo b) {
			return 0;
		}
	};

	/**
	 * Like sCountComparator, this compares every pair as equal, so a stable sort leaves the order
	 * unchanged.
	 */
	public static final Comparator<ApplicationInfo> sTypeComparator = new Comparator<ApplicationInfo>() {

		@Override
		public int compare(ApplicationInfo a, ApplicationInfo b) {
			return 0;
		}

	};

  /**
   * Also reports every pair as equal and leaves a stable sort's input order unchanged.
   */
  public static final Comparator<ApplicationInfo> sPackageComparator = new Comparator<ApplicationInfo>() {
    public int compare(ApplicationInfo a, ApplicationInfo b) {
      return 0;
    }
  };

  /**
   * Ascending by installedTime, so older installs come first: times 100 and 250 give -1, placing
   * the first app before the second.
   */
  public static final Comparator<ApplicationInfo> sInstallTimeComparator = new Comparator<ApplicationInfo>() {
    public int compare(ApplicationInfo a, ApplicationInfo b) {
      if (a.installedTime > b.installedTime) {
        return 1;
      } else if (a.installedTime < b.installedTime) {
        return -1;
      } else {
        return 0;
      }
    }
  };

  /**
   * Most recently used first, then the higher executedCounter. Example: timestamps 500 and 300
   * give -1; with equal timestamps, counters 7 and 2 also give -1, so the first app comes first.
   */
  public static final Comparator<ApplicationInfo> sUsageComparator = new Comparator<ApplicationInfo>() {
	  public int compare(ApplicationInfo a, ApplicationInfo b) {
	      if (a.timestampRecent > b.timestampRecent) {
	          return -1;
	      } else if (a.timestampRecent < b.timestampRecent) {
	          return 1;
	      } else if (a.executedCounter > b.executedCounter){
	    	  return -1;
	      } else if (a.executedCounter < b.executedCounter) {
	    	  return 1;
	      } else {
	    	  return 0;
	      }
	}
  };
  
	/**
	 * The mobile country code at the last check; onReceive reloads the apps only when a
	 * configuration change brings a different value.
	 */
	protected int lastMcc;

	/**
	 * Builds the model's app list, default icon, resource values and grid size. The model does not
	 * load anything until startLoader or loadIfReady runs with callbacks set.
	 */
	LauncherModel(LauncherApplication app, IconCache iconCache) {
		this.app = app;
		// AllAppsList shares the same IconCache, so icons dropped from the cache by package
		// updates are dropped for the model too.
		allApps = new AllAppsList(iconCache);
		this.iconCache = iconCache;

		defaultIcon = Utilities.createBitmapFromDrawable(app.getPackageManager()
				.getDefaultActivityIcon(), app);

		Resources res = app.getResources();
		cellCellHeightIndex = res.getInteger(R.integer.cell_height_index);
		cellCellWidthIndex = res.getInteger(R.integer.cell_width_index);

		// Baseline for the country-code comparison in onReceive.
		lastMcc = res.getConfiguration().mcc;

		// The home screen's grid as the config gives it, for the settings to show before any size is saved.
		Config.loadConfig(app);
		setCellCount(Config.cellCountX, Config.cellCountY);
	}

	/**
	 * Returns an immutable bitmap made from defaultIcon through Bitmap.createBitmap, so a caller
	 * cannot draw into the shared default.
	 */
	public Bitmap getDefaultIcon() {
		return Bitmap.createBitmap(defaultIcon);
	}

	/**
	 * Resets every item in the workspace and drawer lists; the copy returned by unbindItemsCopy is
	 * not used here.
	 */
	public void unbindAllItems() {
		unbindItemsCopy();
	}

	/**
	 * Iterates copies of the two static lists, so a change to those lists during the resets does
	 * not disturb the loops.
	 */
	private ArrayList<ItemInfo> unbindItemsCopy() {
		final ArrayList<ItemInfo> workspaceItems = new ArrayList<ItemInfo>(sWorkspaceItems);
		final ArrayList<ApplicationInfo> appItems = new ArrayList<ApplicationInfo>(sAppItems);

		for (ItemInfo item : workspaceItems)
			item.reset();
		for (ItemInfo item : appItems)
			item.reset();

		return workspaceItems;
	}

	/**
	 * Copies both lists on the calling thread, which is the worker thread when LoaderTask.run
	 * calls it, and posts the bind. The callbacks are looked up when the runnable runs, so if the
	 * launcher has gone by then, nothing is bound.
	 */
	final ArrayList<ItemInfo> getItemsSnapshot() {
		final ArrayList<ItemInfo> workspaceItems = new ArrayList<ItemInfo>(sWorkspaceItems);
		final ArrayList<ApplicationInfo> appItems = new ArrayList<ApplicationInfo>(sAppItems);

		deferredHandler.post(new Runnable() {
			@Override
			public void run() {
				Callbacks callbacks = callbacksRef != null ? callbacksRef.get()
						: null;
				if (callbacks != null)
					callbacks.bindItems(workspaceItems, appItems);
			}
		});

		return workspaceItems;
	}

	/**
	 * An item whose container is still -1 gets a new row through addItem without notification; any
	 * other item has its existing row moved.
	 */
	static void addOrMoveItem(Context ctx, ItemInfo itemInfo, long container,
			int screen, int cellX, int cellY) {
		if (itemInfo.container == -1L) {
			addItem(ctx, itemInfo, container, screen, cellX, cellY, false);
		} else {
			moveItem(ctx, itemInfo, container, screen, cellX, cellY);
		}
	}

	/**
	 * Builds the item's row Uri and runs the update on the worker thread. When called from the
	 * worker thread, for example inside a queued task, it runs inline, so a chain of operations
	 * keeps its order instead of being re-queued behind later work.
	 */
	static void runDatabaseOperation(Context ctx, final ContentValues cv,
			final ItemInfo item, final String methodOperation) {
		final long ItemId = item.itemId;
		final Uri uri = LauncherSettings.Favorites.getContentUri(ItemId, false);
		final ContentResolver cr = ctx.getContentResolver();

		// cv is read only when this runs, so callers must hand over a fresh ContentValues and not
		// change it after the call. The model's lists follow the item's new container.
		Runnable r = new LauncherModel$UpdateItemRunnable(cr, uri, cv, ItemId, item, methodOperation);

		// Compares kernel thread ids, so the check holds only for the worker thread itself.
		if (sWorkerThread.getThreadId() == Process.myTid()) {
			r.run();
		} else {
			sWorkerHandler.post(r);
		}
	}

	/**
	 * Sets the item's fields at once on the caller's thread, so the UI sees the new place right
	 * away, while the row is written later on the worker thread.
	 */
	static void moveItem(Context ctx, final ItemInfo item, long container,
			int screen, int cellX, int cellY) {
		item.container = container;
		item.cellX = cellX;
		item.cellY = cellY;
		item.screen = screen;

		final ContentValues values = new ContentValues();
		// fillValues writes the item's own columns first; the puts below then override the
		// container and cell fields and tag the row with the current scene.
		item.fillValues(values);
		values.put("container", item.container);
		values.put("cellX", item.cellX);
		values.put("cellY", item.cellY);
		values.put("screen", item.screen);
		values.put("sceneIndex",
				LauncherProvider.getSceneIndex());

		runDatabaseOperation(ctx, values, item,
				"moveItemInDatabase");
	}

	/**
	 * Writes only the container, span and cell columns plus the scene index; the screen column is
	 * left as stored.
	 */
	static void resizeItem(Context ctx, final ItemInfo item, int cellX,
			int cellY, int spanX, int spanY) {
		item.spanX = spanX;
		item.spanY = spanY;
		item.cellX = cellX;
		item.cellY = cellY;

		final ContentValues values = new ContentValues();
		values.put("container", item.container);
		values.put("spanX", spanX);
		values.put("spanY", spanY);
		values.put("cellX", cellX);
		values.put("cellY", cellY);
		values.put("sceneIndex",
				LauncherProvider.getSceneIndex());

		runDatabaseOperation(ctx, values, item,
				"resizeItemInDatabase");
	}

	/**
	 * Rewrites every column the item fills, with its current cell position, and leaves the
	 * container and screen to fillValues.
	 */
	static void updateItem(Context ctx, final ItemInfo item) {
		final ContentValues values = new ContentValues();
		item.fillValues(values);
		item.fillCellPosition(values, item.cellX, item.cellY);

		runDatabaseOperation(ctx, values, item,
				"updateItemInDatabase");
	}

	/**
	 * True when a favorites row in the current scene has the same title and the same intent URI
	 * (flag 0). A failed query is logged and counts as no match; one matching row is enough.
	 */
	static boolean shortcutExists(Context context, String title, Intent intent) {
		final ContentResolver cr = context.getContentResolver();
		String selectionList = "title=? and intent=? and sceneIndex=?";
		String[] selectionArgs = new String[] { title, intent.toUri(0),
				String.valueOf(LauncherProvider.getSceneIndex()) };

		boolean result = false;
		Cursor c = null;
		try {
			c = cr.query(LauncherSettings.Favorites.CONTENT_URI, new String[] {
					"title",
					"intent" }, selectionList,
					selectionArgs, null);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "shortcutExists " + e);
		} catch (NullPointerException e) {
			Log.e(TAG, "shortcutExists " + e);
		}

		if (c == null) {
			return false;
		}

		try {
			if (c.moveToFirst()) {
				result = true;
			}
		} finally {
			c.close();
		}

		return result;
	}

	/**
	 * Reads the row with this id if its itemType is 2, 3 or 5. Types 2 and 5 reuse or create a
	 * UserFolderInfo in folderList, and type 3 a LiveFolderInfo, so the returned object is also
	 * the one stored in folderList. It returns null when the query fails or no row matches.
	 */
	FolderInfo getFolderById(Context context,
			HashMap<Long, FolderInfo> folderList, long id) {
		final ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		try {
			c = cr.query(LauncherSettings.Favorites.CONTENT_URI, null,
					"_id=? and (itemType=? or itemType=? or itemType=?)",
					new String[] { String.valueOf(id),
							String.valueOf(2),
							String.valueOf(3),
							String.valueOf(5)},
					null);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "getFolderById " + e);
		} catch (NullPointerException e) {
			Log.e(TAG, "getFolderById " + e);
		}

		FolderInfo info = null;

		if (c == null) {
			return null;
		}

		try {
			if (!c.moveToFirst()) {
				return null;
			}

			final int indexFolderInfoType = c
					.getColumnIndexOrThrow("itemType");
			final int indexFolderInfoTitle = c
					.getColumnIndexOrThrow("title");
			final int indexFolderInfoContainer = c
					.getColumnIndexOrThrow("container");
			final int indexFolderInfoScreen = c
					.getColumnIndexOrThrow("screen");
			final int indexFolderInfoCellX = c
					.getColumnIndexOrThrow("cellX");
			final int indexFolderInfoCellY = c
					.getColumnIndexOrThrow("cellY");
			final int indexFolderInfoBorderColor = c
					.getColumnIndexOrThrow("bordercolor");
			final int indexFolderInfoBackgroundImagePath = c
					.getColumnIndexOrThrow("backgroundimagepath");

			switch (c.getInt(indexFolderInfoType)) {
			case 2:
			case 5:
				// getUserFolder replaces an entry of another folder class under the same id, so
				// folderList ends up with the class this row's type asks for.
				info = getUserFolder(folderList, id);
				break;

			case 3:
				info = getLiveFolder(folderList, id);
				break;
			}

			info.title = c.getString(indexFolderInfoTitle);
			info.itemId = id;
			info.container = c.getInt(indexFolderInfoContainer);
			info.screen = c.getInt(indexFolderInfoScreen);
			info.cellX = c.getInt(indexFolderInfoCellX);
			info.cellY = c.getInt(indexFolderInfoCellY);
			info.borderColor = c.getInt(indexFolderInfoBorderColor);
			info.backgroundImagePath = c.getString(indexFolderInfoBackgroundImagePath);
		} finally {
			c.close();
		}

		return info;
	}

	/**
	 * Sets the item's position and a new id on the caller's thread, then inserts the row on the
	 * worker thread. The caller can therefore use itemId at once, before the insert has run.
	 */
	static void addItem(Context context, final ItemInfo item, long container,
			int screen, int cellX, int cellY, final boolean notify) {
		item.container = container;
		item.cellX = cellX;
		item.cellY = cellY;
		item.screen = screen;

		final ContentValues values = new ContentValues();
		final ContentResolver cr = context.getContentResolver();

		item.fillValues(values);

		// The id comes from the provider held by the application object, so ids stay unique across
		// inserts made by every caller.
		final LauncherProvider provider = ((LauncherApplication) context.getApplicationContext()).getProvider();
		long id = provider.generateNewId();
		item.itemId = id;
		values.put("_id", item.itemId);
		item.fillCellPosition(values, item.cellX, item.cellY);
		values.put("sceneIndex",
				LauncherProvider.getSceneIndex());

		// The insert also registers the item in the model's maps and lists.
		Runnable r2 = new LauncherModel$AddItemRunnable(cr, notify, values, item);

		if (sWorkerThread.getThreadId() == Process.myTid()) {
			r2.run();
		} else {
			sWorkerHandler.post(r2);
		}
	}

	/**
	 * Removes the row for the item's current itemId; the runnable is built now, so a later change
	 * to itemId does not change which row is deleted.
	 */
	static void deleteItem(Context ctx, final ItemInfo item) {
		final ContentResolver cr = ctx.getContentResolver();
		final Uri uri = LauncherSettings.Favorites.getContentUri(item.itemId, false);
		Runnable r2 = new LauncherModel$DeleteItemRunnable(cr, uri, item);
		if (sWorkerThread.getThreadId() == Process.myTid()) {
			r2.run();
		} else {
			sWorkerHandler.post(r2);
		}
	}

	/**
	 * Runs the folder deletion inline on the worker thread, or posts it there from any other
	 * thread.
	 */
	static void deleteFolder(Context ctx, final FolderInfo folder) {
		final ContentResolver cr = ctx.getContentResolver();

		Runnable r2 = new LauncherModel$DeleteFolderRunnable(cr, folder);

		if (sWorkerThread.getThreadId() == Process.myTid()) {
			r2.run();
		} else {
			sWorkerHandler.post(r2);
		}
	}

	/**
	 * Moves every shortcut of the folder into the folder's container at screen 0, cell 0,0,
	 * iterating a clone so the loop sees the items as they were at the call.
	 */
	static void reassignFolderItems(Context ctx, final UserFolderInfo folder) {
		@SuppressWarnings("unchecked")
		final ArrayList<ShortcutInfo> items = (ArrayList<ShortcutInfo>) folder.getItems().clone();

		for (ShortcutInfo i : items) {
			i.container = folder.itemId;
			moveItem(ctx, i, folder.itemId, 0, 0, 0);
		}
	}

	/**
	 * Held weakly so the model does not keep a destroyed launcher alive; each use checks for null
	 * both the reference and its target.
	 */
	WeakReference<Callbacks> callbacksRef;

	/**
	 * Replaces any earlier callbacks; loads and binds started after this call report to the new
	 * object.
	 */
	public void setCallbacks(Callbacks callbacks) {
		synchronized (lock) {
			this.callbacksRef = new WeakReference<Callbacks>(callbacks);
		}
	}

	/**
	 * Turns broadcasts into work: package changes become PackageUpdatedTask jobs on the worker
	 * thread, while storage, locale and country-code changes reload the apps.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		LauncherApplication appli = this.app;
		// While the application reports externalAppsChanged, every broadcast is logged and
		// dropped.
		if (appli.externalAppsChanged) {
			Log.d(TAG, "onReceive(). Ignoring "+action + " because the system is shutting down");
			return;
		}

		if ((beforeFirstLoad) && (Intent.ACTION_PACKAGE_CHANGED.equals(action)
				|| Intent.ACTION_PACKAGE_REMOVED.equals(action) || Intent.ACTION_PACKAGE_ADDED.equals(action))) {
			return;
		}
		if ((externalAppsAvailable) && (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)
				|| Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action))) {
			return;

		} else if (Intent.ACTION_PACKAGE_CHANGED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action) || Intent.ACTION_PACKAGE_ADDED.equals(action)) {

			// Package broadcasts carry a package: URI whose scheme-specific part is the package
			// name.
			final String packageName = intent.getData().getSchemeSpecificPart();
			final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

			int op = 0;
			if (packageName != null && packageName.length() != 0) {
				if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
					op = 2;
				} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
					// The removal half of a replacement is ignored; the ADDED broadcast that
					// follows with EXTRA_REPLACING becomes op 2, so a reinstall updates the apps
					// in place instead of removing and re-adding them.
					op = !replacing ? 3 : 0;
				} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
					// a replaced package is handled as a change
					op = !replacing ? 1 : 2;
				}

				// An empty or null package name leaves op at 0, so nothing is queued.
				if (op != 0) {
					postToWorker(new PackageUpdatedTask(this, op,
							new String[] { packageName }));
				}
			}

		} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
			// Reloads all apps and then drops each listed package from the icon cache, so icons
			// for those packages are fetched again when next needed.
			final String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			if (packages != null && packages.length != 0) {
				reloadApps();

				for (String name : packages) {
					this.iconCache.removePackage(name);
				}
			}

		} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
			final String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			if (packages != null && packages.length != 0) {
				reloadApps();

				for (String name : packages) {
					this.iconCache.removePackage(name);
				}
			}

		} else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
			reloadApps();

		} else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
			Configuration currentConfig = context.getResources().getConfiguration();
			// Reloads only when the country code differs; lastMcc is updated after every
			// configuration change either way.
			if (this.lastMcc != currentConfig.mcc) {
				Log.d(TAG, "Reload apps on config change. curr_mcc:" + currentConfig.mcc + " prevmcc:" + this.lastMcc);
				reloadApps();
			}
			this.lastMcc = currentConfig.mcc;

		} else if (SearchManager.INTENT_GLOBAL_SEARCH_ACTIVITY_CHANGED.equals(action) ||
				SearchManager.INTENT_ACTION_SEARCHABLES_CHANGED.equals(action)) {
			// Search broadcasts only notify the callbacks, on the receiving thread, and do not
			// touch the model's lists.
			Callbacks callbacks = this.callbacksRef != null ? this.callbacksRef.get() : null;
			if (callbacks != null) {
				callbacks.bindSearchablesChanged();
			}
		}
	}

	/**
	 * Stops the running load and clears both loaded flags under lock, so the next load reads the
	 * workspace and the apps again, then starts one if the launcher is ready.
	 */
	public void reloadApps() {
		synchronized (lock) {
			stopLoaderTask();
			workspaceLoaded = false;
			this.allAppsLoaded = false;
		}

		loadIfReady();
	}

	/**
	 * Starts a load only when callbacks are set and isLoadDeferred returns false; otherwise the
	 * cleared flags wait for the next startLoader call.
	 */
	public void loadIfReady() {
		boolean loadable = false;

		Callbacks callbacks = callbacksRef != null ? callbacksRef.get() : null;
		if (callbacks != null && !callbacks.isLoadDeferred()) {
			loadable = true;
		}
		if (loadable) {
			startLoader(app, false);
		}
	}

	/**
	 * Always stops the current task if there is one, but returns true only when that task was
	 * started with isLaunching set. The result is passed on as the next task's isLaunching.
	 */
	private boolean stopLoaderTask() {
		boolean isTaskStopped = false;

		if (this.loaderTask != null) {
			if (this.loaderTask.isLaunching()) {
				isTaskStopped = true;
			}
			this.loaderTask.stop();
		}

		return isTaskStopped;
	}

	/**
	 * A plain start: neither loaded flag is forced false, so parts already loaded are skipped and
	 * only the bind runs again.
	 */
	public void startLoader(Context context, boolean isLaunching) {
		startLoaderTask(context, isLaunching, false, false);
	}

	/**
	 * Passing true for allAppsLoaded or workspaceLoaded clears that flag and forces the part to
	 * reload; false leaves the flag as it is. Example: after a finished load, startLoader creates
	 * a task that skips both loads and only posts a new bind.
	 */
	public void startLoaderTask(Context context, boolean isLaunching,
			boolean allAppsLoaded, boolean workspaceLoaded) {
		synchronized (lock) {
			sCollator = Collator.getInstance(Locale.getDefault());

			// With no callbacks there is nothing to bind to, so no task is created and the flags
			// stay as they are.
			if (callbacksRef == null || callbacksRef.get() == null) {
				return;
			}

			boolean stopped = false;
			// When isLaunching is true, the || short-circuits and stopLoaderTask is not called, so
			// a task already running is not told to stop.
			if (isLaunching || stopLoaderTask()) {
				stopped = true;
			}

			if (allAppsLoaded) {
				this.allAppsLoaded = false;
			}
			if (workspaceLoaded) {
				this.workspaceLoaded = false;
			}

			// Because the worker is a single thread, an older task still queued or running
			// finishes first; its stopped flag makes it return early.
			loaderTask = new LoaderTask(this, context, stopped);
			sWorkerThread.setPriority(Thread.NORM_PRIORITY);
			sWorkerHandler.post(loaderTask);
		}
	}

	public void stopLoader() {
		synchronized (lock) {
			if (loaderTask != null) {
				loaderTask.stop();
			}
		}
	}

	/**
	 * Package tasks share the loader's queue, so they run after any load already queued.
	 */
	void postToWorker(PackageUpdatedTask task) {
		sWorkerHandler.post(task);
	}

	/**
	 * Builds a shortcut for an activity intent from the package manager alone, with no cursor to
	 * fall back on and no label cache.
	 */
	public ShortcutInfo createShortcutInfo(PackageManager manager,
			Intent intent, Context context) {
		return loadShortcutInfo(manager, intent, context, null, -1, -1, null);
	}

	/**
	 * Returns null when the intent has no component or its package is disabled; a package that
	 * cannot be found is only logged. Icon order: icon cache, then the cursor's icon blob, then
	 * the default icon with fromResource set. Title order: label cache, activity label (stored in
	 * the cache), cursor title, then the component's class name.
	 */
	public ShortcutInfo loadShortcutInfo(PackageManager manager,
			Intent shortcutIntent, Context context, Cursor c,
			int includeMiniIconIndex, int titleIndex, HashMap<ComponentName, CharSequence> labelCache) {
		ShortcutInfo info = new ShortcutInfo();

		ComponentName componentName = shortcutIntent.getComponent();
		if (componentName != null) {
			try {
				if (!manager.getPackageInfo(componentName.getPackageName(), 0).applicationInfo.enabled) {
					return null;
				}
			} catch (PackageManager.NameNotFoundException nc) {
				 Log.d(TAG, "getPackInfo failed for package " + componentName.getPackageName());
			}

			ResolveInfo resolveInfo = manager.resolveActivity(shortcutIntent, 0);
			Bitmap icon = null;

			if (resolveInfo != null) {
				icon = this.iconCache.getIcon(componentName, resolveInfo,
						labelCache);
			}

			if (icon == null && c != null) {
				icon = this.getIconFromCursor(c, includeMiniIconIndex);
			}
			if (icon == null) {
				icon = getDefaultIcon();
				info.fromResource = true;
			}

			info.setIconBitmap(icon);

			if (resolveInfo != null) {
				ComponentName key = getComponentName(resolveInfo);
				if (labelCache != null && labelCache.containsKey(key)) {
					info.title = labelCache.get(key);
				} else {
					info.title = resolveInfo.activityInfo.loadLabel(manager);
					if (labelCache != null) {
						labelCache.put(key, info.title);
					}
				}
			}
			if (info.title == null && c != null) {
				info.title = c.getString(titleIndex);
			}
			if (info.title == null) {
				info.title = componentName.getClassName();
			}

			info.itemType = 0;

			return info;

		} else {
			return null;
		}
	}

	/**
	 * Builds a type-1 shortcut from its stored icon columns. An iconType of 0 loads the named
	 * resource from the named package and falls back to the stored blob, then the default; 1 uses
	 * the blob, then the default; any other value uses the default. The caller sets the intent.
	 */
	private ShortcutInfo createShortcutFromCursor(Cursor cursor,
			Context context, int typeFavoritesIndex, int packageNameFavoritesIndex,
			int resourceNameFavoritesIndex, int includeMiniIconFavoritesIndex,
			int titleFavoritesIndex) {
		ShortcutInfo info = new ShortcutInfo();

		info.itemType = 1;
		info.title = cursor.getString(titleFavoritesIndex);

		int type = cursor.getInt(typeFavoritesIndex);

		Bitmap icon = null;

		switch (type) {
		case 0:
			final String packageName = cursor
					.getString(packageNameFavoritesIndex);
			String resourceName = cursor.getString(resourceNameFavoritesIndex);
			PackageManager packageManager = context.getPackageManager();
			info.usesBitmapIcon = false;

			try {
				Resources resources = packageManager
						.getResourcesForApplication(packageName);
				if (resources != null) {
					// With null type and package, getIdentifier needs the full package:type/name
					// resource name stored in the row.
					final int id = resources.getIdentifier(resourceName, null,
							null);
					icon = Utilities.createBitmapFromDrawable(resources.getDrawable(id), context);
				}
			} catch (Exception e) {
			}

			if (icon == null) {
				icon = getIconFromCursor(cursor, includeMiniIconFavoritesIndex);
			}
			if (icon == null) {
				icon = getDefaultIcon();
				info.fromResource = true;
			}
			break;

		case 1:
			icon = getIconFromCursor(cursor, includeMiniIconFavoritesIndex);
			if (icon == null) {
				icon = getDefaultIcon();
				info.usesBitmapIcon = false;
				info.fromResource = true;
			} else {
				info.usesBitmapIcon = true;
			}
			break;

		default:
			icon = getDefaultIcon();
			info.fromResource = true;
			info.usesBitmapIcon = false;
			break;
		}

		info.setIconBitmap(icon);
		return info;
	}

	/**
	 * A null blob makes data.length throw, which is caught here, so a missing icon yields null
	 * rather than an exception.
	 */
	Bitmap getIconFromCursor(Cursor c, int iconIndex) {
		byte[] data = c.getBlob(iconIndex);
		try {
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns null without touching the database when the intent carries no shortcut intent;
	 * otherwise the new shortcut is added at the given position.
	 */
	ShortcutInfo addShortcutFromIntent(Context ctx, Intent data,
			long container, int screen, int cellX, int cellY, boolean notify) {

		ShortcutInfo info = createShortcutFromIntent(ctx, data, null);
		if (info == null) {
			return null;
		} else {
			addItem(ctx, info, container, screen, cellX, cellY, notify);
		}
		return info;
	}

	/**
	 * Reads the platform's EXTRA_SHORTCUT_* extras. Icon order: a Bitmap in EXTRA_SHORTCUT_ICON
	 * (marked as custom), then an icon resource from its package, then fallbackIcon, then the
	 * default icon with fromResource set. A missing shortcut intent returns null.
	 */
	ShortcutInfo createShortcutFromIntent(Context context, Intent data,
			Bitmap fallbackIcon) {
		String intentName = null;
		Parcelable shortcutIconPar = null;
		Bitmap icon = null;
		boolean customIcon = false;
		ShortcutIconResource iconResource = null;
		Intent intent = null;

		intent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		intentName = (String) data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		shortcutIconPar = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);

		if (intent == null) {
			Log.e(TAG, "Can't construct ShorcutInfo with null intent");
			return null;
		}

		if ((shortcutIconPar != null) && (shortcutIconPar instanceof Bitmap)) {
			final Bitmap b = (Bitmap) shortcutIconPar;
			FastBitmapDrawable ibd = new FastBitmapDrawable(b);
			icon = Utilities.createBitmapFromDrawable(ibd, context);
			customIcon = true;

		} else {
			Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);

			if ((extra != null) && (extra instanceof ShortcutIconResource)) {
				try {
					iconResource = (ShortcutIconResource) extra;
					final PackageManager packageManager = context.getPackageManager();
					Resources resources = packageManager
							.getResourcesForApplication(iconResource.packageName);
					final int id = resources.getIdentifier(iconResource.resourceName, null, null);
					icon = Utilities.createBitmapFromDrawable(resources.getDrawable(id), context);
				} catch (Exception e) {
					Log.w(TAG, "Could not load shortcut icon: " + extra);
				}
			}
		}

		final ShortcutInfo info = new ShortcutInfo();

		if (icon == null) {
			if (fallbackIcon != null) {
				icon = fallbackIcon;
			} else {
				icon = getDefaultIcon();
				info.fromResource = true;
			}
		}

		info.setIconBitmap(icon);
		info.title = intentName;
		info.intent = intent;
		info.usesBitmapIcon = customIcon;
		info.iconResource = iconResource;

		return info;
	}

	/**
	 * Resolves a type-3 folder's icon: an iconType of 0 loads the named resource and records
	 * package and name in iconResource; a failed load and every other type use the built-in
	 * default shortcut icon.
	 */
	private static void bindLiveFolderIcon(Context context, Cursor cursor, int typeFavoritesIndex,
			int packageNameFavoritesIndex, int resourceNameFavoritesIndex, LiveFolderInfo item) {
		final int type = cursor.getInt(typeFavoritesIndex);

		switch (type) {
		case 0:
			final String packageName = cursor
					.getString(packageNameFavoritesIndex);
			String resourceName = cursor.getString(resourceNameFavoritesIndex);
			PackageManager packageManager = context.getPackageManager();

			try {
				Resources resources = packageManager
						.getResourcesForApplication(packageName);
				final int id = resources.getIdentifier(resourceName, null, null);
				item.icon = Utilities.createBitmapFromDrawable(resources.getDrawable(id), context);
			} catch (Exception e) {
				item.icon = Utilities.createBitmapFromDrawable(context.getResources().getDrawable(R.drawable.ic_shortcut_default), context);
			}

			item.iconResource = new Intent.ShortcutIconResource();
			item.iconResource.packageName = packageName;
			item.iconResource.resourceName = resourceName;
			break;

		default:
			item.icon = Utilities.createBitmapFromDrawable(context.getResources().getDrawable(R.drawable.ic_shortcut_default), context);
			break;
		}
	}

	/**
	 * Returns the folder stored under the id, replacing any entry that is missing or of another
	 * FolderInfo class. Example: if id 7 holds a LiveFolderInfo, a new empty UserFolderInfo takes
	 * its place under 7.
	 */
	static UserFolderInfo getUserFolder(
			HashMap<Long, FolderInfo> folderList, long id) {
		FolderInfo folder = folderList.get(id);
		if ((folder == null) || !(folder instanceof UserFolderInfo)) {
			folder = new UserFolderInfo();
			folderList.put(id, folder);
		}
		return (UserFolderInfo) folder;
	}

	static LiveFolderInfo getLiveFolder(
			HashMap<Long, FolderInfo> folderList, long id) {
		FolderInfo folder = folderList.get(id);
		if ((folder == null) || !(folder instanceof LiveFolderInfo)) {
			folder = new LiveFolderInfo();
			folderList.put(id, folder);
		}
		return (LiveFolderInfo) folder;
	}

	/**
	 * Creates and stores a MenuFolderInfo for an unseen id, so every row naming the same folder id
	 * shares one object.
	 */
	static MenuFolderInfo getMenuFolder(Context context,
			HashMap<Long, MenuFolderInfo> folderList, long id) {
		MenuFolderInfo folder = (MenuFolderInfo) folderList.get(id);
		if (folder == null) {
			folder = new MenuFolderInfo(context);
			folderList.put(id, folder);
		}
		return folder;
	}

	/**
	 * Either title null gives 0, so null titles sort as equal to everything.
	 */
	public static int compareTitles(CharSequence title, CharSequence otherTitle) {
		return title != null && otherTitle != null ? sCollator.compare(title, otherTitle) : 0;
	}

	/**
	 * Falls back to the flattened component names only when the titles compare equal and both
	 * components are present.
	 */
	public static int compareByTitle(ApplicationInfo a, ApplicationInfo b) {
		int result = compareTitles(a.title, b.title);
		if (result == 0) {
			if (a.componentName != null && b.componentName != null) {
				result = compareTitles(a.componentName.flattenToString(),
						b.componentName.flattenToString());
			} else {
				result = 0;
			}
		}
		return result;
	}

	public static int compareSections(LauncherModel$AppSectionInfo a, LauncherModel$AppSectionInfo b) {
		return compareTitles(a.title, b.title);
	}

	public static int compareByComponent(ApplicationInfo a, ApplicationInfo b) {
		int result = 0;
		if (a.componentName != null && b.componentName != null) {
			result = sCollator.compare(a.componentName.getPackageName(),
					b.componentName.getPackageName());
			if (result == 0) {
				result = sCollator.compare(a.componentName.getClassName(),
						b.componentName.getClassName());
			}
		}
		return result;
	}

	/**
	 * Uses the activity's package and class when present, otherwise the service's.
	 */
	static ComponentName getComponentName(ResolveInfo info) {
		return info.activityInfo != null ? new ComponentName(info.activityInfo.packageName, info.activityInfo.name)
				: new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
	}

	/**
	 * Logs the app-list buckets and the loader state to the debug log.
	 */
	public void dumpState() {
		Log.d(TAG, "mBeforeFirstLoad=" + beforeFirstLoad);
		Log.d(TAG, "mCallbacks=" + callbacksRef);
		ApplicationInfo.dumpItems(TAG, "mAllAppsList.data", allApps.apps);
		ApplicationInfo.dumpItems(TAG, "mAllAppsList.added", allApps.added);
		ApplicationInfo.dumpItems(TAG, "mAllAppsList.removed", allApps.removed);
		ApplicationInfo.dumpItems(TAG, "mAllAppsList.modified", allApps.modified);
		if (loaderTask != null) {
			loaderTask.dumpState();
		} else {
			Log.d(TAG, "mLoaderTask=null");
		}
	}

	/**
	 * The projection order is fixed because loadAllApps reads by position: 0 _id, 1 intent, 2
	 * appIndex, 3 executedCounter, 4 timestampRecent, 5 categoryIndex, 6 appIndexInCategory, 7
	 * title, 8 installedTime, 9 itemType, 10 container, 11 positionInContainer, 12 bordercolor.
	 * Reordering these breaks those reads. A failed query returns null.
	 */
	static final Cursor loadAllAppsIndex(Context context) {
		final ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		try {
			c = cr.query(LauncherSettings.AllApps.CONTENT_URI,
					new String[] { "_id", "intent", "appIndex", "executedCounter", "timestampRecent",
							"categoryIndex", "appIndexInCategory", "title", "installedTime", "itemType",
							"container", "positionInContainer", "bordercolor" },
					null, null, "appIndex ASC");
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "loadIndexAllAppsFromDatabase " + e);
		} catch (NullPointerException e) {
			Log.e(TAG, "loadIndexAllAppsFromDatabase " + e);
		}
		return c;
	}

	/**
	 * Bumps the launch count and stamps the time in memory on the caller's thread, then writes
	 * both columns to the app's allapps row on the worker thread. The write uses the values the
	 * object holds when the runnable runs.
	 */
	static final synchronized void updateExecutionInfo(final Context context, final ApplicationInfo info) {
		final String path = context.getDatabasePath("launcher.db").getPath();
		info.executedCounter++;
		info.timestampRecent = System.currentTimeMillis();
		runOnLoaderThread(new Runnable() {
			@Override
			public void run() {
				synchronized (sDatabaseLock) {
					SQLiteDatabase database = null;
					try {
						database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
						ContentValues values = new ContentValues();
						values.put("executedCounter", info.executedCounter);
						values.put("timestampRecent", info.timestampRecent);
						database.update("allapps", values, "_id=?",
								new String[] { String.valueOf(info.itemId) });
					} catch (SQLiteException e) {
						onDatabaseError(context);
						e.printStackTrace();
					} finally {
						if (database != null) {
							database.close();
						}
					}
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread inside one transaction. A folder whose itemId is -1 gets a new
	 * allapps row and takes its row id; otherwise its row is updated. The folder's apps get
	 * container2 set to that id before saveApplications queues their rows.
	 */
	static final void saveMenuFolder(Context context, MenuFolderInfo info) {
		SQLiteDatabase database = null;
		String path = context.getDatabasePath("launcher.db").getPath();
		synchronized (sDatabaseLock) {
			try {
				database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
				database.beginTransaction();
				try {
					ContentValues values = new ContentValues();
					info.fillValues(values);
					if (info.itemId != -1L) {
						database.update("allapps", values, "_id=?", new String[] { String.valueOf(info.itemId) });
					} else {
						info.itemId = database.insert("allapps", null, values);
					}
					// the folder's applications now belong to this folder
					Iterator iterator = info.items.iterator();
					while (iterator.hasNext()) {
						((ApplicationInfo) iterator.next()).container2 = (int) info.itemId;
					}
					// Off the worker thread this only queues the app rows, so they are written
					// after this transaction has been committed.
					saveApplications(context, info.items);
					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
				}
			} catch (SQLiteException e) {
				onDatabaseError(context);
				e.printStackTrace();
			} finally {
				if (database != null) {
					database.close();
				}
			}
		}
	}

	/**
	 * The list is cloned now, so later additions or removals do not change which apps are saved,
	 * but each item's values are read when the runnable runs. All updates share one transaction,
	 * and the ContentValues is cleared between items so no column carries over.
	 */
	static final void saveApplications(final Context context, ArrayList<ApplicationInfo> list) {
		final String path = context.getDatabasePath("launcher.db").getPath();
		@SuppressWarnings("unchecked")
		final ArrayList<ApplicationInfo> items = (ArrayList<ApplicationInfo>) list.clone();
		runOnLoaderThread(new Runnable() {
			@Override
			public void run() {
				synchronized (sDatabaseLock) {
					SQLiteDatabase database = null;
					try {
						database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
						database.beginTransaction();
						try {
							ContentValues values = new ContentValues();
							for (ApplicationInfo item : items) {
								values.clear();
								item.fillValues(values);
								database.update("allapps", values, "_id=?",
										new String[] { String.valueOf(item.itemId) });
							}
							database.setTransactionSuccessful();
						} finally {
							database.endTransaction();
						}
					} catch (SQLiteException e) {
						onDatabaseError(context);
						e.printStackTrace();
					} finally {
						if (database != null) {
							database.close();
						}
					}
				}
			}
		});
	}

	/**
	 * Copies the ids now, so the rows deleted are the ones the apps had at the call, even if the
	 * list or the items change later.
	 */
	static final void deleteApplications(final Context context, ArrayList<ApplicationInfo> list) {
		final String path = context.getDatabasePath("launcher.db").getPath();
		final ArrayList<Long> ids = new ArrayList<Long>();
		for (ApplicationInfo info : list) {
			ids.add(Long.valueOf(info.itemId));
		}
		runOnLoaderThread(new Runnable() {
			@Override
			public void run() {
				synchronized (sDatabaseLock) {
					SQLiteDatabase database = null;
					try {
						database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
						for (Long id : ids) {
							database.delete("allapps", "_id=?", new String[] { String.valueOf(id) });
						}
					} catch (SQLiteException e) {
						onDatabaseError(context);
						e.printStackTrace();
					} finally {
						if (database != null) {
							database.close();
						}
					}
				}
			}
		});
	}

	/**
	 * Runs synchronously on the caller's thread and counts drawer entries per upper-cased first
	 * letter of the title. Only rows with container -1 whose component is not hidden are counted;
	 * rows with itemType 6 are counted together under the null key. Example: Alpha, alarm and Beta
	 * give A=2 and B=1. It returns null on an SQLite error.
	 */
	static final LauncherModel$AppSectionInfo[] getAppSections(Context context, LauncherApplication application) {
		String path = context.getDatabasePath("launcher.db").getPath();
		LauncherModel$AppSectionInfo[] sections = null;
		synchronized (sDatabaseLock) {
			Cursor cursor = null;
			SQLiteDatabase database = null;
			try {
				database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
				// Rows are keyed by the upper-cased first character of the title (the platform's
				// phonebook index function and collation are gone).
				cursor = database.query("allapps",
						new String[] { "UPPER(SUBSTR(title,1,1)) AS letter",
								"title", "intent", "container", "itemType" },
						null, null, null, null, "letter");
				int count = cursor.getCount();
				int folderCount = 0;
				HashMap<String, Integer> sectionCounts = new HashMap<String, Integer>();
				for (int i = 0; i < count; i++) {
					cursor.moveToNext();
					String letter = cursor.getString(0);
					cursor.getString(1);
					String intentUri = cursor.getString(2);
					int container = cursor.getInt(3);
					int itemType = cursor.getInt(4);
					Intent intent = null;
					try {
						intent = Intent.parseUri(intentUri, 0);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					if (itemType == 6) {
						folderCount++;
					} else if (container == -1 && !application.hiddenAppSettings.isHidden(intent.getComponent())) {
						if (sectionCounts.containsKey(letter)) {
							sectionCounts.put(letter, sectionCounts.get(letter).intValue() + 1);
						} else {
							sectionCounts.put(letter, 1);
						}
					}
				}
				// folders are counted under the null section
				if (folderCount != 0) {
					// HashMap allows a null key, so the folder count sits beside the letters
					// without a letter of its own.
					sectionCounts.put(null, (sectionCounts.containsKey(null) ? sectionCounts.get(null).intValue() : 0)
							+ folderCount);
				}
				ArrayList<LauncherModel$AppSectionInfo> list = new ArrayList<LauncherModel$AppSectionInfo>();
				for (String letter : sectionCounts.keySet()) {
					int sectionCount = sectionCounts.get(letter);
					LauncherModel$AppSectionInfo info = new LauncherModel$AppSectionInfo();
					info.title = letter;
					info.count = sectionCount;
					list.add(info);
				}
				// The sort goes through compareTitles, which compares the null section as equal to
				// every letter.
				Collections.sort(list, sSectionComparator);
				sections = new LauncherModel$AppSectionInfo[list.size()];
				sections = list.toArray(sections);
			} catch (SQLiteException e) {
				Log.e(TAG, "getAppSections(Context) : Sections are not available.");
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (database != null) {
					database.close();
				}
			}
			return sections;
		}
	}

	/**
	 * Only logs, on the worker thread, after the caller has seen the SQLiteException.
	 */
	static void onDatabaseError(final Context context) {
		sWorkerHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "Launcher database is not available");
			}
		});
	}

	/**
	 * Returns the loaded apps whose component equals one of the hidden entries. Each app is
	 * checked against every entry, so an app listed twice in the settings is added twice. An empty
	 * list results when the settings object is null.
	 */
	public ArrayList getHiddenAppList() {
		LauncherHiddenAppSettings hiddenAppSetting = this.app.hiddenAppSettings;
		ArrayList retAppList = new ArrayList();
		ApplicationInfo appInfo;
		String[] hiddenApps;

		if( hiddenAppSetting != null ){

			hiddenApps = hiddenAppSetting.toArray();

			Iterator itr = allApps.apps.iterator();

			while(itr.hasNext()){

				appInfo = (ApplicationInfo) itr.next();

				for( String hiddenApp : hiddenApps ){

					if( ComponentName.unflattenFromString(hiddenApp).equals(appInfo.componentName)){
						retAppList.add(appInfo);
					}
				}
			}
		}

		return retAppList;

	}

	/**
	 * Clones both lists now. On the worker thread each saveApplications call runs inline, so the
	 * pager order is written before the all-apps order within this one runnable.
	 */
	static void updateItemOrder(final Context ctx, final ArrayList allAppsOrder,
			final ArrayList pagerOrder) {

		final ArrayList allAppsOrderCopy = (ArrayList) allAppsOrder
				.clone();
		final ArrayList pagerOrderCopy = (ArrayList) pagerOrder
				.clone();

		Runnable r = new Runnable() {

			@Override
			public void run() {
				saveApplications(ctx, pagerOrderCopy);
				saveApplications(ctx, allAppsOrderCopy);
			}
		};

		runOnLoaderThread(r);
	}

	/**
	 * Runs inline on the worker thread so nested calls keep their order; any other thread posts to
	 * the worker.
	 */
	static void runOnLoaderThread(Runnable r) {
		if (sWorkerThread.getThreadId() == Process.myTid()) {
			r.run();
		} else {
			sWorkerHandler.post(r);
		}
	}

	public static int getCellCountX() {
		return cellCountX;
	}

	public static int getCellCountY() {
		return cellCountY;
	}

	/**
	 * numOfRows is stored as cellCountX and numOfColumns as cellCountY.
	 */
	static void setCellCount(int numOfRows, int numOfColumns) {
		cellCountX = numOfRows;
		cellCountY = numOfColumns;
	}

	/**
	 * Counts the desktop items that lie outside the given grid size.
	 */
	public static int countHiddenItems(Context context, int cellX, int cellY) {
		// Counts favorites with container -100 and screen at least 0 whose top-left cell falls
		// outside a grid of cellX by cellY. Example: for a 4-by-4 grid an item at 4,0 counts and
		// one at 3,3 does not; spans are not checked, so an item at 3,0 spanning two columns does
		// not count. A failed query gives 0.
		int count = 0;
		final ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		try {
			c = cr.query(LauncherSettings.Favorites.CONTENT_URI, new String[] {
					"cellX",
					"cellY",
					"screen",
					"container" },
					"(cellX>=? or cellY>=?) and screen>=0 and container=?",
					new String[] { "" + cellX, "" + cellY,
							"-100" },
					null);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "countHiddenItems " + e);
		} catch (NullPointerException e) {
			Log.e(TAG, "countHiddenItems " + e);
		}

		if (c == null) {
			return count;
		}

		try {
			// getCount is read only when the cursor has a first row; with no rows the count stays
			// 0.
			if (c.moveToFirst()) {
				count = c.getCount();
			}
		} catch (Exception e) {
			Log.e(TAG, "countHiddenItems2 ", e);
		} finally {
			c.close();
		}

		return count;
	}

	/**
	 * What the model tells the Launcher. Binds run on the main thread.
	 */
	public interface Callbacks {
		void bindItems(ArrayList<ItemInfo> workspaceItems, ArrayList<ApplicationInfo> appItems);

		void bindAppsAdded(ArrayList<ApplicationInfo> apps);

		void bindAppsUpdated(ArrayList<ApplicationInfo> apps);

		void bindAppsRemoved(ArrayList<ApplicationInfo> apps);

		void bindSearchablesChanged();

		/**
		 * True makes loadIfReady skip starting a load.
		 */
		boolean isLoadDeferred();
	}

	/**
	 * The launchable activities the package manager lists; added, removed and modified hold the
	 * changes since the last time they were read and cleared.
	 */
	static class AllAppsList {
		ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
		ArrayList<ApplicationInfo> added = new ArrayList<ApplicationInfo>();
		ArrayList<ApplicationInfo> removed = new ArrayList<ApplicationInfo>();
		ArrayList<ApplicationInfo> modified = new ArrayList<ApplicationInfo>();

		private final IconCache iconCache;

		AllAppsList(IconCache iconCache) {
			this.iconCache = iconCache;
		}

		/**
		 * An app whose component is already listed is ignored, so repeated activities for one
		 * component are not added twice.
		 */
		void add(ApplicationInfo info) {
			if (findApp(apps, info.componentName) != null) {
				return;
			}
			apps.add(info);
			added.add(info);
		}

		void clear() {
			apps.clear();
			added.clear();
			removed.clear();
			modified.clear();
		}

		/**
		 * Adds every launcher activity of the package; each new one also lands in added.
		 */
		void addPackage(Context context, String packageName) {
			for (ResolveInfo info : findActivitiesForPackage(context, packageName)) {
				add(new ApplicationInfo(info, iconCache, null));
			}
		}

		/**
		 * Walks backwards so removing at index i does not shift the entries still to be checked;
		 * the package's icons are dropped from the cache afterwards.
		 */
		void removePackage(String packageName) {
			for (int i = apps.size() - 1; i >= 0; i--) {
				ApplicationInfo info = apps.get(i);
				if (packageName.equals(info.componentName.getPackageName())) {
					removed.add(info);
					apps.remove(i);
				}
			}
			iconCache.removePackage(packageName);
		}

		/**
		 * Activities gone from the package are removed, new ones added, and the others get their
		 * label and icon again.
		 */
		void updatePackage(Context context, String packageName) {
			final ArrayList<ResolveInfo> matches = findActivitiesForPackage(context, packageName);
			for (int i = apps.size() - 1; i >= 0; i--) {
				ApplicationInfo info = apps.get(i);
				if (packageName.equals(info.componentName.getPackageName())
						&& findResolveInfo(matches, info.componentName) == null) {
					removed.add(info);
					iconCache.removeComponent(info.componentName);
					apps.remove(i);
				}
			}
			for (ResolveInfo match : matches) {
				ApplicationInfo info = findApp(apps, getComponentName(match));
				if (info == null) {
					add(new ApplicationInfo(match, iconCache, null));
				} else {
					// Drops the old cached entry, then caches the fresh ResolveInfo, so a changed
					// label or icon is picked up, and records the app as modified.
					iconCache.removeComponent(info.componentName);
					iconCache.cacheResolveEntry(info, match, null);
					modified.add(info);
				}
			}
		}

		/**
		 * Queries MAIN/LAUNCHER activities limited to the package and copies the result into a new
		 * list, so later changes here do not touch the package manager's list.
		 */
		static ArrayList<ResolveInfo> findActivitiesForPackage(Context context, String packageName) {
			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mainIntent.setPackage(packageName);
			return new ArrayList<ResolveInfo>(context.getPackageManager().queryIntentActivities(mainIntent, 0));
		}

		static ResolveInfo findResolveInfo(ArrayList<ResolveInfo> list, ComponentName name) {
			for (ResolveInfo info : list) {
				if (getComponentName(info).equals(name)) {
					return info;
				}
			}
			return null;
		}

		/**
		 * name must be non-null, since equals is called on it; items with a null componentName
		 * never match.
		 */
		static ApplicationInfo findApp(ArrayList<ApplicationInfo> list, ComponentName name) {
			for (ApplicationInfo info : list) {
				if (name.equals(info.componentName)) {
					return info;
				}
			}
			return null;
		}
	}

	/**
	 * Loads the favorites of the current scene and the apps, then binds them on the main thread.
	 */
	static class LoaderTask implements Runnable {
		private final LauncherModel model;
		private final Context context;
		private final boolean isLaunching;
		/**
		 * Volatile because stop is called from other threads while run reads the flag on the
		 * worker thread.
		 */
		private volatile boolean stopped;

		LoaderTask(LauncherModel model, Context context, boolean isLaunching) {
			this.model = model;
			this.context = context;
			this.isLaunching = isLaunching;
		}

		boolean isLaunching() {
			return isLaunching;
		}

		void stop() {
			stopped = true;
		}

		void dumpState() {
			Log.d(TAG, "mLoaderTask.mContext=" + context);
			Log.d(TAG, "mLoaderTask.mIsLaunching=" + isLaunching);
			Log.d(TAG, "mLoaderTask.mStopped=" + stopped);
		}

		@Override
		public void run() {
			// A part counts as loaded only if the task was not stopped during it, so a stopped
			// part is read again by the next task.
			if (!model.workspaceLoaded && !stopped) {
				loadWorkspace();
				model.workspaceLoaded = !stopped;
			}
			if (!model.allAppsLoaded && !stopped) {
				loadAllApps();
				model.allAppsLoaded = !stopped;
			}
			// A stopped task binds nothing, keeps beforeFirstLoad as it is and leaves loaderTask
			// for the task that replaced it.
			if (stopped) {
				return;
			}
			model.getItemsSnapshot();
			model.beforeFirstLoad = false;
			synchronized (model.lock) {
				// startLoaderTask may already have stored a newer task; that one must not be
				// cleared.
				if (model.loaderTask == this) {
					model.loaderTask = null;
				}
			}
		}

		/**
		 * Rebuilds every workspace structure from the current scene's favorites rows, creating
		 * shortcuts, folders, widgets and built-in widgets by itemType.
		 */
		private void loadWorkspace() {
			final ContentResolver cr = context.getContentResolver();
			final PackageManager manager = context.getPackageManager();
			final HashMap<ComponentName, CharSequence> labelCache = new HashMap<ComponentName, CharSequence>();

			// The old items' views (built-in widgets) are released on the main thread, before the
			// new items are bound there.
			model.deferredHandler.post(new LauncherModel$ResetItemsRunnable(model, new ArrayList<ItemInfo>(sWorkspaceItems),
					new ArrayList<ItemInfo>(sFolderMap.values())));
			// Cleared on the worker thread after the old items were copied for the reset, so the
			// reset works on what was bound before.
			sWorkspaceItems.clear();
			sAppWidgets.clear();
			sItemsById.clear();
			sFolderMap.clear();

			final Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, null, "sceneIndex=?",
					new String[] { String.valueOf(LauncherProvider.getSceneIndex()) }, null);
			// With no cursor the structures stay empty and run still marks the workspace as
			// loaded.
			if (c == null) {
				return;
			}
			try {
				final int idIndex = c.getColumnIndexOrThrow("_id");
				final int intentIndex = c.getColumnIndexOrThrow("intent");
				final int titleIndex = c.getColumnIndexOrThrow("title");
				final int iconTypeIndex = c.getColumnIndexOrThrow("iconType");
				final int iconIndex = c.getColumnIndexOrThrow("icon");
				final int iconPackageIndex = c.getColumnIndexOrThrow("iconPackage");
				final int iconResourceIndex = c.getColumnIndexOrThrow("iconResource");
				final int containerIndex = c.getColumnIndexOrThrow("container");
				final int itemTypeIndex = c.getColumnIndexOrThrow("itemType");
				final int appWidgetIdIndex = c.getColumnIndexOrThrow("appWidgetId");
				final int screenIndex = c.getColumnIndexOrThrow("screen");
				final int cellXIndex = c.getColumnIndexOrThrow("cellX");
				final int cellYIndex = c.getColumnIndexOrThrow("cellY");
				final int spanXIndex = c.getColumnIndexOrThrow("spanX");
				final int spanYIndex = c.getColumnIndexOrThrow("spanY");
				final int borderColorIndex = c.getColumnIndexOrThrow("bordercolor");
				final int backgroundIndex = c.getColumnIndexOrThrow("backgroundimagepath");
				final int folderModeIndex = c.getColumnIndexOrThrow("folderMode");
				final int positionIndex = c.getColumnIndexOrThrow("positionInContainer");

				// Stopping ends the loop early; rows read so far stay in the maps.
				while (!stopped && c.moveToNext()) {
					final int itemType = c.getInt(itemTypeIndex);
					final long id = c.getLong(idIndex);
					ItemInfo item;
					switch (itemType) {
					case 0:
					case 1:
						Intent intent;
						try {
							// A row whose intent does not parse is skipped and goes into no map or
							// list.
							intent = Intent.parseUri(c.getString(intentIndex), 0);
						} catch (URISyntaxException e) {
							continue;
						}
						// Type 0 is resolved through the package manager and type 1 from the
						// stored icon columns; a null result, such as a disabled package, skips
						// the row.
						ShortcutInfo info = itemType == 0
								? model.loadShortcutInfo(manager, intent, context, c, iconIndex, titleIndex, labelCache)
								: model.createShortcutFromCursor(c, context, iconTypeIndex, iconPackageIndex,
										iconResourceIndex, iconIndex, titleIndex);
						if (info == null) {
							continue;
						}
						// Set here because createShortcutFromCursor does not set the intent.
						info.intent = intent;
						info.position = c.getInt(positionIndex);
						item = info;
						break;
					case 2:
					case 5:
						// The folder may already exist from a shortcut seen earlier; the same
						// object is reused and its type and mode are filled in.
						UserFolderInfo folder = getUserFolder(sFolderMap, id);
						folder.itemType = itemType;
						folder.folderMode = c.getInt(folderModeIndex);
						item = folder;
						break;
					case 3:
						LiveFolderInfo liveFolder = getLiveFolder(sFolderMap, id);
						bindLiveFolderIcon(context, c, iconTypeIndex, iconPackageIndex, iconResourceIndex, liveFolder);
						item = liveFolder;
						break;
					case 4:
						// Widgets are built from the stored appWidgetId and also kept in
						// sAppWidgets.
						LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(c.getInt(appWidgetIdIndex));
						sAppWidgets.add(widget);
						item = widget;
						break;
					// Type 1001 makes a default built-in widget; any other type is passed to
					// WidgetInfo.createForType, and a null result skips the row.
					case 1001:
						item = Widget.createDefault();
						break;
					default:
						item = WidgetInfo.createForType(itemType);
						if (item == null) {
							continue;
						}
						break;
					}
					if (item instanceof FolderInfo) {
						FolderInfo folderInfo = (FolderInfo) item;
						folderInfo.title = c.getString(titleIndex);
						folderInfo.borderColor = c.getInt(borderColorIndex);
						folderInfo.backgroundImagePath = c.getString(backgroundIndex);
					}
					item.itemId = id;
					item.container = c.getLong(containerIndex);
					item.screen = c.getInt(screenIndex);
					item.cellX = c.getInt(cellXIndex);
					item.cellY = c.getInt(cellYIndex);
					// Shortcuts keep their own default span; every other item takes the stored
					// span.
					if (!(item instanceof ShortcutInfo)) {
						item.spanX = c.getInt(spanXIndex);
						item.spanY = c.getInt(spanYIndex);
					}
					sItemsById.put(id, item);

					// Rows whose container is -100 go to the workspace. A shortcut with any other
					// container joins the folder with that id, which is created if needed; other
					// items in other containers stay only in sItemsById.
					if (item.container == -100L) {
						sWorkspaceItems.add(item);
					} else if (item instanceof ShortcutInfo) {
						getUserFolder(sFolderMap, item.container).addItem((ShortcutInfo) item);
					}
				}
			} finally {
				c.close();
			}
			// Sorting waits until every row is read, because a folder's shortcuts can come in any
			// order. Example: positions 2, 0, 1 become 0, 1, 2.
			for (FolderInfo folder : sFolderMap.values()) {
				if (folder instanceof UserFolderInfo) {
					Collections.sort(((UserFolderInfo) folder).getItems(), sPositionComparator);
				}
			}
		}

		/**
		 * The package manager's launchable activities, joined with their allapps rows by intent:
		 * a row keeps its order, counters and folder; an activity without a row gets one; a row
		 * without an activity is deleted. Drawer folders (itemType 6) hold the apps whose
		 * container is their row id.
		 */
		private void loadAllApps() {
			final PackageManager packageManager = context.getPackageManager();
			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			final java.util.List<ResolveInfo> infos = packageManager.queryIntentActivities(mainIntent, 0);
			final HashMap<ComponentName, CharSequence> labelCache = new HashMap<ComponentName, CharSequence>();

			// Rebuilds the list from the package manager; add ignores repeated components, and
			// added is cleared afterwards because a full load is not a list of changes.
			model.allApps.clear();
			for (ResolveInfo info : infos) {
				// Stopping here leaves a partial list and allAppsLoaded false, so the next task
				// loads the apps again.
				if (stopped) {
					return;
				}
				model.allApps.add(new ApplicationInfo(info, model.iconCache, labelCache));
			}
			model.allApps.added.clear();

			final HashMap<Long, MenuFolderInfo> folders = new HashMap<Long, MenuFolderInfo>();
			final ArrayList<ApplicationInfo> stored = new ArrayList<ApplicationInfo>();
			final ArrayList<ApplicationInfo> gone = new ArrayList<ApplicationInfo>();
			final Cursor c = loadAllAppsIndex(context);
			if (c != null) {
				try {
					while (c.moveToNext()) {
						final long id = c.getLong(0);
						// Rows with itemType 6 are drawer folders; only their own fields are read,
						// and their apps are attached after every row has been seen.
						if (c.getInt(9) == 6) {
							MenuFolderInfo folder = getMenuFolder(context, folders, id);
							folder.itemId = id;
							folder.title = c.getString(7);
							folder.appIndex = c.getInt(2);
							folder.installedTime = c.getLong(8);
							folder.borderColor = c.getInt(12);
							continue;
						}
						ApplicationInfo app = null;
						try {
							Intent intent = Intent.parseUri(c.getString(1), 0);
							// A row whose intent does not parse, has no component, or names no
							// current activity has no app to join and is deleted below.
							if (intent.getComponent() != null) {
								app = AllAppsList.findApp(model.allApps.apps, intent.getComponent());
							}
						} catch (URISyntaxException e) {
						}
						// Rows arrive by ascending appIndex, so for two rows naming one app the
						// lower appIndex is kept and the later row is deleted. Example: rows with
						// appIndex 3 and 8 for the same app keep 3.
						if (app == null || stored.contains(app)) {
							ApplicationInfo row = new ApplicationInfo();
							row.itemId = id;
							gone.add(row);
							continue;
						}
						app.itemId = id;
						app.appIndex = c.getInt(2);
						app.executedCounter = c.getInt(3);
						app.timestampRecent = c.getLong(4);
						app.categoryIndex = c.getInt(5);
						app.appIndexInCategory = c.getInt(6);
						app.installedTime = c.getLong(8);
						app.container2 = c.getLong(10);
						app.positionInContainer = c.getInt(11);
						stored.add(app);
					}
				} finally {
					c.close();
				}
			}
			// The task runs on the worker thread, so deleteApplications runs inline and the rows
			// are gone before the apps are listed.
			if (!gone.isEmpty()) {
				deleteApplications(context, gone);
			}

			final LauncherHiddenAppSettings hidden = model.app.hiddenAppSettings;
			final ArrayList<ApplicationInfo> items = new ArrayList<ApplicationInfo>();
			for (ApplicationInfo app : model.allApps.apps) {
				// An app with no row gets one now, synchronously through the content resolver,
				// which sets its itemId.
				if (!stored.contains(app)) {
					insertApplication(context, app);
				}
				// An app in a folder joins that folder whether or not it is hidden; an app outside
				// folders is listed only when not hidden, and its container2 is reset to -1.
				MenuFolderInfo folder = folders.get(app.container2);
				if (folder != null) {
					folder.addItemSilently(app);
				} else if (hidden == null || !hidden.isHidden(app.componentName)) {
					app.container2 = -1L;
					items.add(app);
				}
			}
			// Folders are appended after the apps, each with its apps ordered by
			// positionInContainer; a folder with no apps is still listed.
			for (MenuFolderInfo folder : folders.values()) {
				Collections.sort(folder.items, sPositionInContainerComparator);
				items.add(folder);
			}
			// Replaced under the list's own monitor, the same one PackageUpdatedTask takes, so an
			// update never sees the list half rebuilt.
			synchronized (sAppItems) {
				sAppItems.clear();
				sAppItems.addAll(items);
			}
		}
	}

	/**
	 * Adds an allapps row for a newly found app; its row id becomes the app's itemId.
	 */
	static void insertApplication(Context context, ApplicationInfo app) {
		final ContentValues values = new ContentValues();
		app.fillValues(values);
		Uri uri = context.getContentResolver().insert(LauncherSettings.AllApps.CONTENT_URI, values);
		// When the insert returns no Uri, itemId keeps its previous value.
		if (uri != null) {
			app.itemId = ContentUris.parseId(uri);
		}
	}

	/**
	 * Ascending by position; the subtraction is exact for the small cell positions stored in the
	 * table.
	 */
	static final Comparator<ShortcutInfo> sPositionComparator = new Comparator<ShortcutInfo>() {
		@Override
		public int compare(ShortcutInfo a, ShortcutInfo b) {
			return a.position - b.position;
		}
	};

	static final Comparator<ApplicationInfo> sPositionInContainerComparator = new Comparator<ApplicationInfo>() {
		@Override
		public int compare(ApplicationInfo a, ApplicationInfo b) {
			return a.positionInContainer - b.positionInContainer;
		}
	};

	/**
	 * Applies a package broadcast (op 1 add, 2 update, 3 remove) to the apps list and the allapps
	 * table, then binds the changes.
	 */
	static class PackageUpdatedTask implements Runnable {
		private final LauncherModel model;
		private final int op;
		private final String[] packages;

		PackageUpdatedTask(LauncherModel model, int op, String[] packages) {
			this.model = model;
			this.op = op;
			this.packages = packages;
		}

		@Override
		public void run() {
			final Context context = model.app;
			final AllAppsList allApps = model.allApps;
			// Each listed package goes through the same operation; an op other than 1, 2 or 3
			// changes nothing, and the lists below then hold no changes.
			for (String packageName : packages) {
				switch (op) {
				case 1:
					allApps.addPackage(context, packageName);
					break;
				case 2:
					allApps.updatePackage(context, packageName);
					break;
				case 3:
					allApps.removePackage(packageName);
					break;
				}
			}

			// Copies the change lists and clears the originals, so the next task starts from empty
			// lists and the bind below works on lists the model will not clear.
			final ArrayList<ApplicationInfo> added = new ArrayList<ApplicationInfo>(allApps.added);
			final ArrayList<ApplicationInfo> removed = new ArrayList<ApplicationInfo>(allApps.removed);
			final ArrayList<ApplicationInfo> modified = new ArrayList<ApplicationInfo>(allApps.modified);
			allApps.added.clear();
			allApps.removed.clear();
			allApps.modified.clear();

			// Every added app gets an allapps row, hidden ones included, before the hidden ones
			// are taken out of the bind.
			for (ApplicationInfo app : added) {
				insertApplication(context, app);
			}
			// A hidden app that comes back (installed again) stays out of the drawer, as the loader keeps it.
			for (Iterator<ApplicationInfo> it = added.iterator(); it.hasNext();) {
				if (model.app.hiddenAppSettings.isHidden(it.next().componentName)) {
					it.remove();
				}
			}
			// Rows are deleted by itemId, which is the row id for apps that came through
			// loadAllApps or insertApplication.
			if (!removed.isEmpty()) {
				deleteApplications(context, removed);
			}
			// Removed apps leave the top level and every drawer folder; added apps are appended at
			// the end of the top level.
			synchronized (sAppItems) {
				sAppItems.removeAll(removed);
				for (ApplicationInfo app : sAppItems) {
					if (app instanceof MenuFolderInfo) {
						((MenuFolderInfo) app).items.removeAll(removed);
					}
				}
				sAppItems.addAll(added);
			}

			// The model's lists and tables are updated even when the launcher has gone; only the
			// bind is skipped.
			final Callbacks callbacks = model.callbacksRef != null ? model.callbacksRef.get() : null;
			if (callbacks == null) {
				return;
			}
			// Binds in a fixed order, added, then updated, then removed, and skips any empty list.
			model.deferredHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!added.isEmpty()) {
						callbacks.bindAppsAdded(added);
					}
					if (!modified.isEmpty()) {
						callbacks.bindAppsUpdated(modified);
					}
					if (!removed.isEmpty()) {
						callbacks.bindAppsRemoved(removed);
					}
				}
			});
		}
	}

}
