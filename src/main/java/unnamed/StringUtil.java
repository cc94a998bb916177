/*
 * Static string helpers that the screens and the packet classes share: null guards for values
 * written with writeUTF, the checks the input forms make, and fixed-point number text.
 */
package unnamed;

public final class StringUtil {

	/**
	 * Null and the empty string are replaced: a form field left empty ("") is parsed as its
	 * default ("0" for the market search levels).
	 */
	public static String orDefault(String s, String def) {
		return isEmpty(s) ? def : s;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean hasText(String s) {
		return !isBlank(s);
	}

	/**
	 * True for digits only, surrounding spaces aside; callers parse the trimmed text.
	 */
	public static boolean isNumeric(String s) {
		if (isBlank(s))
			return false;
		s = s.trim();
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * The characters a login name or password may hold: 'a-z', 'A-Z', '0-9', '.', '-' and '_'.
	 */
	public static boolean hasValidChars(String s) {
		if (s == null)
			return false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!isLetter(c) && !Character.isDigit(c) && c != '.' && c != '-' && c != '_')
				return false;
		}
		return true;
	}

	public static boolean startsWithLetter(String s) {
		return !isEmpty(s) && isLetter(s.charAt(0));
	}

	private static boolean isLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	/**
	 * A fixed-point value with the given number of decimals: 1234 with 2 gives "12.34", 5 with 2
	 * gives "0.05"; signed puts '+' before a positive value.
	 */
	public static String formatValue(int value, byte decimals, boolean signed) {
		StringBuffer digits = new StringBuffer(String.valueOf(Math.abs(value)));
		while (digits.length() <= decimals)
			digits.insert(0, '0');
		if (decimals > 0)
			digits.insert(digits.length() - decimals, '.');
		if (value < 0)
			digits.insert(0, '-');
		else if (signed && value > 0)
			digits.insert(0, '+');
		return digits.toString();
	}
}
