package com.prinedex.launcher;

/**
 * Moves a dropped page from where it was released into its new slot in the switcher.
 */
class Workspace$DropSettleDownAnimator extends Workspace$PagePanelShiftAnimator {
}
