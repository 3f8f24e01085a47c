/*
 * Both helpers throw NullPointerException on null text. truncate("hello", 3) gives "hel", and a
 * negative n throws StringIndexOutOfBoundsException.
 */
package unnamed;

public final class StringHelpers {
    /**
     * True when the text is empty or only whitespace.
     */
    public static boolean isBlank(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The text cut to its first n characters.
     */
    public static String truncate(String text, int n) {
        return text.length() <= n ? text : text.substring(0, n);
    }
}
