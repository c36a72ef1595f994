/*
 * Folder window whose title button and content view are found by onFinishInflate, which also wires
 * both click handlers. setLauncher and setInfo must have run before any click, since the handlers
 * use launcher and info. A confirmed rename goes through saveInfo, which writes the folder through
 * LauncherModel and then shows its title and colour here and on its workspace icon. Adapter,
 * refresh and sort calls forward to the content view. That view must be a TFAbsListView for the
 * adapter calls and an ExpandableFolderGridView for sorting.
 */
package com.prinedex.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prinedex.tiffany.widget.OnItemClickListener;
import com.prinedex.tiffany.widget.OnItemLongClickListener;
import com.prinedex.tiffany.widget.TFAbsListView;
import com.prinedex.tiffany.widget.TFAdapterView;

/**
 * Base folder view: tapping the title closes it, a long press on it renames the folder, and item
 * clicks and long presses are consumed without any action.
 */
public class Folder extends FrameLayout implements View.OnClickListener,
        View.OnLongClickListener, DragSource, OnItemClickListener, OnItemLongClickListener {
    /**
     * setLauncher forwards the launcher to this only when it is non-null.
     */
    protected FolderDimLayer dimLayer;
    protected Launcher launcher;
    protected ExpandableFolderButton folderButton;
    protected FolderInfo info;
    protected ShortcutInfo selectedItem;
    protected DragController dragController;

    protected View contentView;

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Turns off always drawing children from their drawing cache.
        setAlwaysDrawnWithCacheEnabled(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        contentView = findViewById(R.id.content);

        // The title container may be missing from the layout; in that case neither click handler
        // is attached.
        folderButton = (ExpandableFolderButton) findViewById(R.id.folder_title_container);
        if (folderButton != null) {
            folderButton.setOnClickListener(this);
            folderButton.setOnLongClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Closes this folder whichever view was clicked, passing true as the second argument.
        launcher.closeFolder(this, true);
    }

    /**
     * A long press on the title renames the folder, unless the layout is locked.
     */
    @Override
    public boolean onLongClick(View v) {
        Context context = getContext();
        // The lock flag lives on the application object, reached through the application context.
        LauncherApplication app = (LauncherApplication)context.getApplicationContext();
        if (app.lockSettings.isLocked()) {
            // Returning false leaves the long press unhandled.
            return false;
        }
        final EditText name = new EditText(context);
        name.setHint(R.string.general_folder_name);
        // The field starts with the current title.
        name.setText(info.title);
        new AlertDialog.Builder(context).setTitle(R.string.menuitem_rename).setView(name)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK changes the title, and the text is stored as typed, empty text
                        // included.
                        info.title = name.getText().toString();
                        saveInfo();
                    }
                }).show();
        return true;
    }

    /**
     * Saves the folder's title and colour to launcher.db and shows them on this window and on
     * the folder's icon.
     */
    void saveInfo() {
        // The folder is persisted first, and then setInfo refreshes this window's title. The
        // workspace view tagged with this info then gets the new colour and title, if it is an
        // ExpandableFolderIcon.
        LauncherModel.updateItem(launcher, info);
        setInfo(info);
        View icon = launcher.getViewForTag(info);
        if (icon instanceof ExpandableFolderIcon) {
            ((ExpandableFolderIcon) icon).setTitleColor(info.borderColor);
            TextView title = (TextView) icon.findViewById(R.id.folder_icon_title);
            if (title != null) {
                title.setText(info.title);
            }
        }
    }

    @Override
    public boolean onItemLongClick(TFAdapterView parent, View view, int position, long id) {
        return true;
    }

    @Override
    public void onItemClick(TFAdapterView parent, View view, int position, long id) {
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public void onDropCompleted(View target, DragView dragView, boolean success) {
    }


    /**
     * Ignored unless the content view is a TFAbsListView.
     */
    void setAdapter(BaseAdapter adapter) {
        View content = contentView;
        if (content instanceof TFAbsListView) {
            TFAbsListView gridView = (TFAbsListView) content;
            gridView.setAdapter(adapter);
        }
    }

    void refreshAdapter() {
        View content = contentView;
        if (content instanceof TFAbsListView) {
            TFAbsListView gridView = (TFAbsListView) content;
            // The list's adapter must be a BaseAdapter for this cast.
            BaseAdapter adapter = (BaseAdapter) gridView.getAdapter();
            adapter.notifyDataSetChanged();
        }
        
        // contentView must be non-null here, so onFinishInflate must have found R.id.content.
        content.invalidate();
    }

    void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        final FolderDimLayer dimLayer = this.dimLayer;
        if (dimLayer != null) {
            dimLayer.setLauncher(launcher);
        }
    }

    FolderInfo getInfo() {
        return info;
    }

    void relayout() {
        contentView.requestLayout();
    }

    void focusWorkspace() {
        Workspace workspace = launcher.getWorkspace();
        // Focuses the cell layout of the screen that is currently shown.
        View cellLayout = workspace.getChildAt(workspace.getCurrentScreen());
        cellLayout.requestFocus();
    }

    void setInfo(FolderInfo folderInfo) {
        this.info = folderInfo;

        final ExpandableFolderButton folderButton = this.folderButton;
        if (folderButton != null) {
        	View title = folderButton.findViewById(R.id.title);
            TextView titleTextView = (TextView) title;
            titleTextView.setText(folderInfo.title);
            // The stored colour goes through getColorMarker before it is used as the text colour.
            titleTextView.setTextColor(ColorPickerViewPaletteLimited.getColorMarker(folderInfo.borderColor));
        }
    }
    
    @Override
    public void onAnimationStart() {
    	super.onAnimationStart();
    }

    /**
     * All three sorts require the content view to be an ExpandableFolderGridView.
     */
    public void sortByName() {
        ((ExpandableFolderGridView) contentView).sortByName();
    }

    public void sortByInstallTime() {
        ((ExpandableFolderGridView) contentView).sortByInstallTime();
    }

    public void sortByUsage() {
        ((ExpandableFolderGridView) contentView).sortByUsage();
    }
}
