/*
 * Base for number-valued expressions; asking one for a boolean or a string throws
 * IllegalAccessException, which the evaluate wrappers turn into false or null.
 */
package com.prinedex.theme.sskin.action;

public abstract class NumericExpression extends Expression {
	@Override
	protected boolean computeBoolean(ActionTarget target) throws IllegalAccessException {
		throw new IllegalAccessException();
	}
	
	@Override
	protected String computeString(ActionTarget target) throws IllegalAccessException {
		throw new IllegalAccessException();
	}
	
}
