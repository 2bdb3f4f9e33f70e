/*
 * Syntax tree node for a CREATE MODEL statement, with the model name, algorithm name, data source
 * and properties as children in slots 0 to 3. Every setter and the constructor go through
 * setChild, which stores the value returned by replaceChild. toString renders the algorithm as a
 * quoted model_type property followed by the other properties, then appends AS and the data
 * source. The node reports its category as DML.
 */
package com.aliyun.odps.compiler;

/**
 * 描述 create model ... 语句
 */
public class CreateModelStatement extends Statement {
  private QualifiedName modelName;
  private QualifiedName algoName;
  private TableExpression dataSource;
  private SyntaxTreeNodeList<KeyValueProperty> properties;

  /**
   * All four arguments go through their setters, so each child enters its slot through setChild.
   */
  public CreateModelStatement(ParseTreeInfo pt, QualifiedName modelName,
                               QualifiedName algoName, TableExpression dataSource,
                               SyntaxTreeNodeList<KeyValueProperty> properties) {
    super(pt);
    setModelName(modelName);
    setAlgoName(algoName);
    setDataSource(dataSource);
    setProperties(properties);
  }

  public QualifiedName getModelName() {
    return modelName;
  }

  public void setModelName(QualifiedName modelName) {
    setChild(0,modelName);
  }

  public QualifiedName getAlgoName() {
    return algoName;
  }

  public void setAlgoName(QualifiedName algoName) {
    setChild(1,algoName);
  }

  public TableExpression getDataSource() {
    return dataSource;
  }

  public void setDataSource(TableExpression dataSource) {
    setChild(2,dataSource);
  }

  public SyntaxTreeNodeList<KeyValueProperty> getProperties() {
    return properties;
  }

  /**
   * The parameter named options is stored in the properties slot, slot 3.
   */
  public void setProperties(SyntaxTreeNodeList<KeyValueProperty> options) {
    setChild(3,options);
  }


  @Override
  public void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        this.modelName = replaceChild(id, this.modelName, (QualifiedName) child);
        break;
      case 1:
        this.algoName = replaceChild(id, this.algoName, (QualifiedName) child);
        break;
      case 2:
        this.dataSource = replaceChild(id, this.dataSource, (TableExpression) child);
        break;
      case 3:
        //noinspection unchecked
        this.properties = replaceChild(id, this.properties, (SyntaxTreeNodeList<KeyValueProperty>) child);
        break;
      default:
        super.setChild(id, child);
        break;
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("CREATE MODEL ");
    buf.append(this.modelName);
    buf.append(" WITH PROPERTIES(");
    // The algorithm name is quoted and always comes first; each further property follows a comma
    // with no space, so algorithm lr and property a=1 give "'model_type'='lr',a=1".
    buf.append("'model_type'=").append("'").append(this.algoName).append("'");
    // The properties are looped over without a null check, so a null list makes toString throw a
    // NullPointerException.
    for(KeyValueProperty option: this.properties) {
      buf.append(",");
      buf.append(option.getKey());
      buf.append("=");
      buf.append(option.getValue());
    }
    buf.append(") AS ");
    buf.append(this.dataSource);
    buf.append(";");
    return buf.toString();
  }

  @Override
  public Category getCategory() {
    return Category.DML;
  }
}
