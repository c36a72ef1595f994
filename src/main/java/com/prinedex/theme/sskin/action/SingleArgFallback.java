/*
 * Same one-argument parsing as the numeric base, but as a target value whose number and condition
 * evaluation throw IllegalAccessException.
 */
package com.prinedex.theme.sskin.action;

abstract class SingleArgFallback extends AbstractTargetValue {

	protected Expression expression;

	@Override
	protected boolean parseArgs(StringBuffer sb) {
		boolean result = false;
		Expression exp = Expression.parse(sb);
		if (isString(exp)) {
			this.expression = exp;
			int end = sb.indexOf(")");
			if (end >= 0) {
				sb.delete(0, end+1);
				result = true;
			}
		}
		return result;
	}

}
