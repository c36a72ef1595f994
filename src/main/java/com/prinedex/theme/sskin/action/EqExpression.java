/*
 * True when both numeric operands, each read through longOf, are equal.
 */
package com.prinedex.theme.sskin.action;

class EqExpression extends ComparisonExpression {
	@Override
	public boolean computeBoolean(ActionTarget target) {
		return (Expression.longOf(left, target) == Expression.longOf(right, target));
	}
}
