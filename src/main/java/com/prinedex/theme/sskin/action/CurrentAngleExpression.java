/*
 * Looks up the target named by its argument and returns that target's getAlpha2 value when it is a
 * BitmapActionTarget, otherwise -1.
 */
package com.prinedex.theme.sskin.action;

class CurrentAngleExpression extends SingleArgBase {

	@Override
	protected long computeLong(ActionTarget target) {
		ActionTarget img = null;
		String name = Expression.stringOf(expression, target);
		if (name != null) {
			img = target.findTarget(name);
		}

		if (img != null && img instanceof BitmapActionTarget) {
			return ((BitmapActionTarget) img).getAlpha2();
		} else {
			return -1;
		}
	}

}
