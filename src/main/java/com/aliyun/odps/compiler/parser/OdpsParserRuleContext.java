package com.aliyun.odps.compiler.parser;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Base of every OdpsParser rule context (the grammar's contextSuperClass). The listener that walks
 * the parse tree keeps the syntax-tree node it built for a rule in data.
 */
public class OdpsParserRuleContext extends ParserRuleContext {

  /**
   * Untyped and public; a reader must know which node class the listener stored for that rule.
   */
  public Object data;

  public OdpsParserRuleContext() {
  }

  public OdpsParserRuleContext(ParserRuleContext parent, int invokingStateNumber) {
    super(parent, invokingStateNumber);
  }
}
