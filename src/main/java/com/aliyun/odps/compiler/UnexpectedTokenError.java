/*
 * Parse error for a token that matches none of the expected ones, choosing a message variant by
 * the count of expected tokens.
 */
package com.aliyun.odps.compiler;

@SuppressWarnings("serial")
class UnexpectedTokenError extends ParseError {

    String[] expected;

    Token actual;

    UnexpectedTokenError(String[] expected, ParseTreeInfo actual) {
        // The message key is "0", "1" or "multi" for zero, one or several expected tokens,
        // followed by the actual text and the expected list.
        super(actual, expected.length == 0 ? "0" : (expected.length == 1 ? "1" : "multi"),
              actual.text(),
              expectedToString(expected));
        this.expected = expected;
    }

    static String expectedToString(String[] expected) {
        if (expected.length == 0) {
            return "";
        }

        // For {a, 'b'} the result is 'a','b': later entries that already carry quotes are appended
        // unchanged.
        StringBuilder buf = new StringBuilder("'");
        buf.append(expected[0]).append('\'');
        for (int i = 1; i < expected.length; ++i) {
            buf.append(',');
            
            String expectedToken = expected[i];
            
            if (isQuoted(expectedToken)) {
                buf.append(expectedToken);
            } else {
                buf.append('\'').append(expectedToken).append('\'');                
            }
        }
        return buf.toString();
    }
    
    static boolean isQuoted(String s) {
        return s.length() >= 2 && s.charAt(0) == '\'' && s.charAt(s.length() - 1) == '\'';
    }
}
