/*
 * Upper-cases, in title case, the first character of the string and the first character after each
 * delimiter, leaving every other character unchanged. Example: "mIXED words" becomes "MIXED
 * Words".
 */
package com.km.cutpaste.utimity;

public class TextCaseUtils {
    /**
     * 转化为首字母大写
     */
    public static String toTitleCase(final String str) {
        return toTitleCase(str, null);
    }

    /**
     * 转化为首字母大写
     */
    public static String toTitleCase(String str, final char[] delimiters) {
        if (str == null) {
            return str;
        }
        // -1 stands for "no array given", which means whitespace delimiters. An empty array
        // returns the input untouched, without even capitalising the first letter.
        final int delimLen = delimiters == null ? -1 : delimiters.length;
        if (str.length() == 0 || delimLen == 0) {
            return str;
        }
        final int bufferLen = str.length();
        final StringBuffer sb = new StringBuffer(bufferLen);
        boolean capitalizeNext = true;

        for (int i = 0; i < bufferLen; i++) {
            final char ch = str.charAt(i);
            if (isDelimiter(ch, delimiters)) {
                sb.append(ch);
                // Each delimiter re-arms capitalisation, so runs of delimiters are copied through
                // as they are.
                capitalizeNext = true;
            } else if (capitalizeNext) {
                sb.append(Character.toTitleCase(ch));
                capitalizeNext = false;
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    private static boolean isDelimiter(final char ch, final char[] delimiters) {
        if (delimiters == null) {
            return Character.isWhitespace(ch);
        }
        for (int i = 0, isize = delimiters.length; i < isize; i++) {
            if (ch == delimiters[i]) {
                return true;
            }
        }
        return false;
    }
}
