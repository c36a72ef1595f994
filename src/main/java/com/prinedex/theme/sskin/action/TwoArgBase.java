/*
 * Numeric expression base with two string-expression arguments. It parses the first, drops text
 * through the next comma, parses the second, then drops text through the closing parenthesis; if
 * any piece is missing, it fails.
 */
package com.prinedex.theme.sskin.action;

abstract class TwoArgBase extends NumericExpression {

	protected Expression firstArg;
	protected Expression secondArg;

	@Override
	protected boolean parseArgs(StringBuffer sb) {
		boolean result = false;

		Expression exp1 = Expression.parse(sb);
		if (isString(exp1)) {
			this.firstArg = exp1;

			int comma = sb.indexOf(",");
			if (comma >= 0) {
				sb.delete(0, comma+1);

				exp1 = Expression.parse(sb);
				if (isString(exp1)) {
					this.secondArg = exp1;

					int end = sb.indexOf(")");
					if (end >= 0) {
						sb.delete(0, end+1);

						result = true;
					}
				}
			}
		}

		return result;
	}

}
