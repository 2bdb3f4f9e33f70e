/*
 * Represents a name in the syntax tree. Names are compared case-insensitively, and when printed
 * they are backquoted if they are not plain ASCII identifiers or if they match a lexer keyword.
 * The keyword set is built once from the lexer's rule names.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.parser.OdpsLexer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Identifier extends SyntaxTreeNode {
  static final Identifier EMPTY = new Identifier("");

  String name;

  public Identifier(ParseTreeInfo pt) {
    this(pt, pt.text());
  }

  public Identifier(String name) {
    // Nodes created without parse information use Token.EOF as their position.
    this(Token.EOF, name);
  }

  public Identifier(ParseTreeInfo pt, String name) {
    super(pt);
    assert name != null;
    this.name = name;
  }

  public String name() {
    return name;
  }

  @Override
  public <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Identifier that = (Identifier) o;

    // Comparison ignores case, and hashCode hashes the upper-cased name, so names that differ only
    // in case are equal and hash alike, as hash-based collections require.
    return name.equalsIgnoreCase(that.name);
  }

  @Override
  public int hashCode() {
    return name.toUpperCase().hashCode();
  }

  public StringBuilder toString(StringBuilder buf) {
    return quoteIfNecessary(buf, name);
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  static class KeywordSet {
    /**
     * Keywords are lexer rule names that start with KW_, with the prefix removed. The three
     * white-listed rules are left out, so those words are printed without quotes.
     */
    private static Set<String> WHITE_LIST = new HashSet<>(Arrays.asList("KW_KEY", "KW_P", "KW_CLONE"));
    private static HashSet<String> keywords = new HashSet<>(OdpsLexer.ruleNames.length);

    static {
      for (String rule : OdpsLexer.ruleNames) {
        if (rule.startsWith("KW_") && !WHITE_LIST.contains(rule)) {
          keywords.add(rule.substring("KW_".length()));
        }
      }
    }

    static boolean contains(String s) {
      return keywords.contains(s);
    }
  }

  public static String quoteIfNecessary(String s) {
    return quoteIfNecessary(new StringBuilder(), s).toString();
  }

  public static StringBuilder quoteIfNecessary(StringBuilder buf, String s) {
    // An empty name appends nothing at all, not even a pair of quotes.
    if (s.isEmpty()) {
      return buf;
    }
    boolean needQuote = false;
    char c = s.charAt(0);
    // The first character must be an ASCII letter or digit, and later ones may also be an
    // underscore. Anything else forces quoting, for example "_a" or "a-b". A name that passes this
    // check is still quoted when its upper-cased form is a keyword.
    if (isIdLetterOrDigit(c)) {
      for (int i = 1; i < s.length(); i++) {
        c = s.charAt(i);
        if (isIdLetterOrDigit(c) || c == '_') {
          continue;
        } else {
          needQuote = true;
          break;
        }
      }
      if (!needQuote) {
        needQuote = KeywordSet.contains(s.toUpperCase());
      }
    } else {
      needQuote = true;
    }

    if (!needQuote) {
      return buf.append(s);
    } else {
      return quoteString(buf, s);
    }
  }

  static String quoteString(String s) {
    StringBuilder buf = new StringBuilder(s.length() + 2);
    return quoteString(buf, s).toString();
  }

  static StringBuilder quoteString(StringBuilder buf, String s) {
    // Wraps the name in backquotes and doubles any backquote inside it, so a`b becomes `a``b`.
    buf.append('`');
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      buf.append(c);
      if (c == '`') {
        buf.append('`');
      }
    }
    buf.append('`');
    return buf;
  }

  /**
   * ASCII only, so a name with non-ASCII letters is always quoted.
   */
  static boolean isIdLetterOrDigit(char c) {
    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
  }
}
