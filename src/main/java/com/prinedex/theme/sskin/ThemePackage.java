/*
 * Serves theme resources out of a ".thm" zip package. extractTo finds the package under the app
 * files directory, the external themes directory or the icon pack directory, opens it as a
 * ZipArchive, and builds two things from it: an index from logical names to entry paths, and a
 * color table. loadDrawable, loadDrawableScaled and openFileDescriptor all turn a logical name
 * into an entry path through that index, also accepting raw "metainfo/" paths, and then read that
 * entry's stream from the open archive. Decoded drawables can be kept in drawableCache, keyed by
 * entry path, until close() recycles and clears them. The directory fields are static and are set
 * by the constructor, so the static getThemeInfo relies on an instance having been built first.
 */
package com.prinedex.theme.sskin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThemePackage extends SkinResources {

    /**
     * Suffixes tried in this order when matching a resource file name. A key matches only its
     * exact name plus one of these, e.g. "img_wallpaper.jpg", never "img_wallpaper_2.png".
     */
    private static final String[] IMAGE_SUFFIXES = new String[]{".png", ".9.png", ".jpg", ".xml"};

    private ZipArchive archive;
    private ThemeIndex resourceIndex;
    private Context context;
    /**
     * Maps full color names, including any "color/" prefix, to ARGB ints. It is null when the
     * package has no usable colors.xml.
     */
    private HashMap colors;
    private String themeName;
    private boolean opened;
    /**
     * Supplies the android id bytes used to open archives and manages the temp files behind
     * openFileDescriptor. It is set only while a theme is open.
     */
    private ThemeSkinManager fileResolver;

    /**
     * Decoded drawables keyed by archive entry path, such as "res/drawable-hdpi/x.png". Entries
     * stay until close(), which recycles their bitmaps.
     */
    public HashMap drawableCache;
    /**
     * These directories are static, so every instance shares them and each new instance overwrites
     * them. Static callers such as getThemeInfo see whatever the last constructor stored.
     */
    private static String filesDir;
    private static String themesDir;
    private static String previewsDir;

    private static String iconPackDir;
    private static String iconPackPreviewDir;


    public ThemePackage(Context context) {
        this.themeName = "";
        this.drawableCache = new HashMap();

        this.context = context;
        // getFilesDir can fail this way before the context is ready. A fixed internal path is then
        // used so that system themes still resolve.
        try {
            filesDir = context.getFilesDir().getAbsolutePath();
        } catch(NullPointerException e) {
            Log.d("ThemeService", "NullPointerException...");
            filesDir = "/data/data/net.sskin.butterfly.launcher/files";
        }



        // Non-system themes, their previews and icon packs live in fixed folders under external
        // storage, computed once per construction.
        themesDir = Environment.getExternalStorageDirectory() + "/themelauncher/themes";
        previewsDir = Environment.getExternalStorageDirectory() + "/themelauncher/previews";
        iconPackDir = Environment.getExternalStorageDirectory() + "/themelauncher/iconpack";
        iconPackPreviewDir = Environment.getExternalStorageDirectory() + "/themelauncher/iconpack_preview";
    }

    /**
     * Opens the named package and replaces the current one. It returns false, after closing the
     * current package, on null or empty arguments. It also returns false, without touching the
     * current package, when getThemeInfo rejects the file. When the archive itself cannot be
     * opened it returns false and leaves nothing open.
     */
    @Override
    public boolean extractTo(String themeName, boolean isSystem, ThemeSkinManager fr) {
        Log.d("ThemeService", "openTheme("+themeName+", "+isSystem+")");
        Log.d("ThemeService", "this : "+this);
        boolean  isSuccess = true;

        if (fr == null || themeName == null || themeName.length() == 0) {
            Log.d("ThemeService", "tm : "+fr +" themeName : "+themeName+(themeName != null ? themeName.length() : 0));
            close();
            isSuccess= false;
        } else {
            Log.d("ThemeService", "openTheme("+themeName+", "+isSystem+", "+fr+")");
            ThemePackageInfo tpi = getThemeInfo(themeName, isSystem, fr);
            if (tpi == null) {
                Log.d("ThemeService", "tpi : "+tpi);
                isSuccess= false;
            } else {
                // Closing only after the package has been validated means a bad name never drops a
                // theme that is already working.
                close();
                fileResolver = fr;
                this.themeName = themeName;
                // A non-system name is looked up in the themes directory first and in the icon
                // pack directory if it is missing there, which mirrors the lookup in getThemeInfo.
                String filePath = (isSystem ? filesDir : themesDir) + File.separator + themeName;
                if (!isSystem && !new File(filePath).exists()) {
                    filePath = iconPackDir + File.separator + themeName;
                }
                Log.d("ThemeService", "filePath : "+filePath);
                try {
                    this.archive = new ZipArchive(new File(filePath), 1, fr.getAndroidIdBytes());
                    Log.d("ThemeService", "zip file ok");
                } catch (IOException e) {
                    Log.d("ThemeService", "zip file open failed. filePath : "+filePath);
                    close();
                    return false;
                }
                // Both tables are rebuilt from the new archive. Lookups fail (return null) until
                // this point, because they require archive and resourceIndex to be non-null.
                this.resourceIndex = buildResourceIndex(this.archive.getEntries());
                this.colors = loadColors(this.archive);
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * Reads the package manifest without opening the theme. It returns null for an empty name, for
     * a path that resolves outside its base directory, or for anything readThemeInfo rejects.
     * Example: themeName "../x.thm" canonicalizes outside themesDir, so it yields null.
     */
    public static ThemePackageInfo getThemeInfo(String themeName, boolean isSystem, ThemeSkinManager fileResolver) {
        ThemePackageInfo tpi = null;

        if (themeName == null || themeName.length() == 0) {
            tpi = null;
        } else {
            if(isSystem) {
                String themePath = filesDir + File.separator + themeName;
                // This containment check runs on the canonical path, so ".." segments or symlinks
                // that leave filesDir are refused before any file is opened.
                if (isInsideDir(filesDir, new File(themePath))) {
                    tpi = readThemeInfo(themeName, themePath, fileResolver);
                }
                if (tpi == null) {
                    tpi = null;
                }
            } else {
                String baseDir = themesDir;
                String themePath = themesDir + File.separator + themeName;
                File themeFile = new File(themePath);
                // The base directory switches together with the path, so the containment check is
                // made against the directory the file is actually taken from.
                if (!themeFile.exists()) {
                    baseDir = iconPackDir;
                    themePath = iconPackDir +File.separator + themeName;
                }
                if (isInsideDir(baseDir, new File(themePath))) {
                    tpi = readThemeInfo(themeName, themePath, fileResolver);
                }
            }
        }

        return tpi;
    }

    /**
     * Returns null unless the path is an existing, readable regular file whose name ends in ".thm"
     * and which contains theme_info.xml. The XML is read fully as UTF-8 and handed to
     * ThemePackageInfo.fromManifestXml together with the file's modification time.
     */
    private static ThemePackageInfo readThemeInfo(String themeName, String filePath, ThemeSkinManager fileResolver) {
        File themePackageFile = new File(filePath);
        if (!themePackageFile.exists() || !themePackageFile.isFile() || !themePackageFile.canRead() || !filePath.endsWith(".thm")) {
            return null;
        } else {
            ZipArchive zipFile = null;

            ThemePackageInfo result;
            try {
                zipFile = new ZipArchive(themePackageFile, 1, fileResolver.getAndroidIdBytes());
                ArchiveEntry e = zipFile.getEntry("theme_info.xml");
                if (e == null) {
                    Log.w("ThemeService", "theme_info.xml not found");
                    result = null;
                } else {
                    BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(e), 1024);
                    InputStreamReader isr = new InputStreamReader(is, "utf-8");

                    try {
                        ThemePackageInfo info;
                        try {
                            StringBuilder sb = new StringBuilder();
                            char[] buffer = new char[1024];

                            int numRead;
                            while((numRead = isr.read(buffer)) != -1) {
                                sb.append(buffer, 0, numRead);
                            }

                            // Any read error inside the entry is logged, and the method then
                            // returns null rather than a partial manifest.
                            info = ThemePackageInfo.fromManifestXml(themeName, sb.toString(),themePackageFile.lastModified());
                        } catch (IOException readError) {
                            Log.d("ThemeService", readError.getMessage());
                            info = null;
                        }

                        result = info;
                    } finally {
                        closeQuietly(isr);
                        closeQuietly(is);
                    }

                    return result;
                }
            } catch (IllegalStateException stateError) {
                stateError.printStackTrace();
                result = null;
            } catch (IOException ioError) {
                Log.d("ThemeService", "error:" + ioError.getMessage(), ioError);
                result = null;
            } finally {
                // The outer finally still runs after the early return above, so the archive is
                // closed on every path out of this method.
                if (zipFile != null) {
                    closeQuietly(zipFile);
                }

            }

            return result;
        }
    }

    /**
     * Reads res/values/colors.xml whole, in large chunks, and parses it with parseColors. The
     * result is null when the entry is missing, when reading fails, or when no known color parsed.
     */
    private HashMap loadColors(ZipArchive zipFile) {
        HashMap colors = null;
        ArchiveEntry colorsEntry = null;

        try {
            colorsEntry = zipFile.getEntry("res/values/colors.xml");
        } catch (IllegalStateException stateError) {
            stateError.printStackTrace();
        }

        if (colorsEntry != null) {
            BufferedInputStream is = null;
            InputStreamReader isr = null;

            try {
                try {
                    is = new BufferedInputStream(zipFile.getInputStream(colorsEntry), 262144);
                    isr = new InputStreamReader(is, "utf-8");
                    StringBuilder e = new StringBuilder();
                    char[] buffer = new char[262144];

                    int numRead;
                    while((numRead = isr.read(buffer)) != -1) {
                        e.append(buffer, 0, numRead);
                    }

                    colors = this.parseColors(e.toString());
                } catch (IOException ioError) {
                    ioError.printStackTrace();
                } catch (OutOfMemoryError oom) {
                    Log.d("ThemeService", "OutOfMemoryError!!");
                    // Running out of memory while reading colors ends the whole process instead of
                    // leaving a half-loaded theme.
                    Process.killProcess(Process.myPid());
                }

            } finally {
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (IOException ignored) {
                        ;
                    }
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                        ;
                    }
                }

            }
        }

        return colors;
    }

    /**
     * Only names listed in ThemeResourceNames.colorNames are looked up; any other colors in the
     * file are ignored. Each name takes the first match in the file, and a value Color.parseColor
     * rejects is skipped without error.
     */
    private HashMap parseColors(String colorsXml) {
        Pattern commentPattern = Pattern.compile("<!--(.+?)-->", 40);
        // Comments are stripped first so that a color element inside a comment is never picked up
        // as the real value.
        String noCommentsXml = commentPattern.matcher(colorsXml).replaceAll("");
        HashMap colors = new HashMap();
        String[] names = ThemeResourceNames.colorNames;
        int count = ThemeResourceNames.colorNames.length;

        for (int index = 0; index < count; ++index) {
            String name = names[index];
            // The prefix is dropped only for matching, e.g. "color/text_main" searches for
            // name="text_main" but is stored under "color/text_main".
            String realName = name.startsWith("color/") ? name.substring("color/".length()) : name;
            String pattern = "<color name=\\\"___NAME_HERE___\\\">(.*?)</color>".replace("___NAME_HERE___", realName);
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(noCommentsXml);
            if (m.find()) {
                String colorStr = m.group(1);

                try {
                    colors.put(name, Integer.valueOf(Color.parseColor(colorStr)));
                } catch (IllegalArgumentException ignored) {
                    ;
                }
            }
        }

        // Callers see null rather than an empty map, so "no colors" has a single representation.
        return colors.size() > 0 ? colors : null;
    }

    /**
     * Returns null when the prefix appears nowhere in the path. Otherwise it takes the file name,
     * drops a ".9.png" or ".png" extension, and cuts prefix.length() characters from the front.
     * Example: "res/drawable/sskin_appicon_com_foo.png" gives "sskin_appicon_com_foo.png", then
     * "sskin_appicon_com_foo", then "com_foo".
     */
    private String extractResourceName(String entryName, String prefix) {
        String result = null;
        if (entryName.contains(prefix)) {
            result = entryName.substring(entryName.lastIndexOf("/") + 1);
            if (result.length() > 0) {
                // ".9.png" has to be tried before ".png"; otherwise "x.9.png" would come out as
                // "x.9".
                int i = result.indexOf(".9.png");
                if (i > 0) {
                    result = result.substring(0, i);
                } else {
                    i = result.indexOf(".png");
                    if (i > 0) {
                        result = result.substring(0, i);
                    }
                }
            }

            // The prefix is removed by length, so the file name is expected to start with it.
            result = result.substring(prefix.length());
        }

        return result;
    }

    /**
     * Walks every archive entry once. It maps app icons to "<name>_icon", app backgrounds to
     * "<name>_back", and system icon backgrounds to the numbered keys "system_iconback_0",
     * "system_iconback_1" and so on. After that it resolves the wallpaper and each known drawable
     * and shortcut icon name against the full entry list.
     */
    private ThemeIndex buildResourceIndex(Enumeration entries) {
        ThemeIndex index = new ThemeIndex();
        String defaultIconBack = null;
        ArrayList fileList = new ArrayList();

        while(entries.hasMoreElements()) {
            ArchiveEntry entry = (ArchiveEntry)entries.nextElement();
            fileList.add(entry.getName());
            // An entry recognized as an app icon skips the background checks. A single entry can
            // still count as both an app background and a system icon background.
            String resourceName = this.extractResourceName(entry.getName(), "sskin_appicon_");
            if (resourceName != null) {
                index.entries.put(resourceName + "_icon", entry.getName());
            } else {
                resourceName = this.extractResourceName(entry.getName(), "sskin_appback_");
                if (resourceName != null) {
                    index.entries.put(resourceName + "_back", entry.getName());
                    // Remembers the first app background whose name does not mention the theme
                    // manager. It becomes system_iconback_0 when the package ships no system icon
                    // background.
                    if ( defaultIconBack == null && ! resourceName.contains("net_sskin_thememanager") && !resourceName.contains("net.sskin.thememanager")) {
                        defaultIconBack = entry.getName();
                    }
                }

                resourceName = this.extractResourceName(entry.getName(), "system_iconback_");
                if (resourceName != null) {
                    // index.count is both the next key suffix and the number of backgrounds found,
                    // so keys stay consecutive from 0.
                    index.entries.put("system_iconback_" + index.count, entry.getName());
                    ++index.count;
                }
            }
        }

        // fall back to the first app background when no system icon background exists
        if (null != defaultIconBack && index.count < 1) {
            index.entries.put("system_iconback_" + index.count, defaultIconBack);
            ++index.count;
        }

        // The wallpaper path goes into index.name rather than into entries. It is "" when the
        // package has no wallpaper.
        String[] path = this.splitResourcePath("drawable/img_wallpaper");
        index.name = findResourcePath(fileList, path);

        String r;
        // Only names that resolve are stored, so a lookup of a missing resource finds no entry and
        // returns null.
        for (String key : ThemeResourceNames.drawableNames) {
            path = this.splitResourcePath(key);
            r = findResourcePath(fileList, path);
            if (r.length() > 0) {
                index.entries.put(key, r);
            }
        }

        for (String key : ThemeResourceNames.shortcutIconNames) {
            path = this.splitResourcePath(key);
            r = findResourcePath(fileList, path);
            if (r.length() > 0) {
                index.entries.put(key, r);
            }
        }

        return index;
    }

    /**
     * Splits a "type/name" key such as "drawable/img_wallpaper" into its folder type and base
     * name.
     */
    private String[] splitResourcePath(String resourcePath) {
        String[] result = resourcePath.split("/");
        assert result.length == 2;

        return result;
    }

    private String findResourcePath(List entryList, String[] path) {
        for (Object entry : entryList) {
            String r = (String) entry;
            String[] resP = this.splitResourcePath(r);
            // The folder test is a prefix test, so qualified folders match. Example:
            // "drawable/img_wallpaper" matches "res/drawable-xhdpi/img_wallpaper.jpg".
            if (resP.length == 3 && resP[0].equals("res") && resP[1].startsWith(path[0]) && resP[2].startsWith(path[1])) {
                for (String suffix : IMAGE_SUFFIXES) {
                    if (resP[2].equals(path[1] + suffix)) {
                        return r;
                    }
                }
            }
        }

        return "";
    }

    /**
     * Returns an RGB_565 copy drawn with dithering and filtering when the source bitmap is
     * ARGB_8888, and null for any other config. Alpha is lost in the copy.
     */
    private static Bitmap copyToRgb565(BitmapDrawable src) {
        Bitmap result = null;
        if (src.getBitmap().getConfig() == Config.ARGB_8888) {
            result = Bitmap.createBitmap(src.getBitmap().getWidth(), src.getBitmap().getHeight(), Config.RGB_565);
            Canvas c = new Canvas(result);
            src.setBounds(0, 0, src.getBitmap().getWidth(), src.getBitmap().getHeight());
            src.setDither(true);
            src.setFilterBitmap(true);
            src.draw(c);
        }

        return result;
    }

    /**
     * Decodes ".png" and ".jpg" entries only; any other name yields null. With cache set, a cached
     * entry under the same path is returned before any decoding. maxSize chooses between the two
     * density setups below, and to565 applies only to results that are cached.
     */
    private Drawable decodeDrawable(InputStream is, String name, boolean cache, boolean maxSize, boolean to565) {
        Drawable result = null;
        if (name.endsWith(".png") || name.endsWith(".jpg")) {
            if (cache && this.drawableCache.containsKey(name)) {
                return (Drawable)this.drawableCache.get(name);
            }

            Options opts = new Options();
            opts.inPreferredConfig = Config.RGB_565;
            // With maxSize, the source is treated as density 240 and the target as the device
            // density, so the decoder rescales by device density / 240.
            if (maxSize) {
                opts.inDensity = 240;
                opts.inTargetDensity = DisplayMetrics.DENSITY_DEVICE;
            } else {
                opts.inDensity = DisplayMetrics.DENSITY_DEVICE;
            }

            try {
                // Nine-patch files are decoded with the app's Resources. A failure here returns
                // null instead of reaching the kill-process handlers below.
                if ( name.endsWith(".9.png") ) {
                    try {
                        result = Drawable.createFromResourceStream(this.context.getResources(), null, is, name, opts);
                    } catch ( Exception ex ) {
                        return result;
                    }
                } else {
                    result = Drawable.createFromResourceStream(null, null, is, name, opts);
                }
                // If decoding returned null, this call throws NullPointerException, which the
                // handler below turns into a process kill.
                result.getPadding(new Rect());
            } catch (OutOfMemoryError oom) {
                Log.d("ThemeService", "OutOfMemoryError!!");
                Process.killProcess(Process.myPid());
            } catch (NullPointerException npe) {
                Log.d("ThemeService", "NullPointerException!!");
                Process.killProcess(Process.myPid());
            }
        }

        if (result != null) {
            Log.d("ThemeService", result.getClass().getName() + " loaded from " + name);
            // Sets the bitmap's target density to the app's display metrics, so its intrinsic size
            // is computed for this screen.
            if (result instanceof BitmapDrawable) {
                ((BitmapDrawable)result).setTargetDensity(this.context.getResources().getDisplayMetrics());
            }

            if (cache) {
                // The converted copy replaces the original, whose bitmap is recycled at once. The
                // result must therefore be a BitmapDrawable whenever to565 is set.
                if (to565) {
                    BitmapDrawable bm = (BitmapDrawable)result;
                    result.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
                    if (bm.getBitmap().getConfig() == Config.ARGB_8888) {
                        Bitmap rgb565 = copyToRgb565((BitmapDrawable)result);
                        if (rgb565 != null && rgb565 != bm.getBitmap()) {
                            bm.getBitmap().recycle();
                            result = new BitmapDrawable(this.context.getResources(), rgb565);
                            result.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
                        }
                    }
                }

                // Cached drawables are shared: each caller gets the same instance, and close()
                // recycles its bitmap.
                this.drawableCache.put(name, result);
            }
        } else {
            Log.d("ThemeService", "Drawable loading failed. " + name);
        }

        return (Drawable)result;
    }


    /**
     * Returns a read-only descriptor for the entry behind a logical or "metainfo/" name, or null.
     * The entry is copied to a temp file through fileResolver, and an existing copy with a
     * matching timestamp is reused.
     */
    @Override
    public ParcelFileDescriptor openFileDescriptor(String name) {
        Log.d("ThemeService", "openResourceFileDescriptor(" + name + ") called");
        ParcelFileDescriptor result = null;
        if (archive != null && resourceIndex != null) {
            String resourcePath = (String)resourceIndex.entries.get(name);
            if (resourcePath == null || resourcePath.length() == 0) {
                // Names not in the index are accepted only as literal "metainfo/" paths that exist
                // in the archive.
                if (!name.startsWith("metainfo/")) {
                    return null;
                }

                if (this.archive.getEntry(name) == null) {
                    return null;
                }

                resourcePath = name;
            }

            ArchiveEntry e = this.archive.getEntry(resourcePath);
            // Looking up by path and entry timestamp means a changed package leads to a fresh copy
            // instead of a stale file.
            File tmp = this.fileResolver.findTempFile(resourcePath, e.getTimestamp());
            if (tmp == null) {
                InputStream is = null;
                BufferedInputStream bis = null;

                try {
                    is = this.archive.getInputStream(e);
                    bis = new BufferedInputStream(is, 262144);
                    tmp = this.fileResolver.writeTempFile(bis, resourcePath);
                    // read-only, world-readable
                    result = ParcelFileDescriptor.open(tmp, 268435457);
                } catch (IOException ioError) {
                    ioError.printStackTrace();
                } finally {
                    if (bis != null) {
                        closeQuietly(bis);
                    }

                    if (is != null) {
                        closeQuietly(is);
                    }

                }
            } else {
                try {
                    // A cached temp file is opened directly. An open failure is only logged, and
                    // null is returned.
                    result = ParcelFileDescriptor.open(tmp, 268435457);
                } catch (IOException ioError) {
                    ioError.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Swallows IOException only; the argument must be non-null.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
            ;
        }

    }

    /**
     * Compares canonical paths with a trailing separator added to the base, so "/x/themes2/a" is
     * not treated as inside "/x/themes". Any IOException is treated as outside.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Resets every piece of per-theme state so that extractTo can open another package. It is also
     * safe to call when nothing is open.
     */
    @Override
    public void close() {
        Log.d("ThemeService", "ThmThemePackage : close()");
        if (this.archive != null) {
            closeQuietly(this.archive);
            this.archive = null;
        }

        this.themeName = "";
        if (this.colors != null) {
            this.colors.clear();
        }

        this.colors = null;
        if (this.resourceIndex != null) {
            this.resourceIndex.entries.clear();
        }

        this.resourceIndex = null;
        this.fileResolver = null;
        this.opened = false;
        Set keys = this.drawableCache.keySet();

        for (Object key : keys) {
            String name = (String) key;
            // Nine-patch drawables stay out of the recycle step; they are only dropped by the
            // clear() below.
            if (name.endsWith(".9.png")) {
                continue;
            }

            Drawable temp = (Drawable)this.drawableCache.get(name);
            // Each cached non-nine-patch value is assumed to be a BitmapDrawable. Already recycled
            // bitmaps are skipped, so shared bitmaps are not recycled twice.
            if (temp != null && ((BitmapDrawable)temp).getBitmap() != null && !((BitmapDrawable)temp).getBitmap().isRecycled()) {
                ((BitmapDrawable)temp).getBitmap().recycle();
            }
        }

        // Clearing after the loop keeps the key iteration free of concurrent modification.
        this.drawableCache.clear();
    }

    /**
     * Loads a drawable by logical name with density rescaling (maxSize). It returns null when no
     * theme is open, when the name does not resolve, or when reading fails.
     */
    @Override
    public Drawable loadDrawable(String name, boolean cache) {
        if (this.archive != null && this.resourceIndex != null) {
            String resourcePath = (String)this.resourceIndex.entries.get(name);
            if (resourcePath == null || resourcePath.length() == 0) {
                if (!name.startsWith("metainfo/")) {
                    return null;
                }

                if (this.archive.getEntry(name) == null) {
                    return null;
                }

                resourcePath = name;
            }

            ArchiveEntry e = this.archive.getEntry(resourcePath);
            InputStream is = null;

            try {
                is = this.archive.getInputStream(e);
                if (is != null) {
                    // The stream is closed in finally after decoding. This is safe because
                    // decodeDrawable consumes it fully before returning.
                    return this.decodeDrawable(is, resourcePath, cache, true, false);
                }

                return null;
            } catch (IOException ioError) {
                Log.d("ThemeService", "error:" + ioError.getMessage(), ioError);
                return null;
            } finally {
                if (is != null) {
                    closeQuietly(is);
                }

            }
        } else {
            return null;
        }
    }

    /**
     * Same lookup as loadDrawable, but decodes without rescaling to a 240 source density, and can
     * convert cached results to RGB_565.
     */
    @Override
    public Drawable loadDrawableScaled(String name, boolean cache, boolean to565) {
        if (this.archive != null && this.resourceIndex != null) {
            String resourcePath = (String)this.resourceIndex.entries.get(name);
            if (resourcePath == null || resourcePath.length() == 0) {
                if (!name.startsWith("metainfo/")) {
                    return null;
                }

                if (this.archive.getEntry(name) == null) {
                    return null;
                }

                resourcePath = name;
            }

            ArchiveEntry e = this.archive.getEntry(resourcePath);
            InputStream is = null;

            try {
                is = this.archive.getInputStream(e);
                if (is != null) {
                    return this.decodeDrawable(is, resourcePath, cache, false, to565);
                }

                return null;
            } catch (IOException ioError) {
                Log.d("ThemeService", "error:" + ioError.getMessage(), ioError);
                return null;
            } finally {
                if (is != null) {
                    closeQuietly(is);
                }

            }
        } else {
            return null;
        }
    }

    /**
     * Despite the name, this returns the entry's whole content as UTF-8 text, looked up by raw
     * archive path with no index step. It returns null when no archive is open or the entry is
     * missing, and "" on a null stream or a read error.
     */
    @Override
    public String getResourcePath(String name) {
        String result = null;
        if (this.archive != null) {
            ArchiveEntry e = this.archive.getEntry(name);
            if (e != null) {
                InputStream is = null;

                try {
                    is = this.archive.getInputStream(e);
                    if (is != null) {
                        StringWriter xmlWriter = new StringWriter();
                        char[] buffer = new char[1024];
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                        int numRead;
                        while((numRead = reader.read(buffer)) != -1) {
                            xmlWriter.write(buffer, 0, numRead);
                        }

                        result = xmlWriter.toString();
                        return result;
                    }

                    return "";
                } catch (IOException ioError) {
                    Log.d("ThemeService", "error:" + ioError.getMessage(), ioError);
                    return "";
                } finally {
                    if (is != null) {
                        closeQuietly(is);
                    }

                }
            }
        }

        return result;
    }

    /**
     * Deletes a theme file by name from the system or themes directory. It returns false for a
     * name that resolves outside that directory, the delete result when the file exists, and true
     * when there is nothing to delete.
     */
    public boolean deleteTheme(String themeName, boolean isSystem) {
        Log.d("ThemeService", "deleteTheme(" + themeName + ", " + isSystem + ")");
        File f = new File((isSystem ? filesDir : themesDir) + File.separator + themeName);
        boolean success;
        // This containment check applies only to non-empty names. An empty or null name falls
        // through to the "nothing to delete" branch.
        if (themeName != null && themeName.length() != 0 && !isInsideDir(isSystem ? filesDir : themesDir, f)) {
            Log.d("ThemeService", "deleteTheme() invalid theme name");
            success = false;
        } else if (f.exists() && themeName != null && themeName.length() != 0) {
            success = f.delete();
            Log.d("ThemeService", "deleteTheme() file [" + f.getPath() + "] delete " + (success ? "success" : "fail"));
            if (!isSystem) {

                // The preview folder is named after the theme file without ".thm", e.g.
                // "ocean.thm" maps to previewsDir/ocean.
                themeName = themeName.substring(0, themeName.lastIndexOf(".thm"));
                File theDir = new File(previewsDir
                        + File.separator + themeName);
                // Only plain files directly inside the folder are removed. A subfolder would keep
                // the folder itself from being deleted, since File.delete fails on a non-empty
                // directory.
                if (theDir.exists() && theDir.isDirectory() && isInsideDir(previewsDir, theDir)) {
                    String[] children = theDir.list();
                    for (String aChildren : children) {
                        File tempFiles = new File(theDir.getPath() + File.separator + aChildren);
                        if (tempFiles.exists() && tempFiles.isFile()) {
                            tempFiles.delete();
                        }
                    }
                    theDir.delete();
                }

            }
        } else {
            Log.d("ThemeService", "nothing to delete");
            success = true;
        }

        // The result reflects only the theme file. Preview cleanup failures are not reported.
        return success;
    }

}
