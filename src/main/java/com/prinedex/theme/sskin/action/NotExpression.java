/*
 * Negates the single boolean operand parsed by UnaryExpression.
 */
package com.prinedex.theme.sskin.action;

class NotExpression extends UnaryExpression {

	@Override
	public boolean computeBoolean(ActionTarget target) {
		return !Expression.booleanOf(operand, target);
	}

}
