/*
 * Lets the user browse the scene directory on external storage, pick one entry and either preview
 * its images or return its path to the caller. The listing lives in two parallel lists: fileNames,
 * shown through listAdapter, and isDirectoryFlags. listDirectory rebuilds both, and
 * ListClickListener reads them to step into folders. The preview button schedules image loads on
 * handler into bitmaps, which the gallery shows through ImageAdapter and onDataChanged refreshes.
 * The confirm button checks the chosen path with LauncherBackupManager.isSceneFile and, if it
 * passes, finishes with RESULT_OK and the path in the "path" extra.
 */
package com.prinedex.launcher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.prinedex.tiffany.widget.TFGallery;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Registered in onCreate as backupManager's loaderObserver; onDataChanged is the callback it
 * implements.
 */
public class FilePickerActivity extends Activity implements LauncherBackupManager.LoaderObserver {

    /**
     * Directory whose entries are currently listed; the preview and confirm paths are built by
     * appending the selected name to it.
     */
    File currentDir;
    ArrayAdapter listAdapter;
    /**
     * Decoded preview images, read by ImageAdapter by position; created in onCreate with room for
     * 24 and cleared whenever a preview is opened or closed.
     */
    ArrayList bitmaps;
    /**
     * Entry names in listing order, with index 0 always ".."; ListView positions are indexes into
     * this list.
     */
    ArrayList fileNames = new ArrayList();
    /**
     * One flag per fileNames entry at the same index; true for ".." and for every entry that is
     * not a regular file.
     */
    ArrayList isDirectoryFlags = new ArrayList();
    LauncherBackupManager backupManager;
    ImageAdapter imageAdapter;
    Handler handler;

    ListView listView;
    TFGallery gallery;
    private String scenePath;
    private Button confirmButton;
    private Button previewButton;
    private Button cancelButton;
    private Button backButton;

    /**
     * Feeds the gallery from bitmaps; getItem returns the position itself rather than the bitmap.
     */
    class ImageAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ImageAdapter(FilePickerActivity activity) {
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return bitmaps.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the recycled view when one is given, so the preview_item layout must have an
         * ImageView as its root for both casts to hold.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view;
            if (convertView == null) {
                view = (ImageView) inflater.inflate(R.layout.preview_item, parent, false);
            } else {
                view = (ImageView) convertView;
            }

            Bitmap bitmap = null;
            bitmap = (Bitmap) bitmaps.get(position);
            view.setImageBitmap(bitmap);
            return view;
        }
    }

    /**
     * Rebuilds both parallel lists for d. The names are added straight into fileNames without a
     * notify, so ListClickListener calls notifyDataSetChanged afterwards.
     */
    void listDirectory(File d) {
        listAdapter.clear();
        isDirectoryFlags.clear();
        fileNames.clear();

        // ".." goes first with a directory flag, so there is always one entry that leads upward,
        // even when d cannot be read.
        fileNames.add("..");
        isDirectoryFlags.add(true);

        // listFiles gives null when d cannot be listed, leaving only "..". Entries keep the order
        // listFiles returns; nothing sorts them.
        File[] list = d.listFiles();

        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                // Anything that is not a regular file is flagged as a directory and will be
                // entered when clicked.
                if (list[i].isFile())
                    isDirectoryFlags.add(false);
                else
                    isDirectoryFlags.add(true);
                fileNames.add(list[i].getName());
            }
        }
    }

    /**
     * Called through the LoaderObserver interface; redraws the gallery from the current contents
     * of bitmaps.
     */
    @Override
    public final void onDataChanged() {
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filepicker);
        this.listView = (ListView) this.findViewById(R.id.filepicker_list);
        this.confirmButton = (Button) this.findViewById(R.id.filepicker_ok);
        this.previewButton = (Button) this.findViewById(R.id.filepicker_preview);
        this.cancelButton = (Button) this.findViewById(R.id.filepicker_cancel);
        this.backButton = (Button) this.findViewById(R.id.filepicker_back);

        // The adapter is given fileNames itself as its backing list, so listAdapter.clear() in
        // listDirectory empties fileNames too, and both share the same indexes.
        this.listAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice,
                fileNames);
        this.listView.setAdapter(listAdapter);
        this.listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        this.listView.setOnItemClickListener(new ListClickListener(this));
        this.listAdapter.notifyDataSetChanged();
        this.confirmButton.setOnClickListener(new FilePickerListener(this));

        this.scenePath = "/sdcard/com.prinedex.launcher/Scene";
        // mkdir creates only the last path level. If it fails, listFiles returns null and the list
        // shows just "..".
        currentDir = new File(LauncherBackupManager.prepareDirectory(scenePath));

        if (!currentDir.exists()) { // directory not exist
            currentDir.mkdir();
        }
        listDirectory(currentDir);

        // Preview looks for a directory named after the selection plus "_preview" inside
        // currentDir. For example, with currentDir .../Scene and "home" selected, it reads
        // .../Scene/home_preview.
        previewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing first drops images from any earlier preview before new loads are
                // queued.
                bitmaps.clear();
                int index = listView.getCheckedItemPosition();
                // getCheckedItemPosition relies on the single-choice mode set above; when nothing
                // is checked it gives INVALID_POSITION.
                if (index == ListView.INVALID_POSITION) {
                    Toast.makeText(getApplicationContext(), "You have to select at least 1 item",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                String filename = (String) listView.getAdapter().getItem(index);
                if (filename != null) {
                    File previewDir = new File(currentDir.toString() + "/" + filename + "_preview");
                    previewDir.toString();
                    // r records the outcome: -1 when the preview directory does not exist, -2 when
                    // the path exists but is not a directory, and 0 when loads were queued.
                    int r;
                    if (!previewDir.exists()) {
                        r = -1;
                    } else if (previewDir.isDirectory()) {
                        File[] files = previewDir.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            File file = files[i];
                            // Subdirectories are skipped. Every other file gets its own load, all
                            // posted with the same 50 ms delay rather than staggered.
                            if (!file.isDirectory()) {
                                file.toString();
                                // each preview image is loaded into the gallery list shortly afterwards
                                handler.postDelayed(backupManager.new BitmapLoadRunnable(bitmaps, file), 50L);
                            }
                        }
                        r = 0;
                    } else {
                        r = -2;
                    }

                    if (r == -1) {
                        Toast.makeText(getApplicationContext(), "Preview files is not existed.",
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else if (r == -2) {
                        Toast.makeText(getApplicationContext(), "Selected path is a file.",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The gallery replaces the list even when the preview directory held no files,
                    // in which case it shows nothing.
                    gallery.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Back undoes the preview: it shows the list again, hides the gallery and empties bitmaps,
        // notifying the gallery so it drops its items.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setVisibility(View.VISIBLE);
                gallery.setVisibility(View.GONE);
                bitmaps.clear();
                imageAdapter.notifyDataSetChanged();
                imageAdapter.notifyDataSetInvalidated();
            }
        });

        // These objects are created after the listeners are registered; that works because clicks
        // are only delivered after onCreate returns.
        this.bitmaps = new ArrayList(24);
        this.gallery = (TFGallery) this.findViewById(R.id.gallery);
        this.gallery.setVisibility(View.GONE);
        this.imageAdapter = new ImageAdapter(this);
        this.gallery.setGalleryAdapter(imageAdapter);

        this.backupManager = new LauncherBackupManager(this);
        this.backupManager.loaderObserver = this;
        this.handler = new Handler();
    }

    /**
     * Entering a directory replaces currentDir and relists it. Clicks on files change nothing
     * here; the ListView's check mark alone records them for preview and confirm.
     */
    private class ListClickListener implements AdapterView.OnItemClickListener {

        FilePickerActivity activity;

        public ListClickListener(FilePickerActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int index = (Integer) position;

            if ((Boolean) this.activity.isDirectoryFlags.get(index)) {
                // ".." is joined rather than resolved. Going up from
                // /sdcard/com.prinedex.launcher/Scene gives Scene/.., whose canonical path is
                // /sdcard/com.prinedex.launcher.
                File newDir = new File(this.activity.currentDir, (String) fileNames.get(index));

                // currentDir changes before the relisting, so later preview and confirm paths use
                // the new directory.
                this.activity.currentDir = newDir;
                this.activity.listDirectory(newDir);
                this.activity.listAdapter.notifyDataSetChanged();

                // getCanonicalPath may throw; the failure is only logged, and the navigation
                // already done stays.
                try {
                    Toast.makeText(getApplicationContext(),
                            "Current directory : " + newDir.getCanonicalPath(), Toast.LENGTH_SHORT)
                            .show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class FilePickerListener implements Button.OnClickListener {
        private FilePickerActivity activity;

        public FilePickerListener(FilePickerActivity activity) {
            super();
            this.activity = activity;
        }

        /**
         * Confirm appends the selected name to currentDir and passes it to
         * LauncherBackupManager.isSceneFile; only a path it accepts is returned to the caller.
         */
        public void onClick(View v) {
            int index = listView.getCheckedItemPosition();
            if (index == ListView.INVALID_POSITION) {
                Toast.makeText(getApplicationContext(), "You have to select at least 1 item",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Also rejects positions beyond the adapter's current count.
            int itemCount = activity.listView.getAdapter().getCount();
            if (index < 0 || index > (itemCount - 1)) {
                Toast.makeText(getApplicationContext(), "You choosed an invalid position",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            String filename = (String) listView.getAdapter().getItem(index);
            if (filename != null) {
                boolean r = LauncherBackupManager.isSceneFile(activity.currentDir + "/" + filename);
                if (r == false) {
                    Toast.makeText(getApplicationContext(),
                            "This file has an invalid form or is not a scene file.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The caller reads this path from the "path" extra; LauncherBackupActivity
                    // hands it to loadScene.
                    Intent intent = new Intent();
                    intent.putExtra("path", activity.currentDir + "/" + filename);
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                }
            }
        }
    }

}
