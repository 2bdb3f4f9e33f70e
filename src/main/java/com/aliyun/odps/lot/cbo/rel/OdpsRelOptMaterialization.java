/*
 * Builds a materialization record whose table side is first cast to the query's row type. If the
 * query is an AdhocSink, its first input is recorded instead, so matching compares the query body
 * without the sink.
 */
package com.aliyun.odps.lot.cbo.rel;

import com.aliyun.odps.lot.cbo.rel.core.AdhocSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;

import java.util.List;

import org.apache.calcite.plan.RelOptMaterialization;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.rel.RelNode;

/**
 * Materialized view record.
 */
public class OdpsRelOptMaterialization
    extends RelOptMaterialization {

  public OdpsRelOptMaterialization(
      RelNode tableRel,
      RelNode queryRel,
      RelOptTable starRelOptTable,
      List<String> qualifiedTableName
  ) {
    super(
        OdpsRelOptUtils.createCastRel(tableRel, queryRel.getRowType(), false),
        queryRel instanceof AdhocSink ? queryRel.getInput(0) : queryRel,
        starRelOptTable,
        qualifiedTableName
    );
  }
}
