/*
 * Operator describing an algorithm call: the algorithm and model names, optional input and output
 * table types, and key-value properties, all fixed at construction. It exposes no columns or
 * operands and returns null from the data-op visitor without calling it, while tree visitors still
 * dispatch to it. toString renders the fields for plan explanation.
 */
package com.aliyun.odps.compiler;

import java.util.List;

public class AlgoOp extends OperationalOp {

  private QualifiedName algoName;

  private QualifiedName modelName;

  private TableTypeInfo inputTableTypeInfo;

  private TableTypeInfo outputTableTypeInfo;

  private SyntaxTreeNodeList<KeyValueProperty> properties;

  public AlgoOp(SyntaxTreeNode stmt, QualifiedName algoName,
                QualifiedName modelName,
                TableTypeInfo inputTableTypeInfo,
                TableTypeInfo outputTableTypeInfo,
                SyntaxTreeNodeList<KeyValueProperty> properties) {
    super(stmt);

    this.algoName = algoName;
    this.modelName = modelName;
    this.inputTableTypeInfo = inputTableTypeInfo;
    this.outputTableTypeInfo = outputTableTypeInfo;
    this.properties = properties;
  }

  public QualifiedName getAlgoName() {
    return algoName;
  }

  public QualifiedName getModelName() {
    return modelName;
  }

  public TableTypeInfo getInputTableTypeInfo() {
    return inputTableTypeInfo;
  }

  public TableTypeInfo getOutputTableTypeInfo() {
    return outputTableTypeInfo;
  }

  public SyntaxTreeNodeList<KeyValueProperty> getProperties() {
    return properties;
  }

  @Override
  public List<ColumnInfo> columns() {
    return null;
  }

  @Override
  public List<DataOp> operands() {
    return null;
  }

  @Override
  public <R, P> R accept(DataOpVisitor<R, P> v, P p) {
    return null;
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public StringBuilder toString(StringBuilder buf) {
    // Output looks like ALGO(algo,model, input T output U properties(...)), with the input and
    // output parts left out when they are null.
    buf.append("ALGO(").append(algoName).append(",").append(modelName).append(",");
    if (inputTableTypeInfo != null) {
      buf.append(" input ").append(inputTableTypeInfo.toString());
    }
    if (outputTableTypeInfo != null) {
      buf.append(" output ").append(outputTableTypeInfo.toString());
    }
    // properties is appended as it is, so the list's own toString decides its format.
    buf.append(" properties(").append(properties).append("))");
    return buf;
  }
}
