package com.prinedex.theme.sskin.action;

class DivExpression extends ArithmeticExpression {

	@Override
	protected long computeLong(ActionTarget target) {
		long v0 = Expression.longOf(left, target);
		long v1 = Expression.longOf(right, target);
		// Divides as long and truncates toward zero (a zero divisor keeps the float result): 7/2 gives 3, and -7/2 gives -3.
		return v1 == 0 ? (int) ((float) v0 / v1) : v0 / v1;
	}
}
