/*
 * Represents a SETPROJECT statement whose key and value expression are children 0 and 1, each set
 * through setChild. It reports the DDL category and prints itself back as statement text.
 */
package com.aliyun.odps.compiler;

/**
 * SETPROJECT key=value: changes a property of the current project. Slot 0 is the key and slot 1
 * the value.
 */
public class SetProjectStatement extends Statement {
  private Identifier key;
  private Expression value;

  SetProjectStatement(ParseTreeInfo pt, Identifier key, Expression value) {
    super(pt);
    // No asserts here: the value may be null, and toString then prints only the key.
    setKey(key);
    setValue(value);
  }

  public Identifier getKey() {
    return key;
  }

  public void setKey(Identifier key) {
    setChild(0, key);
  }

  public Expression getValue() {
    return value;
  }

  public void setValue(Expression value) {
    setChild(1, value);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        key = replaceChild(id, key, child);
        break;
      case 1:
        value = replaceChild(id, value, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  public Category getCategory() {
    return Category.DDL;
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder("SETPROJECT ").append(key);
    // With a key k and a literal value 1, the output is SETPROJECT k=1; without a value it is
    // SETPROJECT k;
    if (value != null) {
      buf.append('=').append(value);
    }
    return buf.append(';').toString();
  }
}
