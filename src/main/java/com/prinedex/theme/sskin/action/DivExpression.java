package com.prinedex.theme.sskin.action;

class DivExpression extends ArithmeticExpression {

	@Override
	protected long computeLong(ActionTarget target) {
		long v0 = Expression.longOf(left, target);
		long v1 = Expression.longOf(right, target);
		// Divides in float and truncates toward zero: 7/2 gives 3, and -7/2 gives -3.
		return (int) ((float) v0 / v1);
	}
}
