/*
 * Returns getY of the target named by its argument, or -1 when the name or the target is missing.
 */
package com.prinedex.theme.sskin.action;

class CurrentYExpression extends SingleArgBase {

	@Override
	protected long computeLong(ActionTarget target) {
		ActionTarget obj = null;
		String name = Expression.stringOf(expression, target);
		if (name != null) {
			obj = target.findTarget(name);
		}

		return obj == null ? -1 : obj.getY();
	}

}
