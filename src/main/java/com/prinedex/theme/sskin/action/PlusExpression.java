/*
 * Sum of the two numeric operands; long addition wraps on overflow.
 */
package com.prinedex.theme.sskin.action;

class PlusExpression extends ArithmeticExpression {
	
	@Override
	protected long computeLong(ActionTarget target) {
		return Expression.longOf(left, target) + Expression.longOf(right, target);
	}

}
