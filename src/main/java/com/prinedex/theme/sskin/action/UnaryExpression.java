/*
 * Parses the single boolean operand of a one-argument logical function, then consumes through the
 * next closing parenthesis; an operand that is not boolean, or a missing parenthesis, fails the
 * parse.
 */
package com.prinedex.theme.sskin.action;

abstract class UnaryExpression extends LogicalExpression {

	protected Expression operand;

	@Override
	protected boolean parseArgs(StringBuffer expression) {
		//parse out the sub-expression.  should return boolean expression.

		Expression tmp = Expression.parse(expression);
		if (!isBoolean(tmp)) return false;

		operand = tmp;

		int endIndex = expression.indexOf(")");
		if (endIndex < 0) return false;
		expression.delete(0, endIndex + 1);

		return true;
	}

}
