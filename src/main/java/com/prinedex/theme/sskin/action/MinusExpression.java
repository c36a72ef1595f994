/*
 * Left numeric operand minus the right one, each read through longOf.
 */
package com.prinedex.theme.sskin.action;

class MinusExpression extends ArithmeticExpression {
	
	@Override
	protected long computeLong(ActionTarget target) {
		return Expression.longOf(left, target) - Expression.longOf(right, target);
	}
}
