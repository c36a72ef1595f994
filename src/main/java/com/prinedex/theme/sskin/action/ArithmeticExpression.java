/*
 * Shared argument parser for two-operand numeric functions: it reads a numeric left operand, skips
 * past the next comma, reads a numeric right operand, then consumes through the next closing
 * parenthesis, leaving left and right for the subclasses' computeLong.
 */
package com.prinedex.theme.sskin.action;

abstract class ArithmeticExpression extends NumericExpression {

	protected Expression left;
	protected Expression right;

	@Override
	protected boolean parseArgs(StringBuffer expression) {
		//parse out the sub-expression.  should return numeric expression.
		
		Expression tmp = Expression.parse(expression);
		// A logical expression, or a literal whose text is not a long, fails the whole parse.
		if (!Expression.isNumeric(tmp)) return false;
		
		left = tmp;
		
		//what separates the expressions?
		int startIndex = expression.indexOf(",");
		if (startIndex < 0) return false;
		expression.delete(0, startIndex+1);
		
		//get the rest.
		tmp = Expression.parse(expression);
		if (!Expression.isNumeric(tmp)) return false;
		
		right = tmp;

		int endIndex = expression.indexOf(")");
		if (endIndex < 0) return false;
		expression.delete(0, endIndex + 1);

		return true;
	}

}
