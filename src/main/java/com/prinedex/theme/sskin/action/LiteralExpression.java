/*
 * Holds one raw token of the expression language and interprets it on demand as a long, a string
 * or a boolean.
 */
package com.prinedex.theme.sskin.action;

class LiteralExpression extends Expression {

	protected String value;

	public long asLong() {
		return Long.parseLong(value);
	}

	public String asString() {
		return value;
	}

	public boolean asBoolean() {
		return Boolean.parseBoolean(value);
	}
	
	/**
	 * Expression.isNumeric calls this before asLong is used, since asLong throws on text that is
	 * not numeric.
	 */
	public boolean isLong() {
		try {
			Long.parseLong(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	public boolean isBoolean() {
		return (value.equals("true") || value.equals("false"));
	}

	/**
	 * Takes the text up to the first comma or closing parenthesis, whichever comes first, without
	 * deleting it; the caller removes the text when it skips to its separator. For example, 5,7)
	 * gives 5 and 2),3) gives 2.
	 */
	@Override
	protected boolean parseArgs(StringBuffer expression) {
		int startIndex = expression.indexOf(",");
		int endIndex = expression.indexOf(")");
		if (startIndex < 0 && endIndex < 0) {
			//then the value is the entire string.
			value = expression.substring(0);
			return true;
		} else if (startIndex <= 0 || endIndex <= 0) {
			//only a closing parenthesis may follow the value here.
			if (startIndex < 0 && endIndex > 0) {
				value = expression.substring(0, endIndex);
				return true;
			} else {
				return false;
			}
		} else if (endIndex < startIndex) {
			//expression: 'foo)bar,(something else)'
			value = expression.substring(0, endIndex);
			return true;
		} else if (startIndex < endIndex) {
			//expression: 'foo,(something inside),bar'
			value = expression.substring(0, startIndex);
			return true;
		}

		return false;
	}

	@Override
	protected boolean computeBoolean(ActionTarget target) {
		return Boolean.parseBoolean(value);
	}

	@Override
	protected long computeLong(ActionTarget target) {
		return Long.parseLong(value);
	}

	@Override
	protected String computeString(ActionTarget target) {
		return value;
	}
}
