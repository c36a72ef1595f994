/*
 * Java long remainder, whose sign follows the left operand: MOD(-7,3) gives -1.
 */
package com.prinedex.theme.sskin.action;

class ModExpression extends ArithmeticExpression {
	
	@Override
	protected long computeLong(ActionTarget target) {
		return Expression.longOf(left, target) % Expression.longOf(right, target);
	}

}
