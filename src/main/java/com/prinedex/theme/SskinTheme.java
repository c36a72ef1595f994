/*
 * Reads themes packed as zip archives opened with a key built from the device's Android ID, and
 * copies their images into the launcher through the ThemeManager passed to open. Each archive
 * entry is sorted into a resource type (8 meta info, 2 app icon, 4 launcher chrome, 0 otherwise),
 * and these same values are the flag bits callers pass to pick what to load or measure. open must
 * run first, because every other call and the archive key read the stored host, and close clears
 * it again. App icons are matched to installed launcher activities through IconMapFactory's maps,
 * and an icon recorded for a map group is copied to the group's other members after the main pass.
 */
package com.prinedex.theme;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.prinedex.launcher.IconMap;
import com.prinedex.launcher.IconMapFactory;
import com.prinedex.launcher.ResourceManager;
import com.prinedex.launcher.Utilities;
import com.prinedex.theme.sskin.ArchiveEntry;
import com.prinedex.theme.sskin.ZipArchive;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SskinTheme extends ThemeSource {
    /**
     * Chrome file-name fragments, matched with contains(). A match's position here is also used as
     * the index into ThemeManager.ICON_RES_IDS, so both arrays are read in the same order;
     * positions 0, 3 and 4 get bitmap reworking in loadResources.
     */
    public static String[] chromeResourceNames = {"pageindicator_normal_workspace", "pageindicator_focus_workspace",
            "pageindicator_more_workspace", "allapps_all_normal", "allapps_home_normal"};
    /**
     * App icon names accepted when flag 1 is set without flag 2. Each one starts with
     * "sskin_appicon_", so classifyEntry gives all of them type 2.
     */
    public static String[] appIconNames = {"sskin_appicon_com_android_browser", "sskin_appicon_com_android_calendar",
            "sskin_appicon_com_android_contacts_dialtactscontactsentryactivity",
            "sskin_appicon_com_sec_android_app_dialertab_dialertabactivity", "sskin_appicon_com_google_android_music",
            "sskin_appicon_com_android_settings_settings", "sskin_appicon_com_android_vending",
            "sskin_appicon_com_google_android_gallery3d", "sskin_appicon_com_google_android_apps_genie_geniewidget",
            "sskin_appicon_com_google_android_gm", "sskin_appicon_com_android_email",
            "sskin_appicon_com_google_android_googlequicksearchbox",
            "sskin_appicon_com_google_android_maps_driveabout_app_destinationactivity",
            "sskin_appicon_com_google_android_maps_mapsactivity",
            "sskin_appicon_com_google_android_maps_latitudeactivity",
            "sskin_appicon_com_google_android_maps_placesactivity", "sskin_appicon_com_google_android_talk",
            "sskin_appicon_com_google_android_voicesearch", "sskin_appicon_com_google_android_youtube",
            "sskin_appicon_com_google_android_camera", "sskin_appicon_com_android_calculator2",
            "sskin_appicon_com_android_deskclock", "sskin_appicon_com_android_mms",
            "sskin_appicon_com_sec_android_app_dmb", "sskin_appicon_com_sec_android_app_videoplayer"};
    /**
     * Path prefixes matched against the full entry path, not only the file name; a match is type
     * 8.
     */
    public static final String[] metaInfoPrefixes = {"metainfo/analogclock", "metainfo/digitalclock", "metainfo/search"};

    public SskinTheme() {
    }

    /**
     * Set by open and cleared by close. Any method that calls host.getContext() needs open to have
     * run first, including listInstalledThemes and getAndroidIdKey.
     */
    private ThemeManager host;
    private ThemeInfo themeInfo;
    /**
     * Null whenever no theme is open or opening failed; most public methods return early on null.
     */
    private ZipArchive archive;

    @Override
    public boolean open(ThemeManager manager, ThemeInfo themeInfo) {
        // Releases any archive from an earlier open before replacing the fields, so one instance
        // holds at most one archive.
        close();
        // host must be set before the ZipArchive is built, since getAndroidIdKey reads it to make
        // the key.
        host = manager;
        this.themeInfo = themeInfo;
        if (themeInfo != null) {
            try {
                archive = new ZipArchive(new File(themeInfo.path), 1, getAndroidIdKey());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A null themeInfo or an IOException both leave archive null, so the result is false; host
        // and themeInfo stay set even then.
        return archive != null;
    }

    @Override
    public void close() {
        if (archive != null) {
            try {
                archive.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared even when close throws, so a later open never reuses a half-closed archive.
            archive = null;
        }
        host = null;
        themeInfo = null;
    }

    // -- Resource loading --

    @Override
    public boolean loadResources(int flags) {
        // Walks every entry once, turns each accepted one into a resource id and hands it to the
        // host. The returned value is the host's answer for the last save, and the first false
        // stops the walk.
        if (archive == null) return false;

        ThemeManager host = this.host;
        ZipArchive archive = this.archive;
        ArchiveEntry entry;
        boolean result = true;

        Enumeration<ArchiveEntry> entries = archive.getEntries();
        // Maps an icon group key to the archive path of the icon file that matched one of the
        // group's maps; resolveIconComponent fills it.
        HashMap<String, String> iconMap = new HashMap<String, String>();
        // Starts with every map that belongs to a group. resolveIconComponent removes the maps
        // whose app it finds, so what is left still needs a group icon from applyMappedIcons.
        ArrayList<IconMap> iconMapList = new ArrayList<IconMap>();
        IconMap[] allMaps = IconMapFactory.getIconMaps();
        for (IconMap m : allMaps) {
            if (m.groupKey != null) iconMapList.add(m);
        }

        DisplayMetrics metrics = host.getContext().getResources().getDisplayMetrics();
        int density = metrics.densityDpi;

        while (entries.hasMoreElements()) {
            entry = entries.nextElement();
            String path = entry.getName();
            // Empty entries, such as directory entries, are skipped before any classification.
            if (entry.getSize() <= 0) continue;
            if (!isEntryOfType(path, flags)) continue;
            int resourceType = classifyEntry(path);
            String resourceId = null;
            Bitmap scaledIcon = null;

            if (resourceType == 8) {
                // Drops the 9-character "metainfo/" prefix, so "metainfo/analogclock/dial.png"
                // becomes "analogclock/dial" once the extension is stripped.
                resourceId = path.substring(8 + 1);
                resourceId = stripExtension(resourceId);
                // Ids with a ".." segment are dropped so a meta entry cannot name a resource
                // outside its own tree.
                if (hasParentSegment(resourceId)) continue;
            } else {
                int slashIdx = path.lastIndexOf('/');
                String dirPath = "";
                String fileName;
                if (slashIdx >= 0) {
                    dirPath = path.substring(0, slashIdx + 1);
                    fileName = path.substring(slashIdx + 1);
                } else {
                    fileName = path;
                }

                if (resourceType == 4) {
                    int iconIndex = -1;
                    boolean hasFocusVariant = false;
                    boolean hasDarkBg = false;
                    String[] chromeNames = chromeResourceNames;

                    // The first chrome name found in the file name decides the index. Index 1 or 2
                    // keeps both flags false, so that image is saved from its raw stream below.
                    for (int i = 0, len = chromeNames.length; i < len; i++) {
                        if (fileName.contains(chromeNames[i])) {
                            // The normal page indicator gets shrunk
                            if (i == 0) { iconIndex = i; hasFocusVariant = true; }
                            // The all-apps/home buttons get extra padding on top
                            else if (i == 3 || i == 4) { iconIndex = i; hasDarkBg = true; }
                            else { iconIndex = i; }
                            break;
                        }
                    }

                    // A type 4 entry should always match here, since classifyEntry used the same
                    // names; the check guards the array index below.
                    if (iconIndex == -1) continue;

                    if (hasFocusVariant || hasDarkBg) {
                        InputStream rawStream = null;
                        try {
                            rawStream = archive.getInputStream(entry);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (rawStream == null) continue;

                        // Decoded as a 240 dpi image so that the scale and padding below act on
                        // that size. A null result leaves scaledIcon null, and the entry then
                        // falls back to the raw stream save.
                        Bitmap decoded = Utilities.decodeStreamWithDensity(240, rawStream, null);

                        if (decoded != null) {
                            if (hasFocusVariant) {
                                // scale to 38%
                                try {
                                    // Truncating multiply: a 100 by 50 indicator becomes 38 by 19.
                                    scaledIcon = Bitmap.createScaledBitmap(decoded,
                                            (int) (decoded.getWidth() * 0.38f),
                                            (int) (decoded.getHeight() * 0.38f), false);
                                } catch (OutOfMemoryError e) {
                                    // When out of memory the unscaled image is kept, so the
                                    // resource is still saved.
                                    scaledIcon = decoded;
                                    System.gc();
                                    e.printStackTrace();
                                }
                            } else {
                                // The new bitmap is taller by the padding and the source is drawn
                                // that far down, leaving a transparent strip on top: 6 pixels
                                // above 240 dpi, else 3.
                                int padding = density > 240 ? 6 : 3;
                                try {
                                    scaledIcon = Bitmap.createBitmap(decoded.getWidth(), decoded.getHeight() + padding,
                                            Bitmap.Config.ARGB_8888);
                                    try {
                                        Canvas cv = new Canvas(scaledIcon);
                                        cv.drawBitmap(decoded, 0, padding, null);
                                    } catch (OutOfMemoryError e) {
                                        System.gc();
                                        e.printStackTrace();
                                    }
                                } catch (OutOfMemoryError e) {
                                    scaledIcon = decoded;
                                    System.gc();
                                    e.printStackTrace();
                                }
                            }
                            // Recycles the source only when a new bitmap replaced it; in the
                            // memory fallbacks decoded is itself the result and must stay alive.
                            if (scaledIcon != decoded) decoded.recycle();
                        }

                        try {
                            rawStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The saved id is the host's resource entry name for the matching icon id,
                    // with any trailing "_state" removed, so "name_state" is saved as "name".
                    String mappedKey = host.getContext().getResources().getResourceEntryName(ThemeManager.ICON_RES_IDS[iconIndex]);
                    if (mappedKey.endsWith("_state")) {
                        mappedKey = mappedKey.substring(0, mappedKey.lastIndexOf("_state"));
                    }
                    resourceId = mappedKey;

                } else if (resourceType == 2) {
                    // Returns null when no installed activity matches, and the entry is then
                    // skipped; the group table may still have been filled.
                    resourceId = resolveIconComponent(dirPath, fileName, iconMap, iconMapList);
                } else {
                    resourceId = fileName;
                }
            }

            if (resourceId == null) continue;

            InputStream resourceStream = null;

            try {
                resourceStream = archive.getInputStream(entry);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (resourceStream == null) continue;

            if (scaledIcon == null) {
                // 240 dpi is passed as 0, and so is any id containing a dot; every other density
                // is passed through.
                int loadDensity = (density != 240 ? density : 0);
                if (resourceId.contains(".")) loadDensity = 0;
                result = host.saveResourceStream(resourceId, resourceStream, resourceType, loadDensity);
            } else {
                // Bitmaps reworked above are saved directly and recycled here, since the host call
                // receives the finished bitmap.
                result = host.saveResourceBitmap(resourceId, scaledIcon, resourceType);
                scaledIcon.recycle();
            }

            try {
                resourceStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!result) break;
        }

        // Runs even when a save failed and the loop broke early; its own save results do not
        // change the returned value.
        applyMappedIcons(archive, iconMap, iconMapList);
        return result;
    }

    @Override
    public boolean applyHomeWallpaper() {
        // Returns true when the theme has no wallpaper entry, so the current wallpaper is left as
        // it is; only a failing setStream gives false.
        if (archive == null) return false;

        boolean result = true;
        WallpaperManager wmgr = (WallpaperManager) host.getContext().getSystemService(Context.WALLPAPER_SERVICE);
        // Looks up the first entry whose name contains "img_wallpaper".
        InputStream wallpaperStream = openEntryStream("img_wallpaper");

        if (wallpaperStream != null) {
            try {
                wmgr.setStream(wallpaperStream);
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
            try {
                wallpaperStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public boolean applyAppsWallpaper() {
        // As with the home wallpaper, a missing "mainmenu_bg" entry still returns true and leaves
        // the background unchanged.
        if (archive == null) return false;

        boolean result = true;
        InputStream appsWallpaperStream = openEntryStream("mainmenu_bg");

        if (appsWallpaperStream != null) {
            result = host.saveAppsBackground(appsWallpaperStream);

            try {
                appsWallpaperStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public int getResourceSize(int flags) {
        // Adds up the stored sizes of the entries loadResources would accept for the same flags;
        // empty entries count for nothing, and 0 is returned when no archive is open.
        int total = 0;
        if (archive == null) return total;

        Enumeration<ArchiveEntry> entryEnum = archive.getEntries();
        while (entryEnum.hasMoreElements()) {
            ArchiveEntry entry = entryEnum.nextElement();
            String path = entry.getName();
            if (entry.getSize() <= 0) continue;
            if (!isEntryOfType(path, flags)) continue;

            // The long sum is cast to int after every addition.
            total = (int) (entry.getSize() + total);
        }
        return total;
    }

    @Override
    public Bitmap getBitmap(int density, String resourceName, int maxWidth, int maxHeight) {
        Bitmap result = null;
        if (archive == null) return result;

        String mappedName = resourceName;
        InputStream stream = openEntryStream(mappedName);

        if (stream != null) {
            // With both limits set it decodes twice: first only the bounds, to get a sample size
            // from Utilities.computeSampleSize, then the real image.
            if (maxWidth > 0 && maxHeight > 0) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(stream, null, opts);

                // A width or height of -1 means the bounds could not be read, and null is
                // returned.
                if (!opts.mCancel && opts.outWidth != -1 && opts.outHeight != -1) {
                    opts.inSampleSize = Utilities.computeSampleSize(opts, maxWidth, maxHeight);
                    opts.inJustDecodeBounds = false;

                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The bounds pass used up the stream, so the entry is opened again before the
                    // real decode.
                    stream = openEntryStream(mappedName);
                    if (stream == null) {
                        Log.e("SSkinTheme", "getBitmap: step2 : InputStream is a null=" + mappedName);
                        return result;
                    }

                    result = Utilities.decodeStreamWithDensity(density, stream, opts);
                } else {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            } else {
                // Without both limits the image is decoded once at full size, only scaled for
                // density.
                result = Utilities.decodeStreamWithDensity(density, stream, null);
            }

            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Adds a ThemeInfo for each plain file in themelauncher/themes on external storage that passes
     * isInstallerPresent. Needs open to have set host first.
     */
    public void listInstalledThemes(ArrayList themes) {
        File themeDir = new File(Environment.getExternalStorageDirectory(), "/themelauncher/themes");
        if (!themeDir.exists()) return;

        File[] themeFiles = themeDir.listFiles();
        if (themeFiles != null) {
            Context ctx = host.getContext();
            PackageManager pm = ctx.getPackageManager();

            // Ends up holding the installed "net.sskin.themeinstaller." packages that have no
            // activity for the INSTALLER_MAIN action: every prefixed package is added, then each
            // one that answers the action is removed.
            ArrayList<String> installerPkgs = new ArrayList<String>();
            List<PackageInfo> installedPkgs = pm.getInstalledPackages(0);

            for (PackageInfo pi : installedPkgs) {
                if (pi.packageName.startsWith("net.sskin.themeinstaller.")) {
                    installerPkgs.add(pi.packageName);
                }
            }

            Intent i = new Intent("net.sskin.action.INSTALLER_MAIN");
            List<ResolveInfo> rList = pm.queryIntentActivities(i, 0);

            for (ResolveInfo ri : rList) {
                ActivityInfo cn = ri.activityInfo;
                if (cn.packageName.startsWith("net.sskin.themeinstaller.")) {
                    installerPkgs.remove(cn.packageName);
                }
            }

            for (File f : themeFiles) {
                if (f.isFile()) {
                    // readThemeInfo returns a ThemeInfo even when the archive or theme_info.xml
                    // cannot be read, so ti is never null here; its xml fields are then unset.
                    ThemeInfo ti = readThemeInfo(f);
                    ti.path = f.getAbsolutePath();
                    ti.fileName = fileNameOf(ti.path);
                    // The theme's file name is what UninstallConfirmListener removes it by.
                    ti.packageName = ti.fileName;

                    if (isInstallerPresent(ti, installerPkgs)) {
                        // Each listed theme is given type 2 and its file's modification time.
                        ti.type = 2;
                        ti.lastModified = f.lastModified();
                        themes.add(ti);
                    }
                }
            }
        }
    }

    @Override
    public boolean hasResource(String resourceKey) {
        // Same aliases as openEntryStream, but the match differs: an entry counts when its file
        // name, without directory and without ".png" or ".jpg", starts with the key.
        if (archive == null) return false;

        if (resourceKey.equals("preview")) {
            resourceKey = "theme_preview_workspace";
        } else if (resourceKey.equals("preview2")) {
            resourceKey = "theme_preview_menu";
        } else if (resourceKey.equals("preview3")) {
            // "preview3" never exists in these themes, so it is refused before any search.
            return false;
        } else if (resourceKey.equals("home_wallpaper")) {
            resourceKey = "img_wallpaper";
        } else if (resourceKey.equals("apps_wallpaper")) {
            resourceKey = "mainmenu_bg";
        }

        ArchiveEntry entry;
        Enumeration<ArchiveEntry> entries = archive.getEntries();

        while (entries.hasMoreElements()) {
            entry = entries.nextElement();
            String entryKey = entry.getName();
            entryKey = stripPathAndExtension(entryKey);
            // For "preview", the key "theme_preview_workspace" matches an entry
            // "theme_preview_workspace.png" in any directory.
            if (entryKey.startsWith(resourceKey)) return true;
        }
        return false;
    }

    // -- Private helpers --

    private ThemeInfo readThemeInfo(File zipFile) {
        ThemeInfo info = new ThemeInfo();
        ZipArchive zip = null;

        try {
            zip = new ZipArchive(zipFile, 1, getAndroidIdKey());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (zip == null) return info;

        ArchiveEntry e = zip.getEntry("theme_info.xml");
        if (e != null) {
            BufferedInputStream is = null;
            InputStreamReader ir = null;
            try {
                is = new BufferedInputStream(zip.getInputStream(e), 1024);
                ir = new InputStreamReader(is, "utf-8");
                StringBuilder buf = new StringBuilder();
                char[] rb = new char[1024];

                // Reads until read() returns 0 or less, so the whole entry ends up in buf before
                // parsing.
                while (true) {
                    int n = ir.read(rb);
                    if (n <= 0) break;
                    buf.append(rb, 0, n);
                }

                parseThemeXml(info, buf.toString());
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                try {
                    if (is != null) is.close();
                    if (ir != null) ir.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        try {
            zip.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return info;
    }

    private void parseThemeXml(ThemeInfo info, String xml) {
        // Only the first two characters of the locale string are used, so "en_US" gives "en" and
        // the tag looked for is "theme-name_en".
        String lang = Locale.getDefault().toString();
        lang = lang.substring(0, 2);

        // Each pattern is non-greedy and finds only the first match, and "." does not match a line
        // break, so a value spread over several lines is not found.
        Pattern p = Pattern.compile("<versionName>(.+?)</versionName>");
        Matcher m = p.matcher(xml);
        if (m.find()) info.versionName = m.group(1);

        // Name falls back from the localized tag to the plain "theme-name" tag; if neither is
        // found, info.name is left as it was.
        p = Pattern.compile("<theme-name_" + lang + ">(.+?)</theme-name_" + lang + ">");
        m = p.matcher(xml);
        if (m.find()) {
            info.name = m.group(1);
        } else {
            p = Pattern.compile("<theme-name>(.+?)</theme-name>");
            m = p.matcher(xml);
            if (m.find()) info.name = m.group(1);
        }

        p = Pattern.compile("<parentPkgName>(.+?)</parentPkgName>");
        m = p.matcher(xml);
        if (m.find()) info.parentPackageName = m.group(1);

        // Description tries three tags in turn: the localized one, the plain one, then the "_en"
        // one.
        p = Pattern.compile("<theme-description_" + lang + ">(.+?)</theme-description_" + lang + ">");
        m = p.matcher(xml);
        if (m.find()) {
            info.description = m.group(1);
        } else {
            p = Pattern.compile("<theme-description>(.+?)</theme-description>");
            m = p.matcher(xml);
            if (m.find()) {
                info.description = m.group(1);
            } else {
                p = Pattern.compile("<theme-description_en>(.+?)</theme-description_en>");
                m = p.matcher(xml);
                if (m.find()) info.description = m.group(1);
            }
        }
    }

    private boolean hasFlag(int bits, int flag) {
        return (bits & flag) != 0;
    }

    /**
     * Decides whether an entry belongs to the kinds named by flags, using the same bits
     * classifyEntry returns. Meta prefixes are checked on the full path, the rest on the file name
     * only.
     */
    private boolean isEntryOfType(String path, int flags) {
        if (hasFlag(flags, 8)) {
            String[] metaPrefixes = metaInfoPrefixes;
            for (String prefix : metaPrefixes) {
                if (path.startsWith(prefix)) return true;
            }
        }

        String fname = path;
        int idx = fname.lastIndexOf("/");
        if (idx >= 0) fname = fname.substring(idx + 1);

        // Flag 2 accepts any app icon and so covers flag 1; flag 1 is read only when 2 is absent
        // and then limits icons to appIconNames.
        if (hasFlag(flags, 2)) {
            if (fname.startsWith("sskin_appicon_")) return true;
        } else if (hasFlag(flags, 1)) {
            String[] iconNames = appIconNames;
            for (String iconName : iconNames) {
                if (fname.contains(iconName)) return true;
            }
        }

        if (hasFlag(flags, 4)) {
            String[] chromeNames = chromeResourceNames;
            for (String chromeName : chromeNames) {
                if (fname.contains(chromeName)) return true;
            }
        }

        return false;
    }

    /**
     * Checks run in a fixed order, meta prefix, then app icon prefix, then chrome name, so a file
     * matching several is given the first type found.
     */
    private int classifyEntry(String path) {
        String[] metaPrefixes = metaInfoPrefixes;
        for (String prefix : metaPrefixes) {
            if (path.startsWith(prefix)) return 8;
        }

        String fname = path;
        int idx = fname.lastIndexOf("/");
        if (idx >= 0) fname = fname.substring(idx + 1);

        if (fname.startsWith("sskin_appicon_")) return 2;

        String[] chromeNames = chromeResourceNames;
        for (String cn : chromeNames) {
            if (fname.contains(cn)) return 4;
        }

        return 0;
    }

    private String stripExtension(String name) {
        // Only a lower-case ".png" or ".jpg" is removed, and only when the dot is not
        // the first character.
        int dotIdx = name.lastIndexOf('.');

        if (dotIdx > 0) {
            String suffix = name.substring(dotIdx);
            if (suffix.equals(".png") || suffix.equals(".jpg")) {
                name = name.substring(0, dotIdx);
            }
        }
        return name;
    }

    /**
     * Splits on "/" and looks for a segment that is exactly "..", so "a/../b" is true but "a..b"
     * is false.
     */
    private boolean hasParentSegment(String name) {
        for (String segment : name.split("/")) {
            if (segment.equals("..")) return true;
        }
        return false;
    }

    private String stripPathAndExtension(String path) {
        String name = path;
        int idx = name.lastIndexOf('/');
        if (idx >= 0) name = name.substring(idx + 1);
        return stripExtension(name);
    }

    /**
     * Maps the public keys "preview", "preview2", "home_wallpaper" and "apps_wallpaper" to archive
     * names, then returns a stream for the first entry in archive order whose full name contains
     * the key. The caller must close that stream.
     */
    private InputStream openEntryStream(String resourceKey) {
        InputStream result = null;
        if (archive == null) return null;

        if (resourceKey.equals("preview")) {
            resourceKey = "theme_preview_workspace";
        } else if (resourceKey.equals("preview2")) {
            resourceKey = "theme_preview_menu";
        } else if (resourceKey.equals("preview3")) {
            return null;
        } else if (resourceKey.equals("home_wallpaper")) {
            resourceKey = "img_wallpaper";
        } else if (resourceKey.equals("apps_wallpaper")) {
            resourceKey = "mainmenu_bg";
        }

        ArchiveEntry entry;

        Enumeration<ArchiveEntry> entryEnum = archive.getEntries();
        while (entryEnum.hasMoreElements()) {
            entry = entryEnum.nextElement();
            String entryName = entry.getName();
            // Since contains() already covers equality, any entry whose path includes the key
            // matches, such as "wallpaper/img_wallpaper.jpg" for "img_wallpaper"; with several
            // matches, the first one in the enumeration wins.
            if (entryName.equals(resourceKey) || entryName.contains(resourceKey)) {
                try {
                    result = archive.getInputStream(entry);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                return result;
            }
        }
        return result;
    }

    /**
     * Bytes of the device's ANDROID_ID setting, or of "themelauncher" when the setting is null, in
     * the platform default charset. These are the key given to every ZipArchive opened here, so
     * host must be set before the call.
     */
    private byte[] getAndroidIdKey() {
        String androidId = Settings.Secure.getString(host.getContext().getContentResolver(), "android_id");
        if (androidId == null) androidId = "themelauncher";
        return androidId.getBytes();
    }

    private String fileNameOf(String path) {
        // Text after the last "/", or the whole path when there is none, because lastIndexOf
        // returns -1 and -1 + 1 is 0.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Derives the installer package from a theme file name: "ocean.thm" becomes
     * "net.sskin.themeinstaller.ocean". A name without ".thm" is appended unchanged.
     */
    private String packageNameForFile(String pkgName) {
        StringBuilder sb = new StringBuilder("net.sskin.themeinstaller.");
        int dotIdx = pkgName.lastIndexOf(".thm");
        if (dotIdx != -1) pkgName = pkgName.substring(0, dotIdx);
        sb.append(pkgName);
        return sb.toString();
    }

    /**
     * Themes whose versionName does not start with "2." always pass. Version 2 themes need a
     * matching package in installerPkgs, which holds only installer packages without an
     * INSTALLER_MAIN activity.
     */
    private boolean isInstallerPresent(ThemeInfo info, List installerPkgs) {
        if (info.versionName != null && info.versionName.startsWith("2.")) {
            // With no parent name, or one of a single character, the installer package is derived
            // from the file name instead.
            if (info.parentPackageName == null || info.parentPackageName.length() <= 1) {
                String pkg = packageNameForFile(info.fileName);
                return installerPkgs.contains(pkg);
            }

            String pkg = "net.sskin.themeinstaller." + info.parentPackageName;

            if (installerPkgs.contains(pkg)) {
                PackageManager pm = host.getContext().getPackageManager();
                int dotIdx = info.fileName.indexOf(".thm");
                // The component class is the installer package plus the file name up to ".thm", so
                // parent "base" and file "ocean.thm" give "net.sskin.themeinstaller.base.ocean".
                String cls = pkg + "." + info.fileName.substring(0, dotIdx);
                ComponentName cn = new ComponentName(pkg, cls);
                int state = pm.getComponentEnabledSetting(cn);

                // 2 is PackageManager.COMPONENT_ENABLED_STATE_DISABLED, so the theme is listed
                // only while that component is disabled.
                if (state == 2) return true;
            }

            return false;
        }

        return true;
    }

    /**
     * Turns an app icon file name into the icon file name of an installed launcher activity, or
     * null if none matches. It also records group icons in iconMapTable and removes resolved maps
     * from mapList, the shared state applyMappedIcons reads afterwards.
     */
    private String resolveIconComponent(String dirPath, String fileName, HashMap iconMapTable, ArrayList mapList) {
        String resolvedKey = fileName.substring("sskin_appicon_".length());
        resolvedKey = stripExtension(resolvedKey);
        // For example "sskin_appicon_com_android_browser.png" becomes "com.android.browser". Every
        // underscore becomes a dot, so the key is then compared against lower-cased package and
        // class names.
        resolvedKey = resolvedKey.replace('_', '.');

        IconMap[] allMaps = IconMapFactory.getIconMaps();
        ComponentName targetComp = null;

        // Every map is visited, and a later match overwrites targetComp, so the last installed
        // match decides the result.
        for (IconMap m : allMaps) {
            if (resolvedKey.equals(m.packageName.toLowerCase())) {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                if (m.className != null) {
                    intent.setClassName(m.packageName, m.className);
                } else {
                    // Without a class, any launcher activity of the package will do, and the first
                    // one the package manager returns is used.
                    intent.setPackage(resolvedKey);
                }

                List<ResolveInfo> apps = host.getContext().getPackageManager().queryIntentActivities(intent, 0);
                if (apps != null && apps.size() > 0) {
                    ResolveInfo ri = apps.get(0);
                    targetComp = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                    mapList.remove(m);
                }

                if (m.groupKey != null) {
                    // Records this archive path for the map's group even when the app is not
                    // installed, so other members of the group can still receive the icon.
                    iconMapTable.put(m.groupKey, dirPath + fileName);
                }

                // A package match skips the class comparison for the same map.
                continue;
            }

            // Lets a class name such as "com.android.contacts.DialtactsContactsEntryActivity"
            // match the key built from
            // "sskin_appicon_com_android_contacts_dialtactscontactsentryactivity".
            if (m.className != null && resolvedKey.equals(m.className.toLowerCase())) {
                if (m.packageName != null) {
                    Intent intent = new Intent(Intent.ACTION_MAIN, null);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(new ComponentName(m.packageName, m.className));

                    List<ResolveInfo> apps = host.getContext().getPackageManager().queryIntentActivities(intent, 0);
                    if (apps != null && apps.size() > 0) {
                        // The explicit component is kept as asked for, not the one returned by the
                        // query.
                        targetComp = intent.getComponent();
                        mapList.remove(m);
                    }
                }

                if (m.groupKey != null) {
                    iconMapTable.put(m.groupKey, dirPath + fileName);
                }
            }
        }

        return targetComp != null ? ResourceManager.toIconFileName(targetComp) : null;
    }

    /**
     * Copies group icons to maps still left in mapList, that is, group members whose own icon file
     * did not resolve. Does nothing when no group icon was recorded.
     */
    private void applyMappedIcons(ZipArchive zip, HashMap iconMapTable, ArrayList mapList) {
        if (iconMapTable.size() == 0) return;

        for (Object objMapEntry : mapList) {
            IconMap m = (IconMap) objMapEntry;
            if (m.packageName == null || m.groupKey == null) continue;

            // The path was recorded from this same archive by resolveIconComponent, so it is
            // looked up again here by its exact name.
            String iconPath = (String) iconMapTable.get(m.groupKey);
            if (iconPath == null) continue;

            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            if (m.className != null) {
                intent.setClassName(m.packageName, m.className);
            } else {
                intent.setPackage(m.packageName);
            }

            List<ResolveInfo> apps = host.getContext().getPackageManager().queryIntentActivities(intent, 0);
            if (apps != null && apps.size() > 0) {
                // The first activity returned is used, as in resolveIconComponent.
                ResolveInfo ri = apps.get(0);
                ComponentName componentName = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);

                ArchiveEntry iconEntry = zip.getEntry(iconPath);
                if (iconEntry != null) {
                    InputStream iconStream = null;
                    try {
                        iconStream = zip.getInputStream(iconEntry);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (iconStream != null) {
                        DisplayMetrics metrics = host.getContext().getResources().getDisplayMetrics();
                        int density = metrics.densityDpi;
                        // Density 240 is passed as 0, as in loadResources, and the icon is saved
                        // as resource type 2 like a directly matched icon; the save result is not
                        // checked.
                        if (density == 240) density = 0;

                        host.saveResourceStream(ResourceManager.toIconFileName(componentName), iconStream, 2, density);

                        try {
                            iconStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

}
