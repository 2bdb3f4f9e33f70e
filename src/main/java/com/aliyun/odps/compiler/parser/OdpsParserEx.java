package com.aliyun.odps.compiler.parser;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

/**
 * The generated parser over the tokens of a lexer, with an entry point that also takes an input
 * holding nothing but whitespace and comments.
 */
public class OdpsParserEx extends OdpsParser {

  public OdpsParserEx(Lexer lexer) {
    super(new CommonTokenStream(lexer));
  }

  /**
   * Parses a script. An empty input gives a script context with no statements and reports no
   * syntax error, where the script rule would ask for a statement.
   */
  public ScriptContext scriptOrEmpty() {
    // Comments and whitespace count as empty only when the lexer puts them off the default
    // channel, which CommonTokenStream skips.
    if (_input.LA(1) == Token.EOF) {
      ScriptContext empty = new ScriptContext(_ctx, getState());
      // start and stop both point at the EOF token, so position queries on the empty context do
      // not see null.
      empty.start = _input.LT(1);
      empty.stop = empty.start;
      return empty;
    }
    return script();
  }
}
