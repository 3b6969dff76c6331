/*
 * Static helpers that join strings with + or start a StringBuilder; a null argument shows up as
 * the text "null", which is how Java string concatenation treats null.
 */
package core;

/** String building helpers used for URIs, MIME types and messages. */
public final class StringConcat {
    private StringConcat() {
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    public static String concatTwo(String first, String second) {
        return first + second;
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }

    public static String concatObject(String first, Object second) {
        return first + second;
    }
}
