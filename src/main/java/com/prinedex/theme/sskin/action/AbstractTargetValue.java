/*
 * Base for expressions that cannot be evaluated as a number or a condition: both computations
 * throw IllegalAccessException for any target.
 */
package com.prinedex.theme.sskin.action;

public abstract class AbstractTargetValue extends Expression {

	@Override
	protected long computeLong(ActionTarget target) throws IllegalAccessException {
		throw new IllegalAccessException();
	}
	
	@Override
	protected boolean computeBoolean(ActionTarget target) throws IllegalAccessException {
		throw new IllegalAccessException();
	}

}
