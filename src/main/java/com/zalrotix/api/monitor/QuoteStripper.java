/*
 * Removes one pair of surrounding double quotes, and only when both the first and the last
 * character are quotes.
 */
package com.zalrotix.api.monitor;

/**
 * テキストのクオート（前後の" だけ）を取り除く.
 *
 */
public class QuoteStripper {

    /**
     * 文字列 s の先頭と末尾に " があれば片方ずつ削除した文字列を返する
     * @param s 対象文字列
     * @return 削除後の文字列
     */
    public static String stripQuotes(String s) {
        // Example: "abc" in quotes becomes abc, a string with only a leading quote stays
        // unchanged, and a string of just two quotes becomes empty.
        if (s == null || s.length() < 2) return s;
        int length = s.length();
        int start = 0;
        int end = length;
        char[] cs = s.toCharArray();
        //先頭と末尾の文字
        if( cs[0] == '\"' && cs[length - 1 ] == '\"' ) {
            start++;
            end--;
        }
        // The condition holds exactly when the quote pair was matched.
        if (start > 0 || end < length) {
            return s.substring(start, end);
        }
        return s;
    }
}
