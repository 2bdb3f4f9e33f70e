/*
 * Syntax-tree node for a LOAD statement with three children: the insert target clause, the data
 * format description and an optional list of key-value properties. Every setter goes through
 * setChild with a slot id, which stores the result of replaceChild in the matching field; unknown
 * ids go on to Statement. equals and hashCode compare only these three children. toString rebuilds
 * the statement text by reusing the text of the insert clause.
 */
package com.aliyun.odps.compiler;

/**
 * LOAD statement: LOAD &lt;insert table clause&gt; FROM &lt;data format&gt; [PROPERTIES(...)];
 */
public class LoadStatement extends Statement {

  InsertTableClause insertClause;
  private DataFormatDesc dataFormatDesc;
  private SyntaxTreeNodeList<KeyValueProperty> properties;

  public LoadStatement(
      ParseTreeInfo pt,
      InsertTableClause insertClause,
      DataFormatDesc dataFormatDesc,
      SyntaxTreeNodeList<KeyValueProperty> properties) {
    super(pt);
    setInsertClause(insertClause);
    setDataFormatDesc(dataFormatDesc);
    setProperties(properties);
  }

  public InsertTableClause getInsertClause() {
    return insertClause;
  }

  public void setInsertClause(InsertTableClause insertClause) {
    setChild(InsertTable, insertClause);
  }

  public SyntaxTreeNodeList<KeyValueProperty> getProperties() {
    return properties;
  }

  public void setProperties(SyntaxTreeNodeList<KeyValueProperty> properties) {
    setChild(Properties, properties);
  }

  public InsertTableClause getInsertTableClause() {
    return insertClause;
  }

  /**
   * Puts the given table node into the same InsertTable slot that setInsertClause writes.
   */
  public void setTable(TablePartition table) {
    setChild(InsertTable, table);
  }

  public DataFormatDesc getDataFormatDesc() {
    return dataFormatDesc;
  }

  public void setDataFormatDesc(DataFormatDesc dataFormatDesc) {
    setChild(DataFormat, dataFormatDesc);
  }

  /**
   * Slot ids understood by setChild, one for each child field.
   */
  static final int InsertTable = 1;
  static final int DataFormat = 2;
  static final int Properties = 3;

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case InsertTable:
        insertClause = this.replaceChild(id, insertClause, child);
        break;
      case DataFormat:
        dataFormatDesc = this.replaceChild(id, dataFormatDesc, child);
        break;
      case Properties:
        properties = this.replaceChild(id, properties, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    LoadStatement that = (LoadStatement) o;

    // Null-safe comparison: two absent clauses are equal, but one absent and one present are not.
    if (insertClause != null ? !insertClause.equals(that.insertClause) : that.insertClause != null) {
      return false;
    }
    if (dataFormatDesc != null ? !dataFormatDesc.equals(that.dataFormatDesc)
        : that.dataFormatDesc != null) {
      return false;
    }
    return properties != null ? properties.equals(that.properties) : that.properties == null;
  }

  @Override
  public int hashCode() {
    int result = insertClause != null ? insertClause.hashCode() : 0;
    result = 31 * result + (dataFormatDesc != null ? dataFormatDesc.hashCode() : 0);
    result = 31 * result + (properties != null ? properties.hashCode() : 0);
    return result;
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public Category getCategory() {
    return Category.DML;
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder("LOAD ");
    // Reuses the insert clause text without its leading keyword, e.g. "INSERT INTO t" becomes
    // "LOAD INTO t". This requires the clause text to start with "INSERT ".
    buf.append(insertClause.toString().substring("INSERT ".length()));
    buf.append(" FROM");
    buf.append(dataFormatDesc.toString());
    // PROPERTIES is printed only when a properties list was supplied.
    if (properties != null) {
      buf.append(" PROPERTIES(").append(properties).append(")");
    }
    buf.append(";");
    return buf.toString();
  }
}
