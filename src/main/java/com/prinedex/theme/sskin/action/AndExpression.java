/*
 * Yields the boolean AND of the two operands parsed by BinaryLogicalExpression; both sides are
 * evaluated, with no short-circuit.
 */
package com.prinedex.theme.sskin.action;

class AndExpression extends BinaryLogicalExpression {

	@Override
	public boolean computeBoolean(ActionTarget target) {
		boolean v0 = Expression.booleanOf(left, target);
		boolean v1 = Expression.booleanOf(right, target);
		return v0 && v1;
	}

}
