/*
 * Provides top-K value metadata, a list of value tuples each paired with a Double, for a given
 * group key. Only table scans can produce entries, read from skew information by the base-class
 * helper. Every other node gets an empty list. Registration goes through a reflectively looked-up
 * getTopKValues method on the OdpsMetadata.TopKValues interface.
 */
package com.aliyun.odps.lot.cbo.rel.metadata.naive;

import com.aliyun.odps.lot.cbo.rel.metadata.OdpsMetadata;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdTopKValuesBase;
import com.google.common.collect.Lists;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;

public class OdpsNaiveRelMdTopKValues extends OdpsRelMdTopKValuesBase implements MetadataHandler<OdpsMetadata.TopKValues> {

  /**
   * Resolves the interface method getTopKValues(ImmutableBitSet) so it can be bound to this
   * handler by reflection.
   */
  private static final Method METHOD_GETTOPKVALUES =
      Types.lookupMethod(
          OdpsMetadata.TopKValues.class, "getTopKValues", ImmutableBitSet.class);

  public static final RelMetadataProvider SOURCE
      = ReflectiveRelMetadataProvider.reflectiveSource(
      METHOD_GETTOPKVALUES, new OdpsNaiveRelMdTopKValues());

  @Override
  public List<Pair<List<Object>, Double>> getTopKValues(
      RelNode rel,
      RelMetadataQuery mq,
      ImmutableBitSet groupKey) {
    // Default for any node type that is not a table scan: a new, empty list.
    return Lists.newArrayList();
  }

  @Override
  public MetadataDef<OdpsMetadata.TopKValues> getDef() {
    return OdpsMetadata.TopKValues.DEF;
  }

  public List<Pair<List<Object>, Double>> getTopKValues(
      TableScan rel,
      RelMetadataQuery mq,
      ImmutableBitSet groupKey) {
    // Returns the skew-derived values when the helper finds any. Otherwise a new empty list is
    // returned rather than the helper's own list.
    List<Pair<List<Object>, Double>> topKValues = fetchFromSkewInfo(rel, mq, groupKey);
    if (!topKValues.isEmpty()) {
      return topKValues;
    }
    return Lists.newArrayList();
  }
}
