/*
 * Larger of the two numeric operands, each read through longOf.
 */
package com.prinedex.theme.sskin.action;

class MaxExpression extends ArithmeticExpression {
	
	@Override
	protected long computeLong(ActionTarget target) {
		return Math.max(Expression.longOf(left, target), Expression.longOf(right, target));
	}

}
