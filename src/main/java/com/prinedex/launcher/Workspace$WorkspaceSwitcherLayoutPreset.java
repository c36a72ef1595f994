/*
 * Builds the switcher's page layouts and caches one per page count. load walks the XML resource
 * once and turns each pageset tag's count and columns into rects through createPageSet, keyed by
 * count. Any parse failure becomes an IllegalArgumentException, and the parser is closed either
 * way. getPageSet returns the cached set, or builds and caches a three-column one on demand.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.RectF;
import android.util.SparseArray;

import org.xmlpull.v1.XmlPullParser;

/**
 * The switcher's page layouts, read from R.layout.workspace_switcher_preview_presets. Each
 * {@code <pageset count="n" columns="c">} places n pages in rows of c cells a third of the area in
 * size, each row centred; the rows are centred too.
 */
class Workspace$WorkspaceSwitcherLayoutPreset {
    private final SparseArray<Workspace$WorkspaceSwitcherLayoutPreset$PageSet> pageSets =
            new SparseArray<Workspace$WorkspaceSwitcherLayoutPreset$PageSet>();

    static Workspace$WorkspaceSwitcherLayoutPreset load(Context context, int resId) {
        Workspace$WorkspaceSwitcherLayoutPreset preset = new Workspace$WorkspaceSwitcherLayoutPreset();
        XmlResourceParser parser = context.getResources().getXml(resId);
        try {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "pageset".equals(parser.getName())) {
                    // A missing attribute makes parseInt throw, which surfaces as the
                    // IllegalArgumentException below. A repeated count replaces the earlier set.
                    int count = Integer.parseInt(parser.getAttributeValue(null, "count"));
                    int columns = Integer.parseInt(parser.getAttributeValue(null, "columns"));
                    preset.pageSets.put(count, createPageSet(count, columns));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad switcher preset resource", e);
        } finally {
            parser.close();
        }
        return preset;
    }

    private static Workspace$WorkspaceSwitcherLayoutPreset$PageSet createPageSet(int count, int columns) {
        Workspace$WorkspaceSwitcherLayoutPreset$PageSet set = new Workspace$WorkspaceSwitcherLayoutPreset$PageSet();
        final float cell = 1f / 3f;
        // This is ceiling division, so 5 pages in 3 columns give 2 rows.
        int rows = (count + columns - 1) / columns;
        float top = (1f - rows * cell) / 2f;
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int inRow = Math.min(columns, count - row * columns);
            // Take 5 pages in 3 columns: top is (1 - 2/3) / 2 = 1/6. Page 3 sits in row 1, which
            // holds only 2 pages, so its left is (1 - 2/3) / 2 + 0 = 1/6 and its y is 1/6 + 1/3 =
            // 1/2.
            float left = (1f - inRow * cell) / 2f + (i % columns) * cell;
            float y = top + row * cell;
            set.pages.add(new RectF(left, y, left + cell, y + cell));
        }
        return set;
    }

    /**
     * A count without a preset gets the 3x3 grid.
     */
    Workspace$WorkspaceSwitcherLayoutPreset$PageSet getPageSet(int pageCount) {
        Workspace$WorkspaceSwitcherLayoutPreset$PageSet set = pageSets.get(pageCount);
        if (set == null) {
            set = createPageSet(pageCount, 3);
            pageSets.put(pageCount, set);
        }
        return set;
    }
}
