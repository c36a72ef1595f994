/*
 * Returns the label of the ActionGroup that the target's getObject finds under the argument's
 * name, or null when the target, the name or the group is missing.
 */
package com.prinedex.theme.sskin.action;

class StateExpression extends SingleArgFallback {
	
	@Override
	protected String computeString(ActionTarget target) {
		
		if (target == null) return null;
		
		String name = Expression.stringOf(expression, target);
		if (name == null) return null;

		ActionGroup obj = target.getObject(name);
		
		if (obj == null) return null;

		return obj.label;
	}

}
