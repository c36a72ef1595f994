package com.prinedex.theme.sskin.action;

/**
 * Two numeric operands that yield a boolean, as in LT(a,b). When no ")" remains, indexOf gives -1
 * and the final delete removes nothing.
 */
abstract class ComparisonExpression extends LogicalExpression {
	
	protected Expression left;
	protected Expression right;

	@Override
	protected boolean parseArgs(StringBuffer expression) {
		//parse out the sub-expression.  should return numeric expression.
		
		Expression tmp = Expression.parse(expression);
		if (!Expression.isNumeric(tmp)) return false;
		
		left = tmp;
		
		//what separates the expressions?
		int startIndex = expression.indexOf(",");
		// Skips the left literal text and the comma.
		if (startIndex < 0) return false;
		expression.delete(0, startIndex+1);
		
		//get the rest.
		tmp = Expression.parse(expression);
		if (!Expression.isNumeric(tmp)) return false;
		
		right = tmp;

		// a missing closing parenthesis is tolerated here
		expression.delete(0, expression.indexOf(")") + 1);

		return true;
	}

}
