/*
 * Finds the target named by the first argument and, if it is a StringActionTarget, returns its
 * lookupIndex for the second argument's string; any missing piece gives 0.
 */
package com.prinedex.theme.sskin.action;

class ObjectCountExpression extends TwoArgBase {

	@Override
	protected long computeLong(ActionTarget target) {
		String name = Expression.stringOf(firstArg, target);
		String objName = Expression.stringOf(secondArg, target);

		if (name == null || objName == null) {
			return 0;
		}
		
		ActionTarget obj = target.findTarget(name);
		if (obj == null || !(obj instanceof StringActionTarget)) {
			return 0;
		}
		
		return ((StringActionTarget) obj).lookupIndex(objName);
	}

}
