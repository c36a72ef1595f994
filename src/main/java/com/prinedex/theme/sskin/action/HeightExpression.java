/*
 * Returns getHeight of the target named by its argument, or -1 when the name or the target is
 * missing.
 */
package com.prinedex.theme.sskin.action;

class HeightExpression extends SingleArgBase {

	@Override
	protected long computeLong(ActionTarget target) {
		ActionTarget img = null;
		String name = Expression.stringOf(expression, target);
		if (name != null) {
			img = target.findTarget(name);
		}
		
		return (img != null ? img.getHeight() : -1);
	}

}
