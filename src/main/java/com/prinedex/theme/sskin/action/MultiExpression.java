/*
 * Product of the two numeric operands; long multiplication wraps on overflow.
 */
package com.prinedex.theme.sskin.action;

class MultiExpression extends ArithmeticExpression {
	
	@Override
	protected long computeLong(ActionTarget target) {
		return Expression.longOf(left, target) * Expression.longOf(right, target);
	}
}
