/*
 * Sets properties on a table partition, storing the property list as child slot 1 beside the
 * parent's partition in slot 0. toString appends the comma-joined list after the parent's text,
 * e.g. SET PARTITIONPROPERTIES (a,b);.
 */
package com.aliyun.odps.compiler;

public class AlterPartitionProperties extends AlterPartitionStatement {

  private SyntaxTreeNodeList<KeyValueProperty> properties;

  public AlterPartitionProperties(ParseTreeInfo pt, TablePartition tp,
                                 SyntaxTreeNodeList<KeyValueProperty> properties) {
    super(pt, tp);
    setProperties(properties);
  }

  public SyntaxTreeNodeList<KeyValueProperty> getProperties() {
    return properties;
  }

  public void setProperties(SyntaxTreeNodeList<KeyValueProperty> properties) {
    setChild(1, properties);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 1:
        properties = replaceChild(id, properties, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  public String toString() {
    return super.toString() + " SET PARTITIONPROPERTIES ("
           + SyntaxTreeNode.list2Str(properties, ",") + ");";
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }
}
