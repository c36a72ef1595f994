/*
 * Numeric expression base whose argument list is a single string expression; parsing consumes the
 * buffer through the first closing parenthesis.
 */
package com.prinedex.theme.sskin.action;

abstract class SingleArgBase extends NumericExpression {

	protected Expression expression;

	@Override
	protected boolean parseArgs(StringBuffer sb) {
		boolean result = false;
		Expression exp1 = Expression.parse(sb);
		if (isString(exp1)) {
			this.expression = exp1;
			int end = sb.indexOf(")");
			if (end >= 0) {
				sb.delete(0, end+1);
				result = true;
			}
		}
		return result;
	}

}
