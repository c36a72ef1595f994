package com.prinedex.launcher;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Title bar of an open drawer folder. Like EditSpaceButton it forwards every drag to its grid (a
 * MenuFolderGridView), below the button.
 */
public class MenuFolderButton extends EditSpaceButton {
    public MenuFolderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
