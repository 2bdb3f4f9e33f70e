/*
 * Converts a queryable table scan node into a data-source physical operator. apply first pushes an
 * ad hoc sink onto the node, then converts the node's root subtree into a nested execution plan
 * whose bytes become the source's task. It then walks to the leaf table scan under that root and
 * fills the source with key-value parameters describing the table: project and table name, a JSON
 * column schema, split size, read location, latest version, JSON partition details and the
 * configured service address. The finished operator is registered in the conversion context under
 * the node's original operator id. PartitionInfos and Field are plain holders written out as JSON.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.KeyValuePropertyProtos.KeyValueProperty;
import alsario.odps.pot.DataSourceProtos.DataSource;
import alsario.odps.pot.Jdysource.JdySource;
import alsario.odps.pot.Pot.ExecutionPlan;
import alsario.odps.pot.Pot.PhysicalOperator;

import com.aliyun.odps.compiler.exception.DataVersionException;
import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.TableSchema;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalAdhocSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.PhysicalQueryableTableScan;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.meta.util.JsonUtils;
import com.aliyun.odps.meta2.util.MetaUtil;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.Pair;

public class QueryableTableScanToPot implements PotConverter.ConvertFunction<PhysicalQueryableTableScan> {
  /**
   * Keys of the parameters added to the source; the SCHEMA and PARTITIONINFOS values are JSON
   * strings, the rest are plain strings.
   */
  public final static String PROJECT_NAME = "projectName";
  public final static String TABLE_NAME = "tableName";
  public final static String SCHEMA = "schema";
  public final static String TABLE_VERSION = "tableVersion";
  public final static String TABLE_LOCATION = "tableLocation";
  public final static String SPLIT_SIZE = "splitSize";
  public final static String PARTITIONINFOS = "partitionInfos";

  @Override
  public void apply(PhysicalQueryableTableScan node, int ordinal, RelNode parent, PotConverter.ConvertContext ctx) {
    // attach adhoc sink to the plan
    attachAdhocSink(node);

    // convert
    RelNode root = node.getRoot();
    // The root is read only after attachAdhocSink has run, so it reflects that push; the whole
    // nested plan is then serialized as the source's task bytes.
    ExecutionPlan plan = PotConverter.convert(root);
    String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);
    JdySource.Builder jdySource = JdySource.newBuilder().setTask(plan.toByteString());

    // Table metadata comes from the leaf scan reached by following first inputs down from the
    // converted root.
    OdpsPhysicalTableScan tableScan = getOriginTableScan(root);
    prepareParameters(jdySource, tableScan, ctx);
    // construct DataSource
    DataSource.Builder ds = DataSource.newBuilder()
        .setId(opId)
        .setSchema(Schemas.schema(parent, node, ctx))
        .setJdySource(jdySource.build());

    // ds.getId() is the opId, so the operator is registered under the node's original id together
    // with the node.
    ctx.addPhysicalOperator(PhysicalOperator.newBuilder().setDataSource(ds), ds.getId(), node);
  }

  private void prepareParameters(JdySource.Builder jdySource, OdpsPhysicalTableScan tableScan, PotConverter.ConvertContext ctx) {
    OptimizerConfig config = OdpsRelContext.getInstance(tableScan.getCluster()).getConfig();
    OdpsTable table = ((OdpsRelOptTable) tableScan.getTable()).getTable();

    jdySource.addParameters(KeyValueProperty.newBuilder().setKey(PROJECT_NAME).setValue(table.getProject()));
    jdySource.addParameters(KeyValueProperty.newBuilder().setKey(TABLE_NAME).setValue(table.getName()));
    // process schema
    TableSchema tableSchema = table.getTableInternal().getSchema();
    // Each column becomes a name/type pair in column order; for example a column c1 of type BIGINT
    // gives name c1 and type bigint in the JSON array.
    List<Field> schema = Lists.newArrayList();
    for (Column column : tableSchema.getColumns()) {
      // type names are passed in lower case
      schema.add(new Field(column.getName(), column.getType().toString().toLowerCase()));
    }
    jdySource.addParameters(KeyValueProperty.newBuilder().setKey(SCHEMA).setValue(JsonUtils.toJson(schema)));

    // get split size
    int splitSize = config.getUserSplitSize();
    // Only -1 is replaced, by 256; any other configured value, including 0, is passed through
    // unchanged.
    if (splitSize == -1) {
      splitSize = 256;
    }
    jdySource.addParameters(KeyValueProperty.newBuilder().setKey(SPLIT_SIZE).setValue(String.valueOf(splitSize)));

    // read location
    StorageDescriptor sd = table.getStorageDescriptor();
    // table location
    if (sd != null && ! table.isPartitioned() && table.getTableInternal() != null) {
      DataVersionException dataVersionException = null;
      String location4Read = null;
      try {
        location4Read = table.getTableInternal().getLocation4Read();
      } catch (DataVersionException e) {
        dataVersionException = e;
        // On a version error the exception message is used as the location, so TABLE_LOCATION is
        // still added before the RuntimeException carrying the JSON result is thrown.
        location4Read = e.getMessage();
      }
      if (location4Read != null) {
        jdySource.addParameters(KeyValueProperty.newBuilder().setKey(TABLE_LOCATION).setValue(location4Read));
      }
      // rethrow the version error after the location parameter has been added
      if (dataVersionException != null) {
        throw new RuntimeException("DataVersionException " + dataVersionException.getJsonResult());
      }
    }

    // table version
    String version = MetaUtil.getLatestVersion(table.getTableInternal());
    // A null or empty version means no TABLE_VERSION parameter is added.
    if (version != null && ! version.isEmpty()) {
      jdySource.addParameters(KeyValueProperty.newBuilder().setKey(TABLE_VERSION).setValue(version));
    }

    // Partitions come already filtered and version-checked by the shared table-scan converter; a
    // null or empty result skips PARTITIONINFOS entirely.
    List<Partition> partitionList = TableScanToPot.getQualifiedPartitionsAndCheckVersion((OdpsRelOptTable) tableScan.getTable(), ctx);
    PartitionInfos partitionInfos = new PartitionInfos();
    if (partitionList != null && partitionList.size() > 0) {
      for (Partition part : partitionList) {
        String partitionSpec = part.getPartitionSpec().toString();
        version = MetaUtil.getLatestVersion(part);
        String location = "";
        if (part.getStorageDescriptor() != null) {
          location = part.getStorageDescriptor().getLocation();
        }
        // A missing version or storage descriptor becomes an empty string, so each entry holds
        // three non-null strings.
        if (version == null) {
          version = "";
        }
        PartitionInfos.PartitionInfo partitionInfo = new PartitionInfos.PartitionInfo(partitionSpec, version, location);
        partitionInfos.addPartitionInfo(partitionInfo);
      }
      jdySource.addParameters(KeyValueProperty.newBuilder().setKey(PARTITIONINFOS).setValue(
          JsonUtils.toJson(partitionInfos, PartitionInfos.class)));
    }

    // odps jdy service address
    String serviceAddress = config.get("odps.jdy.service.address");
    // This parameter is added on every call, whatever value config.get returns for the key.
    jdySource.addParameters(KeyValueProperty.newBuilder().setKey("odps.jdy.service.address").setValue(serviceAddress));
  }

  private OdpsPhysicalTableScan getOriginTableScan(RelNode root) {
    // Follows input 0 until a node has no inputs; for a chain sink, filter, scan this stops at the
    // scan. The assert only runs with assertions enabled; otherwise a leaf that is not a scan
    // fails at the cast.
    while (root.getInputs() != null && !root.getInputs().isEmpty()) {
      root = root.getInput(0);
    }
    assert root instanceof OdpsPhysicalTableScan;
    return (OdpsPhysicalTableScan) root;
  }

  private void attachAdhocSink(PhysicalQueryableTableScan root) {
    RexBuilder rexBuilder = root.getCluster().getRexBuilder();
    List<Pair<RexNode, String>> fields = Lists.newArrayList();
    int i = 0;
    // Field i becomes an input reference to position i under its own name, so a row type (a, b)
    // yields [($0, a), ($1, b)] and the sink passes every column through unchanged.
    for (RelDataTypeField field : root.getRowType().getFieldList()) {
      RexNode inputRef = rexBuilder.makeInputRef(field.getType(), i);
      String fieldName = field.getName();
      fields.add(Pair.of(inputRef, fieldName));
      i++;
    }

    // The sink takes the cluster's traits with the convention replaced by OdpsRel.CONVENTION, and
    // an empty string as its last argument.
    OdpsPhysicalAdhocSink adhocSink = OdpsPhysicalAdhocSink.create(root.getCluster().traitSet().replace(OdpsRel.CONVENTION), root, fields, "");
    root.push(adhocSink);
  }

  // ser class
  public static class PartitionInfos {
    /**
     * One entry per qualified partition: its spec string, latest version and storage location.
     */
    public static class PartitionInfo {
      public String spec;
      public String version; // partition version
      public String location; // partition location

      public PartitionInfo(String spec, String version, String location) {
        this.spec = spec;
        this.version = version;
        this.location = location;
      }
    }

    /**
     * Entries keep insertion order, which follows the order of the partition list in
     * prepareParameters.
     */
    public List<PartitionInfo> partitionInfos = Lists.newArrayList();

    public void addPartitionInfo(PartitionInfo partitionInfo) {
      this.partitionInfos.add(partitionInfo);
    }

    public List<PartitionInfo> getPartitionInfoList() {
      return this.partitionInfos;
    }
  }

  /**
   * A name and lower-cased type pair, written as JSON by JsonUtils.toJson to form the SCHEMA
   * value.
   */
  public static class Field {
    String name;
    String type;

    public Field(String name, String type) {
      this.name = name;
      this.type = type;
    }
  }

  /**
   * Builds two sample partition entries, prints their JSON, parses it back with fromJson, then
   * prints a two-column schema list as JSON.
   */
  public static void main(String[] args) {
    PartitionInfos partitionInfos = new PartitionInfos();
    QueryableTableScanToPot.PartitionInfos.PartitionInfo p1 = new QueryableTableScanToPot.PartitionInfos.PartitionInfo("a", "b", "c");
    partitionInfos.addPartitionInfo(p1);
    QueryableTableScanToPot.PartitionInfos.PartitionInfo p2 = new QueryableTableScanToPot.PartitionInfos.PartitionInfo("a2", "b2", "c2");
    partitionInfos.addPartitionInfo(p2);



    String jsonString = JsonUtils.toJson(partitionInfos, PartitionInfos.class);
    System.out.println(jsonString);

    PartitionInfos infos = JsonUtils.fromJson(jsonString, PartitionInfos.class);
    infos.getPartitionInfoList();

    Field s1 = new Field("c1", "BIGINT");
    Field s2 = new Field("c2", "STRING");
    List<Field> schemas = Lists.newArrayList(s1, s2);
    System.out.println(JsonUtils.toJson(schemas));
  }
}
