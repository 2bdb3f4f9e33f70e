/*
 * Defines the logical project node, which also carries an optional map of nested column paths. The
 * create overloads all end in one that maps the input's traits through the projection and then
 * sets Convention.NONE. Overloads that take field names first build the row type from the
 * expressions, and those without a map pass null.
 */
package com.aliyun.odps.lot.cbo.rel.logical;

import com.aliyun.odps.lot.cbo.rel.core.OdpsProject;
import com.aliyun.odps.lot.cbo.rel.odps.FieldNode;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;

import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.sql.validate.SqlValidatorUtil;
import org.apache.calcite.util.mapping.Mappings;

/**
 * Customize a logical Project specific for MaxCompute.
 *
 */

public class OdpsLogicalProject extends OdpsProject {
  protected OdpsLogicalProject(RelOptCluster cluster, RelTraitSet traits, RelNode input,
      List<? extends RexNode> projects, RelDataType rowType,
      Map<Integer, FieldNode> nestedColumnPaths) {
    super(cluster, traits, input, projects, rowType, nestedColumnPaths);
  }

  public static OdpsLogicalProject create(RelNode input, List<? extends RexNode> projects,
      List<String> fieldNames) {
    return create(input, projects, fieldNames, null);
  }

  public static OdpsLogicalProject create(RelNode input, List<? extends RexNode> projects,
      List<String> fieldNames, Map<Integer, FieldNode> nestedColumnPaths) {
    final RelOptCluster cluster = input.getCluster();
    // Names that are missing or repeated are replaced using SqlValidatorUtil.F_SUGGESTER, so the
    // row type has unique field names.
    final RelDataType rowType = RexUtil.createStructType(cluster.getTypeFactory(),
        projects, fieldNames, SqlValidatorUtil.F_SUGGESTER);
    return create(input, projects, rowType, nestedColumnPaths);
  }

  public static OdpsLogicalProject create(RelNode input, List<? extends RexNode> projects,
      RelDataType rowType) {
    return create(input, projects, rowType, null);
  }

  public static OdpsLogicalProject create(RelNode input, List<? extends RexNode> projects,
      RelDataType rowType, Map<Integer, FieldNode> nestedColumnPaths) {
    final RelOptCluster cluster = input.getCluster();
    // The mapping, built from the input field count and the expressions, relates input fields to
    // output positions; RelTraitSetUtil.apply rewrites the input's traits through it so traits
    // tied to input columns follow them into the output.
    final Mappings.TargetMapping mapping = OdpsRelOptUtils.getMapping(input.getRowType().getFieldCount(), projects);
    RelTraitSet traitSet = RelTraitSetUtil.apply(input.getTraitSet(), mapping)
            .replace(Convention.NONE);
    return new OdpsLogicalProject(cluster, traitSet, input, projects, rowType, nestedColumnPaths);
  }

  @Override public OdpsLogicalProject copy(RelTraitSet traitSet, RelNode input,
      List<RexNode> projects, RelDataType rowType) {
    // This node's nested column paths are reused, so a copy cannot change them.
    return new OdpsLogicalProject(getCluster(), traitSet, input, projects, rowType, nestedColumnPaths);
  }

}
