/*
 * Base for boolean-valued expressions; asking one for a number or a string throws
 * IllegalAccessException, which the evaluate wrappers turn into 0 or null.
 */
package com.prinedex.theme.sskin.action;

public abstract class LogicalExpression extends Expression {

	@Override
	protected long computeLong(ActionTarget target) throws IllegalAccessException {
		throw new IllegalAccessException();
	}

	@Override
	protected String computeString(ActionTarget target) throws IllegalAccessException {
		throw new IllegalAccessException();
	}


}
