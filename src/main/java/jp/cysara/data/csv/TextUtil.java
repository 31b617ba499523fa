/*
 * A thin wrapper over String.replace, which swaps every literal match, not a regular expression.
 */
package jp.cysara.data.csv;

public class TextUtil {
	/** text with every occurrence of target replaced by replacement. */
	public static String replace(String text, String target, String replacement) {
		return text.replace(target, replacement);
	}
}
