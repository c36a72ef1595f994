package com.prinedex.launcher;

/**
 * Moves the switcher's add button to its slot after the page count changed.
 */
class Workspace$AddBtnMoveAnimator extends Workspace$PagePanelShiftAnimator {
}
