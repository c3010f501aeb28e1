package net.obdefen.util.string;

public class StringUtil {
	/**
	 * True only for a non-empty string of ASCII digits.
	 */
	public static boolean isNumber(String text) {
		// matches must cover the whole string, so "12a" and "-1" give false.
		return text != null && text.matches("[0-9]+");
	}
}
