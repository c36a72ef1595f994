package com.prinedex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * The icon of a live folder on a page: a folder icon without a preview that takes no drops.
 */
public class LiveFolderIcon extends FolderIcon {
    public LiveFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static LiveFolderIcon inflate(int resId, Launcher launcher, ViewGroup group, LiveFolderInfo info) {
        LiveFolderIcon icon = (LiveFolderIcon) LayoutInflater.from(launcher).inflate(resId, group, false);
        icon.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(info.icon), null, null);
        icon.setText(info.title);
        icon.setTag(info);
        icon.setOnClickListener(launcher);
        icon.folderInfo = info;
        return icon;
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        return false;
    }
}
