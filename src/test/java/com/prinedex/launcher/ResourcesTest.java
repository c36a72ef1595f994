package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimatedRotateDrawable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The resources hold what the code takes from them: the kinds it casts drawables to, the pinned
 * numbers it loads, and the preference keys, classes and screen intents the settings look up.
 * A plain Application is enough here: only resources and the manifest are read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    @Test
    public void drawablesAreOfTheKindTheCodeCastsTo() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // AllApps2D, DockBar: AnimatedRotateDrawable; LauncherDialogs: AnimationDrawable.
        assertTrue(res.getDrawable(R.drawable.all_apps_spinner) instanceof AnimatedRotateDrawable);
        assertTrue(res.getDrawable(R.drawable.refresh_spinner) instanceof AnimatedRotateDrawable);
        assertTrue(res.getDrawable(R.drawable.anim_backuprestore_guide) instanceof AnimationDrawable);
        // AnalogClock reads the hands' bitmaps.
        assertTrue(res.getDrawable(R.drawable.widget_analog_clock_hour_examp) instanceof BitmapDrawable);
        assertTrue(res.getDrawable(R.drawable.widget_analog_clock_min_examp) instanceof BitmapDrawable);
        // DigitalClock cuts this strip into 10 equal frames along its longer side.
        Drawable strip = res.getDrawable(R.drawable.widget_digitalclock_time);
        assertTrue(strip instanceof BitmapDrawable);
        assertEquals(0, strip.getIntrinsicWidth() % 10);
        assertTrue(strip.getIntrinsicWidth() > strip.getIntrinsicHeight());
        // ApplicationInfo and LauncherModel (0x7f020091) render these into bitmaps of their size.
        assertTrue(res.getDrawable(R.drawable.boxed_up).getIntrinsicWidth() > 0);
        assertTrue(res.getDrawable(0x7f020091).getIntrinsicWidth() > 0);
        // AllAppsMenu$MenuSwitcher (0x7f020106) and BubbleMenuView read their padding: nine-patches.
        assertTrue(fileOf(res, 0x7f020106).endsWith(".9.png"));
        assertTrue(fileOf(res, R.drawable.menu_bg).endsWith(".9.png"));
        // SettingMainActivity's navi bar buttons and the theme hook ids load by number.
        assertNotNull(res.getDrawable(0x7f0200e7));
        assertNotNull(res.getDrawable(0x7f0200ec));
        assertEquals("home_home2apps_button", res.getResourceEntryName(0x7f020087));
    }

    private static String fileOf(Resources res, int id) {
        TypedValue value = new TypedValue();
        res.getValue(id, value, true);
        return value.string.toString();
    }

    /** A bare host for the preference screens (PreferenceActivity itself is abstract). */
    public static class Host extends PreferenceActivity {
    }

    @Test
    public void settingsScreensHoldTheKeysTheCodeLooksUp() {
        PreferenceActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        activity.addPreferencesFromResource(0x7f060005);
        activity.addPreferencesFromResource(0x7f060009);
        activity.addPreferencesFromResource(R.xml.spareparts);
        activity.addPreferencesFromResource(R.xml.preferences_miscellaneous);
        activity.addPreferencesFromResource(R.xml.preferences_performance);
        activity.addPreferencesFromResource(0x7f060004);
        PreferenceScreen root = activity.getPreferenceScreen();

        for (String key : new String[] { "launcher_liveback_check", "bubble_text_use", "drop_position",
                "singlepage_wallpaper", "mainmenu_page_wrap", "mainmenu_recent_animation",
                "launcher_badge_count_enabled", "mainmenu_bg_cache", "window_16bit_surface" }) {
            assertTrue(key, root.findPreference(key) instanceof CheckBoxPreference);
        }
        for (String key : new String[] { "workspace_cellcount", "dockscreen_count", "launcher_hide_apps",
                "mainmenu_cellcount", "launcher_import", "about" }) {
            assertTrue(key, root.findPreference(key) instanceof PreferenceScreen);
        }
        assertTrue(root.findPreference("position_marker_onoff") instanceof ListPreference);
        assertTrue(root.findPreference("launcher_orientation") instanceof ListPreference);
        assertTrue(root.findPreference("icon_pressed_color") instanceof com.prinedex.spareparts.NemusImagePreference);
        // NemusSparePartsWorkspace removes this one from the root screen.
        assertTrue(root.removePreference(root.findPreference("statusbar_gesture")));

        // The sub-screens open the activity named by their intent, which the manifest must declare.
        PackageManager pm = activity.getPackageManager();
        for (String key : new String[] { "launcher_applock_setting", "launcher_workspace_setting",
                "launcher_menu_setting", "launcher_miscellaneous_setting", "launcher_about",
                "launcher_performance_setting", "launcher_miscellaneous_backup_restore" }) {
            Preference screen = root.findPreference(key);
            assertTrue(key, screen instanceof PreferenceScreen);
            Intent intent = screen.getIntent();
            ComponentName component = intent.getComponent();
            assertEquals(key, "com.prinedex.launcher", component.getPackageName());
            assertNotNull(key, pm.resolveActivity(intent, 0));
        }
    }
}
