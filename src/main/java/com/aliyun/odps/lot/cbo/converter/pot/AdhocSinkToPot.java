/*
 * Converts a physical ad hoc sink node into a data-sink physical operator and registers it with
 * the conversion context under the node's own id. It takes the node's origin id and its input's
 * target id as parent, decides from configuration whether the sink runs in memory, and adds
 * optional result-cache and freeride table-sink parameters before building the schema and aliases.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.pot.AdhocSinkProtos;
import alsario.odps.pot.DataSinkProtos;
import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalAdhocSink;
import com.aliyun.odps.optimizer.OptimizerConfig;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.util.Pair;

public class AdhocSinkToPot implements PotConverter.ConvertFunction<OdpsPhysicalAdhocSink> {

  @Override
  public void apply(OdpsPhysicalAdhocSink node, int ordinal, RelNode parent, PotConverter.ConvertContext ctx) {
    String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);
    String parentId = ctx.getNode2OpIdMapping().getOpTargetId(node.getInput());
    AdhocSinkProtos.AdhocSink.Builder  as = AdhocSinkProtos.AdhocSink.newBuilder();

    OdpsRelContext odpsRelContext = OdpsRelContext.getInstance(node.getCluster());
    boolean enableCache = odpsRelContext.getConfig().getBool("odps.sql.enable.cache", false);
    boolean sessionMode = odpsRelContext.getConfig().enableSession2();
    // The cache flag alone forces in-memory; otherwise only session mode can set it, always when
    // SQA is off and, with SQA on, only for the FDC result mode. For example, cache off, session
    // on, SQA on and a non-FDC mode give false.
    boolean inMemory = false;
    if (enableCache) {
      inMemory = true;
    } else if (sessionMode) {
      boolean isSqa = odpsRelContext.getConfig().getBool("odps.task.sql.sqa.enable", false);
      if (!isSqa) {
        inMemory = true;
      } else {
        //sqa
        inMemory = odpsRelContext.getConfig().getSqaResultMode() == OptimizerConfig.SqaResultMode.FDC;
      }
    }
    if (inMemory) {
      as.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder().setKey("in_memory").setValue("true"));
    }

    String resultCacheLocation = odpsRelContext.getResultCacheLocation();
    // A null or empty location adds no parameter.
    if (resultCacheLocation != null && !resultCacheLocation.isEmpty()){
      as.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder().setKey("resultCacheLocation").setValue(resultCacheLocation));
    }

    RelNode tableSinkOfFreeride = ctx.getTableSinkOfFreerideAdhocSink(node);
    // When a freeride table sink is paired with this sink, stats collection is switched on and
    // that sink's origin id is passed along.
    if (tableSinkOfFreeride != null) {
      as.setCollectStats(true);
      as.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder().setKey("freeride_tablesink").setValue(
          ctx.getNode2OpIdMapping().getOpOriginId(tableSinkOfFreeride)));
    }
    // Aliases are the right-hand element of each field pair, kept in field order.
    as.addAllAlias(Pair.right(node.getFields()));
    DataSinkProtos.DataSink ds = DataSinkProtos.DataSink.newBuilder().setSchema(Schemas.schema(parent, node,  ctx))
        .setId(opId).setParentId(parentId).setAdhocSink(as).build();
    ctx.addPhysicalOperator(
        Pot.PhysicalOperator.newBuilder().setDataSink(ds), opId, node);
  }
}
