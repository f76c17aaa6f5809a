/*
 * Parses arithmetic by recursive descent over one cursor, pos: sum handles + and -, product
 * handles * and /, and factor handles unary minus, parentheses and numbers, so * and / bind
 * tighter. processEquation makes a new parser for each string and rejects any text left after the
 * expression; e.g. "(10 + 2) * 3" gives 12 * 3 = 36.
 */
package id.co.zenlabex.btn.utils;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Evaluates the arithmetic of the [MP:...] token: numbers, + - * /, unary minus and parentheses,
 * with the usual precedence, e.g. "1 * -1", "120 / 12", "(10 + 2) * 3".
 */
public class MathParser {

	private final String text;
	private int pos;

	private MathParser(String text) {
		this.text = text;
	}

	public static BigDecimal processEquation(String equation) {
		MathParser parser = new MathParser(equation);
		BigDecimal value = parser.sum();
		parser.skipSpaces();
		if (parser.pos < parser.text.length()) {
			throw new IllegalArgumentException("Unexpected '" + parser.text.charAt(parser.pos) + "' in " + equation);
		}
		return value;
	}

	private BigDecimal sum() {
		BigDecimal value = product();
		// Left-associative: "10 - 2 - 3" is (10 - 2) - 3 = 5.
		for (char op; (op = next("+-")) != 0;) {
			value = op == '+' ? value.add(product()) : value.subtract(product());
		}
		return value;
	}

	private BigDecimal product() {
		BigDecimal value = factor();
		for (char op; (op = next("*/")) != 0;) {
			// Rounds to 16 significant digits, so 1 / 3 gives 0.3333333333333333 instead of
			// throwing for an endless decimal.
			value = op == '*' ? value.multiply(factor()) : value.divide(factor(), MathContext.DECIMAL64);
		}
		return value;
	}

	private BigDecimal factor() {
		// A unary minus recurses, so "--5" gives 5.
		if (next("-") != 0) {
			return factor().negate();
		}
		if (next("(") != 0) {
			BigDecimal value = sum();
			if (next(")") == 0) {
				throw new IllegalArgumentException("Missing ')' in " + text);
			}
			return value;
		}
		skipSpaces();
		int start = pos;
		while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
			pos++;
		}
		if (start == pos) {
			throw new IllegalArgumentException("Number expected at " + pos + " in " + text);
		}
		return new BigDecimal(text.substring(start, pos));
	}

	/** Takes the next character when it is one of ops; 0 otherwise. */
	private char next(String ops) {
		skipSpaces();
		if (pos < text.length() && ops.indexOf(text.charAt(pos)) >= 0) {
			return text.charAt(pos++);
		}
		return 0;
	}

	private void skipSpaces() {
		while (pos < text.length() && text.charAt(pos) == ' ') {
			pos++;
		}
	}
}
