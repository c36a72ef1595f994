package com.prinedex.launcher;

import java.util.ArrayList;

/**
 * Where the switcher shows each page for one page count: RectF items in 0..1 units of the
 * switcher's area.
 */
class Workspace$WorkspaceSwitcherLayoutPreset$PageSet {
    final ArrayList pages = new ArrayList();
}
