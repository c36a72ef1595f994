/*
 * Builds the launcher's shared state (ResourceManager, IconCache, LauncherModel) at start and
 * connects it to system events on the first bindLauncher call. registerReceivers sends package,
 * external-app and locale broadcasts to the model, watches the favorites content URI, listens for
 * shutdown and loads the lock and hidden-app settings from their preference files. Saves of those
 * settings are debounced through one Handler. onTerminate undoes the registrations only if they
 * were made.
 */
package com.prinedex.launcher;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;

import dalvik.system.VMRuntime;

import java.lang.ref.WeakReference;

public class LauncherApplication extends Application {

	private final Handler handler = new Handler();

	private final SharedPreferences.OnSharedPreferenceChangeListener prefListener = new PreferenceChangeListener(this);

	private final BroadcastReceiver shutdownReceiver = new ShutdownReceiver(this);

	private Launcher launcher;
    public LauncherModel model;
    public IconCache iconCache;
	public ResourceManager resourceManager;
	SceneManager sceneManager;
    WeakReference providerRef;

    private boolean receiversRegistered;

	private final Runnable lockSaveTask = new LockSaveRunnable(this);

	private final Runnable hideSaveTask = new HideSaveRunnable(this);

	boolean externalAppsChanged;

	private final ContentObserver favoritesObserver = new FavoritesObserver(this, new Handler());

    @Override
    public void onCreate() {
		// Asks the runtime for a minimum heap of 1024 << 12 = 4,194,304 bytes before the rest of
		// the start-up work runs.
		VMRuntime.getRuntime().setMinimumHeapSize(1024 << 12);
		
        super.onCreate();

		resourceManager = new ResourceManager(this);
		iconCache = new IconCache(this);
        // The model is given the IconCache, so the cache must be built first.
        model = new LauncherModel(this, iconCache);

        startService(new Intent(this, KeepAliveService.class));
    }

    private void registerReceivers() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: data URI, so without this scheme none of the three
		// actions would match.
		filter.addDataScheme("package");
		registerReceiver(model, filter);

		// A second filter with no data scheme, because the external-app and locale broadcasts
		// carry no data URI and would not match the filter above.
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		registerReceiver(model, filter);

		// true also reports changes to URIs below the favorites URI.
		getContentResolver().registerContentObserver(LauncherSettings.Favorites.CONTENT_URI, true, favoritesObserver);

		filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
		registerReceiver(shutdownReceiver, filter);

		// Settings are loaded here, so lockSettings and hiddenAppSettings keep their defaults
		// until a launcher binds.
		lockSettings.load(getLockPrefs());
		SharedPreferences prefs = getSharedPreferences("launcherHide", Launcher.PREFERENCES_MODE);
		hiddenAppSettings.load(prefs);
		// SharedPreferences holds listeners only weakly, so prefListener is kept in a field. Any
		// change in this file, including commits from HideSaveRunnable, reloads the model's apps.
		prefs.registerOnSharedPreferenceChangeListener(prefListener);

		receiversRegistered = true;
    }

    SharedPreferences getLockPrefs() {
		return getSharedPreferences("launcherlock", Launcher.PREFERENCES_MODE);
    }
    
    SharedPreferences getHidePrefs() {
    	return getSharedPreferences("launcherHide", Launcher.PREFERENCES_MODE);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Nothing is unregistered if bindLauncher never ran. An IllegalArgumentException from a
        // receiver that is not registered is swallowed, and the calls after it are skipped.
        if (receiversRegistered) {
            try {
                unregisterReceiver(model);
                getContentResolver().unregisterContentObserver(favoritesObserver);
                getHidePrefs().unregisterOnSharedPreferenceChangeListener(prefListener);
                unregisterReceiver(shutdownReceiver);
            } catch (IllegalArgumentException ignored) {
                // ignore errors
            }
        }
    }

    /**
     * Registers receivers on the first call only. Each call then points the model's callbacks at
     * the given launcher and keeps it for getLauncher.
     */
    LauncherModel bindLauncher(Launcher launcher) {
        if (!receiversRegistered) {
            registerReceivers();
        }

        model.setCallbacks(launcher);
		this.launcher = launcher;

        return model;
    }

    public Launcher getLauncher() {
        return launcher;
    }
    
    public IconCache getIconCache() {
        return iconCache;
    }
    
    LauncherModel getModel() {
        return model;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /**
     * Made on first use; cleared to null when a restore asks for it to be made again.
     */
    public SceneManager getSceneManager() {
        if (sceneManager == null) {
            sceneManager = new SceneManager(this);
        }
        return sceneManager;
    }

    void setProvider(LauncherProvider provider) {
        // Held weakly, so this object does not keep the provider alive, and getProvider returns
        // null once the provider is collected.
        providerRef = new WeakReference(provider);
    }

    LauncherProvider getProvider() {
        return (LauncherProvider)providerRef.get();
    }

	/**
	 * Each call cancels the pending save and posts a new one 30 ms out, so a burst of changes
	 * leads to one write.
	 */
	void scheduleLockSave() {
		handler.removeCallbacks(lockSaveTask);
		handler.postDelayed(lockSaveTask, 30);
	}
    
	void scheduleHideSave() {
		handler.removeCallbacks(hideSaveTask);
		handler.postDelayed(hideSaveTask, 30);
	}

    public final LauncherLockSettings lockSettings = new LauncherLockSettings();

    public final LauncherHiddenAppSettings hiddenAppSettings = new LauncherHiddenAppSettings();

    /**
     * Reloads the model's app list whenever any key in the hide preferences changes.
     */
    static class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    	final LauncherApplication app;

    	PreferenceChangeListener(LauncherApplication app) {
    		this.app = app;
    	}

    	@Override
    	public void onSharedPreferenceChanged(SharedPreferences prefs,
    			String key) {
    		app.model.reloadApps();
    	}
    }

    static class ShutdownReceiver extends BroadcastReceiver {
    	final LauncherApplication app;

    	ShutdownReceiver(LauncherApplication app) {
    		this.app = app;
    	}

    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// Once set, FavoritesObserver stops starting loader tasks; no code in this class
    		// clears the flag.
    		app.externalAppsChanged = true;
    	}
    }

    /**
     * Writes every lock field, reads them back from the same file so memory matches what was
     * stored, then logs the result.
     */
    static class LockSaveRunnable implements Runnable {
    	final LauncherApplication app;

    	LockSaveRunnable(LauncherApplication app) {
    		this.app = app;
    	}

    	@Override
    	public void run() {
    		app.lockSettings.save(app.getLockPrefs());
    		app.lockSettings.load(app.getSharedPreferences("launcherlock", Launcher.PREFERENCES_MODE));
    		app.lockSettings.dump();
    	}
    }

    /**
     * Does the same as LockSaveRunnable for the hidden-app list.
     */
    static class HideSaveRunnable implements Runnable {
    	final LauncherApplication app;

    	HideSaveRunnable(LauncherApplication app) {
    		this.app = app;
    	}

    	@Override
    	public void run() {
    		app.hiddenAppSettings.save(app.getHidePrefs());
    		app.hiddenAppSettings.load(app.getSharedPreferences("launcherHide", Launcher.PREFERENCES_MODE));
    		app.hiddenAppSettings.dump();
    	}
    }

    static class FavoritesObserver extends ContentObserver {
    	final LauncherApplication app;

    	FavoritesObserver(LauncherApplication app, Handler handler) {
    		super(handler);
    		this.app = app;
    	}

    	@Override
    	public void onChange(boolean selfChange) {
    		// Favorites changes start a loader task only while externalAppsChanged is false.
    		if (!app.externalAppsChanged) {
    			app.model.startLoaderTask(app, false, false, true);
    		}
    	}
    }
}
