/*
 * Abstract projection that can narrow the types of nested output columns. A map from output column
 * index to a field-path tree is applied over the projection's row type: each listed column's type
 * is rebuilt by the path helper, and unlisted columns are kept as they are. The prune runs at
 * construction and again whenever the map is replaced. The setter then recomputes the digest so
 * the node's identity follows the new type.
 */
package com.aliyun.odps.lot.cbo.rel.core;

import com.aliyun.odps.lot.cbo.rel.odps.FieldNode;

import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rel.type.RelDataTypeFieldImpl;
import org.apache.calcite.rex.RexNode;

public abstract class OdpsProject extends Project {

  protected Map<Integer, FieldNode> nestedColumnPaths;

  protected OdpsProject(RelOptCluster cluster,
                        RelTraitSet traits,
                        RelNode input,
                        List<? extends RexNode> projects,
                        RelDataType rowType,
                        Map<Integer, FieldNode> nestedColumnPaths) {
    super(cluster, traits, input, projects, rowType);
    this.nestedColumnPaths = nestedColumnPaths;
    this.rowType = applyNestedColumnPrune(
        cluster.getTypeFactory(), this.rowType, nestedColumnPaths);
  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    super.explainTerms(pw);
    // Only a non-null, non-empty map is shown in plan output.
    if (nestedColumnPaths != null && !nestedColumnPaths.isEmpty()) {
      pw.item("nestedColumnPaths", nestedColumnPaths);
    }
    return pw;
  }

  /**
   * The prune is applied to the current row type, which earlier maps may already have pruned, not
   * to the type built at construction.
   */
  public void setNestedColumnPaths(Map<Integer, FieldNode> nestedColumnPaths) {
    this.nestedColumnPaths = nestedColumnPaths;
    this.rowType = applyNestedColumnPrune(
        this.getCluster().getTypeFactory(), this.rowType, nestedColumnPaths);
    this.computeDigest();
  }

  public Map<Integer, FieldNode> getNestedColumnPaths() {
    return nestedColumnPaths;
  }

  public static RelDataType applyNestedColumnPrune(
      RelDataTypeFactory typeFactory,
      RelDataType rowType,
      Map<Integer, FieldNode> nestedColumnPaths) {
    // A null or empty map returns the given row type object as is.
    if (nestedColumnPaths == null || nestedColumnPaths.isEmpty()) {
      return rowType;
    }

    RelDataTypeFactory.FieldInfoBuilder builder = typeFactory.builder();
    // Field order and names are kept; e.g. with the map {1: path}, column 0 is copied and column 1
    // gets a type rebuilt from its own type and that path.
    for (int i = 0; i < rowType.getFieldCount(); i++) {
      FieldNode fieldNode = nestedColumnPaths.get(i);
      RelDataTypeField typeField = rowType.getFieldList().get(i);
      if (fieldNode == null) {
        builder.add(typeField);
      } else {
        RelDataType appliedType = FieldNode.apply(
            typeField.getType(), fieldNode, typeFactory);
        builder.add(new RelDataTypeFieldImpl(typeField.getName(), i, appliedType));
      }
    }
    return builder.build();
  }
}
