package app.synovel;

/**
 * Utilities for parsing a tag embedded at the start of a message string.
 * 
 * @deprecated
 * 
 */
@Deprecated
public class TaggedMessageUtils {
	/**
	 * Check if the message text starts with a tag followed by further text
	 * 
	 * @param message
	 * @return true if the message matches
	 */
	public static boolean matchesTag(final String message) {
		// The whole string must match, with a non-empty tag body and non-empty text after it, e.g.
		// "[RKY]S:1[/RKY]hi".
		return message.matches("\\[RKY\\](.+?)\\[/RKY\\](.+?)");
	}

	/**
	 * Returns the second ":"-separated part of the tag content, or an empty
	 * string if there is none.
	 */
	public static String getTagValue(final String tagContent) {

		// Only the second part is returned: "a:b:c" gives "b" and "a" gives "".
		final String[] contentArray = tagContent.split(":");
		if (contentArray.length > 1)
			return contentArray[1];
		return "";
	}

	/**
	 * Parse the tag name that is located as the first element of the substring
	 * seperated by ":" in the tag content
	 * 
	 * @param tagContent
	 * @return the tag name, or "S"
	 */
	public static String getTagName(final String tagContent) {
		final String[] contentArray = tagContent.split(":");
		// Only input made entirely of colons splits to an empty array and returns "S". An empty
		// string returns "".
		if (contentArray.length > 0)
			return contentArray[0];
		return "S";
	}

	/**
	 * Returning the string after the tag
	 * 
	 * @param message
	 * @return the text after the tag, or an empty string
	 */
	public static String getTextAfterTag(final String message) {
		final String[] textArray = message
				.split("\\[RKY\\](.+?)\\[/RKY\\]");
		// For "[RKY]S:1[/RKY]hi" the split gives "" and "hi". With several tags, only the text up
		// to the next tag is returned.
		if (textArray.length > 1)
			return textArray[1];
		return "";
	}

	/**
	 * Returning the string between the opening and the closing tag
	 * 
	 * @param message
	 * @return the tagged text, or an empty string
	 */
	public static String getTaggedText(final String message) {
		// First check if the String contains any tags.
		if (matchesTag(message)) {
			// Split out the tag & strip it out of the message for later.
			final String[] textArray = message.split("\\[/RKY\\]");
			// Keeps the text before the first closing tag, with opening tags removed:
			// "[RKY]S:1[/RKY]hi" gives "S:1".
			return textArray[0].replaceAll("\\[RKY\\]", "");
		}
		return "";
	}
}
