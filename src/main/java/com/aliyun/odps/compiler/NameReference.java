package com.aliyun.odps.compiler;

/**
 * An expression that refers to a named object, such as a function or a model, by its qualified
 * name. Slot 0 holds the name.
 */
public abstract class NameReference extends Factor {
  private QualifiedName name;

  NameReference(ParseTreeInfo pt, QualifiedName name) {
    super(pt);
    assert name != null;
    setName(name);
  }

  public QualifiedName getName() {
    return name;
  }

  public void setName(QualifiedName name) {
    setChild(0, name);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        name = replaceChild(id, name, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Compares only the name; references of different subclasses are never equal, even with the
    // same name.
    return name.equals(((NameReference) o).name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }
}
