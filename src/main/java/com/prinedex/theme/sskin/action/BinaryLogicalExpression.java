/*
 * Shared argument parser for two-operand logical functions: it reads a boolean left operand, skips
 * past the next comma, reads a boolean right operand, then consumes through the next closing
 * parenthesis, leaving left and right for the subclasses' computeBoolean.
 */
package com.prinedex.theme.sskin.action;

abstract class BinaryLogicalExpression extends LogicalExpression {

	protected Expression left;
	protected Expression right;

	@Override
	protected boolean parseArgs(StringBuffer expression) {
		//parse out the sub-expression.  should return boolean expression.
		
		Expression tmp = Expression.parse(expression);
		// A numeric expression, or a literal other than exactly true or false, fails the whole
		// parse.
		if (!Expression.isBoolean(tmp)) return false;
		
		left = tmp;
		
		//what separates the expressions?
		int startIndex = expression.indexOf(",");
		if (startIndex < 0) return false;
		expression.delete(0, startIndex+1);
		
		//get the rest.
		tmp = Expression.parse(expression);
		if (!Expression.isBoolean(tmp)) return false;
		
		right = tmp;

		int endIndex = expression.indexOf(")");
		if (endIndex < 0) return false;
		expression.delete(0, endIndex + 1);

		return true;
	}

}
