/*
 * Models both forms of CASE as one node: an optional value, two parallel lists of conditions and
 * results, and an optional else branch, in slots 0 to 3. The constructor asserts that the lists
 * are non-null and equal in length, because toString pairs them by index. equals and hashCode
 * compare all four parts through the parts' own equals and hashCode. A null value or else matches
 * only another null. The no-arg toString delegates to toString(StringBuilder).
 */
package com.aliyun.odps.compiler;

/**
 * CASE [value] WHEN c THEN r ... [ELSE e] END. Without a value each condition is a boolean;
 * with one, each condition is compared with it. Conditions and results are paired by index.
 * Slots: value 0, conditions 1, results 2, else 3.
 */
public class CaseWhen extends Factor {
  private Expression valueExp;
  private SyntaxTreeNodeList<Expression> conditions;
  private SyntaxTreeNodeList<Expression> results;
  private Expression elseResult;

  public CaseWhen(ParseTreeInfo pt, Expression valueExp, SyntaxTreeNodeList<Expression> conditions,
                  SyntaxTreeNodeList<Expression> results, Expression elseResult) {
    super(pt);
    // This check runs only with assertions enabled (-ea), and the setters never repeat it. Whoever
    // replaces one list later must keep both lists the same size, or toString's index pairing
    // breaks.
    assert conditions != null && results != null && conditions.size() == results.size();
    setValueExp(valueExp);
    setConditions(conditions);
    setResults(results);
    setElseResult(elseResult);
  }

  public Expression getValueExp() {
    return valueExp;
  }

  public void setValueExp(Expression valueExp) {
    setChild(0, valueExp);
  }

  public SyntaxTreeNodeList<Expression> getConditions() {
    return conditions;
  }

  public void setConditions(SyntaxTreeNodeList<Expression> conditions) {
    setChild(1, conditions);
  }

  public SyntaxTreeNodeList<Expression> getResults() {
    return results;
  }

  public void setResults(SyntaxTreeNodeList<Expression> results) {
    setChild(2, results);
  }

  public Expression getElseResult() {
    return elseResult;
  }

  public void setElseResult(Expression elseResult) {
    setChild(3, elseResult);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        valueExp = replaceChild(id, valueExp, child);
        break;
      case 1:
        conditions = replaceChild(id, conditions, child);
        break;
      case 2:
        results = replaceChild(id, results, child);
        break;
      case 3:
        elseResult = replaceChild(id, elseResult, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    CaseWhen that = (CaseWhen) o;
    // valueExp and elseResult may be null, but the two lists are dereferenced directly, relying on
    // the constructor's non-null precondition.
    if (valueExp != null ? !valueExp.equals(that.valueExp) : that.valueExp != null) return false;
    if (!conditions.equals(that.conditions)) return false;
    if (!results.equals(that.results)) return false;
    return elseResult != null ? elseResult.equals(that.elseResult) : that.elseResult == null;
  }

  @Override
  public int hashCode() {
    // Uses the usual 31-multiplier combination in slot order, with null parts counted as 0, so
    // nodes that are equal by equals hash alike.
    int result = valueExp != null ? valueExp.hashCode() : 0;
    result = 31 * result + conditions.hashCode();
    result = 31 * result + results.hashCode();
    return 31 * result + (elseResult != null ? elseResult.hashCode() : 0);
  }

  /**
   * Appends to the caller's builder and returns it, so the text can be built inside a larger
   * expression without a new builder.
   */
  public StringBuilder toString(StringBuilder buf) {
    buf.append("CASE");
    // Without a value this is the searched form, CASE WHEN ...; with a value v the text starts
    // CASE v WHEN ...
    if (valueExp != null) {
      buf.append(' ').append(valueExp);
    }
    // Pairs are printed by index. For example, conditions [c1, c2], results [r1, r2] and else e
    // give CASE WHEN c1 THEN r1 WHEN c2 THEN r2 ELSE e END.
    for (int i = 0; i < conditions.size(); ++i) {
      buf.append(" WHEN ").append(conditions.get(i)).append(" THEN ").append(results.get(i));
    }
    if (elseResult != null) {
      buf.append(" ELSE ").append(elseResult);
    }
    return buf.append(" END");
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }
}
