/*
 * Smaller of the two numeric operands, each read through longOf.
 */
package com.prinedex.theme.sskin.action;

class MinExpression extends ArithmeticExpression {
	
	@Override
	protected long computeLong(ActionTarget target) {
		return Math.min(Expression.longOf(left, target), Expression.longOf(right, target));
	}

}
