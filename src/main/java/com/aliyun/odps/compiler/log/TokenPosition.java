/*
 * A source location made of an optional path, a line, a column and a pos value, with a copy
 * constructor and a readable toString.
 */
package com.aliyun.odps.compiler.log;

public class TokenPosition {

  /**
   * Placeholder with a null path and all numbers zero.
   */
  public static final TokenPosition DUMMY = new TokenPosition(null, 0, 0, 0);
  String path;
  int line;
  int col;
  int pos;

  public TokenPosition(String path, int line, int col, int pos) {
    this.path = path;
    this.line = line;
    this.col = col;
    this.pos = pos;
  }

  public TokenPosition(TokenPosition rhs) {
    this.path = rhs.path;
    this.line = rhs.line;
    this.col = rhs.col;
    this.pos = rhs.pos;
  }

  @Override
  public String toString() {
    // For example, path "a.sql" at 3, 7, 40 prints "a.sql:[3,7:40]", and a null path prints
    // "[3,7:40]".
    return (path == null ? "" : path + ":") + '[' + line + ',' + col + ':' + pos + ']';
  }

  public int getLine() {
    return line;
  }

  public int getCol() {
    return col;
  }

  public int getPos() {
    return pos;
  }

  public String getPath() {
    return path;
  }

}
