/*
 * Syntax-tree node for a MAP<key, value> type declaration; the key and value declarations are
 * children 0 and 1, and every assignment goes through setChild so replaceChild sees both the old
 * and the new child.
 */
package com.aliyun.odps.compiler;

public class MapTypeDeclaration extends TypeDeclaration {

  // MAP<k, v>中的k
  private TypeDeclaration keyTypeDecl;

  // MAP<k, v>中的v
  private TypeDeclaration valueTypeDecl;

  public MapTypeDeclaration(ParseTreeInfo pt, TypeDeclaration keyTypeDecl, TypeDeclaration valueTypeDecl) {
    super(pt);
    setKeyTypeDeclaration(keyTypeDecl);
    setValueTypeDeclaration(valueTypeDecl);
  }

  public TypeDeclaration getKeyTypeDeclaration() {
    return keyTypeDecl;
  }

  public void setKeyTypeDeclaration(TypeDeclaration keyTypeDecl) {
    setChild(0, keyTypeDecl);
  }

  public TypeDeclaration getValueTypeDeclaration() {
    return valueTypeDecl;
  }

  public void setValueTypeDeclaration(TypeDeclaration valueTypeDecl) {
    setChild(1, valueTypeDecl);
  }

  /**
   * Ids 0 and 1 store whatever replaceChild returns into the key or value field; any other id goes
   * to the superclass.
   */
  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        this.keyTypeDecl = replaceChild(id, keyTypeDecl, child);
        break;
      case 1:
        this.valueTypeDecl = replaceChild(id, valueTypeDecl, child);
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
   * For example a key printing as K and a value printing as V give MAP<K,V>, with no space after
   * the comma.
   */
  @Override
  public String toString() {
    return "MAP<" + keyTypeDecl + ',' + valueTypeDecl + '>';
  }

  /**
   * Equal when class, key and value all match; hashCode combines the same two parts as 31 * key +
   * value.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    MapTypeDeclaration that = (MapTypeDeclaration) o;

    if (!keyTypeDecl.equals(that.keyTypeDecl)) {
      return false;
    }
    return valueTypeDecl.equals(that.valueTypeDecl);
  }

  @Override
  public int hashCode() {
    int result = keyTypeDecl.hashCode();
    result = 31 * result + valueTypeDecl.hashCode();
    return result;
  }
}
