/*
 * Evaluates its argument as a view id, finds that target and reads a value from it, giving -1 if
 * either is null.
 */
package com.prinedex.theme.sskin.action;

class ViewWidthValue extends SingleArgBase {

	@Override
	protected long computeLong(ActionTarget target) {
		ActionTarget view = null;
		String viewId = Expression.stringOf(this.expression, target);
		if (viewId != null) {
			view = target.findTarget(viewId);
		}
		return (view != null) 
			? view.getAlpha()
			: -1;
	}

}
