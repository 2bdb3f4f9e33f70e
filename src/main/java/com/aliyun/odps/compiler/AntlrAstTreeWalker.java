/*
 * ANTLR parse-tree walker with two changes to rule exits. It skips the listener's exit callback
 * for any rule context that recorded a parse error, unless that context's class is in
 * faultTolerantRules. It also swallows MissingAstPartException thrown from an exit callback, so
 * the walk goes on to sibling and parent rules.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.parser.OdpsParser;

import java.util.HashSet;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.antlr.v4.runtime.tree.RuleNode;

class AntlrAstTreeWalker extends ParseTreeWalker {
  /**
   * Matched by exact runtime class through HashSet.contains, so subclasses of these contexts are
   * not covered.
   */
  static final HashSet<Class> faultTolerantRules = new HashSet<>();
  static {
    faultTolerantRules.add(OdpsParser.SimpleQueryExpressionContext.class);
    faultTolerantRules.add(OdpsParser.FromStatementContext.class);
    faultTolerantRules.add(OdpsParser.QueryStatementContext.class);

    faultTolerantRules.add(OdpsParser.StatementContext.class);
  }
  boolean isForCodeCompletion;
  AntlrAstTreeWalker(boolean isForCodeCompletion) {
    this.isForCodeCompletion = isForCodeCompletion;
  }

  @Override
  protected void exitRule(ParseTreeListener listener, RuleNode r) {
    // Rules that ended with a parse error are skipped unless they are fault tolerant;
    // missing AST parts in the remaining rules are ignored.
    ParserRuleContext ctx = (ParserRuleContext)r.getRuleContext();
    // Only the exit is skipped; enterRule has already run for this node, so the listener sees an
    // enter call with no matching exit.
    if (ctx.exception != null && !faultTolerantRules.contains(r.getClass())) {
      return;
    }

    // If the exception is swallowed, this rule adds nothing to the AST, but the walk still
    // continues.
    try {
      super.exitRule(listener, r);
    } catch (MissingAstPartException ignored) {
    }
  }
}
