/*
 * True when the left numeric operand, read through longOf, is below the right.
 */
package com.prinedex.theme.sskin.action;

class LtExpression extends ComparisonExpression {
	@Override
	public boolean computeBoolean(ActionTarget target) {
		return (Expression.longOf(left, target) < Expression.longOf(right, target));
	}
}
