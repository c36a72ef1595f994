/*
 * Base of a small prefix-notation expression language used by skin actions. parse reads one
 * function call such as PLUS(a,b) from the front of a StringBuffer, chooses the subclass by its
 * prefix, deletes that prefix, and lets the subclass's parseArgs consume the arguments, recursing
 * through parse for nested calls. The evaluate methods map the IllegalAccessException that a
 * wrong-typed subclass throws to a default value. The static longOf, stringOf and booleanOf
 * helpers coerce an operand according to its runtime type.
 */
package com.prinedex.theme.sskin.action;

public abstract class Expression {

	/**
	 * Gives 0 when the subclass has no numeric form, as with a LogicalExpression, whose
	 * computeLong throws IllegalAccessException.
	 */
	public long evaluateLong(ActionTarget target) {
		try {
			return computeLong(target);
		} catch (IllegalAccessException e) {
			return 0;
		}
	}


	/**
	 * Gives null when the subclass has no string form.
	 */
	public String evaluateString(ActionTarget target) {
		try {
			return computeString(target);
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	/**
	 * Gives false when the subclass has no boolean form.
	 */
	public boolean evaluateBoolean(ActionTarget target) {
		try {
			return computeBoolean(target);
		} catch (IllegalAccessException e) {
			return false;
		}
	}

	protected abstract boolean computeBoolean(ActionTarget target) throws IllegalAccessException;

	protected abstract String computeString(ActionTarget target) throws IllegalAccessException;

	protected abstract long computeLong(ActionTarget target) throws IllegalAccessException;


	/**
	 * Consumes this expression's arguments from a buffer whose call prefix parse has already
	 * deleted; it returns false on malformed input, and the buffer may by then be partly consumed.
	 */
	protected abstract boolean parseArgs(StringBuffer expression);

	/**
	 * Parse the string representation of the expression and
	 * build appropriate Expression object.
	 *
	 * @param expression string buffer from which expression is parsed out.
	 * @return the root Expression object corresponding to the expression.
	 */
	public static Expression parse(StringBuffer expression) {
		// Prefix tests read this snapshot, while deletions act on the shared buffer so that the
		// caller sees only what remains.
		String tmp = expression.toString();

		int length;
		Expression result;

		// Example: for PLUS(MINUS(9,2),3) the PLUS prefix is removed, leaving MINUS(9,2),3); the
		// nested parse builds MINUS from 9 and 2 and leaves ,3); PLUS then skips the comma, reads
		// 3 and deletes the final parenthesis, leaving an empty buffer.
		if (tmp.startsWith("RANDOM(")) {
			length = "RANDOM(".length();
			result = new RandomExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("PLUS(")) {
			length = "PLUS(".length();
			result = new PlusExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("MINUS(")) {
			length = "MINUS(".length();
			result = new MinusExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("MULTI(")) {
			length = "MULTI(".length();
			result = new MultiExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("DIV(")) {
			length = "DIV(".length();
			result = new DivExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("MOD(")) {
			length = "DIV(".length();
			result = new ModExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("TOUCHX(")) {
			length = "TOUCHX(".length();
			result = new ViewWidthValue();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("TOUCHY(")) {
			length = "TOUCHY(".length();
			result = new ViewHeightValue();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("CURRENTX(")) {
			length = "CURRENTX(".length();
			result = new CurrentXExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("CURRENTY(")) {
			length = "CURRENTY(".length();
			result = new CurrentYExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("WIDTH(")) {
			length = "WIDTH(".length();
			result = new ViewPositionValue();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("HEIGHT(")) {
			length = "HEIGHT(".length();
			result = new HeightExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("CURRENTALPHA(")) {
			length = "CURRENTALPHA(".length();
			result = new CurrentAlphaExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("CURRENTANGLE(")) {
			length = "CURRENTANGLE(".length();
			result = new CurrentAngleExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("CURRENTSCALE(")) {
			length = "CURRENTSCALE(".length();
			result = new CurrentScaleExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("OBJECTCOUNT(")) {
			length = "OBJECTCOUNT(".length();
			result = new ObjectCountExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("MAX(")) {
			length = "MAX(".length();
			result = new MaxExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("MIN(")) {
			length = "MIN(".length();
			result = new MinExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("NOT(")) {
			length = "NOT(".length();
			result = new NotExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("AND(")) {
			length = "NOT(".length();
			result = new AndExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("OR(")) {
			length = "OR(".length();
			result = new OrExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("EQUAL(")) {
			length = "EQUAL(".length();
			result = new EqualExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("LT(")) {
			length = "LT(".length();
			result = new LtExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("GT(")) {
			length = "GT(".length();
			result = new GtExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("EQ(")) {
			length = "EQ(".length();
			result = new EqExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else if (tmp.startsWith("STATE(")) {
			length = "STATE(".length();
			result = new StateExpression();
			if (result.parseArgs(expression.delete(0, length))) return result;
		}
		else {
			// Text without a known prefix becomes a literal; nothing is deleted first, and the
			// literal leaves the buffer unchanged for its caller to skip past the separator.
			result = new LiteralExpression();
			if (result.parseArgs(expression)) return result;
		}

		// Reached when the chosen subclass rejects its arguments; no other prefix is tried
		// afterwards.
		return null;
	}

	/**
	 * A literal counts as numeric only if its text parses as a long, for example 42 but not 4.2.
	 */
	static boolean isNumeric(Expression expr) {
		if (expr == null) return false;
		if (expr instanceof NumericExpression) return true;
		if (expr instanceof LiteralExpression) {
			if (((LiteralExpression) expr).isLong()) return true;
		}
		return false;
	}

	/**
	 * Any literal counts as a string, whatever its text.
	 */
	static boolean isString(Expression expr) {
		if (expr == null) return false;
		if (expr instanceof AbstractTargetValue) return true;
		if (expr instanceof LiteralExpression) return true;
		return false;
	}

	/**
	 * A literal qualifies only when it is exactly true or false in lower case, although asBoolean
	 * would accept other casings.
	 */
	static boolean isBoolean(Expression expr) {
		if (expr == null) return false;
		if (expr instanceof LogicalExpression) return true;
		if (expr instanceof LiteralExpression) {
			if (((LiteralExpression) expr).isBoolean()) return true;
		}
		return false;
	}

	/**
	 * Any other type, including null, gives -1; a literal is parsed directly, so it must first
	 * pass isNumeric, or else asLong throws NumberFormatException.
	 */
	static long longOf(Expression expr, ActionTarget target) {
		if (expr instanceof NumericExpression) return expr.evaluateLong(target);
		if (expr instanceof LiteralExpression) {
			return ((LiteralExpression) expr).asLong();
		}
		return -1;
	}

	/**
	 * Only AbstractTargetValue instances and literals have string values; anything else, including
	 * null, gives null.
	 */
	static String stringOf(Expression expr, ActionTarget target) {
		if (expr instanceof AbstractTargetValue) return expr.evaluateString(target);
		if (expr instanceof LiteralExpression) {
			return ((LiteralExpression) expr).asString();
		}
		return null;
	}

	/**
	 * Anything other than a logical expression or a literal, including null, reads as false.
	 */
	static boolean booleanOf(Expression expr, ActionTarget target) {
		if (expr instanceof LogicalExpression) return expr.evaluateBoolean(target);
		if (expr instanceof LiteralExpression) {
			return ((LiteralExpression) expr).asBoolean();
		}
		return false;
	}



}
