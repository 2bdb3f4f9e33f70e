package com.aliyun.odps.compiler;

/**
 * A reference to a table by its qualified name, optionally with table properties given at the
 * reference. Slot 0 is the name and slot 1 the property list.
 */
public class TableNameRef extends TableRef {
  private QualifiedName name;
  private SyntaxTreeNodeList<KeyValueProperty> props;

  public TableNameRef(QualifiedName name) {
    this(name, null);
  }

  public TableNameRef(QualifiedName name, SyntaxTreeNodeList<KeyValueProperty> props) {
    // The node takes its source position from the name, so name must not be null. The property
    // list may be null.
    super(name.pt);
    setName(name);
    setProps(props);
  }

  @Override
  public QualifiedName getName() {
    return name;
  }

  public void setName(QualifiedName name) {
    setChild(0, name);
  }

  public SyntaxTreeNodeList<KeyValueProperty> getProps() {
    return props;
  }

  public void setProps(SyntaxTreeNodeList<KeyValueProperty> props) {
    setChild(1, props);
  }

  /**
   * Slot 0 is the name and slot 1 the property list. Any other id goes to TableRef. Each field
   * keeps what replaceChild returns for its slot, so getters and children agree.
   */
  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        name = replaceChild(id, name, child);
        break;
      case 1:
        props = replaceChild(id, props, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  /**
   * Two references are equal when they name the same table; the properties do not count.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    return name.equals(((TableNameRef) o).name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  public StringBuilder toString(StringBuilder buf) {
    name.toString(buf);
    // A null and an empty property list print the same, as the bare name. Otherwise the properties
    // follow in parentheses, separated by a comma and a space.
    if (props != null && !props.isEmpty()) {
      buf.append(" (");
      appendList(buf, props, ", ");
      buf.append(')');
    }
    return buf;
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }
}
