/*
 * Compares the two arguments as strings; a null on either side yields false, so two missing values
 * never match.
 */
package com.prinedex.theme.sskin.action;

class EqualExpression extends TwoArgParser {

	@Override
	public boolean computeBoolean(ActionTarget target) {
		String v0 = Expression.stringOf(firstArg, target);
		String v1 = Expression.stringOf(secondArg, target);
		
		return (v0 != null && v1 != null && v0.equals(v1));
	}

}
