/*
 * Stores an OPTIONS entry's key identifier and optional string value as children 0 and 1, assigned
 * through setChild. toString(StringBuilder) appends into a caller's buffer, and toString() wraps
 * it with a fresh builder.
 */
package com.aliyun.odps.compiler;

/**
 * One "key 'value'" entry of an OPTIONS clause; the value may be absent. Slot 0 is the key and
 * slot 1 the value.
 */
public class OptionItem extends SyntaxTreeNode {
  private Identifier key;
  private StringLiteral value;

  public OptionItem(ParseTreeInfo pt, Identifier key, StringLiteral value) {
    super(pt);
    // Only the key is required; a null value is allowed and is skipped when printing.
    assert key != null;
    setKey(key);
    setValue(value);
  }

  public Identifier getKey() {
    return key;
  }

  public void setKey(Identifier key) {
    setChild(0, key);
  }

  public StringLiteral getValue() {
    return value;
  }

  public void setValue(StringLiteral value) {
    setChild(1, value);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    // Ids other than 0 and 1 are passed up to the parent class's setChild.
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
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  public StringBuilder toString(StringBuilder buf) {
    key.toString(buf);
    // With a value, key and value are separated by one space, e.g. key k and value 'v' print as k
    // 'v'.
    if (value != null) {
      buf.append(' ');
      value.toString(buf);
    }
    return buf;
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }
}
