package com.prinedex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Open drawer folder: the all-apps counterpart of Folder, serving a MenuFolderInfo. It holds the
 * folder grid, the title button and the dim layer that AllApps2D puts behind it; a tap on the dim
 * layer closes the folder.
 */
public class MenuFolder extends LinearLayout implements DragSource {
    FolderDimLayer dimLayer;
    MenuFolderGridView gridView;
    View folderButton;
    MenuFolderInfo folderInfo;
    Launcher launcher;
    DragController dragController;

    public MenuFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimLayer = new FolderDimLayer(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gridView = (MenuFolderGridView) findViewById(R.id.folder_grid);
        folderButton = findViewById(R.id.folder_button);
    }

    void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        dimLayer.setLauncher(launcher);
    }

    void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    void setFolderInfo(MenuFolderInfo info) {
        folderInfo = info;
        gridView.setFolderInfo(info);
        TextView title = (TextView) folderButton.findViewById(R.id.folder_button_title);
        title.setText(info.title);
        title.setTextColor(ColorPickerViewPaletteLimited.getColorMarker(info.borderColor));
    }

    MenuFolderInfo getFolderInfo() {
        return folderInfo;
    }

    boolean matchesFolderId(long id) {
        return folderInfo != null && folderInfo.itemId == id;
    }

    void relayout() {
        gridView.requestLayout();
    }

    /**
     * The folder icon in the menu is redrawn with the contents the folder closes with.
     */
    void onDismiss() {
        AllApps2D allApps = (AllApps2D) launcher.getAllAppsView();
        folderInfo.updateBitmaps(launcher, allApps.menu);
        allApps.menu.invalidate();
    }

    // The three orders of the folder sort dialog: by name, by launch count, by install time.
    public void sortByName() {
        gridView.sort(AllApps2D.sNameComparator);
    }

    public void sortByUsage() {
        gridView.sort(AllApps2D.sCountComparator);
    }

    public void sortByInstallTime() {
        gridView.sort(LauncherModel.sInstallTimeComparator);
    }

    public void onDropCompleted(View target, DragView dragView, boolean success) {
    }

    public void onDragEnd() {
    }
}
