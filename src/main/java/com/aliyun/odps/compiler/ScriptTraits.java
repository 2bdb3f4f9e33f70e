/*
 * Scans a script once. It records whether any loop statement is present and tags each binary
 * expression it reaches with a complexity count. getScriptTraits creates a scanner, walks the tree
 * and returns the scanner with hasLoop set.
 */
package com.aliyun.odps.compiler;

public class ScriptTraits extends TreeScanner<Void, Void> {

  public boolean hasLoop;

  public static ScriptTraits getScriptTraits(Script s) {
    ScriptTraits st = new ScriptTraits();
    st.scan(s, null);
    return st;
  }

  @Override
  public Void visit(LoopStatement t, Void v) {
    hasLoop = true;
    return super.visit(t, v);
  }

  @Override
  protected Void scan(SyntaxTreeNode t, Void aVoid) {
    // The scan stops at a binary expression, so binary expressions nested inside it get no
    // complexity tag of their own.
    if (t instanceof BinaryExpression) {
      TreeExt.setExprComplexity(t, getComplexity(t));
      return null;
    }
    return super.scan(t, aVoid);
  }

  private TreeNoSubQueryScanner<Integer, Void> complexityScanner =
      new TreeNoSubQueryScanner<Integer, Void>() {
        @Override
        protected Integer scan(SyntaxTreeNode t, Void v) {
          if (t instanceof Expression) {
            Integer complex = super.scan(t, null);
            // Each expression scores the sum of its children, or 1 if that sum is null or 0; a
            // non-expression scores 0. For example, a + b with leaf operands scores 1 + 1 = 2 (the
            // operator adds nothing), and (a + b) * c scores 2 + 1 = 3.
            return (complex == null || complex == 0) ? 1 : complex;
          } else {
            return 0;
          }
        }

        @Override
        public Integer reduce(Integer r1, Integer r2) {
          return r1 + r2;
        }
      };

  private int getComplexity(SyntaxTreeNode t) {
    return complexityScanner.scan(t, null);
  }
}
