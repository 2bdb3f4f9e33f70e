/*
 * Converts the compiler's storage descriptor metadata and column lists into protobuf builders for
 * storage descriptors and column descriptions. Both public descriptor entry points share one
 * private builder. They differ only in whether schema data is written: the table variant writes
 * columns, legacy columns and flattened cids, and the partition variant leaves them out. Serde
 * info, location, formats, parameters and bucketing are copied in both cases. Columns can be built
 * either from metadata Column objects or from parallel name and Calcite type lists.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.ColumnDescriptionProtos;
import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.StorageDescriptorProtos;
import alsario.odps.TypeInfoProtos;
import alsario.odps.TypesProtos;

import com.aliyun.odps.compiler.meta.Cids;
import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.Order;
import com.aliyun.odps.compiler.meta.SerDeInfo;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.lot.cbo.converter.ConvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.calcite.rel.type.RelDataType;

public class SdToPot {

  public static StorageDescriptorProtos.StorageDescriptor.Builder buildTableStorageDescriptor(StorageDescriptor sd) {
    return buildStorageDescriptor(sd, true);
  }

  /**
   * Partition descriptors omit every schema field, so only storage details are written.
   */
  public static StorageDescriptorProtos.StorageDescriptor.Builder buildPartitionStorageDescriptor(StorageDescriptor sd) {
    return buildStorageDescriptor(sd, false);
  }

  /**
   * Flattens the cid tree depth-first in pre-order, adding each node's cid before its children's.
   * For example, root 1 with children 2 (which has child 3) and 4 gives [1, 2, 3, 4]. A node whose
   * sub-cid list is null is treated as a leaf.
   */
  private static void travalsCids(Cids cid,List<Long> result){
    result.add(cid.getCid());
    if (cid.getSubCids()!=null) {
      for (Cids subCid : cid.getSubCids()) {
        travalsCids(subCid, result);
      }
    }
  }

  private static StorageDescriptorProtos.StorageDescriptor.Builder buildStorageDescriptor(StorageDescriptor sd,
                                                                                          boolean buildSchema) {

    StorageDescriptorProtos.StorageDescriptor.Builder b = StorageDescriptorProtos.StorageDescriptor.newBuilder();

    if (buildSchema) {
      if (sd.getColumns() != null) {
        b.addAllCols(buildColumns(sd.getColumns()));
      }
      if (sd.getLegacyColumns() != null) {
        b.addAllLegacyCols(buildColumns(sd.getLegacyColumns()));
      }
      if((sd.getCids()!=null)){
        List<Long> result=new ArrayList<>();
        travalsCids(sd.getCids(),result);
        b.addAllCids(result);
      }
    }

    SerDeInfo serDeInfo = sd.getSerDeInfo();
    // The serde builder is attached below even when the metadata has no serde info, so the output
    // always carries a SerDeInfo, which may be empty.
    StorageDescriptorProtos.SerDeInfo.Builder serDeBuilder = StorageDescriptorProtos.SerDeInfo.newBuilder();
    if (serDeInfo != null) {

      String serializationLib = serDeInfo.getSerializationLib();
      if (serializationLib != null) {
        serDeBuilder.setSerializationLib(serDeInfo.getSerializationLib());
      }

      Map<String, String> serDeParams = serDeInfo.getParameters();
      if (serDeParams != null) {
        // The limit is measured in string length: a value of 10240 characters is kept, while one
        // of 10241 is dropped together with its key.
        for (Map.Entry<String, String> entry : serDeParams.entrySet()) {
          // Skip very large values
          if (entry.getValue().length() > 10240) {
            continue;
          }
          serDeBuilder.addParameters(buildKV(entry));
        }
      }
    }
    b.setSerdeInfo(serDeBuilder);

    if (sd.getLocation() != null) {
      b.setLocation(sd.getLocation());
    }

    // The output format is copied only when an input format is present, so a descriptor with only
    // an output format gets neither.
    if (sd.getInputFormat() != null) {
      b.setInputFormat(sd.getInputFormat());
      b.setOutputFormat(sd.getOutputFormat());
    }

    if (sd.getParameters() != null) {
      for (Map.Entry<String, String> entry : sd.getParameters().entrySet()) {
        // Skip very large values
        if (entry.getValue().length() > 10240) {
          continue;
        }
        b.addParameters(buildKV(entry));
      }
    }

    List<String> bucketCols = sd.getBucketColumns();
    // Bucket column orders, sort columns and bucket count are written only when at least one
    // bucket column exists; an unbucketed descriptor gets none of them.
    if (bucketCols != null && !bucketCols.isEmpty()) {
      for (String bucketCol : sd.getBucketColumns()) {
        b.addBucketCols(bucketCol);
      }

      List<Order.OrderType> bucketColOrders = sd.getBucketColumnOrders();
      if (bucketColOrders != null && !bucketColOrders.isEmpty()) {
        for (Order.OrderType bucketColOrder : bucketColOrders) {
          // Orders are encoded as integers: ASC becomes 1 and any other order type becomes 0. Sort
          // columns below use the same encoding.
          b.addBucketColOrders(bucketColOrder == Order.OrderType.ASC ? 1 : 0);
        }
      }

      if (sd.getSortColumns() != null) {
        for (Order sortCol : sd.getSortColumns()) {
          b.addSortCols(StorageDescriptorProtos.StorageDescriptor.Order.newBuilder()
              .setCol(sortCol.getColumnName())
              .setOrder(sortCol.getOrderType() == Order.OrderType.ASC ? 1 : 0));
        }
      }

      int bucketCount = sd.getBucketCount();
      // A bucket count of zero or below leaves num_buckets unset.
      if (bucketCount > 0) {
        b.setNumBuckets(bucketCount);
      }
    }

    return b;
  }

  private static KeyValuePropertyProtos.KeyValueProperty.Builder buildKV(Map.Entry<String, String> entry) {
    return KeyValuePropertyProtos.KeyValueProperty.newBuilder().setKey(entry.getKey()).setValue(entry.getValue());
  }

  public static Iterable<ColumnDescriptionProtos.ColumnDescription> buildColumns(List<Column> cols) {
    List<ColumnDescriptionProtos.ColumnDescription> columns = new ArrayList<>();
    // Each column's index is its position in the input list, counting from 0.
    for (int i = 0; i < cols.size(); i++) {
      Column col = cols.get(i);
      Type type = col.getType();
      if (type == DecimalType.DECIMAL_UNKNOWN_PRECISION_SCALE) {
        // Decimal with unknown precision and scale is written as legacy decimal
        type = DecimalType.DECIMAL_LEGACY;
      }
      // The proto type info is built first and the flat lot type is derived from it, so both
      // fields describe the same type, including any replacement made above.
      TypeInfoProtos.TypeInfo.Builder typeInfo = ConvertUtils.convertType(type);
      TypesProtos.Type lotType = ConvertUtils.lotType(typeInfo);
      ColumnDescriptionProtos.ColumnDescription.Builder builder = ColumnDescriptionProtos.ColumnDescription.newBuilder()
          .setIndex(i)
          .setName(col.getName())
          .setType(lotType)
          .setTypeInfo(typeInfo);
      // Nullable is written only when false; nullable columns leave the field at its proto
      // default.
      if (!col.isNullable()) {
        builder.setNullable(false);
      }
      if (col.getDefaultValue() != null) {
        builder.setDefaultValue(col.getDefaultValue());
      }

      columns.add(builder.build());
    }

    return columns;
  }
  /**
   * Builds columns from parallel lists, so types must have at least as many entries as names. Each
   * column takes the type at its own index, and its type info and flat type are each converted
   * directly from that Calcite type.
   */
  public static Iterable<ColumnDescriptionProtos.ColumnDescription> buildColumns(List<String> names, List<RelDataType> types) {
    List<ColumnDescriptionProtos.ColumnDescription> columns = new ArrayList<>();
    for (int i = 0; i < names.size(); i++) {
      String col = names.get(i);
      RelDataType relType = types.get(i);

      TypeInfoProtos.TypeInfo typeInfo = ConvertUtils.convertType2(relType);
      TypesProtos.Type type = ConvertUtils.convertType(relType);
      ColumnDescriptionProtos.ColumnDescription.Builder builder = ColumnDescriptionProtos.ColumnDescription.newBuilder()
          .setIndex(i)
          .setName(col)
          .setType(type)
            .setTypeInfo(typeInfo);
      columns.add(builder.build());
    }

    return columns;
  }
}
