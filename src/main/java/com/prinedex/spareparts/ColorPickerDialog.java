/*
 * Builds and drives the icon-pressed color dialog for NemusSparePartsWorkspace. createDialog
 * inflates a palette-limited picker that shows Utilities.colorPalette as 9 colors in 3 columns,
 * preselects the workspace's current iconPressedColor, and registers this object as the cancel,
 * dismiss, show and color-change listener. Each pick redraws a glow preview on the swatch and
 * writes the color straight into workspace.iconPressedColor, so that field holds the pending
 * choice before any button is pressed. saveColor maps the color back to a palette index and stores
 * the index, not the color.
 */
package com.prinedex.spareparts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prinedex.launcher.R;
import com.prinedex.launcher.ColorPickerViewPaletteLimited;
import com.prinedex.launcher.ColorPickerViewPaletteLimited$OnColorChangedListener;
import com.prinedex.launcher.Utilities;

class ColorPickerDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener, ColorPickerViewPaletteLimited$OnColorChangedListener {
    final NemusSparePartsWorkspace workspace;
    private ImageView swatchView;

    ColorPickerDialog(NemusSparePartsWorkspace workspace) {
        this.workspace = workspace;
    }

    Dialog createDialog() {
        LayoutInflater inflater = workspace.getLayoutInflater();
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.color_picker_dialog, null, false);

        final ColorPickerViewPaletteLimited view = (ColorPickerViewPaletteLimited)layout.findViewById(R.id.color_picker_view);
        view.setOnColorChangedListener(this);
		view.setColorCount(9);
		view.setColumns(3);
        view.setColors(Utilities.colorPalette);
        view.setUseAlpha(false);
        view.setSelectedColor(workspace.iconPressedColor);
        view.setBackgroundDrawable(null);

        swatchView = (ImageView)layout.findViewById(R.id.color_picker_swatch);

        AlertDialog.Builder builder = new AlertDialog.Builder(workspace);
        builder.setTitle(workspace.getResources().getString(R.string.setting_workspace_title_icon_press_color));
        builder.setView(layout);
        builder.setNegativeButton(workspace.getString(android.R.string.cancel),
                new DialogApplyListener(this));
        builder.setPositiveButton(workspace.getString(android.R.string.ok),
                new DialogResetListener(this));
        AlertDialog dialog = builder.create();
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.setOnShowListener(this);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismissPicker();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * Dismisses through managed-dialog id 1, the id onPreferenceClick uses for this picker. Any
     * exception, such as the one dismissDialog throws when no dialog with that id was shown, is
     * swallowed.
     */
    final void dismissPicker() {
        try {
            workspace.dismissDialog(1);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The swatch glow is first drawn when the dialog appears, using whatever iconPressedColor
        // holds at that moment.
        updateSwatch(workspace.iconPressedColor);
    }

    /**
     * Copies the swatch image's bitmap size into a new ARGB_8888 bitmap, draws a glow with a
     * shadow paint in the given color, and sets the result as the swatch background so the glow
     * shows behind the image.
     */
    private void updateSwatch(int color) {
        try {
            Bitmap normalImage = ((BitmapDrawable) swatchView.getDrawable()).getBitmap();
            Bitmap outputImage = Bitmap.createBitmap(
                    normalImage.getWidth(),
                    normalImage.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outputImage);
            Utilities.drawBitmapGlow(canvas, outputImage.getWidth(), outputImage.getHeight(), normalImage,
                    Utilities.createShadowPaint(color));
            Drawable iconImageDrawable = new BitmapDrawable(
                    workspace.getResources(),
                    outputImage);
            swatchView.setBackgroundDrawable(iconImageDrawable);
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        }
    }

    final void saveColor() {
        SharedPreferences.Editor ed = workspace.preferences.edit();
        final int numPaletteColors = Utilities.colorPalette.length;
        int paletteIndex;
        // Searches the palette for the pending color. The labeled block lets the break skip the
        // fallback, so a color that is not in the palette is saved as index 8, the same default
        // loadIconPressedColor reads.
        searchLoop: {
            for (paletteIndex = 0; paletteIndex < numPaletteColors; ++paletteIndex) {
                if (Utilities.colorPalette[paletteIndex] == workspace.iconPressedColor) {
                    break searchLoop;
                }
            }
            paletteIndex = 8;
        }

        ed.putInt("icon_pressed_color", paletteIndex);
        ed.commit();

        // The commit above has already written the index when this broadcast goes out, so
        // receivers read the new value.
        workspace.broadcastPreferenceChanged();

        workspace.applyIconPressedColor(paletteIndex);
    }

    @Override
    public void onColorChanged(int color) {
        updateSwatch(color);
        // Only the in-memory field changes here; nothing is persisted until saveColor runs.
        workspace.iconPressedColor = color;
    }
}
