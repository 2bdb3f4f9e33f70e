package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.TokenPosition;

/**
 * Token is the basic unit of/when tokenizing a raw string into a more meaningful format for
 * processing. A token can be a ASCII characters, a reversed word, etc and has a type along its text
 * representation in the raw string for its identification.
 */
public class Token implements TokenType, ParseTreeInfo {

  /** Token type value. */
  public int type;

  /** Full text of the token. */
  public String text;

  /** Parsed (literal) value of the token. This can be a boxed Java type for literals. */
  public Object value;

  /** Position of the token. Used in error reporting. */
  TokenPosition position;

  /** The singular end-of-the-file token. */
  public static final Token EOF = new Token(null, TokenType.EOF, null, TokenPosition.DUMMY);

  /** Empty token as a dummy return. */
  static final Token DUMMY = new Token(null, 0, null, TokenPosition.DUMMY);

  /** Creates a token. */
  Token(String text, int type, Object value, String path, int line, int col, int pos) {
    this(text, type, value, new TokenPosition(path, line, col, pos));
  }

  /** Creates a token. */
  Token(String text, int type, Object value, TokenPosition pos) {
    this.text = text;
    this.type = type;
    this.value = value;
    this.position = pos;
  }

  public boolean isKeyword() {
    // Token kinds are bit flags in type: the top bit marks a keyword, so keyword types are
    // negative ints.
    return (type & KEYWORD_FLAG) != 0;
  }

  public boolean isOperator() {
    // The mask covers the binary, unary and ternary operator bits.
    return (type & OPERATOR_MASK) != 0;
  }

  public boolean isBinaryOperator() {
    return (type & BINARY_OPERATOR_FLAG) != 0;
  }

  public boolean isUnaryOperator() {
    return (type & UNARY_OPERATOR_FLAG) != 0;
  }

  public boolean isType() {
    return (type & TYPE_FLAG) != 0;
  }

  public boolean isEOF() {
    return type == TokenType.EOF;
  }

  public boolean isComment() {
    return type == LCOMMENT || type == BCOMMENT;
  }

  public TokenPosition position() {
    return this.position;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Token token = (Token) o;

    if (type != token.type) {
      return false;
    }
    // String literals compare their text case-sensitively; all others ignore case.
    if (type == STRING_LITERAL) {
      // Text must be non-null here; EOF and DUMMY have null text, so comparing them with a token
      // of the same type throws.
      if (!this.text.equals(token.text)) {
        return false;
      }
    } else if (!this.text.equalsIgnoreCase(token.text)) {
      return false;
    }
    return value != null ? value.equals(token.value) : token.value == null;
  }

  @Override
  public int hashCode() {
    int result = type;
    // Upper-cases the text for case-insensitive types so that equal tokens hash the same.
    result = 31 * result + (type == STRING_LITERAL ? text : text.toUpperCase()).hashCode();
    result = 31 * result + (value != null ? value.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return text + " at " + position.toString();
  }


  @Override
  public TokenPosition pos() {
    return position;
  }

  @Override
  public TokenPosition endPos() {
    // A token is one point, so its end position equals its start.
    return position;
  }

  @Override
  public String text() {
    return text;
  }
}
