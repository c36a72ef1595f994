/*
 * Draws from the lower operand up to, but excluding, the higher, in either order: RANDOM(10,2)
 * gives 2 to 9, and equal bounds give that bound.
 */
package com.prinedex.theme.sskin.action;

class RandomExpression extends ArithmeticExpression {
	
	@Override
	protected long computeLong(ActionTarget target) {
		long from, to;
		from = Expression.longOf(left, target);
		to = Expression.longOf(right, target);
		return from < to
		? from + (long) ((to - from) * Math.random())
		: (long) ((from - to) * Math.random()) + to;

	}

}
