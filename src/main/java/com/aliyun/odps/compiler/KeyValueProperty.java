/*
 * Holds a property key and its optional value as children 0 and 1, both assigned through setChild.
 * Equality and hashing treat a null value as its own case. toString(StringBuilder) appends into a
 * caller's buffer, so several properties can be written into one builder.
 */
package com.aliyun.odps.compiler;

/**
 * A 'key'='value' property, as in TBLPROPERTIES or SERDEPROPERTIES. The value is null for a
 * property that names only a key. Slot 0 is the key and slot 1 the value.
 */
public class KeyValueProperty extends SyntaxTreeNode {
  private StringLiteral key;
  private StringLiteral value;

  public KeyValueProperty(ParseTreeInfo pt, StringLiteral key, StringLiteral value) {
    super(pt);
    assert key != null;
    setKey(key);
    setValue(value);
  }

  public StringLiteral getKey() {
    return key;
  }

  public void setKey(StringLiteral key) {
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

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    KeyValueProperty that = (KeyValueProperty) o;
    // A null value equals only another null value, so 'k' and 'k'='v' are different properties.
    return key.equals(that.key) && (value == null ? that.value == null : value.equals(that.value));
  }

  @Override
  public int hashCode() {
    // A null value contributes 0, matching the null case in equals.
    return 31 * key.hashCode() + (value == null ? 0 : value.hashCode());
  }

  public StringBuilder toString(StringBuilder buf) {
    // Each literal prints itself, so any quoting is the literal's own. With no value, only the key
    // is written, without '='.
    key.toString(buf);
    if (value != null) {
      buf.append('=');
      value.toString(buf);
    }
    return buf;
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }
}
