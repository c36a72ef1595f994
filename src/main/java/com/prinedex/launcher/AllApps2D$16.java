/*
 * Colour-picker listener that ignores the reported colour, rereads the selection from
 * textcolorPickerView and applies it to editSpace, which must be an EditSpaceUser for the cast.
 */
package com.prinedex.launcher;

class AllApps2D$16 implements ColorPickerViewPaletteLimited$OnColorChangedListener {
	final AllApps2D allApps;

	AllApps2D$16(AllApps2D allApps) {
		this.allApps = allApps;
	}

	@Override
	public void onColorChanged(int color) {
		EditSpace space = this.allApps.editSpace;
		int selectedColor = ((ColorPickerViewPaletteLimited) space
				.findViewById(R.id.textcolorPickerView)).getSelectedColor();
		((EditSpaceUser) space).setColor(selectedColor);
	}
}
