/*
 * ParseTreeInfo built from ANTLR tokens. It records the first token's text and the start and end
 * positions, tagged with the source path and using 1-based columns.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.TokenPosition;

public class AntlrParseTreeInfo implements ParseTreeInfo {
  String text;
  TokenPosition pos;
  TokenPosition endPos;
  public AntlrParseTreeInfo(org.antlr.v4.runtime.Token token, String currentPath) {
    // The single-token form uses the same token as both start and end.
    this(token, token, currentPath);
  }

  AntlrParseTreeInfo(org.antlr.v4.runtime.Token token, org.antlr.v4.runtime.Token endToken, String currentPath) {
    // The text comes from the start token only, even when the end token differs. The start column
    // is charPositionInLine+1, and the end column is the end token's 1-based start plus its text
    // length. For example, "abc" at charPositionInLine 4 gives start column 5 and end column 8.
    this(
        token.getText(),
        new TokenPosition(
            currentPath,
            token.getLine(),
            token.getCharPositionInLine()+1,
            token.getStartIndex()),
        new TokenPosition(
            currentPath,
            endToken.getLine(),
            endToken.getCharPositionInLine()+1+endToken.getText().length(),
            (endToken.getType() == org.antlr.v4.runtime.Token.EOF)
                ? endToken.getStartIndex()
                : endToken.getStopIndex()));
  }

  AntlrParseTreeInfo(String text, TokenPosition pos, TokenPosition endPos) {
    this.text = text;
    this.pos = pos;
    this.endPos = endPos;
  }

  @Override
  public String text() {
    return text;
  }

  @Override
  public TokenPosition pos() {
    return pos;
  }

  @Override
  public TokenPosition endPos() {
    // A position built by the three-argument constructor with a null endPos falls back to the
    // start position.
    return this.endPos != null ? this.endPos : pos;
  }
}
